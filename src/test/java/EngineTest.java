/*
 * Starts the emulator once, up to the main menu, for every test in the class, so the tests share
 * static engine state. The tests cover level and script loading, a unit group's animation, text
 * wrapping and clipping, saving progress, and both sound backends. A change such as selectedIndex
 * persists into later tests.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class EngineTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.toMainMenu();
    }

    @Test
    public void levelGraphAndScriptLoadIntoTheValuesTheDataHolds() {
        // loadSelectedLevel reads whichever level selectedIndex names, here 5.
        GameState.scene.selectedIndex = 5;
        GameState.world.loadSelectedLevel();
        assertEquals(8, GameState.world.nodeCount);
        assertEquals("icon_detonator.png", GameState.world.nodeNames[0]);
        assertEquals("node 2 is best played third", 5, GameState.world.nodeLinks[2][2]);
        assertEquals(4, GameState.world.nodeLinks[2][1]);
        assertEquals(9, GameState.world.layerUnitIds.length);
        assertEquals(3, GameState.world.layerUnitIds[2][0]);
        assertEquals("second window opens at 15 x 100", 1500, GameState.world.frameStarts[2][0][1]);
        assertTrue(GameState.world.frameLooping[2][0][0] && GameState.world.frameHalted[2][0][0]);

        SpriteManager script = GameState.script;
        // In the loaded script, row 3 of branch 0 holds a Node followed by a NodePool.
        script.load(50331917);
        assertEquals("played", script.savedVariables[0].name);
        assertEquals(1, script.branches.length);
        assertEquals(8, script.branches[0].length);
        Node play = (Node) script.branches[0][3][0];
        assertEquals(4, play.layer);
        NodePool write = (NodePool) script.branches[0][3][1];
        // The write has no table cells; its value 4 comes from the cell of its first node.
        assertEquals(0, write.table.cells.length);
        assertEquals(4, write.nodes[0].cell.value);
    }

    @Test
    public void unitGroupLoadsAndASequencePlayerStepsAndPaintsIt() {
        // Group 20 must be loaded before setAnimation(20) can read its timings. unloadGroup nulls
        // them again, as checked below.
        GameEngine.loadGroup(20, 0);
        SequencePlayer player = new SequencePlayer();
        player.setAnimation(20);
        player.setLooping(true);
        player.setSequence(1);
        assertEquals(300, player.getDuration());
        // The sequence lasts 300, but looping is on, so advancing by 450 does not report an end.
        assertFalse(player.advance(450));
        Image image = Image.createImage(40, 40);
        image.getGraphics().setColor(0);
        image.getGraphics().fillRect(0, 0, 40, 40);
        // With the origin at (20, 30), the pixel 10 above it is drawn and the pixel 5 below it
        // stays black.
        player.paintAt(image.getGraphics(), 20, 30);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 20, 20, 1, 1);
        assertTrue("the body tile is drawn above the origin", (pixel[0] & 0xFFFFFF) != 0);
        image.getRGB(pixel, 0, 1, 20, 35, 1, 1);
        assertEquals(0, pixel[0] & 0xFFFFFF);
        GameEngine.unloadGroup(20, 0);
        assertNull(GameEngine.sequenceFrameTimes[20]);
    }

    @Test
    public void textWrapsToAWidthAndDrawsClippedToItsBox() {
        BitmapFont font = GameState.hud;
        // wrap returns row 0 as the characters, row 1 as the start of each line and row 2 as each
        // line's length. That matches new String(chars, offset, count) below.
        char[][] lines = font.wrap("one two three four", 60);
        assertEquals(2, lines[1].length);
        assertEquals("one two", new String(lines[0], lines[1][0], lines[2][0]));
        assertEquals("three four", new String(lines[0], lines[1][1], lines[2][1]));
        assertTrue(font.measure("three four".toCharArray()) <= 60);

        Image image = Image.createImage(60, 20);
        image.getGraphics().setColor(0);
        image.getGraphics().fillRect(0, 0, 60, 20);
        // Draws the second line, "three four". The pixel at x 2 is lit, while the pixel at x 20
        // stays black because the box cuts the text off.
        font.drawGlyphs(image.getGraphics(), lines[0], lines[1][1], lines[2][1], 0, 0, 0, 0, 12, 20, 20);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 2, 2, 1, 1);
        assertTrue((pixel[0] & 0xFFFFFF) != 0);
        image.getRGB(pixel, 0, 1, 20, 2, 1, 1);
        assertEquals("clipped", 0, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void progressIsKeptAcrossANewRecordStoreRead() {
        // resetProgress clears memory, so after loadProgress the values can only have come back
        // from the record store.
        GameState.firstRun = false;
        GameState.bestScores[4] = 17;
        GameState.saveProgress();
        GameState.resetProgress();
        GameState.loadProgress();
        assertFalse(GameState.firstRun);
        assertEquals(17, GameState.bestScores[4]);
    }

    /**
     * Reads a private static field by reflection, to see which player a backend is holding.
     */
    private static Object field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void soundPlaysAndStopsThroughEachBackendOnlyWithSoundOn() throws Exception {
        // PlayerAudio keeps its player in its own currentPlayer field; ClipAudio's is read from
        // com.sprintpcs.media.Player.current.
        SoundBase[] backends = { new PlayerAudio(), new ClipAudio() };
        Class<?>[] holders = { PlayerAudio.class, com.sprintpcs.media.Player.class };
        String[] fields = { "currentPlayer", "current" };
        for (int i = 0; i < backends.length; i++) {
            SoundBase.backend = backends[i];
            SoundBase.play(0x0B0000FF); // preloading a sound that fails to load leaves it out
            // With sound off, playSound sets no player; with sound on it sets one, and stopAll
            // clears it.
            SoundBase.soundEnabled = false;
            SoundBase.playSound(184549658);
            assertNull(field(holders[i], fields[i]));
            SoundBase.soundEnabled = true;
            SoundBase.playSound(184549658);
            assertNotNull(field(holders[i], fields[i]));
            SoundBase.stopAll();
            assertNull(field(holders[i], fields[i]));
        }
    }
}
