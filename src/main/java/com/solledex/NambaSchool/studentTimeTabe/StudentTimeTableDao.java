/*
 * Thin data-access layer that passes StudentTimeTable saves, lookups and deletes straight to the
 * Spring Data repository, so services depend on this class rather than on the repository.
 */
package com.solledex.NambaSchool.studentTimeTabe;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@AllArgsConstructor
public class StudentTimeTableDao {

	private final StudentTimeTableRepository studentTimeTableRepository;

	/**
	 * save handles both insert and update; the returned entity carries the assigned id.
	 */
	public StudentTimeTable createStudentTimeTable(StudentTimeTable studentTimeTable) {

		return studentTimeTableRepository.save(studentTimeTable);
	}

	public List<StudentTimeTable> findAll() {

		return studentTimeTableRepository.findAll();
	}

	public Optional<StudentTimeTable> findById(Long id) {

		return studentTimeTableRepository.findById(id);
	}

	public void deleteById(Long id) {
		studentTimeTableRepository.deleteById(id);

	}
}
