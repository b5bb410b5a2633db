/*
 * CRUD service for exams built on ExamMasterRepository. Creating an exam first checks that its
 * code is not already stored. Updating loads the stored row and copies the code, name and status
 * onto it. Active exams are listed as DTOs. A missing id or a duplicate code raises a
 * RuntimeException with a message.
 */
package com.solledex.NambaSchool.MasterClass;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ExamMasterService {

    private final ExamMasterRepository repository;

    public ExamMaster saveExam(ExamMaster examMaster) {

        // Rejects a code that is already stored before any insert is attempted.
        if(repository.existsByExamCode(examMaster.getExamCode())) {
            throw new RuntimeException("Exam code already exists");
        }

        return repository.save(examMaster);
    }


    public ExamMaster updateExam(Long id, ExamMaster request) {
        ExamMaster exam = repository.findById(id)
                .orElseThrow(() -> new RuntimeException("Exam not found"));

        // All three fields are overwritten, so a null value in the request clears that field.
        exam.setExamCode(request.getExamCode());
        exam.setExamName(request.getExamName());
        exam.setStatus(request.getStatus());

        return repository.save(exam);
    }

    public String deleteExam(Long id) {
        repository.deleteById(id);
        return "Exam deleted successfully";
    }


    public List<ExamMaster> getAllExams() {
        return repository.findAll();
    }


    public ExamMaster getExamById(Long id) {
        return repository.findById(id)
                .orElseThrow(() -> new RuntimeException("Exam not found"));
    }


    /**
     * Only rows whose status is true are included, and each is mapped to a DTO without its status.
     */
    public List<ExamMasterDTO> getAllActiveExams() {
        return repository.findByStatusTrue()
                .stream()
                .map(e -> new ExamMasterDTO(
                        e.getId(),
                        e.getExamCode(),
                        e.getExamName()
                ))
                .toList();
    }


}
