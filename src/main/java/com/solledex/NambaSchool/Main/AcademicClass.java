/*
 * Persists one class offered within one academic year, as a row joining an AcademicYear to a
 * ClassEntity that owns the SectionAssignment rows beneath it.
 */
package com.solledex.NambaSchool.MAIN;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.academics.AcademicYear;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "academic_class")
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class AcademicClass {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    private AcademicYear academicYear;

    @ManyToOne
    private ClassEntity classEntity;

    /**
     * Inverse side: rows link only through SectionAssignment.academicClass, so set that field too;
     * cascade ALL saves and deletes sections with this class, and Builder.Default stops built
     * objects getting a null list.
     */
    @OneToMany(mappedBy = "academicClass",cascade = CascadeType.ALL)
    @Builder.Default
    private List<SectionAssignment> sections = new ArrayList<>();
}
