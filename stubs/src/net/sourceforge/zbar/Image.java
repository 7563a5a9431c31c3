/*
 * Stand-in for ZBar's Image (ZBar is not served by a registry here): a camera frame, its size
 * and its format ("Y800": the first width*height bytes are the grey levels).
 */
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
