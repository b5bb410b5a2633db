/*
 * JPA entity for one teacher, also exposed as a TrashableEntity through getDisplayName. Scalar
 * fields map to columns of teacher_model, while each list lives in its own collection table joined
 * on teacher_id, so those rows are stored and removed together with the teacher. Subjects and
 * classes are kept only as id lists with no association to their entities, so nothing in this
 * mapping removes an id when that subject or class is deleted.
 */
package com.solledex.NambaSchool.teacher;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solledex.NambaSchool.security.CryptoConverter;
import com.solledex.NambaSchool.trash.TrashableEntity;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.Convert;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Table;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The teacher record. Contact and bank numbers that are never searched are stored encrypted.
 */
@Entity
@Table(name = "teacher_model")
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TeacherModel implements TrashableEntity {

    /**
     * Assigned by the database on insert, so it stays null on a newly built teacher until it is
     * saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String firstName;

    private String lastName;

    private LocalDate dateOfBirth;

    private String gender;

    private Long mobile;

    private String email;

    /**
     * Jackson skips this field, so a TeacherModel serialized to JSON never carries the password,
     * and JSON bound straight into this class leaves it unset.
     */
    @JsonIgnore
    private String password;

    /**
     * Also the teacher's login id.
     */
    private String employeeId;

    private LocalDate joiningDate;

    private String resume;

    private String photo;

    private String emergencyContactName;

    /**
     * CryptoConverter runs on every write and read of this column, so the table holds the
     * converted text and a database search for the plain number cannot match it.
     */
    @Convert(converter = CryptoConverter.class)
    private String emergencyContactNumber;

    private String designation;

    private String bankName;

    @Convert(converter = CryptoConverter.class)
    private String accountNumber;

    private String ifscCode;

    private Boolean status;

    private Boolean isDeleted;

    /**
     * Builder.Default makes the builder start from this empty list; without it a built teacher
     * would have null here, as would each of the collections below.
     */
    @Builder.Default
    @ElementCollection
    @CollectionTable(name = "teacher_subjects_taken", joinColumns = @JoinColumn(name = "teacher_id"))
    @Column(name = "subject_id")
    private List<Long> subjectsTaken = new ArrayList<>();

    @Builder.Default
    @ElementCollection
    @CollectionTable(name = "teacher_assigned_class_ids", joinColumns = @JoinColumn(name = "teacher_id"))
    @Column(name = "class_id")
    private List<Long> assignedClassIds = new ArrayList<>();

    @Builder.Default
    @ElementCollection
    @CollectionTable(name = "teacher_qualifications", joinColumns = @JoinColumn(name = "teacher_id"))
    private List<Qualification> qualifications = new ArrayList<>();

    /**
     * Addresses is an embeddable with no id of its own, so its rows exist only inside
     * teacher_addresses.
     */
    @Builder.Default
    @ElementCollection
    @CollectionTable(name = "teacher_addresses", joinColumns = @JoinColumn(name = "teacher_id"))
    private List<Addresses> addresses = new ArrayList<>();

    @Builder.Default
    @ElementCollection
    @CollectionTable(name = "teacher_documents", joinColumns = @JoinColumn(name = "teacher_id"))
    private List<TeacherDocument> teacherDocuments = new ArrayList<>();

    @Builder.Default
    @ElementCollection
    @CollectionTable(name = "teacher_experience", joinColumns = @JoinColumn(name = "teacher_id"))
    private List<TeacherExperience> experienceList = new ArrayList<>();

    /**
     * First and last name, as shown in chat and attendance messages.
     */
    @Override
    public String getDisplayName() {
        // Null parts are dropped rather than printed: firstName "Ann" with lastName null gives
        // "Ann", both set gives "Ann Lee", and both null gives null.
        if (firstName == null) {
            return lastName;
        }
        return lastName == null ? firstName : firstName + " " + lastName;
    }
}
