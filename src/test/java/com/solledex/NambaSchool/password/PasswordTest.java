/*
 * Registers a fresh account, logs in and tries password changes. A wrong old password and a
 * mismatched repeat are refused with their own messages, then a correct change succeeds.
 * Afterwards the old password fails to authenticate, and the new one logs in.
 */
package com.solledex.NambaSchool.password;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.solledex.NambaSchool.SchoolTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Password change of a logged-in account and its refusals (the forgot-password reset is in otp.OtpTest). */
class PasswordTest extends SchoolTestBase {

    @Test
    void changePasswordChecksTheOldOneAndTheRepeat() {
        String id = unique();
        String email = "change" + id + "@password.test";
        // A new registration keeps the shared school's password untouched.
        call("PUT", "/api/school-registration/register", null, Map.of(
                "schoolName", "Change " + id, "email", email, "mobile", Long.parseLong(mobile()), "password", "Old" + id)).ok();
        String token = login(email, "Old" + id, null);

        assertEquals("Old password is incorrect", call("POST", "/api/password/changepassword", token,
                Map.of("oldPassword", "wrong", "newPassword", "New" + id, "reenterPassword", "New" + id)).message());
        assertEquals("Passwords do not match", call("POST", "/api/password/changepassword", token,
                Map.of("oldPassword", "Old" + id, "newPassword", "New" + id, "reenterPassword", "Other" + id)).message());
        call("POST", "/api/password/changepassword", token,
                Map.of("oldPassword", "Old" + id, "newPassword", "New" + id, "reenterPassword", "New" + id)).ok();

        // Called directly, so the failure shows as status error in the body.
        assertEquals("error", call("PUT", "/api/school/sign/authenticate", null,
                Map.of("userName", email, "password", "Old" + id, "forceLogin", true)).body().path("status").asText());
        assertNotNull(login(email, "New" + id, null));
    }
}
