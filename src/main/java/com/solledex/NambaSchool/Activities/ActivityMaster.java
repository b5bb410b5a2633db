/*
 * JPA entity for one row of the activity_master table, tying an activity to a category, an
 * academic year and a sport through foreign-key columns. It also records whether it is a group
 * activity and a participant cap. Lombok generates the accessors, equals/hashCode, both
 * constructors and a builder. The persistence provider calls the two lifecycle callbacks, which
 * keep the timestamps current without callers setting them.
 */
package com.solledex.NambaSchool.Activities;

import com.solledex.NambaSchool.ActivityCategory.ActivityCategory;
import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.sports.Sport;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
@Table(name = "activity_master")
public class ActivityMaster {

    /** Primary Key */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** Activity Name */
    @Column(name = "activity_name")
    private String activityName;

    /** Many Activities -> One Category */
    @ManyToOne
    @JoinColumn(name = "activity_category_id")
    private ActivityCategory activityCategory;

    /** Group activity flag */
    @Column(name = "group_activity")
    private Boolean groupActivity;

    /** Maximum participants allowed */
    @Column(name = "max_participants")
    private Integer maxParticipants;

    /** Many Activities -> One Academic Year */
    @ManyToOne
    @JoinColumn(name = "academic_year_id")
    private AcademicYear academicYear;

    /** Many Activities -> One Sport */
    @ManyToOne
    @JoinColumn(name = "sport_id")
    private Sport sport;

    /** Created Timestamp */
    @Column(name = "created_at")
    private LocalDateTime createdAt;

    /** Updated Timestamp */
    @Column(name = "updated_at")
    private LocalDateTime updatedAt;

    // ================= Auto Timestamp =================
    @PrePersist
    public void prePersist() {
        // Runs just before the first insert, so any createdAt set through the builder or a setter
        // is overwritten with the current time.
        this.createdAt = LocalDateTime.now();
        // Set on insert as well, so a new row never has a null updatedAt; the two now() calls can
        // differ by a few microseconds.
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Fires only when a managed, already-persisted entity is flushed with changes, never on the
     * initial insert.
     */
    @PreUpdate
    public void preUpdate() {
        // createdAt is left untouched here, so it keeps the value stamped at insert.
        this.updatedAt = LocalDateTime.now();
    }
}
