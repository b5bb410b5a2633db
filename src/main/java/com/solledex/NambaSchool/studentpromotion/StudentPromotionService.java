/*
 * Declares the promotion operations: a preview and an execution that both return a result summary,
 * a rollback keyed by a Long execution id, and a decision setter. Only execute and rollback
 * receive a caller token.
 */
package com.solledex.NambaSchool.studentpromotion;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

public interface StudentPromotionService {

    ApplicationResponse<StudentPromotionResult> previewPromotion(
            StudentPromotionRequest studentPromotionRequest);
    ApplicationResponse<StudentPromotionResult> executePromotion(StudentPromotionRequest request, String token);
    ApplicationResponse<Void> rollbackPromotion(Long executionId, String token);
    ApplicationResponse<Void> setPromotionDecision(PromotionDecisionRequest request);
}
