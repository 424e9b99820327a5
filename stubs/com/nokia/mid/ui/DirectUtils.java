/*
 * Stand-in for DirectUtils of the phone's Nokia UI API (com.nokia.mid.ui), which no package
 * registry serves. Only the member the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {

    /** Returns a DirectGraphics that draws on the given Graphics. */
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
