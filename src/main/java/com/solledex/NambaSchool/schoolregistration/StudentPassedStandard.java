/*
 * JPA entity recording that a student passed a standard, in which academic year and on what date,
 * with one row per record in student_passed_standards.
 */
package com.solledex.NambaSchool.schoolregistration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solledex.NambaSchool.studentRegister.Student;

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
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Table(name = "student_passed_standards")
public class StudentPassedStandard {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	/**
	 * Many rows can point at one student through student_id; the student is left out of JSON
	 * output.
	 */
	@JsonIgnore
	@ManyToOne
	@JoinColumn(name = "student_id")
	private Student student;
	@Column(name = "standard")
	private Long standard;
	@Column(name = "academic_year")
	private String academicYear;
	@Column(name = "passed_date")
	private LocalDate passedDate;

}
