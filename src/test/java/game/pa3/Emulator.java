package game.pa3;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.app.Common;
import org.microemu.app.Headless;

// Runs the MIDlet in the emulator, headless, as a player starts it, and presses its keys.
final class Emulator {

  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  interface Check {
    boolean holds() throws Exception;
  }

  // Starts the MIDlet (again, with the same record stores, once it has ended) and waits for the
  // main menu after the intro, with all its images loaded.
  static PA start() throws Exception {
    PA last = PA.instance;
    if (last == null) {
      Headless.main(new String[] {"--appclassloader", "system", "game.pa3.PA"});
    } else {
      Field common = Common.class.getDeclaredField("instance");
      common.setAccessible(true);
      ((Common) common.get(null)).initMIDlet(true);
    }
    waitFor(() -> PA.instance != last && current() instanceof MenuCanvas && field(current(), "frameImage") != null);
    return PA.instance;
  }

  static Displayable current() {
    return PA.instance.display.getCurrent();
  }

  static void press(int... keys) throws Exception {
    for (int key : keys) {
      Displayable screen = current();
      if (screen instanceof MenuCanvas) {
        ((MenuCanvas) screen).keyPressed(key);
      } else {
        ((GameScreen) screen).keyPressed(key);
      }
    }
  }

  // Reads a private field of a screen, such as the menu's cursor.
  static Object field(Object screen, String name) throws Exception {
    Field field = screen.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(screen);
  }

  static void waitFor(Check check) throws Exception {
    for (long end = System.currentTimeMillis() + 10000; !check.holds(); Thread.sleep(20)) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
    }
  }
}
