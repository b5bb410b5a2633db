/*
 * Reads a designer's saved JSON wrapper into a ParsedLayout: version fields and a metadata block
 * set the card size, unit, dpi and orientation, and a canvas block supplies the front and back
 * canvas nodes. Anything absent keeps its default. A parse error is printed and the layout as
 * filled so far is returned, so parse hands callers such as the validator and PDF renderer a
 * layout object rather than null.
 */
package com.solledex.NambaSchool.IdCardDesign.engine;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.Data;

import org.springframework.stereotype.Component;

@Component
public class LayoutParser {

    private final ObjectMapper objectMapper = new ObjectMapper();

    @Data
    public static class ParsedLayout {
        /**
         * Defaults describe an ID-1 card, 85.6 by 53.98 mm, at 300 dpi; the canvas nodes stay null
         * until parse sets them.
         */
        private int schemaVersion = 1;
        private String designerVersion = "1.0.0";
        private double width = 85.6;
        private double height = 53.98;
        private String unit = "mm";
        private int dpi = 300;
        private String orientation = "PORTRAIT";
        private JsonNode frontCanvas;
        private JsonNode backCanvas;
    }

    public ParsedLayout parse(String wrapperJson) {
        ParsedLayout layout = new ParsedLayout();
        if (wrapperJson == null || wrapperJson.trim().isEmpty()) {
            return layout;
        }

        try {
            JsonNode root = objectMapper.readTree(wrapperJson);

            if (root.has("schemaVersion")) {
                // asInt(1) gives 1 when the value cannot be read as a number, e.g. the text "v2".
                layout.setSchemaVersion(root.get("schemaVersion").asInt(1));
            }
            if (root.has("designerVersion")) {
                layout.setDesignerVersion(root.get("designerVersion").asText("1.0.0"));
            }

            // Parse metadata block
            if (root.has("metadata")) {
                JsonNode meta = root.get("metadata");
                if (meta.has("width")) layout.setWidth(meta.get("width").asDouble(85.6));
                if (meta.has("height")) layout.setHeight(meta.get("height").asDouble(53.98));
                if (meta.has("unit")) layout.setUnit(meta.get("unit").asText("mm"));
                if (meta.has("dpi")) layout.setDpi(meta.get("dpi").asInt(300));
                if (meta.has("orientation")) layout.setOrientation(meta.get("orientation").asText("PORTRAIT"));
            }

            // Parse canvas block or fall back to the root node
            if (root.has("canvas")) {
                // A canvas block with neither "front" nor "back" leaves both sides null, which the
                // validator reports.
                JsonNode canvasNode = root.get("canvas");
                if (canvasNode.has("front")) {
                    layout.setFrontCanvas(canvasNode.get("front"));
                }
                if (canvasNode.has("back")) {
                    layout.setBackCanvas(canvasNode.get("back"));
                }
            } else {
                // Without a canvas block, the root itself is used as the front canvas
                layout.setFrontCanvas(root);
            }
        } catch (Exception e) {
            // Log parsing issue
            System.err.println("Layout parsing error: " + e.getMessage());
        }

        return layout;
    }
}
