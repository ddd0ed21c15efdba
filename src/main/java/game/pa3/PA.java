/*
 * Runs the game as a MIDlet: a background loop in run wakes every 50 ms and switches the display
 * between the menu, the game screen, the options screen and message screens by polling their state
 * fields. Static fields hold one resource buffer and its index; loadResource fills them, loadImage
 * and loadMap read them and clearResources frees them. The sound setting and the purchase flags
 * with buyCount persist in two record stores, each using record 1. Music plays through a
 * TrackLoader thread and the player field.
 */
package game.pa3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// 主MIDlet类，游戏入口点。
public class PA extends MIDlet implements Runnable, PlayerListener {

  /**
   * Non-null only while state is 2.
   */
  GameScreen gameScreen = null;

  // 选项界面
  OptionsScreen optionsScreen = null;

  // 计数器
  private int counter;

  // 当前购买项序号（从1开始）
  public int buyCount;

  // 消息界面对象
  private MessageScreen currentScreen = null;

  // 是否停止
  public boolean stopped = false;

  // 当前实例
  static PA instance = null;

  /**
   * The state field just below: 0 shows the menu on the next tick, 1 polls the menu, 2 polls the
   * game screen, and 99 matches no branch, so the loop only sleeps.
   */
  Display display = Display.getDisplay(this);

  // MainMenu（菜单画布）
  private MenuCanvas menu = null;

  // main thread（主线程）
  public Thread thread;

  // 主循环是否结束
  public boolean finished = false;

  // 当前游戏状态
  public int state;

  // 当前音乐文件路径
  public String mediaName = null;


  // 音乐标志位
  public boolean soundOn = true;


  public String infoText = "";

  public String titleText = "";

  public String statusText = "";

  public String messageText = "";

  public String headerText = "";

  public String footerText = "";

  public String nameText = "";

  public String versionText = "";

  // 购买标记
  public int buyFlags[] = {0, 0, 0, 0, 0, 0};

  // 地图数据
  public static byte mapData[][] = null;

  static {
    mapData = new byte[25][25];
  }


  /**
   * Always set to -1 by playTrack.
   */
  public int trackId;

  // 多媒体播放
  public Player player;


  /**
   * The sound setting is read before the menu exists, and instance, menu and the buy data are all
   * set before the thread starts, so run never sees them unset.
   */
  public PA() {

    gameScreen = null;

    //  选项界面
    optionsScreen = null;

    // 音乐开启
    soundOn = true;

    // 当前音乐文件路径
    mediaName = null;

    infoText = "";

    titleText = "";

    statusText = "";

    messageText = "";

    headerText = "";

    footerText = "";

    nameText = "";

    versionText = "";

    currentScreen = null;
    stopped = false;
    buyFlags = (new int[]{0, 0, 0, 0, 0, 0});
    counter = 0;

    // 读取声音设置
    loadSoundSetting();

    // 初始化菜单画布
    menu = new MenuCanvas(this, true);

    finished = false;

    // 初始化游戏实例
    instance = this;

    // 读取购买记录
    loadBuyData();


    // 启动主线程
    thread = new Thread(this);
    thread.start();
  }

  /**
   * Builds the digits most significant first by prepending each remainder: 100 gives remainder 28
   * (s) and then 2, so the result is 2s. Zero or a negative value gives an empty string.
   */
  public static String toBase36(long value) {
    String s = "0123456789abcdefghijklmnopqrstuvwxyz";
    char[] c = s.toCharArray();

    String digits = "";

    while (value > 0) {

      digits = String.valueOf(c[(int) (value % 36)]) + digits;

      value /= 36;

    }

    return digits;
  }


  /**
   * Static accessors let SmsSender read and change private fields. incrementCounter and
   * decrementCounter return the value before the change; resetCounter always sets 0 and does not
   * read i.
   */
  static int getCounter(PA pa) {
    return pa.counter;
  }


  static int resetCounter(PA pa, int i) {
    pa.counter = 0;
    return 0;
  }

  static int incrementCounter(PA pa) {
    return pa.counter++;
  }

  static int decrementCounter(PA pa) {
    return pa.counter--;
  }


  static MessageScreen getCurrentScreen(PA pa) {
    return pa.currentScreen;
  }

  static MessageScreen setCurrentScreen(PA pa, MessageScreen messageScreen) {
    pa.currentScreen = messageScreen;
    return pa.currentScreen;
  }

  /**
   * The record holds six ints for buyFlags and then buyCount. The store is opened without create,
   * so on first run this throws and saveBuyData creates it with the current defaults.
   */
  private void loadBuyData() {

    try {

      RecordStore recordstore = RecordStore.openRecordStore("pa3buy", false);
      ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(recordstore.getRecord(1));
      DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
      for (int index = 0; index < buyFlags.length; index++) {
        buyFlags[index] = datainputstream.readInt();
      }
      buyCount = datainputstream.readInt();
      bytearrayinputstream.close();
      datainputstream.close();
      recordstore.closeRecordStore();
      return;
    } catch (Exception _ex) {

      saveBuyData();
      _ex.printStackTrace();
      return;
    }

  }


  /* ---------------------------------------------- application life cycle overrides */

  public void destroyApp(boolean unconditional) {


  }


  /**
   * Draws a frame out of a repeated tile.
   */
  public final void drawTiledFrame(Image frameImg, int x, int y, int width, int height, Graphics g) {

    // Whole 16-pixel tiles across and down.
    int copyW = width / 16;
    int copyH = height / 16;


    // Each piece is drawn by clipping one 16x16 cell and offsetting a horizontal tile strip so the
    // wanted tile lands in it. Tiles are 0 top-left, 1 top, 2 top-right, 3 left, 4 right, 7
    // bottom-left, 8 bottom, 9 bottom-right and 11 interior. For 128x116, copyW 8 gives top cells
    // at x 16 to 112, and the top-right corner then redraws x 112.
    g.setClip(x, y, 16, 16);
    g.drawImage(frameImg, x, y, 0);

    //边框上的填充;
    if (width > 16 * 2) {
      for (int i = 0; i < copyW - 1; i++) {
        g.setClip(x + (1 + i) * 16, y, 16, 16);
        g.drawImage(frameImg, x + (1 + i) * 16 - 16, y, 0);
      }
    }

    g.setClip(x + width - 16, y, 16, 16);
    g.drawImage(frameImg, x + width - 16 - 16 * 2, y, 0);

    //边框内的填充;
    if (height > 16 * 2) {
      for (int i = 0; i < (copyH - 1); i++) {
        g.setClip(x, y + (1 + i) * 16, 16, 16);
        g.drawImage(frameImg, x - 16 * 3, y + (1 + i) * 16, 0);
        if (width > 16 * 2) {
          for (int j = 0; j < copyW - 1; j++) {
            g.setClip(x + (1 + j) * 16, y + (1 + i) * 16, 16, 16);
            g.drawImage(frameImg, x + (1 + j) * 16 - 16 * 11, y + (1 + i) * 16, 0);
          }
        }
        g.setClip(x + width - 16, y + (1 + i) * 16, 16, 16);
        g.drawImage(frameImg, x + width - 16 - 16 * 4, y + (1 + i) * 16, 0);
      }
    }

    g.setClip(x, y + height - 16, 16, 16);
    g.drawImage(frameImg, x - 16 * 7, y + height - 16, 0);

    //边框底填充;
    if (width > 16 * 2) {
      for (int i = 0; i < copyW - 1; i++) {
        g.setClip(x + i * 16 + 16, y + height - 16, 16, 16);
        g.drawImage(frameImg, x + i * 16 - 16 * 8 + 16, y + height - 16, 0);
      }
    }

    g.setClip(x + width - 16, y + height - 16, 16, 16);
    g.drawImage(frameImg, (x + width) - 16 - 16 * 9, y + height - 16, 0);

  }


  public static void clearResources() {

    resData = null;
    resIndex = null;
    System.gc();
  }

  /**
   * resIndex[i] holds {byte offset in resData, byte length} of entry i.
   */
  private static byte[] resData = null;
  private static int[][] resIndex = null;
  private static int resCount;

  /**
   * Needs a prior loadResource. The buffer is 28 bytes longer than the entry: 16 fixed bytes, the
   * entry, then 12 fixed bytes. Returns null when idx is out of range or decoding throws.
   */
  public static Image loadImage(int idx) {

    Image image = null;

    // 补全 PNG 文件头（签名和 IHDR 块头）与 IEND 块
    byte pngData[] = new byte[12 + 4 + 12 + resIndex[idx][1]];
    byte[] pngHeader = {
      (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0x00, 0x00, 0x00, 0x0D, 0x49, 0x48, 0x44, 0x52
    };
    byte iendChunk[] = {
      0, 0, 0, 0, 0x49, 0x45, 0x4E, 0x44, (byte) 0xAE, 0x42, 0x60, (byte) 0x82
    };
    System.arraycopy(pngHeader, 0, pngData, 0, 16);
    System.arraycopy(resData, resIndex[idx][0], pngData, 16, resIndex[idx][1]);
    System.arraycopy(iendChunk, 0, pngData, 16 + resIndex[idx][1], 12);

    try {
      if (idx >= 0 && idx < resCount) {
        image = Image.createImage(pngData, 0, pngData.length);
      }
    } catch (Exception exception) {
      System.out.println(idx);
      exception.printStackTrace();
    }

    return image;
  }

  /**
   * Header is an int payload size, a char entry count, then one char length per entry; offsets are
   * running sums, so lengths 100 and 40 give offsets 0 and 100. Errors are printed and not
   * rethrown.
   */
  private static void readResourceIndex(DataInputStream datainputstream) {

    try {

      resData = new byte[datainputstream.readInt()];
      resCount = datainputstream.readChar();
      resIndex = new int[resCount][2];

      int startIndex = 0;

      for (int index = 0; index < resCount; index++) {

        resIndex[index][0] = startIndex;
        resIndex[index][1] = datainputstream.readChar();
        startIndex += resIndex[index][1];
      }
    } catch (Exception e) {
      e.printStackTrace();
    }


  }

  //检测碰撞
  public static boolean checkCollision(int x1, int y1, int x2, int y2, int w1, int h1, int w, int h) {

    // Overlap uses strict comparisons, so touching edges do not collide: x1 0 with x2 16 gives 16
    // > 16, false. The first box is 16 by 16 on each axis; w and h size the second.
    if (((x1 + 16 > x2 && x1 < x2 + w))) {

      if ((y1 + 16) > y2 && y1 < (y2 + h)) {

        return true;
      }
    }

    return false;
  }

  //加载地图
  public final void loadMap(int index, int scrw, int scrh) {

    // Entry index holds col*row bytes row-major: a 128-pixel-wide screen gives 8 columns, and cell
    // (y, x) reads byte y*8+x. mapData holds at most 25 by 25.
    int col = scrw / 16;
    int row = scrh / 16;

    try {


      this.loadResource("mapdata");

      for (int y = 0; y < row; y++) {

        for (int x = 0; x < col; x++) {

          mapData[y][x] = resData[resIndex[index][0] + y * col + x];

        }
      }

      clearResources();
    } catch (Exception e) {
      e.printStackTrace();
    }


  }

  public void pauseApp() {

  }


  /**
   * Loading runs on a TrackLoader thread so the caller is not blocked; it reads mediaName.
   */
  public final void playTrack(String name, int id) {

    mediaName = name;
    trackId = -1;
    TrackLoader trackloader = new TrackLoader(this);
    trackloader.start();

  }

  // 设备可用时继续播放
  public void playerUpdate(Player player, String event, Object eventData) {

    // Compares the event by reference and restarts this.player, not the parameter.
    if (event == PlayerListener.DEVICE_AVAILABLE) {

      try {
        this.player.start();
      } catch (Exception e) {

      }

    }
  }

  //退出游戏
  public final void shutdown() {

    // Setting finished ends run's loop after its current pass; the player is stopped before it is
    // closed.
    finished = true;
    thread = null;
    if (player != null) {
      stopPlayer();
      player.close();
    }
    try {
      destroyApp(true);
      notifyDestroyed();
    } catch (Exception _ex) {
    }

  }

  public void startApp() {
  }


  /**
   * Reads /res/name.png: the header via readResourceIndex, then exactly resData.length payload
   * bytes. Any failure is silently ignored.
   */
  public final void loadResource(String name) {

    try {
      DataInputStream inputStream = new DataInputStream(getClass().getResourceAsStream("/res/" + name + ".png"));

      //读文件头
      readResourceIndex(inputStream);
      //存储所有资源，释放文件流
      inputStream.readFully(resData);
      inputStream.close();
    }catch(Exception exception) {
    }

  }


  // 按两级偏移表读取一条文本
  public final String readTextEntry(String name, int tableIndex, int entryIndex) {
    String text = null;
    DataInputStream datainputstream = null;

    try {

      // Layout: a byte count n, then n shorts. After skipping tableOffsets[tableIndex] bytes comes
      // a short count m and m shorts. After skipping entryOffsets[entryIndex] bytes comes the UTF
      // string. Each skip is counted from the end of its own table. Returns null on failure.
      datainputstream = new DataInputStream(getClass().getResourceAsStream("/res/" + name + ".png"));


      short tableOffsets[] = new short[datainputstream.readByte()];

      for (int index = 0; index < tableOffsets.length; index++) {

        tableOffsets[index] = datainputstream.readShort();
      }

      // Called with a resource name, a table index and an entry index.
      datainputstream.skip(tableOffsets[tableIndex]);

      short entryOffsets[] = new short[datainputstream.readShort()];

      for (int index = 0; index < entryOffsets.length; index++) {

        entryOffsets[index] = datainputstream.readShort();
      }


      datainputstream.skip(entryOffsets[entryIndex]);

      text = datainputstream.readUTF();
      System.gc();
    } catch (Exception exception) {
      exception.printStackTrace();
    } finally {
      try {
        // A failing close is ignored so any text already read is still returned.
        datainputstream.close();
      } catch (Exception _ex) {
      }
    }

    return text;
  }

  /**
   * Each pass handles at most one transition, then sleeps 50 ms.
   */
  public void run() {

    while (!finished) {

      if (!stopped) {

        if (state == 0) {

          display.setCurrent(menu);
          state = 1;

        } else if (state == 1) {

          // The menu is released and collected before the game screen is built; true starts a new
          // game and false continues.
          if (menu.state == 4) {

            /* 新游戏 */
            display.setCurrent(null);      //清空当前界面
            menu.releaseImages();

            menu = null;
            System.gc();

            gameScreen = new GameScreen(this, true);
            state = 2;

            // 显示新游戏界面
            display.setCurrent(gameScreen);

          } else if (menu.state == 5) {

            /* 继续游戏 */

            display.setCurrent(null);
            menu.releaseImages();
            menu = null;
            System.gc(); //程序中通过 System.gc();函数来提醒系统清理内存
            gameScreen = new GameScreen(this, false);
            state = 2;
            display.setCurrent(gameScreen);
          } else if (menu.state == 10) {

            /* 打开网站并退出 */

             try {
               // After the request the app shuts down; state 99 keeps the loop idle until finished
               // stops it.
               instance.platformRequest("http://wap.gameportal.example");
             }catch(Exception exception) {
                exception.printStackTrace();
             }

              shutdown();
              state = 99;

          } else {

            // Repainting each tick drives the intro timing and menu redraws.
            menu.repaint();

          }

        } else if (state == 2) {

          // state == 2 gamescreen
          if (gameScreen.state == 112) {
            display.setCurrent(null);
            gameScreen = null;
            menu = new MenuCanvas(this, false);   // 返回菜单
            state = 1;
            display.setCurrent(menu);
          } else if (gameScreen.state == 113) {
            display.setCurrent(null);
            gameScreen = null;
            optionsScreen = new OptionsScreen(instance);
            state = 99;
            display.setCurrent(optionsScreen);
          } else {

            gameScreen.update();

          }

        }

      } else {

        // When stopped, music stops, the loop ends after this pass and message screen 5 is shown.
        if (soundOn) {
          stopPlayer();
        }
        finished = true;
        currentScreen = new MessageScreen(instance,5);
        display.setCurrent(currentScreen);
      }


      try {
        Thread.sleep(50L);
      } catch (Exception _ex) {
      }
    }

  }


  /**
   * On any failure, including a missing store on first run, the current value (true) is saved.
   */
  private void loadSoundSetting() {

    try {


      RecordStore recordstore = RecordStore.openRecordStore("pa3sound", false);
      ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(recordstore.getRecord(1));
      DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
      soundOn = datainputstream.readBoolean();

      datainputstream.close();
      bytearrayinputstream.close();
      recordstore.closeRecordStore();

      bytearrayinputstream = null;
      datainputstream = null;
      recordstore = null;
      System.gc();

    } catch (Exception exception) {

      saveSoundSetting();
    }

  }


  // 保存购买数据
  public final void saveBuyData() {

    // Writes six flags, then buyCount. It adds a record unless the store has exactly one,
    // otherwise it overwrites record 1.
    byte newByte[] = null;
    try {
      RecordStore recordstore = RecordStore.openRecordStore("pa3buy", true);
      try {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        for (int index = 0; index < buyFlags.length; index++) {

          dataoutputstream.writeInt(buyFlags[index]);

        }

        dataoutputstream.writeInt(buyCount);
        System.out.println("Write successful");
        newByte = bytearrayoutputstream.toByteArray();
        bytearrayoutputstream.close();
        dataoutputstream.close();
      } catch (Exception _ex) {
      }
      if (recordstore.getNumRecords() != 1) {

        recordstore.addRecord(newByte, 0, newByte.length);

      } else {

        recordstore.setRecord(1, newByte, 0, newByte.length);

      }
      recordstore.closeRecordStore();

      return;
    } catch (Exception _ex) {
    }

  }


  // 保存声音设置
  public final void saveSoundSetting() {
    // Stores one boolean; the first save adds record 1 and later saves overwrite it.
    try {
      RecordStore recordstore = RecordStore.openRecordStore("pa3sound", true);
      byte newByte[] = null;
      ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
      DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
      dataoutputstream.writeBoolean(soundOn);
      newByte = bytearrayoutputstream.toByteArray();
      bytearrayoutputstream.close();
      dataoutputstream.close();
      if (recordstore.getNumRecords() != 0) {
        recordstore.setRecord(1, newByte, 0, newByte.length);
      } else {
        recordstore.addRecord(newByte, 0, newByte.length);
      }

      recordstore.closeRecordStore();

      return;
    } catch (Exception _ex) {
    }

  }

  // 停止播放
  public final void stopPlayer() {

    // Does nothing without a player; stop failures are ignored.
    try {
      if (player != null) {
        player.stop();
      }
    } catch (Exception _ex) {
    }

  }

}
