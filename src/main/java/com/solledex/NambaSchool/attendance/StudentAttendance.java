/*
 * Holds one student's attendance for a date under a class assignment, with separate morning and
 * afternoon statuses, remarks and marking teachers, plus merged status, remarks and marker fields.
 * The merged fields are filled only by mergeSessions, which reads the session fields. It must
 * therefore be called after the session fields change, and before saving, for the merged values to
 * match them. Hibernate sets the two timestamps itself on insert and update.
 */
package com.solledex.NambaSchool.attendance;

import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.studentRegister.Student;
import com.solledex.NambaSchool.teacher.TeacherModel;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

import static com.solledex.NambaSchool.attendance.AttendanceStatus.*;

@Entity
@Table(name = "student_attendance")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentAttendance {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "academic_class_assignment_id")
    private AcademicClassAssignment academicClassAssignment;

    @ManyToOne
    @JoinColumn(name = "student_id")
    private Student student;

    @Column(name = "date")
    private LocalDate date;

    // ✅ Morning session status (CAN be null if not marked yet)
    @Enumerated(EnumType.STRING)
    @Column(name = "morning_status")
    private AttendanceStatus morningStatus;

    // ✅ Afternoon session status (CAN be null if not marked yet)
    @Enumerated(EnumType.STRING)
    @Column(name = "afternoon_status")
    private AttendanceStatus afternoonStatus;

    @Column(name = "morning_remarks")
    private String morningRemarks;

    @Column(name = "afternoon_remarks")
    private String afternoonRemarks;

    @ManyToOne
    @JoinColumn(name = "marked_by_morning")
    private TeacherModel markedByMorning;

    @ManyToOne
    @JoinColumn(name = "marked_by_afternoon")
    private TeacherModel markedByAfternoon;

    // Merged fields
    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private AttendanceStatus status;

    @Column(name = "remarks")
    private String remarks;

    @ManyToOne
    @JoinColumn(name = "marked_by")
    private TeacherModel markedBy;

    /**
     * Set once on insert; updatable = false keeps later updates from overwriting it.
     */
    @CreationTimestamp
    @Column(name = "created_at", updatable = false)
    private LocalDateTime createdAt;

    @UpdateTimestamp
    @Column(name = "updated_at")
    private LocalDateTime updatedAt;

    // ✅ Helper method to merge sessions safely
    public void mergeSessions() {
        // ✅ Handle case where NO sessions are marked yet (all null)
        if (morningStatus == null && afternoonStatus == null) {
            // Only status and remarks are cleared here; markedBy keeps whatever value it already
            // held.
            status = null;
            remarks = null;
            return;
        }

        // ✅ Derive the merged status from both sessions
        if (morningStatus == PRESENT && afternoonStatus == PRESENT) {
            status = PRESENT;
        } else if (morningStatus == ABSENT && afternoonStatus == ABSENT) {
            status = ABSENT;
        } else if (morningStatus == LEAVE && afternoonStatus == LEAVE) {
            status = LEAVE;
        } else if (morningStatus == HOLIDAY || afternoonStatus == HOLIDAY) {
            // Reached only when the sessions are not a matching PRESENT, ABSENT or LEAVE pair, so
            // HOLIDAY in either session wins; for example, morning HOLIDAY with afternoon null
            // gives HOLIDAY.
            status = HOLIDAY;
        } else {
            // Mixed status
            boolean hasPresent = (morningStatus == PRESENT || afternoonStatus == PRESENT);
            boolean hasAbsent = (morningStatus == ABSENT || afternoonStatus == ABSENT);
            boolean hasLeave = (morningStatus == LEAVE || afternoonStatus == LEAVE);

            // The order gives present precedence over leave, and leave over absent. For example,
            // morning ABSENT and afternoon LEAVE gives HALF_DAY_LEAVE, and morning PRESENT with
            // afternoon null gives HALF_DAY_PRESENT. If no branch matches, status keeps its
            // earlier value.
            if (hasPresent) {
                status = HALF_DAY_PRESENT;
            } else if (hasLeave) {
                status = HALF_DAY_LEAVE;
            } else if (hasAbsent) {
                status = HALF_DAY_ABSENT;
            }
        }

        // ✅ Merge remarks (only include sessions that have remarks)
        StringBuilder sb = new StringBuilder();
        // The trim check skips whitespace-only remarks, but the appended text is not trimmed. With
        // morning "late" and afternoon "  ", remarks becomes "Morning: late"; with no usable
        // remarks it becomes an empty string, not null.
        if (morningRemarks != null && !morningRemarks.trim().isEmpty()) {
            sb.append("Morning: ").append(morningRemarks);
        }
        if (afternoonRemarks != null && !afternoonRemarks.trim().isEmpty()) {
            // The separator is added only when morning text was already written, so a lone
            // afternoon remark has no leading "; ".
            if (sb.length() > 0) sb.append("; ");
            sb.append("Afternoon: ").append(afternoonRemarks);
        }
        this.remarks = sb.toString();

        // ✅ Use last marked by
        if (markedByAfternoon != null) {
            // The afternoon teacher takes priority as the later session; if neither teacher is
            // set, markedBy keeps its previous value.
            this.markedBy = markedByAfternoon;
        } else if (markedByMorning != null) {
            this.markedBy = markedByMorning;
        }
    }
}
