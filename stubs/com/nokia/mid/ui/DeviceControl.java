/*
 * Stand-in for DeviceControl of the phone's Nokia UI API (com.nokia.mid.ui), which no package
 * registry serves. Only the member the game calls.
 */
package com.nokia.mid.ui;

public final class DeviceControl {

    /** Backlight control; the host has none, so it does nothing. */
    public static void setLights(int num, int level) {
    }
}
