package com.solledex.NambaSchool.ExamList;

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

/**
 * One exam of the school's exam catalogue, referenced by exam_setup.exams_list_id and
 * exam_timetable.exam_id.
 */
@Entity
@Table(name = "exams_list")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ExamsList {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    /**
     * The service keeps names unique ignoring case.
     */
    @Column(name = "exam_name")
    private String examName;

    @Column(name = "status")
    private Boolean status;
}
