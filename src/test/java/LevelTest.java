/*
 * Plays level 2 twice to compare ratings. With the first two nodes swapped, the score is 28 and
 * the rating 1; in order, the score is 30 and the rating 0. Each time the best score is saved. The
 * post-level menu is then checked for a retry, which resets the step to 0, and for going on to the
 * next level.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelTest {

    @Test
    public void levelPlaysToResultsWithTheRatingItsOrderEarnsThenThePostLevelMenu() throws Exception {
        Emulator.toMainMenu();
        Emulator.toLevel(2);
        assertEquals(2, GameState.scene.selectedIndex);
        // Six nodes are played, with 1 and 0 swapped.
        Emulator.playNodes(new int[] { 1, 0, 2, 3, 4, 5 });
        Emulator.until(104, 400);
        Emulator.frames(40);
        // In order each node scores 5, for 30; the two swapped nodes score 4 each, so 4 + 4 + 4 ×
        // 5 = 28.
        assertEquals("two swapped nodes score 4 each", 28, sum(SpriteManager.scores));
        assertEquals(1, MenuManager.calcRating());
        assertEquals(28, GameState.bestScores[2]);
        // Clearing the value in memory before loadProgress shows that the 28 came from storage.
        GameState.bestScores[2] = 0;
        GameState.loadProgress();
        assertEquals("best score saved", 28, GameState.bestScores[2]);

        Emulator.key(Emulator.SOFT_POSITIVE);
        Emulator.until(109, 5);
        // DOWN on menu 109 moves to the entry that restarts the level, state 101.
        Emulator.key(Canvas.DOWN);
        Emulator.key(Emulator.SOFT_POSITIVE);
        Emulator.until(101, 5);
        assertEquals("retry restarts the level", 0, SpriteManager.step);
        Emulator.playNodes(new int[] { 0, 1, 2, 3, 4, 5 });
        Emulator.until(104, 400);
        assertEquals(30, sum(SpriteManager.scores));
        assertEquals(0, MenuManager.calcRating());
        assertEquals(30, GameState.bestScores[2]);

        Emulator.key(Emulator.SOFT_POSITIVE);
        Emulator.until(109, 5);
        // SOFT_POSITIVE with nothing moved goes to the level choice, with selectedIndex moved on
        // to 3.
        Emulator.key(Emulator.SOFT_POSITIVE);
        Emulator.until(105, 40);
        assertEquals("next level", 3, GameState.scene.selectedIndex);
        Emulator.key(Emulator.SOFT_NEGATIVE);
        Emulator.until(GameEngine.STATE_MAIN_MENU, 5);
    }

    /**
     * Adds the byte scores into an int.
     */
    private static int sum(byte[] scores) {
        int total = 0;
        for (int i = 0; i < scores.length; i++) {
            total += scores[i];
        }
        return total;
    }
}
