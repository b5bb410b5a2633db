/*
 * Flat view of one student's homework status, with name and roll number instead of entity links.
 */
package com.solledex.NambaSchool.HomeWork;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class HomeworkStudentStatusDto {
    private Long id;
    private String studentName;
    private String rollNumber;
    private String status;
}
