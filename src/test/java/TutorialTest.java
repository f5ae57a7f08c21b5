/*
 * Plays the guided training offered on first launch, pressing keys and waiting for GameState.stage
 * to reach each expected value, including wrong node choices that must leave the stage unchanged.
 * At the end it checks that the training has finished and is not offered again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TutorialTest {

    private static void stage(int key, int expectedStage) {
        Emulator.key(key);
        // Waits at most 400 frames; if the stage already matches, the loop ends at once.
        for (int i = 0; i < 400 && GameState.stage != expectedStage; i++) {
            Emulator.frames(1);
        }
        assertEquals(expectedStage, GameState.stage);
        Emulator.frames(30);
    }

    @Test
    public void guidedLevelRunsThroughItsStagesBackToLevelSelect() throws Exception {
        Emulator.toMainMenu();
        assertTrue("first launch offers the training", GameState.firstRun);
        Emulator.key(Canvas.FIRE);
        Emulator.until(111, 5);
        Emulator.key(Canvas.DOWN);
        Emulator.key(Emulator.SOFT_POSITIVE);
        Emulator.until(107, 5);
        // Waits up to 20 frames for loadState to pass 100 before pressing FIRE.
        for (int i = 0; i < 20 && GameController.loadState <= 100; i++) {
            Emulator.frames(1);
        }
        Emulator.key(Canvas.FIRE);
        Emulator.until(101, 5);
        assertTrue(GameState.inTraining);
        Emulator.frames(30);
        assertEquals(3, GameState.stage);
        // The stage is already 3, so the helper returns at once and this press is checked through
        // mode instead.
        stage('*', 3);
        assertEquals(1, GameState.mode);
        stage('*', 9);
        // The stage already is 9, so the helper's wait ends at once.
        stage('*', 9);
        stage('*', 15);
        stage('*', 21);
        Emulator.key(Canvas.DOWN);
        Emulator.frames(5);
        stage(Canvas.FIRE, 21);
        assertEquals("only node 0 is accepted here", 0, SpriteManager.step);
        Emulator.key(Canvas.UP);
        stage(Canvas.FIRE, 27);
        stage('*', 33);
        Emulator.key(Canvas.DOWN);
        Emulator.key(Canvas.DOWN);
        stage(Canvas.FIRE, 39);
        Emulator.key(Canvas.DOWN);
        stage(Canvas.FIRE, 45);
        assertEquals(3, SpriteManager.step);
        Emulator.key(Emulator.SOFT_POSITIVE);
        Emulator.until(105, 60);
        assertFalse("the training is offered once", GameState.firstRun);
        assertEquals(1, GameState.scene.selectedIndex);
    }
}
