/*
 * Runs a maze game on a full-screen canvas. Arrow or number keys move a red square one 16 px cell
 * over a grid of 7 rows by 8 columns. A wall tile (1) blocks the step, and an exit tile (2) starts
 * the next of three maps. The soft keys set the public state to 113 or 112, and finishing the last
 * map sets 112. Each map started is written to record 1 of the pa3game store, and the constructor
 * reads it back when continuing.
 */
package game.pa3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// 游戏画面：玩家在 16 px 方块的地图上走到出口
public final class GameScreen extends Canvas {

  // 地图数量
  private static final int MAPS = 3;

  private PA owner;

  // 状态：112 返回菜单，113 打开选项
  public int state;

  // 当前地图
  private int level;

  // 玩家位置（像素）
  private int playerX;
  private int playerY;

  public GameScreen(PA owner, boolean newGame) {

    this.owner = owner;
    setFullScreenMode(true);
    // A new game starts on map 0; continue starts on the map that the last game reached.
    level = 0;
    if (!newGame) {
      loadLevel();
    }
    // This runs after loadLevel, so a continued game starts on the saved map; a failed load leaves
    // level at 0.
    startLevel();
  }

  protected final void keyPressed(int keyCode) {
    // -6 and -7 are the emulator's soft keys, 21 and 22 other phones'.
    if (keyCode == -6 || Math.abs(keyCode) == 21) {
      state = 113;
      return;
    }
    if (keyCode == -7 || Math.abs(keyCode) == 22) {
      state = 112;
      return;
    }
    int action = getGameAction(keyCode);
    int x = playerX;
    int y = playerY;
    if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
      y -= 16;
    } else if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
      y += 16;
    } else if (action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
      x -= 16;
    } else if (action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
      x += 16;
    } else {
      return;
    }
    // Any wall cell that checkCollision reports against the moved square drops the move, so the
    // position stays unchanged.
    for (int row = 0; row < 7; row++) {
      for (int col = 0; col < 8; col++) {
        // 撞墙
        if (PA.mapData[row][col] == 1 && PA.checkCollision(x, y, col * 16, row * 16, 16, 16, 16, 16)) {
          return;
        }
      }
    }
    playerX = x;
    playerY = y;
    // 到达出口
    if (PA.mapData[y >> 4][x >> 4] == 2) {
      level++;
      // After map 2, level becomes 3, so the game returns to the menu instead of loading a map.
      if (level < MAPS) {
        startLevel();
      } else {
        state = 112;
      }
    }
  }

  // Loads the map and puts the player on cell (1, 1); the map reached is saved for continue.
  private void startLevel() {
    owner.loadMap(level, 128, 116);
    playerX = 16;
    playerY = 16;
    // The last save happens when map 2 starts, so continuing after a finished game replays map 2.
    saveLevel();
  }

  public final void update() {
    repaint();
  }

  // 绘画
  protected final void paint(Graphics g) {
    g.setClip(0, 0, getWidth(), getHeight());
    g.setColor(0);
    g.fillRect(0, 0, getWidth(), getHeight());
    for (int row = 0; row < 7; row++) {
      for (int col = 0; col < 8; col++) {
        int tile = PA.mapData[row][col];
        g.setColor(tile == 1 ? 0x808080 : tile == 2 ? 0x00c000 : 0xf0e0b0);
        g.fillRect(col * 16, row * 16, 16, 16);
      }
    }
    g.setColor(0xc00000);
    g.fillRect(playerX, playerY, 16, 16);
  }

  // Record 1 of pa3game holds the map reached; without it the game starts on map 0.
  private void loadLevel() {
    try {
      // Without the store this throws, and the catch leaves level unchanged.
      RecordStore recordstore = RecordStore.openRecordStore("pa3game", false);
      DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(recordstore.getRecord(1)));
      level = datainputstream.readInt();
      datainputstream.close();
      recordstore.closeRecordStore();
    } catch (Exception exception) {
    }
  }

  // 保存地图进度
  private void saveLevel() {
    try {
      RecordStore recordstore = RecordStore.openRecordStore("pa3game", true);
      ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
      DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
      dataoutputstream.writeInt(level);
      byte newByte[] = bytearrayoutputstream.toByteArray();
      dataoutputstream.close();
      // A fresh store has no records, and its first addRecord gets id 1, which setRecord
      // overwrites on every later save.
      if (recordstore.getNumRecords() != 0) {
        recordstore.setRecord(1, newByte, 0, newByte.length);
      } else {
        recordstore.addRecord(newByte, 0, newByte.length);
      }
      recordstore.closeRecordStore();
    } catch (Exception exception) {
    }
  }
}
