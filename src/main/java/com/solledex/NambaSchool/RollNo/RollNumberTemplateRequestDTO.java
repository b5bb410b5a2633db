/*
 * Carries template fields from a client, linking the academic year and classes by id rather than
 * as nested entities, with an optional list of class DTOs alongside.
 */
package com.solledex.NambaSchool.RollNo;

import com.solledex.NambaSchool.ClassEntity.ClassEntityDto;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class RollNumberTemplateRequestDTO {
    private Long id;
    private String templateName;
    private String prefix;
    private Integer startNumber;
    private Integer digits;
    private Long academicYearId;
    private Boolean isAdmissionNumber;
    private List<Long> classIds;  // IDs of the classes using this template
    private List<ClassEntityDto> classEntityDtos;
}
