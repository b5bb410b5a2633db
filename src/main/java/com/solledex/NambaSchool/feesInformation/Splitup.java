package com.solledex.NambaSchool.feesInformation;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * One due instalment of a FeesInformation. amount is the value as entered (money or a percentage,
 * by paymentMethod); totalValue is the money it comes to.
 */
@Entity
@Table(name = "fees_splitup")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Splitup {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "due_name")
    private String dueName;

    @Column(name = "due_date")
    private LocalDate dueDate;

    @Column(name = "payment_method")
    private String paymentMethod;

    @Column(name = "amount")
    private Double amount;

    @Column(name = "total_value")
    private Double totalValue;

    /**
     * Kept out of JSON: FeesInformation is serialised with its splitups.
     */
    @JsonIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    @ManyToOne
    @JoinColumn(name = "fees_information_id", nullable = false)
    private FeesInformation feesInformation;
}
