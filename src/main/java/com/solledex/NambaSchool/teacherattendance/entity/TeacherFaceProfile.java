/*
 * JPA entity with a many-to-one link to the teacher, so the schema itself allows several profiles
 * per teacher. The descriptor and photo are text in LONGTEXT columns, a MySQL type, and active and
 * deleted are separate flags, so a profile can be inactive without being deleted.
 */
package com.solledex.NambaSchool.teacherattendance.entity;

import com.solledex.NambaSchool.teacher.TeacherModel;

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

/**
 * A teacher's enrolled face descriptor. Soft-deleted profiles stay, so a teacher may have several
 * rows, of which at most one is non-deleted.
 */
@Entity
@Table(name = "teacher_face_profile")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TeacherFaceProfile {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "teacher_id")
    private TeacherModel teacher;

    /**
     * Copied beside the teacher link, so it does not follow later changes to the teacher's
     * employeeId.
     */
    @Column(name = "employee_id")
    private String employeeId;

    @Column(name = "face_embedding", columnDefinition = "LONGTEXT")
    private String faceEmbedding;

    @Column(name = "photo_data", columnDefinition = "LONGTEXT")
    private String photoData;

    @Column(name = "enrolled_at")
    private LocalDateTime enrolledAt;

    @Column(name = "enrolled_by")
    private String enrolledBy;

    @Column(name = "active")
    private Boolean active;

    @Column(name = "deleted")
    private Boolean deleted;
}
