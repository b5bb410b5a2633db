/*
 * Holds one student search result: who the student is and their class and section placement.
 * Lombok generates accessors, equality, a builder and both constructors.
 */
package com.solledex.NambaSchool.MainDto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class StudentSearchDto {

    private Long studentId;
    private Long studentClassAssignmentId;

    private String studentName;
    private String rollNo;
    private String admissionNo;
    /**
     * The birth date is plain text, and no format is enforced.
     */
    private String dob;
    private String fatherName;

    private String className;
    private String sectionName;
}
