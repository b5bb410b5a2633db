/*
 * Thin persistence layer for exam timetables that forwards each call unchanged to the injected
 * repository, so callers never touch the repository directly and get its results, including an
 * empty Optional for an unknown id.
 */
package com.solledex.NambaSchool.examTimetable;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@AllArgsConstructor
public class ExamTimeTableDao {

    /**
     * Set through the Lombok-generated constructor, which Spring uses to inject the repository
     * bean.
     */
    private final ExamTimeTableRepository examTimeTableRepository;

    public ExamTimeTable createExamTimeTable(ExamTimeTable examTimeTable) {
        return examTimeTableRepository.save(examTimeTable);
    }

    public List<ExamTimeTable> findAll() {
        return examTimeTableRepository.findAll();
    }

    public Optional<ExamTimeTable> findById(Long id) {
        return examTimeTableRepository.findById(id);
    }

    public void deleteById(Long id) {
        examTimeTableRepository.deleteById(id);
    }
}
