/*
 * Walks a fresh start through the language choice, the sound question and the splash to the main
 * menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

    @Test
    public void startReachesTheMainMenu() throws Exception {
        Emulator.startGame();
        assertEquals(GameEngine.STATE_LANGUAGE, GameEngine.gameState);
        Emulator.key(Canvas.DOWN);
        Emulator.key(Canvas.FIRE);
        // The label changes as soon as the language is picked, before any frame runs.
        assertEquals("Ton", GameEngine.getString(GameEngine.STR_SOUND));
        Emulator.frames(1);
        assertEquals(GameEngine.STATE_SOUND_QUESTION, GameEngine.gameState);
        Emulator.key(Canvas.FIRE);
        Emulator.until(GameEngine.STATE_MAIN_MENU, 40);
        // The splash stays up over the main menu until a key is pressed.
        assertTrue(MenuManager.showingSplash);
        Emulator.key(Canvas.FIRE);
        assertFalse(MenuManager.showingSplash);
        assertEquals(GameEngine.STATE_MAIN_MENU, GameEngine.gameState);
    }
}
