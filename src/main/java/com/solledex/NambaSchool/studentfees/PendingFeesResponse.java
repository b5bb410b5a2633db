/*
 * Summary of one student's total, paid and pending fee amounts, built through the Lombok builder.
 */
package com.solledex.NambaSchool.studentfees;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class PendingFeesResponse {
    private Long studentId;
    private String studentName;
    private Double totalAmount;
    private Double paidAmount;
    private Double pendingAmount;
}
