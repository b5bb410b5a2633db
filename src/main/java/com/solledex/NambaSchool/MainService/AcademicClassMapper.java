/*
 * Converts academic class entities to DTOs and applies already-resolved links back onto an
 * existing entity. toDto builds a nested year and class summary and turns each section assignment
 * into a plain section id and name. updateEntityFromDto receives the year, class and sections that
 * the caller has already loaded, so the mapper never touches a repository. It replaces the class's
 * assignment list with newly built assignments.
 */
package com.solledex.NambaSchool.MainService;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.ClassEntity.ClassEntityDto;
import com.solledex.NambaSchool.MAIN.AcademicClass;
import com.solledex.NambaSchool.MAIN.SectionAssignment;
import com.solledex.NambaSchool.MainDto.AcademicClassDTO;
import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.academics.AcademicYearDto;
import com.solledex.NambaSchool.sections.Sections;
import com.solledex.NambaSchool.sections.SectionsDto;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class AcademicClassMapper {

    // Convert entity → DTO
    public AcademicClassDTO toDto(AcademicClass academicClass) {

        // Convert sections
        List<SectionsDto> sectionDTOs = academicClass.getSections() != null
                ? academicClass.getSections().stream()
                .map(sectionAssignment -> {
                    // Only the section's id and name are copied into the DTO; the assignment
                    // object and its link back to the class are not carried over.
                    Sections section = sectionAssignment.getSection();
                    return SectionsDto.builder()
                            .id(section.getId())
                            .sectionName(section.getSectionName())
                            .build();
                })
                .collect(Collectors.toList())
                : new ArrayList<>();

        // Extract nested entities
        ClassEntity classEntity = academicClass.getClassEntity();
        // Neither value is null-checked, so toDto requires both to be set; if one is missing it
        // throws NullPointerException, which the service's catch turns into an error response.
        AcademicYear academicYear = academicClass.getAcademicYear();

        // Build and return DTO
        return AcademicClassDTO.builder()
                .id(academicClass.getId())
                .academicYear(AcademicYearDto.builder()
                        .id(academicYear.getId())
                        .name(academicYear.getName())
                        .build())
                .classEntity(ClassEntityDto.builder()
                        .id(classEntity.getId())
                        .className(classEntity.getClassName())
                        .build())
                .sections(sectionDTOs)
                .build();
    }

    // Update existing entity from DTO
    public void updateEntityFromDto(
            AcademicClass academicClass,
            AcademicClassDTO dto,
            AcademicYear academicYear,
            ClassEntity classEntity,
            List<Sections> sections
    ) {
        academicClass.setAcademicYear(academicYear);
        academicClass.setClassEntity(classEntity);

        // Update sections
        List<SectionAssignment> assignments = sections.stream()
                .map(section -> {
                    // A new assignment is built for every section passed in, including ones
                    // already linked, so the class ends up with exactly the given sections rather
                    // than a merge with the old ones.
                    SectionAssignment sa = new SectionAssignment();
                    sa.setSection(section);
                    // Setting the back-reference ties each new assignment to this class before the
                    // list is attached.
                    sa.setAcademicClass(academicClass);
                    return sa;
                })
                .collect(Collectors.toList());

        // The whole list is swapped in one call, so an empty sections list leaves the class with
        // no section assignments.
        academicClass.setSections(assignments);
    }
}
