/*
 * Stand-in for the Sprint handset API's vibrator (com.sprintpcs.media.Vibrator): vibrates
 * through the running MIDlet's Display.
 */
package com.sprintpcs.media;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

public class Vibrator {

    public static void vibrate(int duration) {
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).vibrate(duration);
    }
}
