/*
 * Tests the in-game options list: buying items over the stub SMS connection, going back into the
 * game and quitting. Before each test it restarts the MIDlet if the last one ended it, opens a new
 * game from the menu if needed, and presses the left soft key to reach the options. The stub
 * refuses every SMS unless a test calls accept(true), so a purchase fails by default.
 */
package game.pa3;

import static game.pa3.Emulator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

// Job 11: the options in the game, buying by SMS and quitting.
public class OptionsTest {

  // Starts the MIDlet where needed and opens the options from the game.
  @Before
  public void openOptions() throws Exception {
    if (PA.instance == null || PA.instance.finished) {
      start();
    }
    waitFor(() -> MenuTest.playing(PA.instance));
    if (current() instanceof MenuCanvas) {
      GameTest.open(0);
    }
    if (current() instanceof GameScreen) {
      // The left soft key (-6) sets the game's state to 113, which opens the options list.
      press(SOFT_LEFT);
      waitFor(() -> current() instanceof OptionsScreen);
    }
  }

  /**
   * Fires the implicit list's select command by hand; commandAction reads only the selected index.
   */
  static void select(int index) {
    OptionsScreen options = (OptionsScreen) current();
    options.setSelectedIndex(index, true);
    options.commandAction(List.SELECT_COMMAND, options);
  }

  // Waits for a message and returns its text.
  static String message() throws Exception {
    waitFor(() -> current() instanceof MessageScreen);
    // The message screen's text is its first item, added in its constructor.
    return ((StringItem) ((MessageScreen) current()).get(0)).getText();
  }

  static void ok() {
    MessageScreen screen = (MessageScreen) current();
    // MessageScreen ignores the command, so null is enough.
    screen.commandAction(null, screen);
  }

  @Test
  public void refusedSmsShowsMessage6AndBuysNothing() throws Exception {
    // A copy of the flags, since the live array may change during the purchase.
    int[] flags = PA.instance.buyFlags.clone();
    select(2);
    assertEquals("The SMS could not be sent. Nothing was charged.", message());
    assertArrayEquals(flags, PA.instance.buyFlags);
    ok();
    // After a failed purchase, OK returns to the options rather than the game.
    waitFor(() -> current() == PA.instance.optionsScreen);
  }

  @Test
  public void paidSmsSetsAndSavesTheFlagThenGoesBackIntoTheGame() throws Exception {
    Connection.accept(true);
    // The finally block restores refusal so later tests see unpaid sends.
    try {
      select(3);
      assertEquals("Thank you: the item is yours.", message());
    } finally {
      Connection.accept(false);
    }
    assertEquals("0000", Connection.sentAddress);
    assertEquals(1, PA.instance.buyFlags[2]);
    DataInputStream saved = new DataInputStream(new ByteArrayInputStream(MenuTest.record("pa3buy")));
    // Selecting index 3 sets buyFlags[2], the third int of the record, 8 bytes in.
    saved.skipBytes(8);
    assertEquals(1, saved.readInt());
    ok();
    waitFor(() -> current() instanceof GameScreen);
  }

  @Test
  public void backIntoTheGame() throws Exception {
    select(0);
    waitFor(() -> current() instanceof GameScreen);
  }

  @Test
  public void quitShowsMessage5WhoseOkEndsTheProgram() throws Exception {
    PA pa = PA.instance;
    // Index 7 sets stopped; the program is already finished before OK is pressed.
    select(7);
    assertEquals("Game over. Thanks for playing.", message());
    assertTrue(pa.finished);
    ok();
    assertEquals(Player.CLOSED, pa.player.getState());
  }
}
