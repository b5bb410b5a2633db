/*
 * JPA entity for the exam_subject_timetable table, with one row per subject slot in an exam
 * timetable. Each row holds an exam date, a day label, start and end times and a hall number. Many
 * rows link to one ExamTimeTable and one Subject through the foreign-key columns exam_timetable_id
 * and subject_id. Hibernate fills createdAt on insert and lastModified on every update.
 */
package com.solledex.NambaSchool.examTimetable;

import com.solledex.NambaSchool.subjects.Subject;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Entity
@Table(name="exam_subject_timetable")
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ExamSubjectTimetable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    @JoinColumn(name="exam_timetable_id")
    private ExamTimeTable examTimeTable;

    @ManyToOne
    @JoinColumn(name="subject_id")
    private Subject subject;

    @Column(name="exam_date")
    private LocalDate examDate;

    private String day;

    @Column(name="start_time")
    private LocalTime startTime;

    @Column(name="end_time")
    private LocalTime endTime;

    @Column(name="hall_no")
    private String hallNo;

    @CreationTimestamp
    @Column(name="created_at")
    private LocalDateTime createdAt;

    @UpdateTimestamp
    @Column(name="last_modified")
    private LocalDateTime lastModified;
}
