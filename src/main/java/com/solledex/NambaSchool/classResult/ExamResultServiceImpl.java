/*
 * Performs exam-result operations by converting between ExamResultDto and ExamResult and passing
 * storage calls to ExamResultDao. Each public method catches Exception and returns it as an error
 * ApplicationResponse, so callers receive failures as responses. Create and update return the
 * entity the DAO gives back, lookup returns a DTO copy that includes the id, and list returns the
 * entities. Update reads the current row first and then merges in only the non-null request
 * fields.
 */
package com.solledex.NambaSchool.classResult;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ExamResultServiceImpl implements ExamResultService {
    /**
     * Final so that Lombok's generated constructor receives it, which is how Spring supplies the
     * bean.
     */
    private final ExamResultDao examResultDao;

    @Override
    public ApplicationResponse<ExamResult> createExamResult(ExamResultDto examResultDto) {
        try {
            ExamResult examResult = mapRequestToDto(examResultDto);
            ExamResult saveExamResult = examResultDao.createExamResult(examResult);
            return ApplicationResponse.success("Successfully create ExamResult", saveExamResult);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while ExamResult" + e.getMessage());
        }
    }

    /**
     * Copies the four data fields into a new entity; the DTO's id is left out, so the entity
     * starts with a null id.
     */
    private ExamResult mapRequestToDto(ExamResultDto examResultDto) {
        return ExamResult.builder()
                .examName(examResultDto.getExamName())
                .section(examResultDto.getSection())
                .standard(examResultDto.getStandard())
                .details(examResultDto.getDetails())
                .build();
    }

    @Override
    public ApplicationResponse<List<ExamResult>> findAll() {
        try {
            List<ExamResult> examResults = examResultDao.findAll();
            // An empty result is treated as not found and returned as an error.
            if (examResults.isEmpty()) {
                return ApplicationResponse.error("Exam result is not found");
            }
            return ApplicationResponse.success("Succefully find all Exam result", examResults);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find all ExamResult" + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<?> findById(Long id) {
        try {
            Optional<ExamResult> optional = examResultDao.findById(id);
            if (optional.isPresent()) {
                // The caller receives a DTO copy that includes the generated id, not the entity
                // itself.
                ExamResultDto examResultDto = mapToEntityDto(optional.get());
                return ApplicationResponse.success("Succefully find Examresult", examResultDto);
            }
            return ApplicationResponse.error("Exam result is not found");
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find by ExamResult id" + e.getMessage());
        }
    }

    private ExamResultDto mapToEntityDto(ExamResult examResult) {
        return ExamResultDto.builder()
                .id(examResult.getId())
                .examName(examResult.getExamName())
                .section(examResult.getSection())
                .standard(examResult.getStandard())
                .details(examResult.getDetails())
                .build();
    }

    @Override
    public ApplicationResponse<ExamResult> updateById(ExamResultDto examResultDto, Long id) {
        try {
            Optional<ExamResult> optional = examResultDao.findById(id);
            // An unknown id makes get() throw NoSuchElementException, which the catch reports as
            // an error response.
            ExamResult examResult = optional.get();
            // Changes the loaded entity in place before it is handed back to the DAO, so the
            // stored id is kept.
            updateRequestFromEntity(examResult, examResultDto);
            ExamResult saveExamResult = examResultDao.createExamResult(examResult);
            return ApplicationResponse.success("Successfully update Exam result", saveExamResult);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while update by ExamResult id" + e.getMessage());
        }
    }

    /**
     * Applies a partial update: a request with only details set, for example details "retest",
     * changes details and leaves examName, section and standard untouched; a null can't blank a
     * field.
     */
    private void updateRequestFromEntity(ExamResult examResult, ExamResultDto examResultDto) {
        if (examResultDto.getExamName() != null)
            examResult.setExamName(examResultDto.getExamName());
        if (examResultDto.getSection() != null)
            examResult.setSection(examResultDto.getSection());
        if (examResultDto.getStandard() != null)
            examResult.setStandard(examResultDto.getStandard());
        if (examResultDto.getDetails() != null)
            examResult.setDetails(examResultDto.getDetails());
    }

    @Override
    public ApplicationResponse<ExamResult> deleteById(Long id) {
        try {
            Optional<ExamResult> existExamResult = examResultDao.findById(id);
            // The existence check runs before deleteById, so a missing id gets its own not-found
            // message.
            if (existExamResult.isEmpty()) {
                return ApplicationResponse.error("Exam result id is not found");
            }
            examResultDao.deleteById(id);
            return ApplicationResponse.success("Successfully delete Exam result", null);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while delete by ExamResult id" + e.getMessage());
        }
    }
}
