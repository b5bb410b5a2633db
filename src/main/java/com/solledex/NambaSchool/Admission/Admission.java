/*
 * Admission is a JPA entity for an admission record. Scalar fields map to columns of the admission
 * table. Medical history, addresses and documents are element collections, each stored in its own
 * table keyed by admission_id. Current class and section are many-to-one links to ClassEntity and
 * Sections. Lombok supplies the accessors, equals, hashCode, toString, the builder and both
 * constructors.
 */
package com.solledex.NambaSchool.Admission;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.sections.Sections;
import com.solledex.NambaSchool.studentRegister.StudentStatus;
import com.solledex.NambaSchool.teacher.Addresses;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Admission record; its fields mirror studentRegister.Student, kept in tables of its own.
 * standard holds a ClassEntity id.
 */
@Entity
@Table(name = "admission")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Admission {

    /**
     * Filled by the database identity column on insert, so it stays null until the first save.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String firstName;
    private String lastName;
    /**
     * Dates are kept as plain strings, so nothing in this entity checks their format or compares
     * them as dates.
     */
    private String dateOfBirth;
    private String gender;
    private Long mobile;
    private String email;
    private String previousSchoolName;
    private String profilephoto;
    private Long standard;
    private String guardianName;
    private Long guardianMobileNumber;
    private String admissionNumber;
    private String admissionDate;
    private String fatherName;
    private String motherName;
    private String fatherOccupation;
    private String motherOccupation;
    private String parentEmail;
    private Long fatherMobile;
    private Long motherMobile;
    private String bloodGroup;

    /**
     * Builder.Default gives builder-made objects an empty list; without it the builder would leave
     * the list null.
     */
    @Builder.Default
    @ElementCollection
    @CollectionTable(name = "admission_medical_history", joinColumns = @JoinColumn(name = "admission_id"))
    @Column(name = "medical_history")
    private List<String> medicalHistory = new ArrayList<>();

    /**
     * A free-text column, kept apart from studentStatus below.
     */
    private String status;

    /**
     * Stored as the enum constant's name, so renaming a StudentStatus constant leaves existing
     * rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    private StudentStatus studentStatus;

    /**
     * A Boolean wrapper, so it is null until it is set.
     */
    private Boolean isDeleted;

    @Builder.Default
    @ElementCollection
    @CollectionTable(name = "admission_addresses", joinColumns = @JoinColumn(name = "admission_id"))
    private List<Addresses> addresses = new ArrayList<>();

    @Builder.Default
    @ElementCollection
    @CollectionTable(name = "admission_documents", joinColumns = @JoinColumn(name = "admission_id"))
    private List<AdmissionDocument> studentdocuments = new ArrayList<>();

    /**
     * Linked through current_class_id. Nothing in this entity keeps it in step with the standard
     * id above.
     */
    @ManyToOne
    @JoinColumn(name = "current_class_id")
    private ClassEntity currentClass;

    @ManyToOne
    @JoinColumn(name = "current_section_id")
    private Sections currentSection;
}
