/*
 * Plain carrier with the same four text fields as the embedded qualification, but without any
 * persistence mapping.
 */
package com.solledex.NambaSchool.teacher;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class QualificationDto {
    private String title;
    private String degree;
    private String institution;
    private String yearOfCompletion;
}
