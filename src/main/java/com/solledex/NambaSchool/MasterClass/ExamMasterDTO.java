/*
 * Exam view returned by ExamMasterService for active exams: id, code and name, without the status
 * flag.
 */
package com.solledex.NambaSchool.MasterClass;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExamMasterDTO {
    private Long id;
    private String examCode;
    private String examName;
}
