import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelTest {

    @Test
    public void levelPlaysFromLevelSelectToResults() throws Exception {
        Emulator.startGame();
        Emulator.key(Canvas.FIRE);
        Emulator.key(Canvas.FIRE);
        Emulator.key(Canvas.FIRE);
        Emulator.until(GameEngine.STATE_MAIN_MENU, 40);
        Emulator.key(Canvas.FIRE);
        Emulator.key(Canvas.FIRE);
        Emulator.until(111, 10);
        Emulator.key(-6);
        Emulator.until(105, 10);
        assertEquals(1, GameState.scene.selectedIndex);
        Emulator.frames(20);
        Emulator.key(-6);
        Emulator.until(107, 10);
        Emulator.frames(15);
        Emulator.key(Canvas.FIRE);
        Emulator.until(101, 5);
        Emulator.frames(30);
        for (int node = 0; node < 4; node++) {
            for (int i = 0; i < node; i++) {
                Emulator.key(Canvas.DOWN);
            }
            assertEquals(node, SpriteManager.section);
            Emulator.key(Canvas.FIRE);
            for (int i = 0; i < 400 && !(GameState.mode == 1 && GameState.world.allUnitsDone() && SpriteManager.step == node + 1); i++) {
                Emulator.frames(1);
            }
            Emulator.frames(20);
        }
        Emulator.until(104, 400);
    }
}
