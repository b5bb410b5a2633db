/*
 * Encodes text as a 300×300 QR bit matrix with ZXing, writes it as a PNG into memory and returns
 * the bytes.
 */
package com.solledex.NambaSchool.utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Encodes text as a QR code and returns the image as PNG bytes.
 */
public class QrCodeGenerate {

    private static final int WIDTH = 300;
    private static final int HEIGHT = 300;

    public static byte[] generateQRCode(String text) throws WriterException, IOException {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        // Text that cannot be encoded surfaces to the caller as a WriterException.
        BitMatrix bitMatrix = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, WIDTH, HEIGHT);
        ByteArrayOutputStream pngOutputStream = new ByteArrayOutputStream();
        // The matrix becomes a black-and-white PNG image in the in-memory stream.
        MatrixToImageWriter.writeToStream(bitMatrix, "PNG", pngOutputStream);
        return pngOutputStream.toByteArray();
    }
}
