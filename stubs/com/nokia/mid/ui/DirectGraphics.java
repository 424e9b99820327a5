/*
 * Stand-in for DirectGraphics of the phone's Nokia UI API (com.nokia.mid.ui), which no package
 * registry serves. Only the member the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

import org.microemu.device.j2se.J2SEDisplayGraphics;

public final class DirectGraphics {

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Sets a colour with alpha for the next draws. Under MicroEmulator the AWT colour is set with
     * its alpha, so fills blend; the Graphics' own setColor makes it opaque again. Any other
     * Graphics only gets the RGB part.
     */
    public void setARGBColor(int argb) {
        if (graphics instanceof J2SEDisplayGraphics) {
            ((J2SEDisplayGraphics) graphics).getGraphics().setColor(new java.awt.Color(argb, true));
        } else {
            graphics.setColor(argb & 0xFFFFFF);
        }
    }
}
