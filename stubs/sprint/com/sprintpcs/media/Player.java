/*
 * Stand-in for the Sprint handset API's clip player (com.sprintpcs.media.Player). One clip plays
 * at a time, through a MMAPI player of the host.
 */
package com.sprintpcs.media;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;

public class Player {

    private static javax.microedition.media.Player current;

    /** Plays the clip once plus loops more times; -1 repeats it until stop. */
    public static synchronized void play(Clip clip, int loops) {
        stop();
        try {
            current = Manager.createPlayer(new ByteArrayInputStream(clip.data), clip.type);
            current.setLoopCount(loops < 0 ? -1 : loops + 1);
            current.start();
        } catch (Exception e) {
        }
    }

    public static synchronized void stop() {
        if (current != null) {
            current.close();
            current = null;
        }
    }
}
