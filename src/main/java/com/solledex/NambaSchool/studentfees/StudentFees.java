/*
 * JPA entity linking one student to one fee definition and tracking the total, paid and pending
 * amounts, each column passed through DoubleCryptoConverter. On first insert the pending amount
 * defaults to the total, and updateAfterPayment keeps paid and pending in step as payments arrive.
 */
package com.solledex.NambaSchool.studentfees;

import com.solledex.NambaSchool.feesInformation.FeesInformation;
import com.solledex.NambaSchool.security.DoubleCryptoConverter;
import com.solledex.NambaSchool.studentRegister.Student;

import jakarta.persistence.Column;
import jakarta.persistence.Convert;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.PrePersist;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Entity
@Table(name = "student_fees")
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentFees {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Both join columns are non-nullable, so a row cannot be stored without a student and a fee
     * definition.
     */
    @ManyToOne
    @JoinColumn(name = "student_id", nullable = false)
    private Student student;

    @ManyToOne
    @JoinColumn(name = "fees_information_id", nullable = false)
    private FeesInformation feesInformation;

    @Column(name = "total_amount")
    @Convert(converter = DoubleCryptoConverter.class)
    private Double totalAmount;

    @Column(name = "paid_amount")
    @Convert(converter = DoubleCryptoConverter.class)
    private Double paidAmount = 0.0;

    @Column(name = "pending_amount")
    @Convert(converter = DoubleCryptoConverter.class)
    private Double pendingAmount;

    @PrePersist
    public void setDefaults() {
        // Pending is filled only when it is still null, so a value set before saving is kept; for
        // example, total 5000 with no pending saves pending 5000.
        if (pendingAmount == null) {
            pendingAmount = totalAmount;
        }
    }

    /**
     * Adds the payment to the paid sum and then recomputes pending from the total instead of
     * subtracting; for example, total 5000 with paid 1000 and a payment of 1500 gives paid 2500
     * and pending 2500. A payment larger than the balance leaves pending negative.
     */
    public void updateAfterPayment(Double amount) {
        this.paidAmount += amount;
        this.pendingAmount = this.totalAmount - this.paidAmount;
    }
}
