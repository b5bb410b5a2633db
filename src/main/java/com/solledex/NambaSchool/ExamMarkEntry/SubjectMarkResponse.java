/*
 * Holds one exam subject's mark data for a caller: subject limits, split component marks and
 * result fields, with Lombok generating accessors, equality, a builder and both constructors.
 */
package com.solledex.NambaSchool.ExamMarkEntry;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SubjectMarkResponse {
    /**
     * Every field is a wrapper type, so any value the builder or no-argument constructor leaves
     * unset stays null.
     */
    private Long examSubjectId;
    private String subjectName;
    private String subjectCode;
    private Integer totalMarks;
    private Integer passMarks;
    private BigDecimal percentage;
    private Boolean isAbsent;


    // Dynamic split marks
    private List<SplitupMarkResponse> splitupMarks;

    // Subject result
    private BigDecimal obtainedTotal;
    private Boolean isPassed;
    private String grade;
    private BigDecimal gradePoint;
    private Integer subjectRank;

    private Boolean isLocked;

}
