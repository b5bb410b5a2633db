/*
 * JPA entity for the exam_master table: an exam with a generated id, a code, a name and a status
 * flag. ExamMasterService saves and updates these rows and lists the ones whose status is true.
 */
package com.solledex.NambaSchool.MasterClass;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "exam_master")
@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class ExamMaster {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * The unique constraint rejects duplicate codes at the database level; the service also checks
     * for an existing code before it inserts a new exam.
     */
    @Column(name = "exam_code",unique = true)
    private String examCode;

    @Column(name = "exam_name")
    private String examName;
    @Column(name="status")
    private  Boolean status;
}
