/*
 * Exposes student promotion actions as POST endpoints under /api/student-promotion. Each endpoint
 * hands its parsed body, path id or Authorization header straight to StudentPromotionService and
 * returns that service's ApplicationResponse unchanged. The header is optional, so the service
 * gets null when it is absent. The preview and decision endpoints never read it.
 */
package com.solledex.NambaSchool.studentpromotion;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/student-promotion")
public class StudentPromotionController {

    /**
     * Injected into the field, so this class holds no logic of its own beyond routing.
     */
    @Autowired
    private StudentPromotionService studentPromotionService;

    /**
     * Preview promotion for students
     * POST /api/student-promotion/preview
     */
    @PostMapping("/preview")
    public ApplicationResponse<StudentPromotionResult> previewPromotion(
            @RequestBody StudentPromotionRequest request) {
        // Only the request is passed on, with no token.
        return studentPromotionService.previewPromotion(request);
    }

    /**
     * Promote students
     * POST /api/student-promotion/promote
     */
    @PostMapping("/promote")
    public ApplicationResponse<StudentPromotionResult> promote(
            @RequestBody StudentPromotionRequest request,
            @RequestHeader(value = "Authorization", required = false) String token) {
        // Calls executePromotion with the same arguments as /execute, so the two endpoints behave
        // the same.
        return studentPromotionService.executePromotion(request, token);
    }

    /**
     * Execute student promotion
     * POST /api/student-promotion/execute
     */
    @PostMapping("/execute")
    public ApplicationResponse<StudentPromotionResult> executePromotion(
            @RequestBody StudentPromotionRequest request,
            @RequestHeader(value = "Authorization", required = false) String token) {
        // Any change here should also be made to /promote, which shares this service call.
        return studentPromotionService.executePromotion(request, token);
    }

    /**
     * Rollback a promotion execution
     * POST /api/student-promotion/rollback/{executionId}
     */
    @PostMapping("/rollback/{executionId}")
    public ApplicationResponse<Void> rollbackPromotion(
            @PathVariable Long executionId,
            @RequestHeader(value = "Authorization", required = false) String token) {
        // The executionId comes from the URL path and is bound as a Long. A non-numeric value
        // fails conversion before this method runs.
        return studentPromotionService.rollbackPromotion(executionId, token);
    }

    /**
     * Set promotion decision for a student
     * POST /api/student-promotion/decision
     */
    @PostMapping("/decision")
    public ApplicationResponse<Void> setPromotionDecision(
            @RequestBody PromotionDecisionRequest request) {
        // Passes the body alone to the service, without any Authorization header.
        return studentPromotionService.setPromotionDecision(request);
    }

}
