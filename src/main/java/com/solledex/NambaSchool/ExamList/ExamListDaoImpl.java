/*
 * Implements ExamListDao by passing each call directly to the Spring Data ExamsListRepository,
 * with no added checks or mapping.
 */
package com.solledex.NambaSchool.ExamList;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class ExamListDaoImpl implements ExamListDao {

    /**
     * Injected into the field by Spring, not through a constructor.
     */
    @Autowired
    private ExamsListRepository examsListRepository;

    @Override
    public ExamsList createExamSetup(ExamsList examSetup) {
        return examsListRepository.save(examSetup);
    }

    @Override
    public List<ExamsList> findAll() {
        return examsListRepository.findAll();
    }

    @Override
    public Optional<ExamsList> findById(Long id) {
        return examsListRepository.findById(id);
    }

    @Override
    public void deleteById(Long id) {
        examsListRepository.deleteById(id);
    }

    @Override
    public	 List<ExamsList> findAllById(List<Long> examids) { return examsListRepository.findAllById(examids);}

}
