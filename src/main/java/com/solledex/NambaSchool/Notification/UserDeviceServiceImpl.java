/*
 * Keeps UserDevice rows through UserDeviceRepository. saveToken upserts one row per (userId,
 * fcmToken) and marks it active. deactivateToken marks every row with a given token inactive
 * without deleting any row. Both methods catch exceptions and return them as error responses
 * instead of throwing.
 */
package com.solledex.NambaSchool.Notification;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.user.Role;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class UserDeviceServiceImpl implements UserDeviceService {

    private final UserDeviceRepository userDeviceRepo;

    @Override
    public ApplicationResponse<?> saveToken(Long userId, Role role, Long schoolId, String deviceType,
            String fcmToken) {

        try {
            if (fcmToken == null || fcmToken.isBlank()) {
                return ApplicationResponse.error("FCM token is missing");
            }

            // Keyed on user and token together, so the same token saved by two users yields two
            // rows, while a repeat save by one user updates its row.
            Optional<UserDevice> existing = userDeviceRepo.findByUserIdAndFcmToken(userId, fcmToken);

            if (existing.isPresent()) {
                UserDevice device = existing.get();
                device.setRole(role);
                device.setSchoolId(schoolId);
                device.setDeviceType(deviceType);
                // Reactivates a row that deactivateToken had turned off, and refreshes its role,
                // school and device type.
                device.setIsActive(true);
                userDeviceRepo.save(device);
                return ApplicationResponse.success("Token updated", null);
            } else {
                UserDevice device = UserDevice.builder()
                        .userId(userId)
                        .role(role)
                        .schoolId(schoolId)
                        .deviceType(deviceType)
                        .fcmToken(fcmToken)
                        .isActive(true)
                        .build();
                userDeviceRepo.save(device);
                return ApplicationResponse.success("Token saved", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ApplicationResponse.error(e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<?> deactivateToken(String fcmToken) {
        try {
            // Matches rows across all users; an unknown token gives an empty list, so nothing is
            // saved and success is still reported.
            List<UserDevice> devices = userDeviceRepo.findByFcmToken(fcmToken);

            for (UserDevice device : devices) {
                device.setIsActive(false);
            }
            // Rows are kept, not deleted, so a later saveToken by the same user with the same
            // token turns its row active again.
            userDeviceRepo.saveAll(devices);
            return ApplicationResponse.success("Token deactivated", null);
        } catch (Exception e) {
            return ApplicationResponse.error("Error: " + e.getMessage());
        }
    }

}
