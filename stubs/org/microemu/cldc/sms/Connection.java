// Stand-in for the operator's SMS billing, which can't be had here. The emulator's Connector
// opens "sms://" addresses through this class. It answers unpaid: send fails with an
// IOException unless a test has called accept(true). What went out is kept in sentAddress and
// sentText.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

  private static boolean accepting = false;

  public static String sentAddress = null;

  public static String sentText = null;

  private String address;

  public static void accept(boolean paid) {
    accepting = paid;
  }

  public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
    Connection connection = new Connection();
    connection.address = name.substring("sms://".length());
    return connection;
  }

  public Message newMessage(String type) {
    return new Text();
  }

  public void send(Message msg) throws IOException {
    if (!accepting) {
      throw new IOException("SMS refused: not paid");
    }
    sentAddress = address;
    sentText = ((Text) msg).payload;
  }

  public void close() {
  }

  private static final class Text implements TextMessage {

    String payload;

    public void setPayloadText(String data) {
      payload = data;
    }
  }
}
