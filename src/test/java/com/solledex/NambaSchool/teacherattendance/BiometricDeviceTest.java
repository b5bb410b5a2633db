/*
 * Exercises the biometric device registry and the log sync that turns device punches into teacher
 * attendance rows. Admin calls register devices, and `register` returns the device data, including
 * its `apiToken`. `sync` posts as a device would, authenticated only by that token. `punch` chains
 * the two for one teacher and one day and then reads the resulting row straight from the database.
 * The overtime test changes the school's attendance settings and puts them back in a `finally`
 * block, so later tests against the same school see the restored values.
 */
package com.solledex.NambaSchool.teacherattendance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The biometric device registry and the devices' log sync. */
class BiometricDeviceTest extends TeacherAttendanceTestSupport {

    private JsonNode register(String serial) {
        // The device name is built from the serial, so every registration differs. The IP is
        // fixed, so devices are told apart only by serial number.
        return call("POST", inSchool("/api/biometric-devices"), admin(),
                Map.of("deviceName", "Gate " + serial, "serialNumber", serial, "deviceIp", "192.168.1.50")).ok().data();
    }

    /** What a device posts: no login, its token in X-Device-Token. */
    private HttpResponse<String> sync(String token, Object body) throws IOException, InterruptedException {
        // The request is built by hand instead of going through `call`, because a device sends no
        // account token. It is authenticated only by the `X-Device-Token` header, and the body is
        // serialised with the shared `JSON` mapper.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + inSchool("/api/biometric-devices/sync")))
                .header("X-Device-Token", token).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(body))).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    /** Syncs the teacher's punches at the given times of the day and returns the day's row. */
    private Map<String, Object> punch(Teacher teacher, LocalDate day, String... times) throws Exception {
        // Each call registers its own device, because a serial number can be registered only once
        // (see the 400 expected in `adminRegistersListsUpdatesAndDeletesDevices`).
        String serial = "SN" + unique();
        String token = register(serial).path("apiToken").asText();
        // Each time becomes one log entry with an ISO local timestamp, for example the day
        // followed by `T08:55:00`. The entries keep the order in which the times were passed.
        List<Map<String, Object>> logs = Arrays.stream(times)
                .map(t -> Map.<String, Object>of("employeeId", teacher.employeeId(), "timestamp", day + "T" + t)).toList();
        HttpResponse<String> synced = sync(token, Map.of("serialNumber", serial, "logs", logs));
        // The response body is the assertion message, so a failed sync shows the server's reason.
        assertEquals(200, synced.statusCode(), synced.body());
        // `queryForMap` throws unless exactly one row matches, so this also checks that the sync
        // left a single live (`deleted = 0`) row for the teacher and day.
        return jdbc.queryForMap("SELECT * FROM " + table("teacher_attendance")
                + " WHERE employee_id = ? AND attendance_date = ? AND deleted = 0", teacher.employeeId(), day);
    }

    @Test
    void overtimeCountsPastOvertimeAfterHours() throws Exception {
        // A `HashMap` copy is made because the map from `Map.of` is immutable, and the `finally`
        // block has to change two of its values.
        Map<String, Object> settings = new HashMap<>(Map.of("officeStartTime", "09:00:00", "officeEndTime", "17:00:00",
                "gracePeriodMinutes", 10, "minHalfDayHours", 4.0, "minWorkingHours", 7.0, "overtimeAfterHours", 7.5));
        call("PUT", inSchool("/api/teacher-attendance/settings"), admin(), settings).ok();
        try {
            // Worked time runs from 08:40 to 17:45, which is 545 minutes, and the overtime
            // threshold is 7.5 hours, which is 450 minutes. So 545 − 450 = 95 minutes of overtime,
            // counted from the threshold and not from the 17:00 office end.
            assertEquals(95, punch(newTeacher(), pastWeekday(), "08:40:00", "17:45:00").get("overtime_minutes"));
        } finally {
            // The two hour limits go back to 8.0 even if the assertion fails. The other fields
            // keep the values set above.
            settings.putAll(Map.of("minWorkingHours", 8.0, "overtimeAfterHours", 8.0));
            call("PUT", inSchool("/api/teacher-attendance/settings"), admin(), settings).ok();
        }
    }

    @Test
    void punchTakesTheDaysRowWithoutCheckIn() throws Exception {
        Teacher teacher = newTeacher();
        LocalDate day = pastWeekday();
        // An `ABSENT` row without any check-in is created first, so the punch has to attach to
        // this existing row.
        long id = call("POST", inSchool("/api/teacher-attendance/manual"), admin(), Map.of("employeeId", teacher.employeeId(),
                "attendanceDate", day.toString(), "attendanceStatus", "ABSENT")).ok().data().path("id").asLong();
        Map<String, Object> row = punch(teacher, day, "08:55:00");
        // The same id shows the sync updated the manual row instead of inserting a second one.
        assertEquals(id, ((Number) row.get("id")).longValue());
        assertEquals(day.atTime(8, 55), ((java.sql.Timestamp) row.get("check_in_time")).toLocalDateTime());
    }

    @Test
    void aResentCheckInPunchIsNoCheckOut() throws Exception {
        // The same time is sent twice, as when a device resends a punch. The duplicate must not
        // become a check-out.
        Map<String, Object> row = punch(newTeacher(), pastWeekday(), "08:55:00", "08:55:00");
        assertNull(row.get("check_out_time"));
        assertEquals("PRESENT", row.get("attendance_status"));
    }

    @Test
    void adminRegistersListsUpdatesAndDeletesDevices() {
        String serial = "SN" + unique();
        JsonNode device = register(serial);
        // `asText(null)` returns null when the field is missing, so the assertion catches a device
        // registered without a token.
        assertNotNull(device.path("apiToken").asText(null));
        assertTrue(device.path("status").asBoolean());
        assertEquals(400, call("POST", inSchool("/api/biometric-devices"), admin(),
                Map.of("deviceName", "Copy", "serialNumber", serial)).status(), "a serial number is registered once");
        long id = device.path("id").asLong();

        // The update carries only the name and the status. The serial stays the same, which is
        // what the list check below searches for.
        JsonNode updated = call("PUT", inSchool("/api/biometric-devices/" + id), admin(), Map.of("deviceName", "Staff Room", "status", false))
                .ok().data();
        assertEquals("Staff Room", updated.path("deviceName").asText());
        assertFalse(updated.path("status").asBoolean());
        // The list is checked by searching its JSON text for the serial, which is unique per run.
        assertTrue(call("GET", inSchool("/api/biometric-devices"), admin(), null).ok().data().toString().contains(serial));

        call("DELETE", inSchool("/api/biometric-devices/" + id), admin(), null).ok();
        assertFalse(call("GET", inSchool("/api/biometric-devices"), admin(), null).ok().data().toString().contains(serial));
    }

    @Test
    void deviceLogsBecomeAttendanceRows() throws Exception {
        Teacher teacher = newTeacher();
        String serial = "SN" + unique();
        String token = register(serial).path("apiToken").asText();
        LocalDate day = pastWeekday();
        // The batch holds one punch from an unknown employee between the teacher's two punches.
        // The second teacher punch uses a different auth mode.
        Map<String, Object> logs = Map.of("serialNumber", serial, "logs", List.of(
                Map.of("employeeId", teacher.employeeId(), "timestamp", day + "T08:55:00", "authMode", "FP"),
                Map.of("employeeId", "NOBODY" + unique(), "timestamp", day + "T08:56:00", "authMode", "FP"),
                Map.of("employeeId", teacher.employeeId(), "timestamp", day + "T17:05:00", "authMode", "FACE")));

        // A wrong token must get 401 before the real sync runs.
        assertEquals(401, sync("wrong-token", logs).statusCode());
        HttpResponse<String> synced = sync(token, logs);
        // A 200 here, despite the unknown employee, shows that one unmatched log does not fail the
        // whole batch.
        assertEquals(200, synced.statusCode(), synced.body());

        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM " + table("teacher_attendance")
                + " WHERE employee_id = ? AND attendance_date = ? AND deleted = 0", teacher.employeeId(), day);
        assertEquals("BIOMETRIC", row.get("attendance_type"));
        assertEquals("PRESENT", row.get("attendance_status"));
        // The later of the teacher's two punches becomes the check-out.
        assertEquals(day.atTime(17, 5), ((java.sql.Timestamp) row.get("check_out_time")).toLocalDateTime());
        // `queryForObject` throws if the device row is missing. The assertion then checks that the
        // sync stamped `last_sync_time`.
        assertNotNull(jdbc.queryForObject("SELECT last_sync_time FROM " + table("biometric_device") + " WHERE serial_number = ?",
                Object.class, serial));
    }
}
