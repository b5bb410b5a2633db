package com.solledex.NambaSchool.IdCardDesign.engine;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.springframework.stereotype.Component;

@Component
public class QRRenderer {

    /**
     * Renders a QR code of the text into a BufferedImage of at least width x height pixels
     * (zxing enlarges a size too small for the code, so 0 is accepted).
     */
    public BufferedImage renderQrImage(String text, int width, int height) {
        try {
            BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            return MatrixToImageWriter.toBufferedImage(bitMatrix);
        } catch (Exception e) {
            // Fallback placeholder image (also for a null or empty text)
            int w = Math.max(width, 1);
            int h = Math.max(height, 1);
            BufferedImage bimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = bimg.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
            g.setColor(Color.BLACK);
            g.drawRect(0, 0, w - 1, h - 1);
            g.drawString("QR", 5, h / 2);
            g.dispose();
            return bimg;
        }
    }
}
