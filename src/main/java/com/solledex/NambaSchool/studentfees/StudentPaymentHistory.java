/*
 * Records one fee payment as a JPA row in student_payment_history, with its amount, method,
 * remarks and timestamp. Each row links through many-to-one foreign keys to both a StudentFees
 * record and a Student. Both links are hidden from JSON, so a serialized payment carries only its
 * own columns.
 */
package com.solledex.NambaSchool.studentfees;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solledex.NambaSchool.studentRegister.Student;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "student_payment_history")
@Builder
public class StudentPaymentHistory {

    /**
     * Left null until the entity is saved, when the database identity column assigns it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "student_fees_id")
    private StudentFees  studentFees;

    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "student_id")
    private Student student;

    @Column(name = "paid_amount")
    private Double paidAmount;
    /**
     * Free text, so no set of methods is enforced here.
     */
    @Column(name = "payment_method")
    private String paymentMethod;
    @Column(name = "remarks")
    private String remarks;

    /**
     * The no-args constructor and the builder set this to the creation time.
     */
    @Builder.Default
    @Column(name = "payment_date")
    private LocalDateTime paymentDate = LocalDateTime.now();

}
