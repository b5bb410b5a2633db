/*
 * Carries an ID card design between callers and the mapper, holding layout data as typed objects
 * instead of the JSON text the entity stores.
 */
package com.solledex.NambaSchool.IdCardDesign;

import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class IdCardDesignDto {
    private Long id;
    private Long schoolId;
    private Long academicYearId;
    private Long templateId;
    private String primaryColor;
    /**
     * Typed as plain Object so any JSON shape can pass through; after a read it holds Jackson's
     * generic maps, lists and scalars.
     */
    private Object fieldBlocks;
    private Positions positions;
    private Styles styles;
    private String signatureLabel;
    private List<String> hiddenElements;
}
