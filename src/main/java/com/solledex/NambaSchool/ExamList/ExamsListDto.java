/*
 * Exam data exchanged with API clients: id, name, and a status flag that may be null.
 */
package com.solledex.NambaSchool.ExamList;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class ExamsListDto {
    private Long id;
    private String examName;
    private Boolean status;
}
