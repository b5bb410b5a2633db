/*
 * Declares the create, list, lookup, update and delete operations for content notifications, each
 * wrapping its outcome in an ApplicationResponse; reads return DTOs while writes return the
 * ContentNotification entity itself.
 */
package com.solledex.NambaSchool.AdminNotifications;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface ContentNotificationService {
    ApplicationResponse<ContentNotification> createContentNotification(
            ContentNotificationDto contentNotificationDto);

    ApplicationResponse<List<ContentNotificationDto>> findAll();

    ApplicationResponse<ContentNotificationDto> findById(Long id);

    ApplicationResponse<ContentNotification> updateById(
            ContentNotificationDto contentNotificationDto,
            Long id);

    ApplicationResponse<ContentNotification> deleteById(Long id);
}
