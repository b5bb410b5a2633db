/*
 * Drives the sign-in endpoints end to end. Each test that needs a fresh account registers a
 * school, reads the login id from the mail sent for it, then signs in by each of the account's
 * names and checks the answers and the stored session column. A school login passes the school's
 * user id, and there a second login without forceLogin is answered ALREADY_LOGGED_IN. Lock-out is
 * checked by counting failed attempts up to five, then reading the temporary password from the
 * last mail.
 */
package com.solledex.NambaSchool.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solledex.NambaSchool.SchoolTestBase;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Login by e-mail, mobile and loginId, into a school, the single session, the lock-out and the account calls. */
class LoginTest extends SchoolTestBase {

    /**
     * Credentials of one registered account; loginId is the value mailed after registration, not
     * one the test chooses.
     */
    record SignUp(String email, String mobile, String password, String loginId) {
    }

    private SignUp signUp() {
        String id = unique();
        String email = "user" + id + "@login.test";
        String mobile = mobile();
        String password = "Pass" + id;
        // mobile is sent as a number, so the generated string must parse as a long.
        call("PUT", "/api/school-registration/register", null, Map.of(
                "schoolName", "Login School " + id, "email", email, "mobile", Long.parseLong(mobile), "password", password)).ok();
        // The login id is read from the mail's field labelled Email, so the registration call
        // above must have mailed that address first.
        return new SignUp(email, mobile, password, mailField(lastMailTo(email).path("htmlbody").asText(), "Email"));
    }

    private Answer authenticate(String userName, String password, Long schoolId, Boolean forceLogin) {
        // Map.of is immutable and rejects null values, so the fixed fields are copied into a
        // HashMap and the optional ones are put only when given; a null schoolId or forceLogin
        // leaves the key out of the request altogether.
        Map<String, Object> request = new HashMap<>(Map.of("userName", userName, "password", password));
        if (schoolId != null) {
            request.put("schoolId", schoolId);
        }
        if (forceLogin != null) {
            request.put("forceLogin", forceLogin);
        }
        return call("PUT", "/api/school/sign/authenticate", null, request);
    }

    @Test
    void logsInByEmailMobileAndLoginId() {
        SignUp user = signUp();
        // All three names of the same account must lead to the same user record, matched on
        // loginId and email.
        for (String userName : new String[] {user.email(), user.mobile(), user.loginId()}) {
            String token = login(userName, user.password(), null);
            Answer details = call("POST", "/api/school/sign/getuserdetails", token, null).ok();
            assertEquals(user.loginId(), details.data().path("loginId").asText());
            assertEquals(user.email(), details.data().path("email").asText());
        }
        // One wrong password counts as the first of five allowed attempts, and the message carries
        // the running count.
        Answer wrong = authenticate(user.email(), "wrong", null, true);
        assertEquals("error", wrong.body().path("status").asText());
        assertEquals("Invalid credentials. Attempt 1 of 5.", wrong.message());
    }

    @Test
    void schoolLoginKeepsOneSessionUnlessForced() throws InterruptedException {
        School school = newSchool();
        Answer details = call("POST", "/api/school/sign/getuserdetails", school.token(), null).ok();
        assertEquals(school.dbName(), details.data().path("dbName").asText());

        // Without forceLogin, a second login into the school that already holds a session gets
        // ALREADY_LOGGED_IN and no token; the token field may be either absent or null.
        Answer again = authenticate(school.loginId(), school.password(), school.userId(), null).ok();
        assertEquals("ALREADY_LOGGED_IN", again.message());
        assertTrue(again.data().path("alreadyLoggedIn").asBoolean());
        assertTrue(again.data().path("token").isMissingNode() || again.data().path("token").isNull());

        Thread.sleep(1100); // tokens are stamped to the second: the new one must differ from the old
        String newToken = login(school.email(), school.password(), school.userId());
        // After the new login the old token is refused with 401, while the new one reaches the
        // same school database.
        assertEquals(401, call("POST", "/api/school/sign/getuserdetails", school.token(), null).status());
        assertEquals(school.dbName(), call("POST", "/api/school/sign/getuserdetails", newToken, null).ok()
                .data().path("dbName").asText());
    }

    @Test
    void fiveWrongPasswordsResetThePasswordAndMailTheNewOne() {
        SignUp user = signUp();
        // Attempts 1 to 4 are only counted; the fifth wrong password below locks the account.
        for (int attempt = 1; attempt <= 4; attempt++) {
            assertEquals("Invalid credentials. Attempt " + attempt + " of 5.",
                    authenticate(user.loginId(), "wrong", null, true).message());
        }
        Answer locked = authenticate(user.loginId(), "wrong", null, true);
        assertEquals("error", locked.body().path("status").asText());
        assertTrue(locked.message().startsWith("Your account has been locked"), locked.message());

        String html = lastMailTo(user.email()).path("htmlbody").asText();
        // The temporary password is the eight lowercase hex characters inside a span of the mail,
        // allowing any span attributes and surrounding whitespace.
        Matcher temporary = Pattern.compile("(?s)<span[^>]*>\\s*([0-9a-f]{8})\\s*</span>").matcher(html);
        assertTrue(temporary.find(), html);
        // Once locked, the original password is refused and the mailed temporary one signs in.
        assertEquals("error", authenticate(user.loginId(), user.password(), null, true).body().path("status").asText());
        assertNotNull(login(user.loginId(), temporary.group(1), null));
    }

    @Test
    void accountCallsCheckLogoutAndRegister() {
        SignUp user = signUp();
        String token = login(user.email(), user.password(), null);
        // A self-registered account reports the CLIENT role.
        assertEquals("CLIENT", call("POST", "/api/school/sign/getuserdetails", token, null).ok().data().path("role").asText());

        // A taken address or number comes back with a message, while a fresh one succeeds.
        assertEquals("Email ID already exists", call("PUT", "/api/school/sign/checkemail?email=" + user.email(), null, null).message());
        call("PUT", "/api/school/sign/checkemail?email=free" + unique() + "@login.test", null, null).ok();
        assertEquals("Mobile number already exists", call("PUT", "/api/school/sign/checkmobile?mobile=" + user.mobile(), null, null).message());
        call("PUT", "/api/school/sign/checkmobile?mobile=" + mobile(), null, null).ok();

        // Logout clears current_token in the main schema's user_account row, which is checked
        // directly in the database.
        call("POST", "/api/school/sign/logout", token, null).ok();
        assertNull(jdbc.queryForObject("SELECT current_token FROM yaarky_super_admin.user_account WHERE login_id = ?",
                String.class, user.loginId()));

        String email = "registered" + unique() + "@login.test";
        // Registering without a token asks for ADMIN, yet the account that logs in afterwards
        // reports CLIENT; the response must also carry a non-blank token.
        Answer registered = call("PUT", "/api/school/sign/register", null, Map.of("firstname", "Registered", "userName", email,
                "mobile", Long.parseLong(mobile()), "password", "Secret99", "role", "ADMIN")).ok();
        assertFalse(registered.data().path("token").asText("").isBlank(), registered.body().toString());
        assertEquals("CLIENT", call("POST", "/api/school/sign/getuserdetails", login(email, "Secret99", null), null).ok()
                .data().path("role").asText());

        String hr = "hr" + unique();
        // Registering with a school token and a loginid writes the user into that school's own
        // database with the requested HR role.
        call("PUT", "/api/school/sign/register", school().token(), Map.of("firstname", "Hr", "loginid", hr,
                "userName", hr + "@login.test", "mobile", Long.parseLong(mobile()), "password", "Secret99", "role", "HR")).ok();
        assertEquals("HR", jdbc.queryForObject("SELECT role FROM `" + school().dbName() + "`.user_account WHERE login_id = ?",
                String.class, hr));
    }
}
