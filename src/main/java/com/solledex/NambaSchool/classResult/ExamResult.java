/*
 * JPA entity for an exam result, tying an exam name and free-text details to a standard and
 * section; Lombok generates the accessors, the builder and both constructors.
 */
package com.solledex.NambaSchool.classResult;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Entity
public class ExamResult {
    /**
     * Filled in by the database identity column on insert, so builders for new records leave it
     * null.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String examName;
    private String section;
    private String standard;
    private String details;

}
