/*
 * Converts between sections and DTOs: it builds a DTO from an entity's id and name, and copies a
 * non-null DTO name onto an existing entity.
 */
package com.solledex.NambaSchool.sections;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class SectionsMapper {

    public SectionsDto mapEntityToDto(Sections sections){
        return SectionsDto.builder()
                .id(sections.getId())
                .sectionName(sections.getSectionName())
                .build();

    }

    /**
     * Writes from the DTO into the entity; a null name leaves the entity unchanged.
     */
    public void updateRequestFromEntity(Sections sections, SectionsDto sectionsDto){
        if (sectionsDto.getSectionName() != null) {sections.setSectionName(sectionsDto.getSectionName());
        }
    }
}
