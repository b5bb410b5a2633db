/*
 * Request body for registering a device's FCM token; the controller takes user id and role from
 * the authenticated user instead.
 */
package com.solledex.NambaSchool.Notification;

import com.solledex.NambaSchool.user.Role;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class SaveDeviceRequest {

    private Long userId;
    private Role role;
    private Long schoolId;

    private String deviceType;   // e.g. WEB
    private String fcmToken;
}
