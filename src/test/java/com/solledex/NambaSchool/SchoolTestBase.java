/*
 * Boots the application on a random port and gives subclasses helpers that send JSON, multipart or
 * plain GET requests to it through one shared HttpClient, turning each reply into an Answer of
 * status and parsed JSON. A static initializer starts the StandIns HTTP and SMTP servers before
 * any Spring context exists, and publishes the HTTP port as the STUBS_PORT system property.
 * school() builds one School per JVM on first use by driving sign-up, reading the sign-up mail,
 * registering, approving and logging in twice. Every later caller reuses that School. lastMailTo
 * and mailField read the mails StandIns recorded to pull credentials out of them.
 */
package com.solledex.NambaSchool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.icegreen.greenmail.util.GreenMail;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

import stubs.StandIns;

/**
 * Runs the whole program on a random port against the local MariaDB and the stand-ins, and gives each test a school
 * that was signed up, approved (its database created through the cPanel stand-in) and logged into through the
 * platform's own endpoints. The school is made once per test run.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "file.upload-dir=target/test-uploads")
public abstract class SchoolTestBase {

    /**
     * Shared Jackson mapper that writes request bodies and parses every reply and every recorded
     * mail.
     */
    protected static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Started on port 0 in the static block; protected so subclasses can reach the SMTP server
     * directly.
     */
    protected static final GreenMail SMTP;
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Assigned once under the class lock in school(); static, so every test class in the JVM
     * shares the same approved school and its token.
     */
    private static School school;

    static {
        // Runs when the class loads, before a Spring context is created, so STUBS_PORT is already
        // set; port 0 lets StandIns pick a free port, and the value start returns is what gets
        // published.
        try {
            System.setProperty("STUBS_PORT", String.valueOf(StandIns.start(0)));
        } catch (IOException e) {
            // A start failure becomes an unchecked error, which fails class initialization and so
            // every test in the subclasses.
            throw new IllegalStateException(e);
        }
        SMTP = StandIns.startSmtp(0);
    }

    /**
     * Filled by Spring with this run's random port; every URL below is built from it on 127.0.0.1.
     */
    @LocalServerPort
    protected int port;

    /**
     * Direct database access for checks the HTTP API does not give, such as reading _users in
     * newSchool.
     */
    @Autowired
    protected JdbcTemplate jdbc;

    /** An answer: the HTTP status and the JSON body (an empty object where the body was empty or not JSON). */
    public record Answer(int status, JsonNode body) {
        /**
         * path never returns null: a missing field gives a missing node, so tests can chain
         * further path calls and end in defaults such as 0 or an empty string.
         */
        public JsonNode data() {
            return body.path("data");
        }

        /**
         * An empty string when the body has no message field.
         */
        public String message() {
            return body.path("message").asText();
        }

        /**
         * Fails unless the HTTP status is 200 and the body's status field reads success. A body
         * with no status field still passes because asText falls back to success, e.g. an empty
         * reply {} with HTTP 200.
         */
        public Answer ok() {
            assertEquals(200, status, () -> "HTTP " + status + ": " + body);
            assertEquals("success", body.path("status").asText("success"), () -> body.toString());
            return this;
        }
    }

    /** The approved school: its owner's e-mail, password and login id, its `_users.id`, its database and a token in it. */
    public record School(String email, String password, String loginId, long userId, long registrationId, String dbName,
                         String token) {
    }

    /**
     * A null token sends no Authorization header. A null body sends no body and no Content-Type. A
     * String body goes out as given, and any other object is serialized to JSON first.
     */
    protected Answer call(String method, String path, String token, Object body) {
        try {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path));
            if (token != null) {
                request.header("Authorization", "Bearer " + token);
            }
            if (body == null) {
                request.method(method, HttpRequest.BodyPublishers.noBody());
            } else {
                request.header("Content-Type", "application/json");
                // Text is sent unchanged so tests can post hand-written JSON; passing a String
                // through writeValueAsString would wrap it in quotes as a JSON string.
                request.method(method, HttpRequest.BodyPublishers.ofString(
                        body instanceof String text ? text : JSON.writeValueAsString(body)));
            }
            // The body is read as bytes so answer can tell an empty reply from one that is not
            // JSON.
            return answer(HTTP.send(request.build(), HttpResponse.BodyHandlers.ofByteArray()));
        } catch (IOException | InterruptedException e) {
            // Turns I/O errors and interrupts into unchecked errors so test methods need not
            // declare them.
            throw new IllegalStateException(e);
        }
    }

    /** A multipart/form-data request; values are Strings or {@link FilePart}s. */
    protected Answer multipart(String method, String path, String token, Map<String, Object> parts) {
        // A fresh UUID-based boundary for each request; it opens every part and closes the body
        // with a trailing --.
        String boundary = "----test" + UUID.randomUUID();
        try {
            var out = new java.io.ByteArrayOutputStream();
            for (Map.Entry<String, Object> part : parts.entrySet()) {
                // Each part opens with the boundary and its form field name; the header is left
                // unterminated so a filename can be appended.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey() + "\"").getBytes());
                if (part.getValue() instanceof FilePart file) {
                    out.write(("; filename=\"" + file.name() + "\"\r\nContent-Type: " + file.type() + "\r\n\r\n").getBytes());
                    out.write(file.content());
                } else {
                    // A JsonNode value is labelled application/json and written through toString,
                    // which gives its JSON text; any other value is written as its plain toString.
                    boolean json = part.getValue() instanceof JsonNode;
                    out.write(((json ? "\r\nContent-Type: application/json" : "") + "\r\n\r\n" + part.getValue()).getBytes());
                }
                // Ends each part's content before the next boundary or the closing one.
                out.write("\r\n".getBytes());
            }
            // The closing delimiter, which is the boundary followed by two dashes.
            out.write(("--" + boundary + "--\r\n").getBytes());
            // The header repeats the same boundary, so the server can split the parts written
            // above.
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                    .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                    .method(method, HttpRequest.BodyPublishers.ofByteArray(out.toByteArray()));
            if (token != null) {
                request.header("Authorization", "Bearer " + token);
            }
            return answer(HTTP.send(request.build(), HttpResponse.BodyHandlers.ofByteArray()));
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A file field: the filename and Content-Type go into the part header, and the bytes become
     * its content.
     */
    public record FilePart(String name, String type, byte[] content) {
    }

    /** The raw bytes of a GET (downloads). */
    protected HttpResponse<byte[]> download(String path, String token) {
        try {
            // Unlike call, the reply is returned as is without JSON parsing, so binary downloads
            // and their headers stay intact.
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).GET();
            if (token != null) {
                request.header("Authorization", "Bearer " + token);
            }
            return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds an Answer whose body is never null. An empty body becomes {}, a body that is not JSON
     * becomes {"raw": text}, and a null from readTree is also replaced by {}.
     */
    private static Answer answer(HttpResponse<byte[]> response) {
        JsonNode body;
        try {
            body = response.body().length == 0 ? JsonNodeFactory.instance.objectNode() : JSON.readTree(response.body());
        } catch (IOException notJson) {
            // Keeping the raw text makes the actual reply visible in assertion messages such as
            // those in ok.
            body = JsonNodeFactory.instance.objectNode().put("raw", new String(response.body()));
        }
        return new Answer(response.statusCode(), body == null ? JsonNodeFactory.instance.objectNode() : body);
    }

    /** A fresh suffix for names, e-mails and numbers that must not clash with earlier runs. */
    protected static String unique() {
        // The remainder modulo 10^8 keeps at most eight digits, e.g. 123456789012 % 100000000 =
        // 56789012. Two calls clash only if they land on the same remainder.
        return Long.toString(System.nanoTime() % 100_000_000L);
    }

    /** A ten-digit mobile number that no earlier run used. */
    protected static String mobile() {
        // %09d zero-pads the remainder below 10^9 to nine digits, so a non-negative remainder
        // gives ten digits starting with 9, e.g. 42 gives 9000000042.
        return "9" + String.format("%09d", System.nanoTime() % 1_000_000_000L);
    }

    /** The newest mail sent through the mail API stand-in to this address. */
    protected static JsonNode lastMailTo(String address) {
        // Walks StandIns.MAILS from the end so the newest matching mail wins, and returns null
        // when none matches.
        for (int i = StandIns.MAILS.size() - 1; i >= 0; i--) {
            try {
                JsonNode mail = JSON.readTree(StandIns.MAILS.get(i));
                // Matches on the first recipient only; a mail missing any part of this path yields
                // an empty string and is skipped.
                if (address.equals(mail.path("to").path(0).path("email_address").path("address").asText())) {
                    return mail;
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    protected School school() {
        // Locks on the class for the whole sign-up, so concurrent tests wait for the one school
        // instead of building their own.
        synchronized (SchoolTestBase.class) {
            if (school == null) {
                school = newSchool();
            }
            return school;
        }
    }

    /** Signs up, registers, approves and logs into a new school through the platform's endpoints. */
    protected School newSchool() {
        // One suffix ties the school's name, the owner's e-mail and the password together.
        String id = unique();
        String email = "owner" + id + "@school.test";
        String password = "Secret" + id;
        // Sign-up needs no token. Here the mobile number is sent as a number, while the
        // registration form below sends it as a string.
        call("PUT", "/api/school-registration/register", null, Map.of(
                "schoolName", "Test School " + id, "email", email, "mobile", Long.parseLong(mobile()), "password", password)).ok();
        JsonNode mail = lastMailTo(email);
        assertNotNull(mail, "the sign-up mail reached the mail stand-in");
        // The login id is read from the cell after the label Email in the mail's HTML body.
        String loginId = mailField(mail.path("htmlbody").asText(), "Email");

        // The first login carries no schoolId, giving the owner's token that is used to file and
        // approve the registration.
        String mainToken = login(email, password, null);
        Map<String, Object> registration = new java.util.HashMap<>();
        registration.put("schoolName", "Test School " + id);
        registration.put("emailAddress", email);
        registration.put("mobileNumber", mobile());
        registration.put("address", "1 School Road");
        registration.put("city", "Chennai");
        registration.put("state", "Tamil Nadu");
        registration.put("country", "India");
        registration.put("pincode", "600001");
        registration.put("termsAgreed", true);
        registration.put("confirmAgreed", true);
        long registrationId = call("POST", "/api/school-registration/save", mainToken, registration).ok().data().path("id").asLong();

        // The same map is posted again with the id and APPROVED. The school's database is expected
        // to exist after this step, which the db_name check below asserts.
        registration.put("id", registrationId);
        registration.put("approvalStatus", "APPROVED");
        call("POST", "/api/school-registration/update", mainToken, registration).ok();

        // The owner's _users row, found by e-mail, holds the id and the name of the school's
        // database.
        Map<String, Object> user = jdbc.queryForMap("SELECT id, db_name FROM yaarky_super_admin._users WHERE email = ?", email);
        long userId = ((Number) user.get("id")).longValue();
        String dbName = (String) user.get("db_name");
        assertNotNull(dbName, "the school got its database");
        // The stored token comes from a second login with the mailed login id and the user id,
        // which targets the school's own database.
        return new School(email, password, loginId, userId, registrationId, dbName, login(loginId, password, userId));
    }

    /** Logs in (into the school's database when schoolUserId is given) and returns the token. */
    protected String login(String userName, String password, Long schoolUserId) {
        // forceLogin is always sent. Copying into a HashMap makes the immutable Map.of result
        // writable, so schoolId can be added.
        Map<String, Object> request = new java.util.HashMap<>(Map.of("userName", userName, "password", password, "forceLogin", true));
        if (schoolUserId != null) {
            request.put("schoolId", schoolUserId);
        }
        Answer answer = call("PUT", "/api/school/sign/authenticate", null, request).ok();
        // asText(null) gives null when no token is present, so the assertion below reports the
        // whole body instead of passing an empty token.
        String token = answer.data().path("token").asText(null);
        assertNotNull(token, () -> "a token for " + userName + ": " + answer.body());
        return token;
    }

    /** The value in the table cell after the cell labelled so in a mail's HTML (a credentials mail: "Email", "Password"). */
    protected static String mailField(String html, String label) {
        Matcher m = Pattern.compile("(?is)<b>\\s*" + Pattern.quote(label) + "\\s*</b>\\s*</td>\\s*<td[^>]*>\\s*([^<\\s]+)").matcher(html);
        if (!m.find()) {
            throw new AssertionError("no " + label + " in mail: " + html);
        }
        return m.group(1);
    }

    protected static ArrayNode array(JsonNode node) {
        // Anything other than an array, including a missing node, gives an empty array, so tests
        // can loop over data without checks.
        return node instanceof ArrayNode a ? a : JsonNodeFactory.instance.arrayNode();
    }
}
