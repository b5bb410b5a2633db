/*
 * Holds the outcome of a promotion request: an execution id, student counts per outcome category
 * and a list of log lines, built through the Lombok builder.
 */
package com.solledex.NambaSchool.studentpromotion;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class StudentPromotionResult {

    private Long executionId;
    private Integer totalStudents;
    private Integer eligible;
    private Integer detained;
    private Integer tcStudents;
    private Integer passedOut;

    private List<String> logs;

}
