/*
 * Accepts a device's FCM token and registers it through UserDeviceService.saveToken for the user
 * behind the Authorization header. The user id, role and school id come from that user rather than
 * from the request body.
 */
package com.solledex.NambaSchool.Notification;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.authentication.AuthenticationService;
import com.solledex.NambaSchool.authentication.UserResponse;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/user-device")
@RequiredArgsConstructor
public class UserDeviceController {

    private final UserDeviceService service;
    private final AuthenticationService authenticationService;

    @PostMapping("/save")
    public ApplicationResponse<?> saveToken(
            @RequestBody SaveDeviceRequest dto,
            @RequestHeader(value = "Authorization", required = false) String authToken) {

        // The user is resolved from the header; null data ends the request with an error before
        // anything is saved.
        UserResponse user = authenticationService.getDetails(authToken).getData();
        if (user == null) {
            return ApplicationResponse.error("User not found");
        }
        
        Long schoolId = user != null ? user.getAdminDbSchoolid() : (dto.getSchoolId() != null ? dto.getSchoolId() : null);
        // A null or blank deviceType defaults to WEB, so "  " becomes WEB.
        String deviceType = (dto.getDeviceType() != null && !dto.getDeviceType().isBlank()) ? dto.getDeviceType() : "WEB";

        // The token is validated in UserDeviceServiceImpl, which rejects a null or blank one.
        return service.saveToken(
                user.getId(),
                user.getRole(),
                schoolId,
                deviceType,
                dto.getFcmToken()
        );
    }
}
