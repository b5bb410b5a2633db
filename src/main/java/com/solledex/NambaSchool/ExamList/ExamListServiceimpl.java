/*
 * Manages exam-name records, keeping names unique regardless of letter case and wrapping each
 * outcome in an ApplicationResponse. It uses ExamsListRepository for storage. It checks
 * ExamTimeTableRepository so that an exam referenced by a timetable cannot be deleted. Entities
 * are turned into ExamsListDto objects by copying the id, name and status by hand.
 */
package com.solledex.NambaSchool.ExamList;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.examTimetable.ExamTimeTableRepository;
import com.solledex.NambaSchool.exception.ValidationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ExamListServiceimpl implements ExamListService{
    private final ExamsListRepository examsListRepository;
    private final ExamTimeTableRepository examTimeTableRepository;


    @Override
    public ApplicationResponse<Long> createExamsList(ExamsListDto dto) {
        try {
            // The name is trimmed before both the lookup and the save, so " Final " is stored as
            // "Final". A null name throws here, and the catch below turns that into an error
            // response.
            String examName = dto.getExamName().trim();

            // Check for duplicate exam name
            Optional<ExamsList> exists =
                    examsListRepository.findByExamNameIgnoreCase(examName);

            if (exists.isPresent()) {
                // The message quotes the name as sent, before trimming.
                return ApplicationResponse.error(
                        "Exam name '" + dto.getExamName() + "' is already present");
            }

            ExamsList examsList = ExamsList.builder()
                    .examName(examName)
                    .status(dto.getStatus())
                    .build();

            // Reassigned because save returns the persisted entity, which carries the generated
            // id.
            examsList = examsListRepository.save(examsList);

            return ApplicationResponse.success(
                    "Exam created successfully",
                    examsList.getId());

        } catch (Exception e) {
            return ApplicationResponse.error(
                    "An error occurred while creating exam: " + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<List<Long>> createExamsList(List<ExamsListDto> dtos) {
        try {
            List<ExamsList> saveList = new ArrayList<>();
            List<Long> ids = new ArrayList<>();
            // Lower-cased with Locale.ROOT so that names repeated within the same batch are
            // caught, such as "Mid Term" and "mid term".
            Set<String> seenNames = new HashSet<>();
            for (ExamsListDto dto : dtos) {
                String examName = dto.getExamName().trim();

                Optional<ExamsList> exists =
                        examsListRepository.findByExamNameIgnoreCase(examName);

                // Set.add returns false for a name already seen in this batch. Nothing has been
                // saved yet, so an error here leaves the database unchanged.
                if (exists.isPresent() || !seenNames.add(examName.toLowerCase(Locale.ROOT))) {
                    return ApplicationResponse.error(
                            "Exam name '" + examName + "' is already present"
                    );
                }

                ExamsList exam = ExamsList.builder()
                        .examName(examName)
                        .status(dto.getStatus())
                        .build();

                saveList.add(exam);
            }

            // All entities are written together only after every name has passed. An empty input
            // list yields a success response with an empty id list.
            List<ExamsList> saved = examsListRepository.saveAll(saveList);

            ids = saved.stream()
                    .map(ExamsList::getId)
                    .collect(Collectors.toList());

            return ApplicationResponse.success(
                    "Exams created successfully",
                    ids
            );
        }catch(Exception e){
            return ApplicationResponse.error("Failed to create exams : "+e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<String> deleteExamsList(Long id) {
        try {
            // The not-found case throws ValidationException so that the first catch below returns
            // its message without a prefix.
            ExamsList exam = examsListRepository.findById(id)
                    .orElseThrow(() -> new ValidationException("Exam not found"));

            boolean usedInTimetable =
                    examTimeTableRepository.existsByExamsList_Id(id);

            if (usedInTimetable) {
                return ApplicationResponse.error(
                        "Cannot delete exam. Exam timetable already exists for this exam."
                );
            }

            // Reached only when the exam exists and no timetable refers to it.
            examsListRepository.delete(exam);

            return ApplicationResponse.success(
                    "Exam deleted successfully",
                    "Deleted");

        } catch (ValidationException e) {
            return ApplicationResponse.error(e.getMessage());

        } catch (Exception e) {
            return ApplicationResponse.error(
                    "Error deleting exam: " + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<ExamsListDto> getExamsList(Long id) {
        // Unlike create and delete, this method has no try block.
        Optional<ExamsList> optional = examsListRepository.findById(id);

        if (optional.isPresent()) {
            ExamsList e = optional.get();

            ExamsListDto dto = ExamsListDto.builder()
                    .id(e.getId())
                    .examName(e.getExamName())
                    .status(e.getStatus())
                    .build();

            return ApplicationResponse.success(
                    "Exam fetched successfully",
                    dto)
                    ;
        }

        return ApplicationResponse.error("Exam not found");
    }

    @Override
    public ApplicationResponse<List<ExamsListDto>> getAllExamsList() {

        // Every stored record is mapped to a DTO, and an empty table yields a success response
        // with an empty list.
        List<ExamsListDto> examsList =
                examsListRepository.findAll()
                        .stream()
                        .map(e -> ExamsListDto.builder()
                                .id(e.getId())
                                .examName(e.getExamName())
                                .status(e.getStatus())
                                .build())
                        .collect(Collectors.toList());

        return ApplicationResponse.success(
                "All exams fetched",
                examsList
        );
    }

    @Override
    public ApplicationResponse<String> updateExamsList(Long id, ExamsListDto dto) {

        String examName = dto.getExamName().trim();

        // The record being updated is excluded, so keeping its own name or changing only its case
        // passes. For example, renaming id 3 from "final" to "Final" is allowed.
        Optional<ExamsList> exists =
                examsListRepository.findByExamNameIgnoreCaseAndIdNot(examName, id);

        // This runs before the existence check, so an unknown id given a name that another record
        // already uses gets the duplicate error, not "Exam not found".
        if (exists.isPresent()) {
            return ApplicationResponse.error(
                    "Exam name '" + examName + "' is already present");
        }

        Optional<ExamsList> optional = examsListRepository.findById(id);

        if (optional.isPresent()) {
            ExamsList exam = optional.get();
            exam.setExamName(examName);
            exam.setStatus(dto.getStatus());
            // save updates the existing row because the entity already has its id.
            examsListRepository.save(exam);

            return ApplicationResponse.success(
                    "Exam updated successfully",
                    "Updated");
        }

        return ApplicationResponse.error("Exam not found");
    }
}
