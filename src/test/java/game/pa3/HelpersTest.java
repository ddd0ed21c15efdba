/*
 * Checks PA's static helpers without starting the emulator.
 */
package game.pa3;

import static org.junit.Assert.*;

import org.junit.Test;

// Job 13: the public helpers do as their comments say.
public class HelpersTest {

  @Test
  public void toBase36PutsTheMostSignificantDigitFirst() {
    // 71 is 1 × 36 + 35, so its digits are 1 then z.
    assertEquals("1z", PA.toBase36(71));
    assertEquals("", PA.toBase36(0));
    assertEquals("", PA.toBase36(-5));
  }

  @Test
  public void boxesThatOnlyTouchDoNotCollide() {
    // A 16 px box at x 0 ends where the box at x 16 begins, so edges that only touch don't count.
    assertFalse(PA.checkCollision(0, 0, 16, 0, 16, 16, 16, 16));
    assertFalse(PA.checkCollision(0, 16, 0, 0, 16, 16, 16, 16));
    assertTrue(PA.checkCollision(0, 0, 15, 15, 16, 16, 16, 16));
  }
}
