/*
 * Checks a school's own outgoing-mail settings end to end, through the HTTP API, the school's
 * database and the test SMTP server held by the base class. One test saves a setting, reads it
 * back and compares the response with the stored row. The other posts a setting to the test-mail
 * endpoint and finds the delivered message among everything that server has received. Both build
 * their request with the setting helper, so its host and port tie both tests to that server.
 */
package com.solledex.NambaSchool.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.SchoolTestBase;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** A school's own mail settings: save, read (without the password), and the test mail over SMTP. */
class SchoolMailSettingTest extends SchoolTestBase {

    /**
     * Points the setting at the test SMTP server on the local address and its port; auth and
     * startTls are false, so delivery needs no login or TLS.
     */
    private Map<String, Object> setting(long schoolId) {
        Map<String, Object> setting = new HashMap<>();
        setting.put("schoolId", schoolId);
        setting.put("provider", "CUSTOM_SMTP");
        setting.put("host", "127.0.0.1");
        setting.put("port", SMTP.getSmtp().getPort());
        setting.put("fromEmail", "office@school.test");
        setting.put("fromName", "School Office");
        setting.put("username", "office");
        setting.put("password", "smtp-secret");
        setting.put("auth", false);
        setting.put("startTls", false);
        return setting;
    }

    @Test
    void savedSettingsAreReadBackWithoutThePassword() {
        School school = school();
        long schoolId = school.registrationId();
        call("POST", "/api/school-mail-settings", school.token(), setting(schoolId)).ok();

        JsonNode read = call("GET", "/api/school-mail-settings/" + schoolId, school.token(), null).ok().data();
        assertEquals("CUSTOM_SMTP", read.path("provider").asText());
        assertEquals(SMTP.getSmtp().getPort(), read.path("port").asInt());
        // The response must omit the password or leave it null, while the next query shows the
        // school's database still holds it exactly as sent.
        assertTrue(read.path("password").isNull() || read.path("password").isMissingNode(), read.toString());
        assertEquals("smtp-secret", jdbc.queryForObject("SELECT password FROM `" + school.dbName()
                + "`.school_mail_setting WHERE school_id = ?", String.class, schoolId));

        // A copy of the setting without provider must get HTTP 400.
        Map<String, Object> noProvider = setting(schoolId);
        noProvider.remove("provider");
        assertEquals(400, call("POST", "/api/school-mail-settings", school.token(), noProvider).status());
    }

    @Test
    void testMailArrivesAtTheSmtpServer() throws Exception {
        // The unique part lets the filter below pick out this test's mail, since the server also
        // keeps messages from other tests.
        String to = "test" + unique() + "@school.test";
        Map<String, Object> setting = setting(school().registrationId());
        // The password is left out; with auth false, the test mail still reaches the server.
        setting.remove("password");
        call("POST", "/api/school-mail-settings/test?testEmail=" + to, school().token(), setting).ok();

        MimeMessage mail = Arrays.stream(SMTP.getReceivedMessages()).filter(m -> {
            try {
                return to.equals(m.getRecipients(Message.RecipientType.TO)[0].toString());
            } catch (Exception e) {
                return false;
            }
        }).findFirst().orElseThrow(() -> new AssertionError("no test mail to " + to));
        // The subject carries fromName from the setting.
        assertEquals("Test Email from School Office", mail.getSubject());
        assertEquals("office@school.test", ((jakarta.mail.internet.InternetAddress) mail.getFrom()[0]).getAddress());
    }
}
