/*
 * Serves the sign-in, registration, logout and account-lookup HTTP endpoints under one path
 * prefix, each handler passing its input straight to a service and returning that result
 * unchanged. The schema update is the one handler that goes to CpanelDatabaseService; all other
 * handlers call AuthenticationService.
 */
package com.solledex.NambaSchool.authentication;

import com.solledex.NambaSchool.CpanelDatabase.CpanelDatabaseService;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.user.User;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/api/school/sign")
@RestController
@RequiredArgsConstructor
public class LoginAndRegistrationController {

    private final AuthenticationService authenticationService;
    private final CpanelDatabaseService cpanelDatabaseService;

    @PutMapping(value = "/register")
    public ApplicationResponse<AuthenticationResponse> register(
            @RequestBody RegisterRequest registerRequest,
             @RequestHeader(value = "Authorization", required = false) String token
    ) {
        // Register forwards the optional Authorization header to the service, and it may be null
        // when the client sends none.
        return authenticationService.register(registerRequest, token);
    }

    @PutMapping(value = "/authenticate")
    public ApplicationResponse<AuthenticationResponse> authenticate(
            @RequestBody RegisterRequest registerRequest,
            @RequestHeader(value = "Authorization", required = false) String token
    ) {
        // The header is accepted, but only the request body reaches the service.
        return authenticationService.authenticate(registerRequest);
    }

    @PostMapping(value = "/getuserdetails")
    public ApplicationResponse<UserResponse> getDetails(@RequestHeader(value = "Authorization", required = false) String token) {
        return authenticationService.getDetails(token);
    }

    @PutMapping(value = "/checkemail")
    public ApplicationResponse<Optional<User>> checkEmail(
            @RequestParam String email,
            @RequestHeader(value = "Authorization", required = false) String token
    ) {
        // A missing email parameter makes Spring reject the request before this method runs.
        return authenticationService.checkEmail(email);
    }

    @PutMapping(value = "/checkmobile")
    public ApplicationResponse<Optional<User>> checkMobile(
            @RequestParam Long mobile,
            @RequestHeader(value = "Authorization", required = false) String token
    ) {
        // A mobile parameter that is missing or not a number makes Spring reject the request
        // before the service is called.
        return authenticationService.checkMobile(mobile);
    }

    @PostMapping(value = "/admin/update-schemas")
    public String updateAll(
            @RequestHeader(value = "Authorization", required = false) String token,
            @RequestBody DBRequest value) {
        // The reply text is fixed; if the update throws, the exception propagates instead of this
        // message.
        cpanelDatabaseService.updateAllTenantSchemas(value);
        return "All schemas updated!";
    }

    @PostMapping("/send")
    public String send(@RequestParam String token) throws Exception {
        // The token here arrives as a request parameter, not as the Authorization header.
        return authenticationService.sendNotification(token);
    }

    @PostMapping("/logout")
    public ApplicationResponse<String> logout(@RequestHeader("Authorization") String token) {
        return authenticationService.logout(token);
    }
}
