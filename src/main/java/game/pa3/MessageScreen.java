package game.pa3;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// 消息界面：显示第 n 条消息，OK 之后退出、返回游戏或返回选项
final class MessageScreen extends Form implements CommandListener {

  private final PA owner;

  // Without a purchase (message 5) OK ends the program.
  private final boolean purchase;

  // After a purchase: true goes back into the game, false back to the options.
  private final boolean bought;

  MessageScreen(PA owner, int n) {
    this(owner, n, false, false);
  }

  MessageScreen(PA owner, int n, boolean bought) {
    this(owner, n, true, bought);
  }

  private MessageScreen(PA owner, int n, boolean purchase, boolean bought) {
    super(null);
    this.owner = owner;
    this.purchase = purchase;
    this.bought = bought;
    // Table 0 of the text resource holds the messages by number.
    append(owner.readTextEntry("text", 0, n));
    addCommand(new Command("OK", Command.OK, 1));
    setCommandListener(this);
  }

  public void commandAction(Command c, Displayable d) {
    if (!purchase) {
      owner.shutdown();
    } else if (bought) {
      OptionsScreen.backToGame(owner);
    } else {
      owner.display.setCurrent(owner.optionsScreen);
    }
  }
}
