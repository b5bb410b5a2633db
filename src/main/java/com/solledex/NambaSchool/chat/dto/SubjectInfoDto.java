/*
 * Lombok-backed data holder for a subject's id, name and code, built through the builder or either
 * constructor.
 */
package com.solledex.NambaSchool.chat.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SubjectInfoDto {
    private Long id;
    private String subjectName;
    private String subjectCode;
}
