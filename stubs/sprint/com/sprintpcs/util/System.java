/*
 * Stand-in for the Sprint handset API's system calls (com.sprintpcs.util.System): keeps the URI
 * that the handset opens once the MIDlet has exited.
 */
package com.sprintpcs.util;

public class System {

    public static String exitURI;

    public static void setExitURI(String uri) {
        exitURI = uri;
    }
}
