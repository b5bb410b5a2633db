/*
 * Exposes student fee operations over HTTP under /api/student-payment. Each endpoint unpacks its
 * request body or query parameters, hands them straight to StudentFeesService, and returns that
 * service's ApplicationResponse unchanged. Assigning and paying read their ids and payment details
 * from a StudentFeesDto body, while pending fees, payment history and whole-class assignment take
 * query parameters.
 */
package com.solledex.NambaSchool.studentfees;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/student-payment")
@RequiredArgsConstructor
public class FeesController {

    /**
     * Injected through the Lombok-generated constructor, which covers final fields.
     */
    private final StudentFeesService studentFeesService;

    @PostMapping("/assign")
    public ApplicationResponse<?> assignFees(
            @RequestBody StudentFeesDto studentFeesDto,
            @RequestHeader(value = "Authorization", required = false) String token,
            @RequestParam(value = "url", required = false) String url) {
        // Assigns one fee definition, identified by feesInfoId, to one student.
        return studentFeesService.assignFeesToStudent(
                studentFeesDto.getStudentId(),
                studentFeesDto.getFeesInfoId()
        );
    }

    @PostMapping("/pay")
    public ApplicationResponse<?> payFees(
            @RequestBody StudentFeesDto studentFeesDto,
            @RequestHeader(value = "Authorization", required = false) String token,
            @RequestParam(value = "url", required = false) String url) {
        // The academic year id, amount, method and remarks go in this order, which must match the
        // service method's parameter order.
        return studentFeesService.payFees(
                studentFeesDto.getStudentId(),
                studentFeesDto.getAcaId(),
                studentFeesDto.getAmount(),
                studentFeesDto.getMethod(),
                studentFeesDto.getRemarks()
        );
    }

    /**
     * Both query parameters are required, so Spring rejects a request missing either one before
     * this method runs.
     */
    @GetMapping("/pending")
    public ApplicationResponse<?> pending(
            @RequestParam Long studentId,
            @RequestParam Long acaId) {
        return studentFeesService.getPendingFees(studentId, acaId);
    }

    /**
     * Takes only a student id, unlike pending, which also needs an academic year id.
     */
    @GetMapping("/history")
    public ApplicationResponse<?> history(@RequestParam Long studentId) {
        return studentFeesService.getHistory(studentId);
    }

    @PostMapping("/assign-student-payment-by-class")
    public ApplicationResponse<?> assignFeesToClass(
            @RequestParam Long classId,
            @RequestParam Long academicId) {
        // Bulk assignment for a whole class within one academic year, with both ids taken from the
        // query string.
        return studentFeesService.assignFeesToEntireClass(classId, academicId);
    }

}
