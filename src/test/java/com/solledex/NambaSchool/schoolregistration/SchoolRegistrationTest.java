/*
 * Drives the school-registration endpoints over HTTP and checks their effects in the database, in
 * captured mail and in the upload folder. Tests either borrow a school from the base class or sign
 * up a fresh account through the register endpoint and log in with it. operatorToken wraps that
 * sign-up so that an account without a school of its own can call the operator endpoints.
 * Assertions read the yaarky_super_admin schema through jdbc, and information_schema to see
 * whether a school database or table exists. A stored logo is looked up under target/test-uploads.
 */
package com.solledex.NambaSchool.schoolregistration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.SchoolTestBase;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

/** Sign-up mail, the school list and edits of an operator, deletion with its database, the logo, schema upgrade. */
class SchoolRegistrationTest extends SchoolTestBase {

    /** A signed-up account that has no school of its own: its requests stay in the main database. */
    private String operatorToken() {
        // One unique value feeds the school name, email and password, so repeated sign-ups in the
        // same database never collide on the email.
        String id = unique();
        String email = "operator" + id + "@school.test";
        // The mobile is sent as a JSON number: the string from mobile() is parsed to a long, so it
        // must hold digits only.
        call("PUT", "/api/school-registration/register", null, Map.of(
                "schoolName", "Operator " + id, "email", email, "mobile", Long.parseLong(mobile()), "password", "Oper" + id)).ok();
        return login(email, "Oper" + id, null);
    }

    @Test
    void signUpMakesAClientAndMailsItsLoginIdAndPassword() {
        String id = unique();
        String email = "signup" + id + "@school.test";
        Answer answer = call("PUT", "/api/school-registration/register", null, Map.of(
                "schoolName", "Sign School " + id, "email", email, "mobile", Long.parseLong(mobile()), "password", "Sign" + id)).ok();
        // asText("") turns a missing token into an empty string, so the blank check fails cleanly
        // instead of throwing.
        assertFalse(answer.data().path("token").asText("").isBlank());

        String html = lastMailTo(email).path("htmlbody").asText();
        // The login id is taken from the mail rather than assumed equal to the email, and the
        // account row is then found by it.
        String loginId = mailField(html, "Email");
        assertEquals("Sign" + id, mailField(html, "Password"));
        // The join proves sign-up wrote both a user row, with the school name stored as firstname,
        // and an account row with role CLIENT that is active.
        Map<String, Object> row = jdbc.queryForMap("SELECT u.firstname, u.approved, a.role, a.active FROM yaarky_super_admin._users u "
                + "JOIN yaarky_super_admin.user_account a ON a.user_id = u.id WHERE a.login_id = ?", loginId);
        assertEquals("Sign School " + id, row.get("firstname"));
        assertEquals("CLIENT", row.get("role"));
        assertEquals(Boolean.TRUE, row.get("active"));
    }

    @Test
    void saveRefusesARegistrationWithoutAValidEmail() {
        // Only a school name is sent. The answer must carry status "error", and the whole body is
        // printed if it does not.
        Answer answer = call("POST", "/api/school-registration/save", operatorToken(), Map.of("schoolName", "No Mail School"));
        assertEquals("error", answer.body().path("status").asText(), answer.body().toString());
    }

    @Test
    void operatorReadsListsAndEditsSchools() {
        School school = school();
        String token = operatorToken();

        // The school from school() is already approved, so reading it by registration id with the
        // operator token shows its email and APPROVED.
        JsonNode one = call("GET", "/api/school-registration/get/" + school.registrationId(), token, null).ok().data();
        assertEquals(school.email(), one.path("emailAddress").asText());
        assertEquals("APPROVED", one.path("approvalStatus").asText());

        JsonNode all = call("GET", "/api/school-registration/getall", token, null).ok().data();
        // The whole list is streamed to find this school's registration id among every school
        // registered so far.
        assertTrue(StreamSupport.stream(all.spliterator(), false).anyMatch(s -> s.path("id").asLong() == school.registrationId()));

        String subDomain = "sub" + unique();
        // The subdomain goes in query parameters. It must land on the owner's user row, keyed by
        // userId and not by the registration id.
        call("POST", "/api/school-registration/update-subdomain?id=" + school.registrationId() + "&subDomain=" + subDomain, token, null).ok();
        assertEquals(subDomain, jdbc.queryForObject("SELECT sub_domain FROM yaarky_super_admin._users WHERE id = ?",
                String.class, school.userId()));

        // getallschools is called with PUT and no token, and must pair the user id with the new
        // subdomain.
        JsonNode schools = call("PUT", "/api/school-registration/getallschools", null, null).ok().data();
        assertTrue(StreamSupport.stream(schools.spliterator(), false)
                .anyMatch(s -> s.path("userId").asLong() == school.userId() && subDomain.equals(s.path("subDomain").asText())));
    }

    @Test
    void approvalGivesTheOwnerItsDatabaseWhenTheSchoolsEmailDiffers() {
        String id = unique();
        String email = "owner" + id + "@school.test";
        call("PUT", "/api/school-registration/register", null, Map.of(
                "schoolName", "Office School " + id, "email", email, "mobile", Long.parseLong(mobile()), "password", "Own" + id)).ok();
        String token = login(email, "Own" + id, null);
        // A HashMap copy is needed because Map.of is immutable and takes at most ten pairs. These
        // are ten, so confirmAgreed, id and approvalStatus are added with put.
        Map<String, Object> registration = new HashMap<>(Map.of("schoolName", "Office School " + id,
                "emailAddress", "office" + id + "@school.test", "mobileNumber", mobile(), "address", "1 School Road",
                "city", "Chennai", "state", "Tamil Nadu", "country", "India", "pincode", "600001", "termsAgreed", true));
        registration.put("confirmAgreed", true);
        // The id returned by save is put back into the same map, so that update targets the row
        // just saved.
        registration.put("id", call("POST", "/api/school-registration/save", token, registration).ok().data().path("id").asLong());
        registration.put("approvalStatus", "APPROVED");
        // Approval is requested by resending the map with APPROVED. The database name must then
        // appear on the owner's row, found by the sign-up email and not by the office email.
        call("POST", "/api/school-registration/update", token, registration).ok();
        assertNotNull(jdbc.queryForObject("SELECT db_name FROM yaarky_super_admin._users WHERE email = ?", String.class, email));
    }

    @Test
    void deletingASchoolDropsItsDatabase() {
        // A school made just for this test is used, since it is destroyed.
        School doomed = newSchool();
        call("DELETE", "/api/school-registration/" + doomed.registrationId(), operatorToken(), null).ok();
        // Deletion must remove the schema, remove the registration row and clear the owner's
        // db_name to null.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM information_schema.schemata WHERE schema_name = ?",
                Integer.class, doomed.dbName()));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM yaarky_super_admin.school_registration WHERE id = ?",
                Integer.class, doomed.registrationId()));
        assertNull(jdbc.queryForObject("SELECT db_name FROM yaarky_super_admin._users WHERE id = ?", String.class, doomed.userId()));
    }

    @Test
    void addProfileStoresTheLogoThroughTheFileService() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The upload is sent without a token, and the returned URL must end in /yaarky/ followed
        // by digits and .png.
        Answer answer = multipart("PUT", "/api/school-registration/addprofile", null,
                Map.of("file", new FilePart("logo.png", "image/png", png))).ok();
        String url = answer.data().path("uploadedUrl").asText();
        assertTrue(url.matches(".*/yaarky/\\d+\\.png"), url);
        // The stored file name is whatever follows the last slash of the URL. Its bytes must equal
        // the uploaded ones exactly.
        Path stored = Path.of("target/test-uploads/yaarky", url.substring(url.lastIndexOf('/') + 1));
        assertTrue(java.util.Arrays.equals(png, Files.readAllBytes(stored)));
    }

    @Test
    void updateSchemasRebuildsAMissingTableInTheSchoolsDatabase() {
        School school = school();
        // The name is quoted in backticks because it is a database name. IF EXISTS keeps the drop
        // from failing when the table is already gone.
        jdbc.execute("DROP TABLE IF EXISTS `" + school.dbName() + "`.parent_student_relation");
        // With all=true only the HTTP status is checked; the proof of the rebuild is that the
        // dropped table exists again.
        Answer answer = call("POST", "/api/school/sign/admin/update-schemas", school.token(), Map.of("all", true));
        assertEquals(200, answer.status());
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = ? "
                + "AND table_name = 'parent_student_relation'", Integer.class, school.dbName()));
    }
}
