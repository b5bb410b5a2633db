/*
 * Maps a student to a JPA row, with Lombok generating accessors, equals and hashCode, a builder
 * and both constructors. Three lists live in their own tables keyed by student_id, and the current
 * class and section are many-to-one links. standard keeps a class id next to the currentClass
 * link. getDisplayName fulfils the TrashableEntity contract.
 */
package com.solledex.NambaSchool.studentRegister;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.sections.Sections;
import com.solledex.NambaSchool.security.LongCryptoConverter;
import com.solledex.NambaSchool.teacher.Addresses;
import com.solledex.NambaSchool.trash.TrashableEntity;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.Convert;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A registered student. Fields that are searched or matched (names, date of birth, admission
 * number, e-mail, own mobile) stay plain; the parents' and guardian's numbers are stored encrypted.
 */
@Entity
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Student implements TrashableEntity {

    /**
     * IDENTITY means the database assigns the id on insert, so a built but unsaved Student has a
     * null id.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String firstName;

    private String lastName;

    /**
     * Kept as text (yyyy-MM-dd); searched with LIKE.
     */
    private String dateOfBirth;

    private String gender;

    private Long mobile;

    private String email;

    private String previousSchoolName;

    private String profilephoto;

    /**
     * The id of the student's class.
     */
    private Long standard;

    private String guardianName;

    /**
     * Passed through LongCryptoConverter on every write and read; the Java side stays a Long.
     */
    @Convert(converter = LongCryptoConverter.class)
    private Long guardianMobileNumber;

    private String admissionNumber;

    private String admissionDate;

    private String fatherName;

    private String motherName;

    private String fatherOccupation;

    private String motherOccupation;

    private String parentEmail;

    @Convert(converter = LongCryptoConverter.class)
    private Long fatherMobile;

    @Convert(converter = LongCryptoConverter.class)
    private Long motherMobile;

    private String bloodGroup;

    @Builder.Default
    @ElementCollection
    @CollectionTable(name = "student_medical_history", joinColumns = @JoinColumn(name = "student_id"))
    @Column(name = "medical_history")
    private List<String> medicalHistory = new ArrayList<>();

    private String status;

    /**
     * Stored by constant name, so renaming a StudentStatus constant leaves existing rows
     * unreadable. The promotion service treats null like ACTIVE.
     */
    @Enumerated(EnumType.STRING)
    private StudentStatus studentStatus;

    private Boolean isDeleted;

    @Builder.Default
    @ElementCollection
    @CollectionTable(name = "student_addresses", joinColumns = @JoinColumn(name = "student_id"))
    private List<Addresses> addresses = new ArrayList<>();

    @Builder.Default
    @ElementCollection
    @CollectionTable(name = "student_documents", joinColumns = @JoinColumn(name = "student_id"))
    private List<StudentDocument> studentdocuments = new ArrayList<>();

    /**
     * The promotion service writes standard, currentClass and currentSection together, and its
     * rollback restores all three.
     */
    @ManyToOne
    @JoinColumn(name = "current_class_id")
    private ClassEntity currentClass;

    @ManyToOne
    @JoinColumn(name = "current_section_id")
    private Sections currentSection;

    private String qrCodeUrl;

    /**
     * First and last name, as shown in chat.
     */
    @Override
    public String getDisplayName() {
        // A null half is dropped: first "A" with last null gives "A", first null returns lastName
        // as is (null when both are null), and "A" with "B" gives "A B".
        if (firstName == null) {
            return lastName;
        }
        return lastName == null ? firstName : firstName + " " + lastName;
    }
}
