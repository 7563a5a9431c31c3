/*
 * Stand-in for ZBar's ImageScanner (ZBar is not served by a registry here): hands the frame's
 * grey plane to ZXing, which finds and decodes the codes in it.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

public class ImageScanner {
    private SymbolSet results = new SymbolSet();

    /** ZXing picks its own sampling, so the scan densities that ZBar takes are not used. */
    public void setConfig(int symbol, int config, int value) {
    }

    /** Returns the number of codes found in the image. */
    public int scanImage(Image image) {
        results = new SymbolSet();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data,
                image.width, image.height, 0, 0, image.width, image.height, false);
        try {
            Result[] found = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)));
            for (Result r : found) {
                results.add(new Symbol(r.getText()));
            }
        } catch (NotFoundException e) {
            // No code in this frame.
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
