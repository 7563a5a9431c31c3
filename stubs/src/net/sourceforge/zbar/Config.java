/*
 * Stand-in for ZBar's Config (ZBar is not served by a registry here): the settings this app
 * passes to ImageScanner.setConfig.
 */
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
