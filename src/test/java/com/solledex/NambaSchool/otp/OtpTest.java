/*
 * Tests one-time codes sent by mail, reading each code back from the newest mail the base class
 * captured for an address. The first test sends a code for a school, finds it in that school's
 * otp_data table and shows that it works once and only when correct. The other two request
 * forgot-password codes, one for an account registered in the main database and one for a user of
 * a fresh school, by mobile and then by login id. Each code goes through resetPassword, followed
 * by a login with the new password.
 */
package com.solledex.NambaSchool.otp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solledex.NambaSchool.SchoolTestBase;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** OTP by mail: send and verify, the forgot-password OTPs (main database and a school's) and the reset they allow. */
class OtpTest extends SchoolTestBase {

    /** The six-digit code alone in the code box of the newest mail to this address. */
    private static String mailedOtp(String email) {
        String html = lastMailTo(email).path("htmlbody").asText();
        // (?s) lets whitespace, newlines included, sit around the six digits inside a span with
        // any attributes; the first such span wins.
        Matcher code = Pattern.compile("(?s)<span[^>]*>\\s*(\\d{6})\\s*</span>").matcher(html);
        assertTrue(code.find(), html);
        return code.group(1);
    }

    private Answer resetPassword(Long schoolId, String userName, String otp, String password) {
        // Copied into a HashMap because Map.of is unmodifiable and schoolId may still be added.
        Map<String, Object> request = new HashMap<>(Map.of("userName", userName, "otp", otp, "role", "CLIENT", "password", password));
        // A null schoolId leaves the key out, which is the form used for an account registered in
        // the main database.
        if (schoolId != null) {
            request.put("schoolId", schoolId);
        }
        // Sent without a token, as a user who forgot the password would send it.
        return call("PUT", "/api/password/forgetpassword", null, request);
    }

    @Test
    void otpSentForASchoolIsStoredAndVerifiedInItsDatabaseOnceAndOnlyWithTheRightCode() {
        String email = "otp" + unique() + "@otp.test";
        call("PUT", "/api/otp/sendotp", school().token(), Map.of("email", email)).ok();
        String otp = mailedOtp(email);
        // The mobile column holds the email address here.
        assertEquals(otp, jdbc.queryForObject("SELECT otpcode FROM `" + school().dbName() + "`.otp_data WHERE mobile = ?",
                String.class, email));
        // Picks a code that is sure to differ from the real one.
        String wrong = otp.equals("111111") ? "222222" : "111111";
        assertEquals("error", call("PUT", "/api/otp/otpverification", school().token(), Map.of("email", email, "otp", wrong))
                .body().path("status").asText());
        call("PUT", "/api/otp/otpverification", school().token(), Map.of("email", email, "otp", otp)).ok();
        // The same correct code fails a second time, so a code is spent once it is verified.
        assertEquals("error", call("PUT", "/api/otp/otpverification", school().token(), Map.of("email", email, "otp", otp))
                .body().path("status").asText());
    }

    @Test
    void forgotOtpByMailResetsThePassword() {
        String id = unique();
        String email = "forgot" + id + "@otp.test";
        call("PUT", "/api/school-registration/register", null, Map.of(
                "schoolName", "Forgot " + id, "email", email, "mobile", Long.parseLong(mobile()), "password", "Old" + id)).ok();
        // An unknown email gets status error.
        assertEquals("error", call("PUT", "/api/otp/forgototp", null, Map.of("email", "nobody" + id + "@otp.test")).body().path("status").asText());

        call("PUT", "/api/otp/forgototp", null, Map.of("email", email)).ok();
        String otp = mailedOtp(email);
        assertEquals("Invalid OTP", resetPassword(null, email, otp.equals("111111") ? "222222" : "111111", "New" + id).message());
        resetPassword(null, email, otp, "New" + id).ok();
        assertNotNull(login(email, "New" + id, null));
    }

    @Test
    void schoolUserResetsThePasswordByMobileAndByLoginId() {
        // A fresh school, so changing its password leaves the shared school's login intact.
        School school = newSchool();
        String mobile = String.valueOf(jdbc.queryForObject("SELECT mobile FROM `" + school.dbName() + "`._users WHERE email = ?",
                Long.class, school.email()));

        call("PUT", "/api/otp/forgot-otp", null, Map.of("schoolId", school.userId(), "userName", mobile, "role", "CLIENT")).ok();
        // The code goes to the school's email, even though the request named the mobile.
        resetPassword(school.userId(), mobile, mailedOtp(school.email()), "ByMobile1").ok();
        assertNotNull(login(school.loginId(), "ByMobile1", school.userId()));

        call("PUT", "/api/otp/forgot-otp", null, Map.of("schoolId", school.userId(), "userName", school.loginId(), "role", "CLIENT")).ok();
        // mailedOtp reads the newest mail, so this is the code from the second request.
        resetPassword(school.userId(), school.loginId(), mailedOtp(school.email()), "ByLoginId1").ok();
        assertNotNull(login(school.loginId(), "ByLoginId1", school.userId()));
    }
}
