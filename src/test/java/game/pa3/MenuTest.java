/*
 * Exercises the main menu of a shared emulator instance: the startup records and music, cursor
 * limits, the paged help and about items, the saved sound choice, the website item and the packed
 * menu images. Tests that end the program restart it through Emulator.start before returning, and
 * tests leave the cursor on item 0 for the next one.
 */
package game.pa3;

import static game.pa3.Emulator.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

// Jobs 1, 2, 5 to 9 and 12: the start, the main menu and its pages, sound, website and exit.
public class MenuTest {

  @BeforeClass
  public static void startMidlet() throws Exception {
    start();
  }

  static MenuCanvas menu() {
    return (MenuCanvas) current();
  }

  /**
   * Music counts as playing only once the player exists and is in STARTED.
   */
  static boolean playing(PA pa) {
    return pa.player != null && pa.player.getState() == Player.STARTED;
  }

  /**
   * Every store used here keeps its data in record 1.
   */
  static byte[] record(String name) throws Exception {
    RecordStore store = RecordStore.openRecordStore(name, false);
    byte[] data = store.getRecord(1);
    store.closeRecordStore();
    return data;
  }

  @Test
  public void startCreatesPurchaseRecordAndPlaysMusic() throws Exception {
    // The purchase record holds seven ints of 4 bytes each.
    assertEquals(7 * 4, record("pa3buy").length);
    waitFor(() -> playing(PA.instance));
  }

  @Test
  public void cursorStopsAtFirstAndLastItem() throws Exception {
    press(UP, 50);
    assertEquals(0, field(menu(), "cursor"));
    // Seven DOWN presses from 0 stop on 6, so the menu has items 0 to 6.
    press(56, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
    assertEquals(6, field(menu(), "cursor"));
    press(UP, UP, UP, UP, UP, UP, UP);
    assertEquals(0, field(menu(), "cursor"));
  }

  @Test
  public void helpAndAboutPageThroughAndReturnToTheirItems() throws Exception {
    // Item 3 opens state 6; three DOWN presses there leave the cursor on 2, and FIRE returns to
    // state 2 with the cursor back on item 3.
    press(DOWN, DOWN, DOWN, FIRE);
    assertEquals(6, menu().state);
    press(DOWN, DOWN, DOWN);
    assertEquals(2, field(menu(), "cursor"));
    press(FIRE);
    assertEquals(2, menu().state);
    assertEquals(3, field(menu(), "cursor"));
    // Item 4 opens state 7, where one DOWN moves the cursor to 1.
    press(DOWN, FIRE, DOWN);
    assertEquals(7, menu().state);
    assertEquals(1, field(menu(), "cursor"));
    press(FIRE, UP, UP, UP, UP);
    assertEquals(2, menu().state);
  }

  @Test
  public void soundChoiceIsSavedAndReadBackAfterExit() throws Exception {
    PA pa = PA.instance;
    waitFor(() -> playing(pa));
    // Item 2 is sound: RIGHT switches it off, the player drops back to PREFETCHED and false is
    // saved.
    press(DOWN, DOWN, FIRE, RIGHT, FIRE);
    assertEquals(Player.PREFETCHED, pa.player.getState());
    assertFalse(new DataInputStream(new ByteArrayInputStream(record("pa3sound"))).readBoolean());
    // Exit, then start again: the MIDlet stays silent.
    press(DOWN, DOWN, DOWN, DOWN, FIRE);
    assertEquals(Player.CLOSED, pa.player.getState());
    waitFor(() -> pa.thread == null);
    PA next = start();
    assertFalse(next.soundOn);
    // The half second gives a wrongly started track time to show up.
    Thread.sleep(500);
    assertNull(next.player);
    press(DOWN, DOWN, FIRE, LEFT, FIRE);
    waitFor(() -> playing(next));
    assertTrue(next.soundOn);
    assertTrue(new DataInputStream(new ByteArrayInputStream(record("pa3sound"))).readBoolean());
    // Moves the cursor from item 2 back to item 0 for the next test.
    press(UP, UP);
  }

  @Test
  public void websiteEndsTheProgram() throws Exception {
    PA pa = PA.instance;
    waitFor(() -> playing(pa));
    // Item 5 is the website; it must end the program with state 99.
    press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
    waitFor(() -> pa.finished && pa.state == 99);
    assertEquals(Player.CLOSED, pa.player.getState());
    start();
  }

  @Test
  public void packedImagesDecodeAtTheirSizes() throws Exception {
    int[][] sizes = {{128, 116}, {80, 33}, {74, 112}, {66, 33}, {128, 507}, {128, 116}, {128, 116}, {128, 212}};
    // Image indexes are resolved against the resource loaded last.
    PA.instance.loadResource("menu");
    for (int i = 0; i < sizes.length; i++) {
      Image image = PA.loadImage(i);
      assertEquals(sizes[i][0], image.getWidth());
      assertEquals(sizes[i][1], image.getHeight());
    }
    // After loading resource c, index 3 names a different image, 192 px wide.
    PA.instance.loadResource("c");
    assertEquals(192, PA.loadImage(3).getWidth());
    PA.clearResources();
  }
}
