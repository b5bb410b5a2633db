/*
 * Carries a subject's id, name and code without the entity's timestamps, and serves as both a
 * create-batch entry and the update body.
 */
package com.solledex.NambaSchool.subjects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SubjectDto {

    private Long id;
    private String subjectName;
    private String subjectcode;

}
