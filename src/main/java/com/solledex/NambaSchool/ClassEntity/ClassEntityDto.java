/*
 * Transfer object for a class record carrying its id, name, description, active flag, country and
 * subjects, both as an id list and as full subject DTOs; Lombok generates accessors, equality, a
 * builder and both constructors.
 */
package com.solledex.NambaSchool.ClassEntity;

import com.solledex.NambaSchool.subjects.SubjectDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ClassEntityDto {

    private Long id;
    private String className;
    private String description;
    private Boolean isActive;
    private String country;
    private List<Long> subjectids;
    private List<SubjectDto> subjects;

    /**
     * Sets only id and className; every other field stays null.
     */
    public ClassEntityDto(Long id, String className) {
        this.id = id;
        this.className = className;
    }

}
