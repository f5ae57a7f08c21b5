/*
 * Runs the game with the JAD changed to the demo settings: feature flags 001 and a limit of one
 * play. The test checks that a play is counted and stored, that one level cannot be chosen in the
 * demo, and that a second Play opens the demo prompt.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class DemoTest {

    @Test
    public void demoCountsPlaysAndKeepsItsLimits() throws Exception {
        // These are {old line, new line} pairs that Emulator swaps in the JAD text before the
        // start.
        Emulator.jadChanges = new String[] { "Feature-Flags: 000", "Feature-Flags: 001", "Demo-Play-Limit: 3", "Demo-Play-Limit: 1" };
        Emulator.toMainMenu();
        assertTrue(GameEngine.featureFlags[2]);
        Emulator.key(Canvas.FIRE);
        Emulator.frames(1);
        assertEquals(GameEngine.STATE_DEMO_INFO, GameEngine.gameState);
        Emulator.key(Emulator.SOFT_POSITIVE);
        Emulator.until(105, 5);
        assertEquals(1, GameEngine.playCount);
        // The count is also read back from storage, as an int at offset 0.
        assertEquals(1, GameEngine.readInt32(GameEngine.readRecord(2, 1), 0));
        assertEquals(0, GameState.scene.selectedIndex);
        Emulator.key(Canvas.LEFT);
        Emulator.key(Canvas.LEFT);
        Emulator.frames(20);
        Emulator.key(Emulator.SOFT_POSITIVE);
        Emulator.frames(1);
        // The state stays 105, where toLevel picks a level, because the choice is refused.
        assertEquals("level 4 is locked in the demo", 105, GameEngine.gameState);
        Emulator.key(Emulator.SOFT_NEGATIVE);
        Emulator.until(GameEngine.STATE_MAIN_MENU, 5);

        Emulator.key(Canvas.FIRE);
        Emulator.frames(1);
        // With a limit of one and one play already used, FIRE opens the prompt and not the game.
        assertEquals("no plays left", GameEngine.STATE_DEMO_PROMPT, GameEngine.gameState);
        Emulator.key(Emulator.SOFT_NEGATIVE);
        Emulator.until(GameEngine.STATE_MAIN_MENU, 40);
    }
}
