/*
 * REST endpoints under /api/examlist for creating, updating, deleting and reading exam-name
 * records. Each handler passes its request parameters and JSON body to ExamListService and returns
 * that service's ApplicationResponse unchanged. The only state is the injected service, so all
 * validation and persistence happen there.
 */
package com.solledex.NambaSchool.ExamList;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
@RequestMapping("/api/examlist")
public class ExamListController {

    private final ExamListService examListService;

    @PostMapping("/create")
    public ApplicationResponse<Long> create(
            @RequestBody ExamsListDto dto,
            @RequestHeader(value = "Authorization", required = false) String token) {

        return examListService.createExamsList(dto);
    }

    /**
     * Uses POST rather than PUT, with the record id in the query string and the new name and
     * status in the body.
     */
    @PostMapping("/update")
    public ApplicationResponse<String> updateExamSetup(
            @RequestParam Long id,
            @RequestBody ExamsListDto dto,
            @RequestHeader(value = "Authorization", required = false) String token) {

        return examListService.updateExamsList(id, dto);
    }

    /**
     * The service refuses the delete and returns an error response while any exam timetable still
     * points at this exam.
     */
    @DeleteMapping("/delete")
    public ApplicationResponse<String> delete(
            @RequestParam Long id,
            @RequestHeader(value = "Authorization", required = false) String token) {

        return examListService.deleteExamsList(id);
    }

    @GetMapping("/findbyid")
    public ApplicationResponse<ExamsListDto> getById(
            @RequestParam Long id,
            @RequestHeader(value = "Authorization", required = false) String token) {

        return examListService.getExamsList(id);
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<ExamsListDto>> getAll(
            @RequestHeader(value = "Authorization", required = false) String token) {

        return examListService.getAllExamsList();
    }
    /**
     * This overload of create takes a JSON array, and one duplicate name anywhere in it rejects
     * the whole batch.
     */
    @PostMapping("/create-bulk")
    public ApplicationResponse<List<Long>> create(@RequestBody List<ExamsListDto> dtos) {
        return examListService.createExamsList(dtos);
    }
}
