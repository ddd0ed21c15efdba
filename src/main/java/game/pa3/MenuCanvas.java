/*
 * Shows a short intro, then the main menu and its sound, help and about sub-screens, all on one
 * full-screen canvas. The public state field drives both keyPressed and paint: state 1 plays the
 * intro, state 2 is the menu, 3 is sound, 6 is help and 7 is about. States 4, 5 and 10 are never
 * painted; PA.run polls them and replaces this canvas. Images come from PA's shared static
 * resource buffer. Each set must be read in the order loadResource, loadImage, clearResources,
 * because loadImage reads whatever the last loadResource left there.
 */
package game.pa3;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏菜单
public final class MenuCanvas extends Canvas {

  /**
   * False until loadImages runs, so key presses during the intro are ignored.
   */
  private boolean ready;

  private Image introFrames[];
  private Image menuImages[];
  private PA owner;

  /**
   * Meaning depends on state: menu row 0 to 6 in state 2, 0 for on and 1 for off in state 3, page
   * 0 to 2 in state 6, page 0 to 1 in state 7.
   */
  private int cursor;

  // 状态
  public int state;

  // 帧计数
  private int frameCounter;

  private Image frameImage;
  private Image aboutImage;
  private Image helpImage;

  /**
   * With showIntro only the two intro frames are loaded and menu loading waits until paint
   * finishes the intro; otherwise the menu is ready at once.
   */
  public MenuCanvas(PA owner, boolean showIntro) {

    introFrames = new Image[2];
    menuImages = new Image[4];
    cursor = 0;
    this.owner = owner;
    setFullScreenMode(true);
    if (showIntro) {
      state = 1;
      owner.loadResource("menu");
      introFrames[0] = PA.loadImage(5);
      introFrames[1] = PA.loadImage(6);
      PA.clearResources();
    } else {
      loadImages();
    }
  }

  protected final void keyPressed(int keyCode) {
    if (!ready) {
      return;
    }
    int action = getGameAction(keyCode);
    if (state == 2) {
      // Numeric keys 2 and 8 work alongside the game-action arrows.
      if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
        if (cursor > 0) {
          cursor--;
        }
      } else if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
        if (cursor < 6) {
          cursor++;
        }
      } else if (action == Canvas.FIRE || Math.abs(keyCode) == 21) {
        switch (cursor) {

         // 新游戏
          case 0:
            // Nothing here handles state 4 or 5; PA.run sees them on its next tick and swaps this
            // canvas for a game screen.
            state = 4;
            break;

          // 继续游戏
          case 1:
            state = 5;
            cursor = 0;
            break;

          // 声音设置
          case 2:
            // The sound screen opens with its cursor on the current setting, 0 for on and 1 for
            // off.
            state = 3;
            if (owner.soundOn) {
              cursor = 0;
            } else {
              cursor = 1;
            }
            break;

          case 3:
            state = 6;
            cursor = 0;
            break;

          case 4:
            state = 7;
            cursor = 0;
            break;

          // 打开网站
          case 5:
            state = 10;
            break;

          //退出
          case 6:
            owner.shutdown();
            break;

        }
      }
    } else if (state == 3) {

      if (action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
        cursor = 0;
      } else if (action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
        cursor = 1;
      }

      // The setting is changed only if it differs, so choosing the active option neither restarts
      // the track nor rewrites the store.
      if (action == Canvas.FIRE || Math.abs(keyCode) == 21) {
        switch (cursor) {

          // soundOn
          case 0:
            if (!owner.soundOn) {
              owner.soundOn = true;
              owner.playTrack("/res/bg.mid", -1);
              owner.saveSoundSetting();
            }
            break;

          // soundOff
          case 1:
            if (owner.soundOn) {
              owner.soundOn = false;
              owner.stopPlayer();
              owner.saveSoundSetting();
            }
            break;

        }

        // Returning puts the menu cursor back on row 2, the entry that opened this screen.
        state = 2;
        cursor = 2;
      }
      // Back leaves without changing the sound setting.
      if (Math.abs(keyCode) == 22) {
        state = 2;
        cursor = 2;
      }
    } else if (state == 6) {
      if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
        cursor = cursor > 0 ? cursor - 1 : 0;
      } else if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
        cursor = cursor < 2 ? cursor + 1 : 2;
      } else if (action == Canvas.FIRE || Math.abs(keyCode) == 21 || Math.abs(keyCode) == 22) {
        // Any exit returns to the menu with the cursor on row 3, the row that opened help.
        cursor = 3;
        state = 2;
      }
    } else if (state == 7) {
      if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
        cursor = 0;
      } else if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
        cursor = 1;
      } else if (action == Canvas.FIRE || Math.abs(keyCode) == 21 || Math.abs(keyCode) == 22) {
        cursor = 4;
        state = 2;
      }
    }
  }

  // 绘画
  protected final void paint(Graphics g) {

    // 帧计数
    frameCounter = frameCounter <= 99999 ? frameCounter + 1 : 0;
    // A counter value ending in 9 requests collection once every ten paints; the counter wraps to
    // 0 after 100000.
    if (frameCounter % 10 == 9) {
      System.gc();
    }


    // Each paint advances the counter. Paints 1 to 29 show the first frame on white and 30 to 59
    // show the second; after that the frames are dropped and loadImages switches to state 2.
    if (state == 1) {
      if (frameCounter < 30) {
        g.setClip(0, 0, 128, 116);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 128, 116);
        g.drawImage(introFrames[0], 0, 0, 0);
      } else if (frameCounter < 60) {
        g.setClip(0, 0, 128, 116);
        g.drawImage(introFrames[1], 0, 0, 0);
      } else {
        introFrames[0] = null;
        introFrames[1] = null;
        loadImages();
      }
      return;
    }


    if (state == 2) {
      g.setClip(0, 0, getWidth(), getHeight());
      g.drawImage(menuImages[0], 0, 0, 0);
      g.setClip(24, 68, 80, 33);
      g.drawImage(menuImages[1], 24, 68, 0);
      // The strip is clipped to a 16-pixel band and moved up 16 pixels per cursor step, so only
      // the chosen row shows: cursor 3 draws it at y 78 - 48 = 30, exposing strip rows 48 to 63.
      g.setClip(26, 78, 74, 16);
      g.drawImage(menuImages[2], 26, 78 - (cursor << 4), 0);
    } else if (state == 3) {
      g.drawImage(menuImages[3], 31, 68, 0);
      g.setColor(3820289);
      // Highlight box at x 38 for on and 73 for off.
      g.drawRect(38 + cursor * 35, 88, 13, 12);
    } else if (state == 6) {
      owner.drawTiledFrame(frameImage, 0, 0, 128, 116, g);
      g.setClip(0, 5, 128, 104);
      // Each help page is 104 pixels tall after a 195-pixel lead-in: page 1 draws the image at y
      // -299.
      g.drawImage(helpImage, 0, -195 - cursor * 104, 0);
    } else if (state == 7) {
      owner.drawTiledFrame(frameImage, 0, 0, 128, 116, g);
      // The clip top moves down 10 pixels per page: on page 1 the clip starts at y 10 and the
      // image is drawn at y -96.
      g.setClip(0, cursor * 10, 128, 106);
      g.drawImage(aboutImage, 0, cursor * 10 - cursor * 106, 0);
    }
  }

  // 释放菜单图片
  public final void releaseImages() {

    // Called by PA.run before it builds a game screen; afterwards this canvas cannot paint the
    // menu.
    menuImages = null;
    frameImage = null;
    aboutImage = null;
    helpImage = null;
  }


  /**
   * Sets state 2 and enables keys, then loads images from two resource sets. It clears between
   * sets because each loadResource replaces the shared buffer.
   */
  private final void loadImages() {

    state = 2;
    ready = true;
    owner.loadResource("menu");
    for (int i = 0; i < 4; i++) {
      menuImages[i] = PA.loadImage(i);
    }
    helpImage = PA.loadImage(4);
    aboutImage = PA.loadImage(7);
    PA.clearResources();
    owner.loadResource("c");
    frameImage = PA.loadImage(3);
    PA.clearResources();

    // 播放音乐
    if (owner.soundOn) {
      owner.playTrack("/res/bg.mid", -1);
    }

  }
}
