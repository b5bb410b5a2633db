/*
 * Carries a roll number template's prefix, numbering settings, academic year and linked classes,
 * built through Lombok's generated builder and accessors.
 */
package com.solledex.NambaSchool.RollNo;

import com.solledex.NambaSchool.ClassEntity.ClassEntityDto;

import java.util.List;

import lombok.Builder;
import lombok.Data;

/**
 * Response DTO for RollNumberTemplate details
 */
@Data
@Builder
public class RollNumberTemplateResponseDTO {
    private Long id;
    private String templateName;
    private String prefix;
    private Integer startNumber;
    private Integer digits;
    private Long academicYearId;
    private String academicYearName;
    private Boolean isAdmissionNumber;
    /**
     * These ids sit beside the full class DTOs below, and nothing here keeps the two lists
     * matched.
     */
    private List<Long> classIds;
    private List<ClassEntityDto> classEntityDtos;
}
