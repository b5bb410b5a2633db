/*
 * Carries one student's fee record between layers: ids beside the full Student and FeesInformation
 * objects, the three amounts, and payment inputs (amount, method, remarks, acaId) matching the
 * service's payFees parameters; Lombok generates accessors, builder and constructors.
 */
package com.solledex.NambaSchool.studentfees;

import com.solledex.NambaSchool.feesInformation.FeesInformation;
import com.solledex.NambaSchool.studentRegister.Student;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentFeesDto {

    private Long id;
    private Long studentId;
    private Student student;
    private Long feesInfoId;
    private FeesInformation feesInformation;
    private Double totalAmount;
    private Double paidAmount;
    private Double pendingAmount;
    private Double amount;
    private String method;
    private String remarks;
    private Long acaId;
}
