/*
 * Covers leave policies, leave applications and the balances they draw on. `policy` and `leave`
 * build request bodies, and `balance` picks one policy's entry out of a balance listing. Each test
 * creates its own policy with a unique code, so tests don't share balances. Applications are sent
 * with the teacher's own token on non-school paths, while approvals and policy changes go through
 * the admin on `inSchool` paths. The tests trace day counting, the two approval levels, the rules
 * that refuse an application, and how balances are debited and initialised.
 */
package com.solledex.NambaSchool.teacherattendance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Leave policies, applications through their approvals, and balances. */
class LeaveManagementTest extends TeacherAttendanceTestSupport {

    /**
     * The map is mutable so callers can change fields, as the update step does with `name`.
     * Carry-forward is off and approval is required.
     */
    private Map<String, Object> policy(String code, int totalDays) {
        Map<String, Object> policy = new HashMap<>();
        policy.put("name", "Casual " + code);
        policy.put("code", code);
        policy.put("totalDays", totalDays);
        policy.put("carryForward", false);
        policy.put("maxCarry", 0);
        policy.put("requiresApproval", true);
        policy.put("probationAllowed", true);
        return policy;
    }

    /**
     * The body describes a full-day, non-emergency leave, so the notice rule applies to it.
     */
    private Map<String, Object> leave(String code, LocalDate from, LocalDate to) {
        Map<String, Object> leave = new HashMap<>();
        leave.put("leavePolicyCode", code);
        leave.put("fromDate", from.toString());
        leave.put("toDate", to.toString());
        leave.put("halfDay", false);
        leave.put("emergency", false);
        leave.put("reason", "family function");
        return leave;
    }

    /**
     * The method returns the first listed balance whose policy code matches. It throws
     * `AssertionError` instead of returning null, so a missing balance fails the test with the
     * query in the message.
     */
    private JsonNode balance(String token, String query, String code) {
        for (JsonNode balance : call("GET", query, token, null).ok().data()) {
            if (code.equals(balance.path("leavePolicyCode").asText())) {
                return balance;
            }
        }
        throw new AssertionError("no balance of " + code + " in " + query);
    }

    @Test
    void adminCreatesListsUpdatesAndDeletesPolicies() {
        String code = "CL" + unique();
        Answer created = call("POST", inSchool("/api/leaves/policy"), admin(), policy(code, 12)).ok();
        long id = created.data().path("id").asLong();
        // The body sets no gender restriction, so the `ALL` seen here is the default the server
        // applies.
        assertEquals("ALL", created.data().path("genderRestriction").asText());
        // The same code with a different day count is still refused.
        assertEquals(400, call("POST", inSchool("/api/leaves/policy"), admin(), policy(code, 5)).status(), "a code is taken once");

        Map<String, Object> changed = policy(code, 15);
        changed.put("name", "Casual leave");
        assertEquals(15, call("PUT", inSchool("/api/leaves/policy/" + id), admin(), changed).ok().data().path("totalDays").asInt());
        // The listing uses the school account's token on the plain path, not the admin. Matching
        // the exact `"code":"…"` fragment stops a longer code that merely contains this one from
        // counting.
        assertTrue(call("GET", "/api/leaves/policy", school().token(), null).ok().data().toString().contains("\"code\":\"" + code + "\""));

        call("DELETE", inSchool("/api/leaves/policy/" + id), admin(), null).ok();
        assertFalse(call("GET", "/api/leaves/policy", school().token(), null).ok().data().toString().contains("\"code\":\"" + code + "\""));
    }

    @Test
    void leaveIsAppliedApprovedInTwoLevelsRejectedAndCancelled() {
        String code = "EL" + unique();
        call("POST", inSchool("/api/leaves/policy"), admin(), policy(code, 10)).ok();
        Teacher teacher = newTeacher();
        // `with(MONDAY)` stays inside the ISO week. If today is Sunday the date is 8 days ahead,
        // and if today is Monday it is 14 days ahead, so the leave always gives more than a day's
        // notice.
        LocalDate monday = LocalDate.now().plusWeeks(2).with(DayOfWeek.MONDAY);

        // Monday to Tuesday counts as 2.0 days.
        JsonNode applied = call("POST", "/api/leaves/apply", teacher.token(), leave(code, monday, monday.plusDays(1))).ok().data();
        assertEquals("PENDING", applied.path("status").asText());
        assertEquals(2.0, applied.path("numberOfDays").asDouble());
        long id = applied.path("id").asLong();
        String hr = schoolAccount("HR");
        // This check confirms the HR account belongs to the same school database before its
        // approval is relied on.
        assertEquals(school().dbName(), call("POST", "/api/school/sign/getuserdetails", hr, null).ok().data().path("dbName").asText());
        // HR's approval moves the request only to `LEVEL_1_APPROVED`. The admin's approval below
        // completes it, and both approvals are recorded.
        assertEquals("LEVEL_1_APPROVED", call("POST", "/api/leaves/approve/" + id, hr, Map.of("status", "APPROVED")).ok()
                .data().path("status").asText());
        JsonNode approved = call("POST", inSchool("/api/leaves/approve/" + id), admin(), Map.of("status", "APPROVED", "remarks", "ok"))
                .ok().data();
        assertEquals("APPROVED", approved.path("status").asText());
        assertEquals(2, approved.path("approvals").size());
        // 10 allocated − 2 approved = 8 remaining.
        assertEquals(8.0, balance(teacher.token(), "/api/leaves/balances?year=" + monday.getYear(), code).path("remaining").asDouble());

        // A Wednesday request is rejected by the admin, and a Thursday request is cancelled by the
        // teacher.
        long rejected = call("POST", "/api/leaves/apply", teacher.token(), leave(code, monday.plusDays(2), monday.plusDays(2))).ok()
                .data().path("id").asLong();
        assertEquals("REJECTED", call("POST", inSchool("/api/leaves/approve/" + rejected), admin(), Map.of("status", "REJECTED")).ok()
                .data().path("status").asText());
        long cancelled = call("POST", "/api/leaves/apply", teacher.token(), leave(code, monday.plusDays(3), monday.plusDays(3))).ok()
                .data().path("id").asLong();
        assertEquals("CANCELLED", call("POST", "/api/leaves/cancel/" + cancelled, teacher.token(), null).ok().data().path("status").asText());

        // The history holds all three requests: approved, rejected and cancelled.
        assertEquals(3, call("GET", "/api/leaves/history", teacher.token(), null).ok().data().size());
        // The admin listing is paged, so the requests sit under `content`.
        JsonNode page = call("GET", inSchool("/api/leaves/requests?teacherId=" + teacher.id()), admin(), null).ok().data();
        assertEquals(3, page.path("content").size(), page.toString());
        assertEquals(8.0, balance(teacher.token(), "/api/leaves/balances?year=" + monday.getYear(), code).path("remaining").asDouble(),
                "the rejected and the cancelled request debited nothing");
    }

    @Test
    void applicationsBreakingTheRulesAreRefused() {
        String code = "RL" + unique();
        call("POST", inSchool("/api/leaves/policy"), admin(), policy(code, 2)).ok();
        Teacher teacher = newTeacher();
        // This Monday is 15 to 21 days ahead, and the policy allows only 2 days.
        LocalDate monday = LocalDate.now().plusWeeks(3).with(DayOfWeek.MONDAY);
        assertEquals(400, call("POST", "/api/leaves/apply", teacher.token(), leave(code, LocalDate.now(), LocalDate.now())).status(),
                "a non-emergency leave needs a day's notice");
        assertEquals(400, call("POST", "/api/leaves/apply", teacher.token(), leave(code, monday, monday.plusDays(2))).status(),
                "three days exceed a balance of two");
        // A pending one-day Monday leave is what the next application overlaps.
        call("POST", "/api/leaves/apply", teacher.token(), leave(code, monday, monday)).ok();
        assertEquals(400, call("POST", "/api/leaves/apply", teacher.token(), leave(code, monday, monday.plusDays(1))).status(),
                "overlapping dates");
        // The teacher is refused whatever request id 1 refers to.
        assertEquals(400, call("POST", "/api/leaves/approve/1", teacher.token(), Map.of("status", "APPROVED")).status(),
                "teachers approve nothing");
    }

    @Test
    void leaveDaysLeaveOutSundaysAndHolidaysAndHalveHalfDays() {
        String code = "DL" + unique();
        call("POST", inSchool("/api/leaves/policy"), admin(), policy(code, 20)).ok();
        Teacher teacher = newTeacher();
        // A random Friday far in the future makes it unlikely that the Monday holiday below lands
        // on a date an earlier run already took, since each date holds only one holiday.
        LocalDate friday = LocalDate.of(2100, 1, 1).plusWeeks(java.util.concurrent.ThreadLocalRandom.current().nextInt(4000))
                .with(DayOfWeek.FRIDAY);
        // The holiday falls on the Monday after that Friday.
        call("POST", inSchool("/api/school-holidays"), admin(), Map.of("holidayName", "Annual Day " + unique(),
                "holidayDate", friday.plusDays(3).toString(), "holidayType", "SCHOOL_HOLIDAY")).ok();
        // Sunday and the holiday Monday are the only days in this range, so there is nothing to
        // count and the application is refused.
        Answer onlyOff = call("POST", "/api/leaves/apply", teacher.token(), leave(code, friday.plusDays(2), friday.plusDays(3)));
        assertEquals(400, onlyOff.status());
        assertTrue(onlyOff.message().contains("holidays or week-offs"), onlyOff.message());
        // The range covers Friday to Tuesday: Friday, Saturday, Sunday, Monday and Tuesday. Sunday
        // and the holiday are dropped, which leaves 3 days.
        Map<String, Object> request = leave(code, friday, friday.plusDays(4));
        assertEquals(3.0, call("POST", "/api/leaves/apply", teacher.token(), request).ok().data().path("numberOfDays").asDouble(),
                "Friday, Saturday and Tuesday: Sunday and the Monday holiday are not counted");
        // The next Friday and Saturday make 2 days, and halving them for a half day gives 1.0. The
        // range stops short of the next Monday.
        request = leave(code, friday.plusWeeks(1), friday.plusWeeks(1).plusDays(1));
        request.put("halfDay", true);
        assertEquals(1.0, call("POST", "/api/leaves/apply", teacher.token(), request).ok().data().path("numberOfDays").asDouble());
    }

    @Test
    void balancesAreInitialisedForTheYearAndRead() {
        String code = "ML" + unique();
        call("POST", inSchool("/api/leaves/policy"), admin(), policy(code, 7)).ok();
        Teacher teacher = newTeacher();
        // Balances are initialised for next year, which no application has touched.
        int year = LocalDate.now().getYear() + 1;
        call("POST", inSchool("/api/leaves/balances/initialize?year=" + year), admin(), null).ok();
        JsonNode mine = balance(teacher.token(), "/api/leaves/balances?year=" + year, code);
        assertEquals(7.0, mine.path("allocated").asDouble());
        assertEquals(7.0, mine.path("remaining").asDouble());
        // The admin reading with `employeeId` must see the same balance record as the teacher.
        assertEquals(mine.path("id").asLong(), balance(admin(),
                inSchool("/api/leaves/balances?year=" + year + "&employeeId=" + teacher.employeeId()), code).path("id").asLong());
    }
}
