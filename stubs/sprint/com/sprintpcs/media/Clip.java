/*
 * Stand-in for the Sprint handset API's sound clip (com.sprintpcs.media.Clip), which only
 * Sprint devices provide. It keeps the clip's bytes and content type for Player to play through
 * the host's MMAPI.
 */
package com.sprintpcs.media;

public class Clip {

    final byte[] data;
    final String type;

    public Clip(byte[] data, String type, int priority, int vibration) {
        this.data = data;
        this.type = type;
    }
}
