/*
 * Runs the attendance scheduler's per-school jobs for this school with chosen dates, and checks
 * the rows and balances they leave. `inTheSchool` sets the tenant around each job, the way the
 * crons do for each school. One teacher gets an approved leave and one doesn't, then absent
 * marking, holiday and week-off pre-marking, and year-end carry-forward run in turn. The test
 * first confirms that the tenant list the crons read includes this school's database.
 */
package com.solledex.NambaSchool.teacherattendance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.teacherattendance.scheduler.TeacherAttendanceScheduler;
import com.solledex.NambaSchool.user.UserRepository;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The scheduled jobs, run for the school's database as the crons run them for each school (the cron methods themselves
 * would touch every school's database on the server for today, so the per-school methods are called with a chosen date).
 */
class TeacherAttendanceSchedulerTest extends TeacherAttendanceTestSupport {

    @Autowired
    private TeacherAttendanceScheduler scheduler;

    @Autowired
    private UserRepository userRepository;

    /**
     * `queryForObject` throws when no live row exists, so calling this also asserts that the job
     * created one.
     */
    private String status(Teacher teacher, LocalDate day) {
        return jdbc.queryForObject("SELECT attendance_status FROM " + table("teacher_attendance")
                + " WHERE employee_id = ? AND attendance_date = ? AND deleted = 0", String.class, teacher.employeeId(), day);
    }

    /**
     * The tenant is cleared in `finally` so a failing job can't leave this school selected on the
     * thread for later code.
     */
    private void inTheSchool(Runnable job) {
        TenantContext.setCurrentTenant(school().dbName());
        try {
            job.run();
        } finally {
            TenantContext.clear();
        }
    }

    @Test
    void jobsMarkAbsenceLeaveHolidaysWeekOffsAndCarryLeaveForward() {
        String db = school().dbName();
        TenantContext.clear(); // as the crons do before they read the list of schools
        List<String> tenants = userRepository.findAllTenantDbNames();
        assertTrue(tenants.contains(db), () -> "the crons reach the school's database: " + tenants);
        Teacher onLeave = newTeacher();
        Teacher absent = newTeacher();
        String code = "CF" + unique();
        // Carry-forward is on and capped at 3 days.
        Map<String, Object> policy = new HashMap<>(Map.of("name", "Earned " + code, "code", code, "totalDays", 10, "carryForward", true,
                "maxCarry", 3, "requiresApproval", true, "probationAllowed", true));
        call("POST", inSchool("/api/leaves/policy"), admin(), policy).ok();

        LocalDate day = pastWeekday();
        // The date is in the past, so the leave is marked as an emergency to pass the notice rule.
        long leave = call("POST", "/api/leaves/apply", onLeave.token(), Map.of("leavePolicyCode", code, "fromDate", day.toString(),
                "toDate", day.toString(), "halfDay", false, "emergency", true, "reason", "fever")).ok().data().path("id").asLong();
        call("POST", inSchool("/api/leaves/approve/" + leave), admin(), Map.of("status", "APPROVED")).ok();
        // After the run, the teacher with the approved leave is `ON_LEAVE` and the teacher with no
        // record is `ABSENT`.
        inTheSchool(() -> scheduler.executeAbsentMarking(day));
        assertEquals("ON_LEAVE", status(onLeave, day));
        assertEquals("ABSENT", status(absent, day));

        // 4 January 2100 is a Monday, and adding whole weeks keeps it one. So the holiday always
        // falls on a weekday and must come out as `HOLIDAY` rather than `WEEK_OFF`.
        LocalDate holiday = LocalDate.of(2100, 1, 4).plusWeeks(ThreadLocalRandom.current().nextInt(4000));
        call("POST", inSchool("/api/school-holidays"), admin(),
                Map.of("holidayName", "Election " + unique(), "holidayDate", holiday.toString(), "holidayType", "NATIONAL_HOLIDAY")).ok();
        // `with(SUNDAY)` moves to the Sunday closing that weekday's ISO week.
        LocalDate sunday = pastWeekday().with(DayOfWeek.SUNDAY);
        inTheSchool(() -> {
            scheduler.executeAbsentMarking(holiday);
            scheduler.executeAbsentMarking(sunday);
        });
        // Absent marking must insert no row at all for either date, not even one with another
        // status.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("teacher_attendance")
                + " WHERE employee_id = ? AND attendance_date IN (?, ?)", Integer.class, absent.employeeId(), holiday, sunday),
                "no one is marked absent on a holiday or a Sunday");
        inTheSchool(() -> {
            // Pre-marking is what writes rows for these dates: `HOLIDAY` for the declared holiday
            // and `WEEK_OFF` for the Sunday.
            scheduler.executeHolidayPreMarking(holiday);
            scheduler.executeHolidayPreMarking(sunday);
        });
        assertEquals("HOLIDAY", status(absent, holiday));
        assertEquals("WEEK_OFF", status(absent, sunday));

        // Ten days were allocated and one was used, which leaves 9. The cap carries only 3 of
        // them, so next year holds 10 + 3 = 13 remaining.
        inTheSchool(() -> scheduler.executeCarryForward(day.getYear() + 1));
        Map<String, Object> next = jdbc.queryForMap("SELECT b.* FROM " + table("leave_balance") + " b JOIN " + table("leave_policy")
                + " p ON p.id = b.leave_policy_id WHERE b.teacher_id = ? AND p.code = ? AND b.year = ?", onLeave.id(), code, day.getYear() + 1);
        assertEquals(3.0, ((Number) next.get("carried_forward")).doubleValue(), "9 days left, at most 3 carried");
        assertEquals(13.0, ((Number) next.get("remaining")).doubleValue());
    }
}
