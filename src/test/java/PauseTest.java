/*
 * Checks that a suspend notice freezes Unit.clock behind an overlay until a key is pressed, even
 * after the canvas is shown again. It also checks that the pause menu resumes play, and that
 * quitting through the confirm dialog returns to the main menu with the world's layer unit ids
 * cleared.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest {

    @Test
    public void suspendPausesPlayAndAKeyResumes() throws Exception {
        Emulator.toMainMenu();
        Emulator.toLevel(1);
        // Thirty frames let the level clock run before the suspend.
        Emulator.frames(30);
        GameEngine.canvas.hideNotify();
        assertTrue(MenuManager.suspendOverlayVisible);
        int clock = Unit.clock;
        Emulator.frames(10);
        assertEquals("paused", clock, Unit.clock);
        GameEngine.canvas.showNotify();
        Emulator.frames(10);
        assertEquals("still paused until a key", clock, Unit.clock);
        Emulator.key(Canvas.FIRE);
        assertFalse(MenuManager.suspendOverlayVisible);
        Emulator.frames(10);
        assertTrue(Unit.clock > clock);

        Emulator.key(Emulator.SOFT_NEGATIVE);
        Emulator.frames(1);
        assertEquals(GameEngine.STATE_PAUSE, GameEngine.gameState);
        Emulator.key(Canvas.FIRE);
        Emulator.frames(1);
        assertEquals("resume pops back to play", 101, GameEngine.gameState);

        Emulator.key(Emulator.SOFT_NEGATIVE);
        Emulator.frames(1);
        // UP moves the pause cursor to the row that the next assertion calls quit.
        Emulator.key(Canvas.UP);
        Emulator.key(Canvas.FIRE);
        Emulator.frames(1);
        assertEquals("quit asks first", GameEngine.STATE_DIALOG, GameEngine.gameState);
        Emulator.key(Canvas.FIRE);
        Emulator.until(GameEngine.STATE_MAIN_MENU, 40);
        assertNull(GameState.world.layerUnitIds);
    }
}
