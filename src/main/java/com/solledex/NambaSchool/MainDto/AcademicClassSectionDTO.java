/*
 * Holds one class-in-year record with its own id, academic year and class ids, and sections;
 * Lombok adds accessors and a builder.
 */
package com.solledex.NambaSchool.MainDto;

import com.solledex.NambaSchool.sections.SectionsDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AcademicClassSectionDTO {
    private Long id;
    private Long academicYearId;
    private Long classEntityId;
    /**
     * Holds whole SectionsDto objects, not bare ids.
     */
    private List<SectionsDto> sectionIds;
}
