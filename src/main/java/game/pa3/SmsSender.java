/*
 * Sends one text message through the Wireless Messaging API on its own thread, then uses PA's
 * counter to judge the result. The counter is raised on a successful send and lowered on failure,
 * so the check assumes it starts at 0; both branches reset it. On success flag buyCount-1 is set
 * to 1, saved, and message screen 4 is shown; otherwise screen 6 is shown.
 */
package game.pa3;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// 发短信
final class SmsSender
        extends Thread {
    private final PA owner;

    SmsSender(PA pa)
    {
        owner = pa;
    }


    public final void run() {

        String url = "sms://0000";
        MessageConnection conn = null;
        //调用无线通信API(MessageConnection), 向指定的接收方发短信
	/* ---------------------------   发短信   --------------------------- */
        try {

            conn = (MessageConnection) Connector.open(url);
            TextMessage txtMsg1 = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            txtMsg1.setPayloadText("SMS_PAYLOAD_PLACEHOLDER");   // 发送内容
            conn.send(txtMsg1);
            PA.incrementCounter(owner);

        } catch (Exception _ex) {
            PA.decrementCounter(owner);
        }

        //短信发送成功, 更新game状态

        if (PA.getCounter(owner) >= 1) {

            // 标记已购买
            if (owner.buyFlags[owner.buyCount - 1] != 1) {
                owner.buyFlags[owner.buyCount - 1] = 1;
            }
            System.out.print("\n buyID = " + owner.buyFlags[owner.buyCount - 1]);
            // save the buy info
            owner.saveBuyData();
            PA.setCurrentScreen(owner, new MessageScreen(PA.instance, 4, true));
            owner.display.setCurrent(PA.getCurrentScreen(owner));
            PA.resetCounter(owner, 0);

        } else {
            PA.setCurrentScreen(owner, new MessageScreen(PA.instance, 6, false));
            owner.display.setCurrent(PA.getCurrentScreen(owner));
            PA.resetCounter(owner, 0);
        }
    }


}
