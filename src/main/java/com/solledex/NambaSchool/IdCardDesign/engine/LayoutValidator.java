/*
 * Checks a parsed layout for a positive size and at least one canvas side, returning every message
 * found; an empty list means the layout passed.
 */
package com.solledex.NambaSchool.IdCardDesign.engine;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class LayoutValidator {

    public List<String> validateLayout(LayoutParser.ParsedLayout layout) {
        List<String> errors = new ArrayList<>();

        if (layout == null) {
            errors.add("Template layout cannot be null");
            return errors;
        }

        // Zero or negative sizes are reported here; the renderer would instead replace them with
        // the ID-1 size in points.
        if (layout.getWidth() <= 0 || layout.getHeight() <= 0) {
            errors.add("Template canvas width and height must be positive numbers");
        }

        if (layout.getFrontCanvas() == null && layout.getBackCanvas() == null) {
            errors.add("Template layout must contain at least one canvas side (front or back)");
        }

        return errors;
    }
}
