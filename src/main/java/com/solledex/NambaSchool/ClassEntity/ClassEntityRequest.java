/*
 * Payload for creating classes: each name in className becomes its own class, and all of them
 * share the description, active flag and subjects looked up from subjectids.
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
public class ClassEntityRequest {
    private List<String> className;
    private String description;
    private Boolean isActive;
    private String country;
    private List<Long> subjectids;
    private List<SubjectDto> subjects;
}
