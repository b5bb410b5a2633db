/*
 * Text styling values: fontSize is an int that defaults to zero, while the other properties are
 * free-form strings left null when unset.
 */
package com.solledex.NambaSchool.IdCardDesign;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TextStyle {
    private int fontSize;
    private String color;
    private String fontWeight;
    private String textAlign;
    private String width;
    private String height;
    private String borderRadius;
}
