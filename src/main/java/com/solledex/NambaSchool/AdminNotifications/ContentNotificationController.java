/*
 * Exposes content notification CRUD under /api/content-notification, delegating each request to
 * ContentNotificationService. Every handler catches any exception and returns an error
 * ApplicationResponse whose message has the exception's text appended. Only the findall handler
 * selects a tenant: it stores a fixed tenant name in TenantContext before the service call and
 * clears it in a finally block, whether the call succeeds or fails.
 */
package com.solledex.NambaSchool.AdminNotifications;

import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/content-notification")
@RequiredArgsConstructor
public class ContentNotificationController {
    /**
     * Final, so Lombok's constructor receives it and Spring injects the service through it.
     */
    private final ContentNotificationService contentNotificationService;

    @PostMapping("/save")
    public ApplicationResponse<ContentNotification> createContentNotification(
            @RequestBody ContentNotificationDto mainCategoryDto,
            @RequestHeader(value = "Authorization", required = false) String token,
            @RequestParam(value = "url", required = false) String url) {

        // Any exception from the service becomes an error response here rather than propagating
        // out of the handler.
        try {
            return contentNotificationService.createContentNotification(mainCategoryDto);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while createContentNotification" + e.getMessage());
        }
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<ContentNotificationDto>> findAll(
            @RequestHeader(value = "Authorization", required = false) String token,
            @RequestParam(value = "url", required = false) String url) {

        // The fixed name is stored before the service call, so anything reading the current tenant
        // during findAll sees it.
        String dbname = "yaarky_super_admin";
        TenantContext.setCurrentTenant(dbname);

        try {
            return contentNotificationService.findAll();
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find all mainCategory" + e.getMessage());
        }finally {
            // Runs after success, after a caught exception and after any other throwable, so the
            // tenant name is not left set once the handler returns.
            TenantContext.clear();
        }
    }

    @GetMapping("/findbyid")
    public ApplicationResponse<ContentNotificationDto> findById(
            @RequestParam Long id,
            @RequestHeader(value = "Authorization", required = false) String token,
            @RequestParam(value = "url", required = false) String url) {

        try {
            return contentNotificationService.findById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find by mainCategory id" + e.getMessage());
        }
    }

    /**
     * The id comes from a query parameter and the new values from the body, and the service takes
     * them in the order dto, then id.
     */
    @PostMapping("/updatebyid")
    public ApplicationResponse<ContentNotification> updateById(
            @RequestParam Long id,
            @RequestBody ContentNotificationDto mainCategoryDto,
            @RequestHeader(value = "Authorization", required = false) String token,
            @RequestParam(value = "url", required = false) String url) {
        try {
            return contentNotificationService.updateById(mainCategoryDto, id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while update by mainCategory id" + e.getMessage());
        }
    }

    /**
     * The response type is ContentNotification, and the service decides what the payload holds
     * after deletion.
     */
    @DeleteMapping("/deletebyid")
    public ApplicationResponse<ContentNotification> deleteById(
            @RequestParam Long id,
            @RequestHeader(value = "Authorization", required = false) String token,
            @RequestParam(value = "url", required = false) String url) {
        try {
            return contentNotificationService.deleteById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while delete by mainCategory id" + e.getMessage());
        }
    }
}
