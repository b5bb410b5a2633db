package com.solledex.NambaSchool.classResultReport;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class ClassResultDao {

    private final ClassResultRepository classResultRepository;

    /**
     * Create And Saved ClassResult
     */
    public ClassResult createClassResult(ClassResult classResult) {
        // This same call is used for inserts; a result without an id is stored as a new row.
        return classResultRepository.save(classResult);
    }

    /**
     * Finding All ClassResult Details
     */
    public List<ClassResult> findAll() {
        return classResultRepository.findAll();
    }

    /**
     * Finding ClassResult Details By Id
     */
    public Optional<ClassResult> findById(Long id) {
        return classResultRepository.findById(id);
    }

    /**
     * Deleting ClassResult Details By Id
     */
    public void deleteById(Long id) {
        classResultRepository.deleteById(id);
    }

    /**
     * Finding ClassResult By Student Name
     */
    public List<ClassResult> findByStudentName(String studentName) {
        return classResultRepository.findByStudentName(studentName);
    }

    /**
     * Finding BY Rollnumber
     */
    public Optional<ClassResult> findByRollNumber(String rollNumber) {
        return classResultRepository.findByRollNumber(rollNumber);
    }

}
