/*
 * Implements the exam-setup contract by passing each call straight to ExamSetupRepository, with no
 * checks or mapping of its own.
 */
package com.solledex.NambaSchool.ExamSetUp;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class ExamTempDaoImpl implements ExamTempDao{
	@Autowired
	private ExamSetupRepository examSetupRepository;

	@Override
    public ExamSetup createExamSetup(ExamSetup examSetup) {
        // Callers should use the returned instance, which carries the generated id.
        return examSetupRepository.save(examSetup);
    }

    @Override
    public List<ExamSetup> findAll() {
        return examSetupRepository.findAll();
    }

    @Override
    public Optional<ExamSetup> findById(Long id) {
        return examSetupRepository.findById(id);
    }

    @Override
    public void deleteById(Long id) {
    	examSetupRepository.deleteById(id);
    }

    @Override
    public List<ExamSetup> findAllById(List<Long> examids) {
    	// Ids with no matching row are skipped, so the result can be shorter than the input list.
    	return examSetupRepository.findAllById(examids);
    }
	
}
