/*
 * With the licence URL pointed at the local LicenceServer, validateLicense fails and the MIDlet
 * ends before GameEngine.start. The stored licence record shows 0 and 11.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class LicenceTest {

    @Test
    public void refusedLicenceEndsTheMidletBeforeAnyGameState() throws Exception {
        Emulator.startMidlet();
        assertEquals(0, GameEngine.gameState);
        assertNull(GameController.game);
        assertFalse(GameEngine.running);
        DataInputStream licence = new DataInputStream(new ByteArrayInputStream(GameEngine.readRecord(3, 1)));
        assertEquals("not licensed", 0, licence.readInt());
        assertEquals("asks again at the next start", 11, licence.readInt());
    }
}
