/*
 * Builds a one- or two-page PDF of an ID card from a parsed layout. The card size is converted to
 * points, each canvas side is drawn on its own page, and each object in a canvas's "objects" array
 * is painted as text, a filled rectangle or circle, a QR code or a barcode. Placeholders in text
 * and code data are filled from the values map by the placeholder resolver, and the QR and barcode
 * renderers produce the images placed on the page. renderPdf buffers the output of
 * renderPdfToStream in memory and returns it as bytes.
 */
package com.solledex.NambaSchool.IdCardDesign.engine;

import com.fasterxml.jackson.databind.JsonNode;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class PdfRenderer {

    private final QRRenderer qrRenderer;
    private final BarcodeRenderer barcodeRenderer;
    private final PlaceholderResolver placeholderResolver;

    /**
     * Renders content to byte array. {{...}} placeholders in text and QR/barcode data are
     * resolved from values (see PlaceholderResolver.buildPlaceholderRegistry).
     */
    public byte[] renderPdf(LayoutParser.ParsedLayout layout, Map<String, String> values) {
        // The whole PDF is held in memory until rendering ends; failures surface as the
        // RuntimeException from renderPdfToStream.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        renderPdfToStream(layout, values, baos);
        return baos.toByteArray();
    }

    /**
     * Renders PDF directly to OutputStream.
     */
    public void renderPdfToStream(LayoutParser.ParsedLayout layout, Map<String, String> values, OutputStream os) {
        try {
            // Card dimensions converted from the layout's unit to PDF points (1 in = 72 points,
            // 1 mm = 72 / 25.4 points, a pixel at the layout's dpi); millimetres unless named.
            double pointsPerUnit = switch (String.valueOf(layout.getUnit()).toLowerCase()) {
                case "in" -> 72;
                case "cm" -> 28.3465;
                case "pt" -> 1;
                case "px" -> 72.0 / layout.getDpi();
                // Unknown units land here, as does a null unit, since String.valueOf turns null
                // into "null".
                default -> 2.83465;
            };
            // With the default 85.6 by 53.98 mm this gives about 242.6 by 153.0 points, the same
            // values used as the fallback below.
            float width = (float) (layout.getWidth() * pointsPerUnit);
            float height = (float) (layout.getHeight() * pointsPerUnit);

            // Fallback default CR80 Size if width/height are wrong
            if (width <= 0) width = 242.6f;
            if (height <= 0) height = 153.0f;

            // Zero margins let object coordinates map straight onto the page.
            Document document = new Document(new Rectangle(width, height), 0, 0, 0, 0);
            PdfWriter writer = PdfWriter.getInstance(document, os);
            document.open();

            PdfContentByte cb = writer.getDirectContent();

            // Render Front Side
            renderCanvasNode(cb, layout.getFrontCanvas(), width, height, values);

            // Render Back Side
            if (layout.getBackCanvas() != null) {
                document.newPage();
                renderCanvasNode(cb, layout.getBackCanvas(), width, height, values);
            }

            document.close();
        } catch (Exception e) {
            // Failures from drawing, fonts or images are wrapped so callers deal with a single
            // unchecked type.
            throw new RuntimeException("PDF rendering failed: " + e.getMessage(), e);
        }
    }

    /**
     * Paints one canvas side: a white page-sized background first, then each object in array
     * order, so later objects cover earlier ones. Object positions and sizes are used as points
     * directly, without the unit conversion applied to the page size.
     */
    private void renderCanvasNode(PdfContentByte cb, JsonNode canvasNode, float pdfWidth, float pdfHeight, Map<String, String> values) throws Exception {
        if (canvasNode == null) return;

        // Background white color
        cb.setColorFill(Color.WHITE);
        cb.rectangle(0, 0, pdfWidth, pdfHeight);
        cb.fill();

        if (canvasNode.has("objects") && canvasNode.get("objects").isArray()) {
            for (JsonNode obj : canvasNode.get("objects")) {
                String type = obj.has("type") ? obj.get("type").asText() : "";
                // Missing geometry falls back to the origin and a 50 by 20 box.
                float left = obj.has("left") ? (float) obj.get("left").asDouble() : 0f;
                float top = obj.has("top") ? (float) obj.get("top").asDouble() : 0f;
                float w = obj.has("width") ? (float) obj.get("width").asDouble() : 50f;
                float h = obj.has("height") ? (float) obj.get("height").asDouble() : 20f;

                // Apply scale factors based on Fabric scaling properties
                float scaleX = obj.has("scaleX") ? (float) obj.get("scaleX").asDouble() : 1f;
                float scaleY = obj.has("scaleY") ? (float) obj.get("scaleY").asDouble() : 1f;

                float objW = w * scaleX;
                float objH = h * scaleY;

                // Convert coordinates (Fabric top-left origin to PDF bottom-left origin)
                float pdfX = left;
                // Example: pdfHeight 153, top 10 and objH 20 give pdfY 123, the lower-left corner
                // of the object's box.
                float pdfY = pdfHeight - top - objH;

                if ("textbox".equalsIgnoreCase(type) || "text".equalsIgnoreCase(type) || "i-text".equalsIgnoreCase(type)) {
                    // Render text
                    String text = obj.has("text") ? placeholderResolver.resolveExpressions(obj.get("text").asText(), values) : "";
                    // The font size follows the vertical scale, so fontSize 10 with scaleY 1.5
                    // draws at 15 points.
                    float fontSize = (obj.has("fontSize") ? (float) obj.get("fontSize").asDouble() : 12f) * scaleY;
                    String fillHex = obj.has("fill") ? obj.get("fill").asText() : "#000000";

                    cb.beginText();
                    cb.setFontAndSize(BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false), fontSize);
                    cb.setColorFill(parseColor(fillHex));
                    // Text is drawn as one line from the box's lower edge, raised by a fifth of
                    // the font size, with no wrapping to the box width.
                    cb.setTextMatrix(pdfX, pdfY + (fontSize * 0.2f)); // Delta Y to correct bounding position
                    cb.showText(text);
                    cb.endText();
                } else if ("rect".equalsIgnoreCase(type)) {
                    String fillHex = obj.has("fill") ? obj.get("fill").asText() : "#cccccc";
                    cb.setColorFill(parseColor(fillHex));
                    cb.rectangle(pdfX, pdfY, objW, objH);
                    cb.fill();
                } else if ("circle".equalsIgnoreCase(type)) {
                    // An explicit radius is scaled by scaleX; without one, half the scaled width
                    // is used, e.g. width 40 at scale 1 gives radius 20.
                    float radius = obj.has("radius") ? (float) obj.get("radius").asDouble() * scaleX : objW / 2f;
                    String fillHex = obj.has("fill") ? obj.get("fill").asText() : "#cccccc";
                    cb.setColorFill(parseColor(fillHex));
                    // circle takes a centre point, so the radius is added to the lower-left corner
                    // to keep the circle inside the object's box.
                    cb.circle(pdfX + radius, pdfY + radius, radius);
                    cb.fill();
                } else if ("qr".equalsIgnoreCase(type) || "qrcode".equalsIgnoreCase(type)) {
                    String text = obj.has("data") ? placeholderResolver.resolveExpressions(obj.get("data").asText(), values) : "ID-CARD-QR";
                    // The image is made at the box size truncated to whole pixels, then
                    // scaleAbsolute fits it back to the exact size in points.
                    BufferedImage qrBimg = qrRenderer.renderQrImage(text, (int) objW, (int) objH);
                    Image img = Image.getInstance(qrBimg, null);
                    img.setAbsolutePosition(pdfX, pdfY);
                    img.scaleAbsolute(objW, objH);
                    cb.addImage(img);
                } else if ("barcode".equalsIgnoreCase(type)) {
                    String code = obj.has("data") ? placeholderResolver.resolveExpressions(obj.get("data").asText(), values) : "123456789";
                    BufferedImage barBimg = barcodeRenderer.renderBarcodeImage(code, (int) objW, (int) objH);
                    Image img = Image.getInstance(barBimg, null);
                    img.setAbsolutePosition(pdfX, pdfY);
                    img.scaleAbsolute(objW, objH);
                    cb.addImage(img);
                }
            }
        }
    }

    /**
     * Accepts #rgb, expanded by doubling each digit so "#f0a" becomes "#ff00aa", and #rrggbb;
     * colour names, other forms and values Color.decode rejects all give black.
     */
    private Color parseColor(String hex) {
        if (hex == null || hex.trim().isEmpty()) return Color.BLACK;
        try {
            if (hex.startsWith("#")) {
                if (hex.length() == 4) {
                    hex = "#" + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2) + hex.charAt(3) + hex.charAt(3);
                }
                return Color.decode(hex);
            }
            return Color.BLACK;
        } catch (Exception e) {
            return Color.BLACK;
        }
    }
}
