/*
 * Carries an academic class with its year, class, section and teacher ids, their display names,
 * student assignments and two status flags; Lombok generates accessors and a builder.
 */
package com.solledex.NambaSchool.MainDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AcademicClassDTO {

        private Long id;
        private Long academicYearId;
        private Long classEntityId;
        /**
         * A single section id, kept alongside the sectionIds list below.
         */
        private Long sectionId;
        private Long classTeacherId;
        private List<Long> sectionIds; // For multiple sections

        // Display fields
        private String academicYearName;
        private String className;
        private String sectionName;
        private String classTeacherName;

        // For section-student mapping
        private List<StudentClassAssignmentDTO> studentClassAssignmentDTOs;
        
        /**
         * Boolean wrappers, so this flag and attendanceMarked can be null when unset.
         */
        private Boolean isFreezed;
        
        private Boolean attendanceMarked;

}
