/*
 * Converts between AcademicYearDto and the AcademicYear entity, and applies partial changes from a
 * DTO onto an existing entity.
 */
package com.solledex.NambaSchool.academics;

import org.springframework.stereotype.Component;

@Component
public class AcademicYearMapper {

    /**
     * Only the dates and status are copied, so the DTO's id and name are left unset on the new
     * entity. deleted starts as false.
     */
    public AcademicYear mapRequestToEntity(AcademicYearDto academicYearDto) {
        AcademicYear ay = AcademicYear.builder()
                .startDate(academicYearDto.getStartDate())
                .endDate(academicYearDto.getEndDate())
                .status(academicYearDto.getStatus())
                .build();
        ay.setDeleted(false);
        return ay;
    }

    public AcademicYearDto mapEntityToDto(AcademicYear academicYear) {
        return AcademicYearDto.builder()
                .id(academicYear.getId())
                .name(academicYear.getName())
                .startDate(academicYear.getStartDate())
                .endDate(academicYear.getEndDate())
                .status(academicYear.getStatus())
                .build();
    }

    /**
     * Copies from the DTO onto the entity. Only non-null status, startDate and endDate overwrite,
     * so a DTO carrying just endDate leaves status and startDate unchanged. The name is never
     * touched.
     */
    public void updateRequestFromEntity(AcademicYear academicYear, AcademicYearDto academicYearDto) {
        if (academicYearDto.getStatus() != null) {
            academicYear.setStatus(academicYearDto.getStatus());
        }
        if (academicYearDto.getStartDate() != null) {
            academicYear.setStartDate(academicYearDto.getStartDate());
        }
        if (academicYearDto.getEndDate() != null) {
            academicYear.setEndDate(academicYearDto.getEndDate());
        }
        // A null deleted flag is set to false so the repository's deleted = false filter matches
        // the row; a null would match neither true nor false.
        if (academicYear.getDeleted() == null) {
            academicYear.setDeleted(false);
        }
    }

}
