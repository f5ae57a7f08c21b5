/*
 * Plays level 1 and uses the map key to switch between the map (mode 1) and a free camera (mode
 * 0). The test checks that holding DOWN scrolls the camera, then finishes the level and leaves
 * through the post-level menu to the main menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FreeCameraTest {

    @Test
    public void postLevelMenuGoesToTheMainMenuAndFreeCameraScrolls() throws Exception {
        Emulator.toMainMenu();
        Emulator.toLevel(1);
        Emulator.frames(30);
        assertEquals(1, GameState.mode);
        // The '*' character is passed on as a raw key code, since only codes 1 to 8 are mapped as
        // game actions.
        Emulator.key('*');
        assertEquals("map key: free camera", 0, GameState.mode);
        int cameraY = GameState.world.cameraY;
        // DOWN is held for 5 frames of 50 ms, which moves cameraY by 25, so 5 per frame.
        GameEngine.canvas.keyPressed(GameEngine.canvas.getKeyCode(Canvas.DOWN));
        Emulator.frames(5);
        GameEngine.canvas.keyReleased(GameEngine.canvas.getKeyCode(Canvas.DOWN));
        assertEquals(cameraY + 25, GameState.world.cameraY);
        Emulator.frames(30);
        Emulator.key('*');
        assertEquals("map key: back to the map", 1, GameState.mode);

        Emulator.playNodes(new int[] { 0, 1, 2, 3 });
        Emulator.until(104, 400);
        Emulator.key(Emulator.SOFT_POSITIVE);
        Emulator.until(109, 5);
        // UP on menu 109 selects the entry that SOFT_POSITIVE then follows to the main menu.
        Emulator.key(Canvas.UP);
        Emulator.key(Emulator.SOFT_POSITIVE);
        Emulator.until(GameEngine.STATE_MAIN_MENU, 40);
    }

}
