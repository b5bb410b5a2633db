/*
 * Describes a request to export ID cards built from a template for a target, in a chosen format
 * and profile.
 */
package com.solledex.NambaSchool.IdCardDesign;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class IdCardExportRequestDto {
    private Long templateId;
    private String targetType;
    private Long targetId;
    private String format;
    private String exportProfile;
}
