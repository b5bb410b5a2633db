/*
 * JPA entity for the fees_category table. Each row holds an amount tied to one Category through
 * fees_headers_id and one FeesInformation through fees_information_id, and neither key may be
 * null. Lombok generates the accessors, builder and constructors that the mapper and service use.
 */
package com.solledex.NambaSchool.feesTemplate;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solledex.NambaSchool.feesCategory.Category;
import com.solledex.NambaSchool.feesInformation.FeesInformation;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Table(name = "fees_category")
@Data @Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class FeesCategory {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "fees_headers_id", nullable = false)
    private Category feesHeaders;

    @Column(name = "amount", nullable = false)
    private Double amount;

    // Many-to-One relationship — refers directly to FeesInformation
    @ManyToOne
    @JsonIgnore
    @JoinColumn(name = "fees_information_id", nullable = false) // FK column name
    private FeesInformation feesInformation;
}
