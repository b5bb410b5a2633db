/*
 * Copies a section entity's id and name into a SectionsDto, leaving the class and teacher ids
 * null.
 */
package com.solledex.NambaSchool.sections;

import org.springframework.stereotype.Component;

@Component
public class SectionMapper {
    public SectionsDto mapEntityToDto(Sections section) {
        return SectionsDto.builder()
                .id(section.getId())
                .sectionName(section.getSectionName())
                .build();
    }
}
