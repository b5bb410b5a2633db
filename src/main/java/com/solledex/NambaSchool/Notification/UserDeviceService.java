/*
 * Contract for registering a user's FCM token on a device and for deactivating a token; both
 * report results as ApplicationResponse.
 */
package com.solledex.NambaSchool.Notification;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.user.Role;

public interface UserDeviceService {

    ApplicationResponse<?> saveToken(
            Long userId,
            Role role,
            Long schoolId,
            String deviceType,
            String fcmToken
    );

    ApplicationResponse<?> deactivateToken(String fcmToken);

}
