/*
 * JPA entity for one row of homework_student_status, linking a homework to a student's class
 * assignment and storing a free-text status with submission and completion dates. Lombok generates
 * accessors, a builder and both constructors.
 */
package com.solledex.NambaSchool.HomeWork;

import com.solledex.NambaSchool.Main.StudentClassAssignment;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "homework_student_status")
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class HomeworkStudentStatus {
	
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="id")
	private Long id;
	
	/**
	 * Many status rows can point at one homework through the homework_id foreign key.
	 */
	@ManyToOne
	@JoinColumn(name="homework_id")
	private Homework homework;
	
	@ManyToOne
	@JoinColumn(name="student_class_assignment_id")
	private StudentClassAssignment studentClassAssignment;
	
	/**
	 * Plain text, so the repository's count matches it ignoring case.
	 */
	@Column(name="status")
	private String status;
	
	@Column(name="submission_date")
	private LocalDate submissionDate;
	
	@Column(name="completed_date")
	private LocalDate completedDate;

}
