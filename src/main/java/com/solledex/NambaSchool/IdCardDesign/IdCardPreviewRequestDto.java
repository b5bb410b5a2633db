/*
 * Request body for an ID card preview: a JSON string, plus the id of the student to render it for.
 */
package com.solledex.NambaSchool.IdCardDesign;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class IdCardPreviewRequestDto {
    private String wrapperJson;
    private Long studentId;
}
