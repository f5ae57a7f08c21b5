/*
 * Drives the emulated game through the main menu and its screens, using static GameEngine,
 * GameState and MenuManager fields that persist between steps, so each block starts where the last
 * one left the cursor and screen. It visits three text screens, then settings, then the exit
 * dialog, and finally taps registered hit regions with the pointer.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {

    /** Moves the main-menu cursor to row, picks it, checks the screen, presses its down arrow, and goes back with the negative soft key. */
    private static void visit(int row, int state) {
        // Only DOWN is pressed, so reaching a row above the cursor depends on the cursor wrapping,
        // as the UP check further down shows it does at the top.
        while (GameEngine.selectedIndex != row) {
            Emulator.key(Canvas.DOWN);
        }
        Emulator.key(Canvas.FIRE);
        Emulator.frames(2);
        assertEquals(state, GameEngine.gameState);
        // a press on the text panel's down arrow, drawn 5 px below the panel, is the down key
        int panel = GameEngine.screenHeight - (GameEngine.screenHeight >> 2);
        int arrowY = GameEngine.halfScreenHeight - panel / 2 + panel + 5;
        GameEngine.canvas.pointerPressed(GameEngine.halfScreenWidth, arrowY);
        assertTrue(GameEngine.isKeyDown(GameEngine.KEY_DOWN));
        GameEngine.canvas.pointerReleased(GameEngine.halfScreenWidth, arrowY);
        Emulator.key(Emulator.SOFT_NEGATIVE);
        Emulator.frames(1);
        assertEquals(GameEngine.STATE_MAIN_MENU, GameEngine.gameState);
    }

    @Test
    public void mainMenuReachesEachScreenAndComesBack() throws Exception {
        Emulator.toMainMenu();
        visit(2, GameEngine.STATE_HELP);
        visit(3, GameEngine.STATE_ABOUT);
        visit(4, GameEngine.STATE_MORE_GAMES);

        // One DOWN from where the cursor stands after the last return is expected to reach
        // settings, the row the region check below calls row 1.
        Emulator.key(Canvas.DOWN);
        Emulator.key(Canvas.FIRE);
        Emulator.frames(1);
        assertEquals(GameEngine.STATE_SETTINGS, GameEngine.gameState);
        Emulator.key(Canvas.FIRE);
        assertFalse("row 0 turns the sound off", SoundBase.soundEnabled);
        GameState.bestScores[3] = 9;
        GameState.firstRun = false;
        Emulator.key(Canvas.DOWN);
        Emulator.key(Canvas.FIRE);
        // The checks read the values after loadProgress runs, so they cover what the reset left
        // behind, not only the two fields set just above.
        GameState.loadProgress();
        assertEquals("row 1 resets the progress", 0, GameState.bestScores[3]);
        assertTrue(GameState.firstRun);
        Emulator.key(Emulator.SOFT_NEGATIVE);
        Emulator.frames(1);

        // Setting the cursor to row 0 directly makes the UP press test the wrap from the top row.
        GameEngine.selectedIndex = 0;
        Emulator.key(Canvas.UP);
        assertEquals("the cursor wraps to exit", 5, GameEngine.selectedIndex);
        Emulator.key(Canvas.FIRE);
        Emulator.frames(1);
        assertEquals(GameEngine.STATE_DIALOG, GameEngine.gameState);
        assertEquals(1, GameEngine.commandStackTop);
        Emulator.key(Canvas.DOWN);
        Emulator.key(Canvas.FIRE);
        Emulator.frames(1);
        assertEquals("No goes back", GameEngine.STATE_MAIN_MENU, GameEngine.gameState);
        assertEquals(0, GameEngine.commandStackTop);

        // a pointer press on a registered region acts as its key or menu row
        Region row = MenuManager.hitRegions[35];
        // The +2 offset lands the press inside the region; one frame runs between the press and
        // the release, and the state is read only after the release.
        GameEngine.canvas.pointerPressed(row.x + 2, row.y + 2);
        Emulator.frames(1);
        GameEngine.canvas.pointerReleased(row.x + 2, row.y + 2);
        Emulator.frames(1);
        assertEquals("row 1 is settings", GameEngine.STATE_SETTINGS, GameEngine.gameState);
        Region back = MenuManager.hitRegions[28];
        GameEngine.canvas.pointerPressed(back.x + 1, back.y + 1);
        Emulator.frames(1);
        GameEngine.canvas.pointerReleased(back.x + 1, back.y + 1);
        assertEquals("the right soft-key icon is back", GameEngine.STATE_MAIN_MENU, GameEngine.gameState);
    }
}
