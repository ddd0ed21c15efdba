/*
 * Drives the game through the main menu as a player would: item 0 starts a new game, item 1
 * continues, and the soft keys leave the game. One emulator instance and its record stores are
 * shared by every test here. Each test ends by waiting for the menu again, so the next one can
 * open a game from there. The assertions read the screen's private fields to check walls, exits
 * and the saved map.
 */
package game.pa3;

import static game.pa3.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

// Jobs 3, 4 and 10: new game, continue, walking the maps.
public class GameTest {

  // The ways from (1, 1) to the exit of maps 0, 1 and 2.
  static final int[] MAP0 = {RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, DOWN, DOWN, DOWN, DOWN};
  /**
   * 54 and 56 are the key codes of digits 6 and 8, which GameScreen maps to right and down.
   */
  static final int[] MAP1 = {54, 54, 56, 56, 54, 54, 54, 56, 56};
  static final int[] MAP2 = {DOWN, DOWN, RIGHT, RIGHT, DOWN, DOWN, LEFT, LEFT};

  @BeforeClass
  public static void startMidlet() throws Exception {
    start();
  }

  // Picks a menu item and waits for the game it opens.
  static GameScreen open(int item) throws Exception {
    for (int i = 0; i < item; i++) {
      press(DOWN);
    }
    press(FIRE);
    waitFor(() -> current() instanceof GameScreen);
    return (GameScreen) current();
  }

  static void backToMenu() throws Exception {
    waitFor(() -> current() instanceof MenuCanvas && ((MenuCanvas) current()).state == 2);
  }

  @Test
  public void newGameStopsAtWallsAndContinueResumesOnTheMapReached() throws Exception {
    GameScreen game = open(0);
    assertEquals(0, field(game, "level"));
    // Up, left and digits 2 and 4 from cell (1, 1) all hit walls, so the player must not move.
    press(UP, LEFT, 50, 52);
    assertEquals(16, field(game, "playerX"));
    assertEquals(16, field(game, "playerY"));
    // Walking onto the exit loads map 1 and puts the player back at x 16.
    press(MAP0);
    assertEquals(1, field(game, "level"));
    assertEquals(16, field(game, "playerX"));
    assertEquals(2, PA.mapData[5][6]);
    assertEquals(1, PA.mapData[5][5]);
    // The right soft key (-7) sets state 112, which leads back to the menu.
    press(SOFT_RIGHT);
    backToMenu();
    assertEquals(1, field(open(1), "level"));
    // Key 22, the other phones' right soft key, must leave the game the same way.
    press(22);
    backToMenu();
  }

  @Test
  public void continueWithoutSavedMapStartsOnMapZero() throws Exception {
    try {
      // Without the store, loadLevel's exception is swallowed and level stays 0.
      RecordStore.deleteRecordStore("pa3game");
    } catch (Exception none) {
    }
    assertEquals(0, field(open(1), "level"));
    press(SOFT_RIGHT);
    backToMenu();
  }

  @Test
  public void lastExitWinsAndGoesBackToTheMenu() throws Exception {
    open(0);
    press(MAP0);
    press(MAP1);
    press(MAP2);
    backToMenu();
    // Clearing map 2 raises level to 3 but skips startLevel, so the saved map stays 2.
    assertEquals(2, field(open(1), "level"));
    press(SOFT_RIGHT);
    backToMenu();
  }
}
