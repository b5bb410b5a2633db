/*
 * Implements DatabaseListService directly on DatabaseListRepository and converts between the
 * DatabaseList entity and DatabaseListDto by hand with their builders. Create saves a new entity
 * built from the DTO's name and status. Fetch-one, update and delete each start with findById and
 * return an error response with "Exam not found" when it finds nothing.
 */
package com.solledex.NambaSchool.databseList;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DatabaseListServiceimpl implements DatabaseListService {

    private final DatabaseListRepository examsListRepository;

    @Override
    public ApplicationResponse<Long> createExamsList(DatabaseListDto dto) {
        DatabaseList examsList = DatabaseList.builder()
                .dbName(dto.getDbName())
                .status(dto.getStatus())
                .build();
        // Reassigned to the instance that save returns so that the id generated on insert is the
        // one sent back.
        examsList = examsListRepository.save(examsList);
        return ApplicationResponse.success("Exam  created successfully", examsList.getId());
    }

    @Override
    public ApplicationResponse<String> deleteExamsList(Long id) {
        // The lookup before deleting is what lets an unknown id produce an error response instead
        // of going straight to deleteById.
        Optional<DatabaseList> optional = examsListRepository.findById(id);
        if (optional.isPresent()) {
            examsListRepository.deleteById(id);
            return ApplicationResponse.success("Exam deleted successfully", "Deleted");
        }
        return ApplicationResponse.error("Exam not found");
    }

    @Override
    public ApplicationResponse<DatabaseListDto> getExamsList(Long id) {
        Optional<DatabaseList> optional = examsListRepository.findById(id);
        if (optional.isPresent()) {
            DatabaseList e = optional.get();
            DatabaseListDto dto = DatabaseListDto.builder()
                    .id(e.getId())
                    .dbName(e.getDbName())
                    .status(e.getStatus())
                    .build();
            return ApplicationResponse.success("Exam deleted successfully", dto);
        }
        return ApplicationResponse.error("Exam not found");
    }

    @Override
    public ApplicationResponse<List<DatabaseListDto>> getAllExamsList() {
        // An empty table yields an empty list inside a success response, not an error.
        List<DatabaseListDto> examsList = examsListRepository.findAll().stream().map(e ->
                DatabaseListDto.builder()
                        .id(e.getId())
                        .dbName(e.getDbName())
                        .status(e.getStatus())
                        .build()
        ).collect(Collectors.toList());
        return ApplicationResponse.success("All exams fetched", examsList);
    }

    @Override
    public ApplicationResponse<String> updateExamsList(Long id, DatabaseListDto dto) {
        Optional<DatabaseList> optional = examsListRepository.findById(id);
        // Both fields are replaced from the DTO, not merged, and any id inside the DTO is ignored
        // in favour of the id parameter.
        if (optional.isPresent()) {
            DatabaseList exam = optional.get();
            exam.setDbName(dto.getDbName());
            exam.setStatus(dto.getStatus());
            // The entity already has an id, so save writes an update rather than inserting a new
            // row.
            examsListRepository.save(exam);
            return ApplicationResponse.success("Exam updated successfully", "Updated");
        }
        return ApplicationResponse.error("Exam not found");
    }
}
