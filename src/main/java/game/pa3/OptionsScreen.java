package game.pa3;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// 选项界面：返回游戏、购买道具 1 至 6、退出
final class OptionsScreen extends List implements CommandListener {

  private final PA owner;

  OptionsScreen(PA owner) {
    super(null, List.IMPLICIT);
    this.owner = owner;
    // Table 1 of the text resource holds the eight labels.
    for (int i = 0; i < 8; i++) {
      append(owner.readTextEntry("text", 1, i), null);
    }
    setCommandListener(this);
  }

  // 返回游戏：PA.run drives the new GameScreen again in state 2.
  static void backToGame(PA owner) {
    owner.gameScreen = new GameScreen(owner, false);
    owner.state = 2;
    owner.display.setCurrent(owner.gameScreen);
  }

  public void commandAction(Command c, Displayable d) {
    int index = getSelectedIndex();
    if (index == 0) {
      backToGame(owner);
    } else if (index < 7) {
      // 购买道具
      owner.buyCount = index;
      new SmsSender(owner).start();
    } else {
      // 退出
      owner.stopped = true;
    }
  }
}
