/*
 * Draws a Code 128 barcode for the given text with the PDF library's encoder and stretches it onto
 * an RGB image of the requested pixel size, falling back to a labelled placeholder box when
 * encoding or drawing throws.
 */
package com.solledex.NambaSchool.IdCardDesign.engine;

import com.lowagie.text.pdf.Barcode128;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import org.springframework.stereotype.Component;

@Component
public class BarcodeRenderer {

    /**
     * Renders a Barcode128 (high density linear barcode) into a BufferedImage
     */
    public BufferedImage renderBarcodeImage(String code, int width, int height) {
        // Null or blank input is replaced by a fixed sample code so the encoder has data to draw.
        if (code == null || code.trim().isEmpty()) {
            code = "123456789";
        }
        try {
            Barcode128 barcode128 = new Barcode128();
            barcode128.setCode(code);

            Image awtImg = barcode128.createAwtImage(Color.BLACK, Color.WHITE);
            BufferedImage bimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = bimg.createGraphics();
            // The library image has its own natural size; drawing it into the full width and
            // height stretches it, so its aspect ratio is not kept.
            g.drawImage(awtImg, 0, 0, width, height, null);
            g.dispose();
            return bimg;
        } catch (Exception e) {
            // Fallback placeholder image
            BufferedImage bimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = bimg.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            g.setColor(Color.BLACK);
            g.drawRect(0, 0, width - 1, height - 1);
            // The label's baseline sits at half the image height, 5 pixels in from the left edge.
            g.drawString("BARCODE", 5, height / 2);
            g.dispose();
            return bimg;
        }
    }
}
