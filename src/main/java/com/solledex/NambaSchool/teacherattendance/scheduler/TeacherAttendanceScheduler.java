/*
 * Runs three timed jobs over every tenant database listed in the main database. An evening pass
 * writes ABSENT or ON_LEAVE rows for teachers with no attendance record for the day. A midnight
 * pass pre-writes HOLIDAY or WEEK_OFF rows on Sundays and listed holidays. A year-end pass opens
 * next year's leave balances, including any carried days. Each job gets tenant names from
 * getTenants, then for each tenant sets TenantContext, calls its execute method and clears the
 * context in finally, so a failure in one tenant is logged and the loop moves on. Neither daily
 * pass adds a row for a teacher who already has a non-deleted record that day.
 */
package com.solledex.NambaSchool.teacherattendance.scheduler;

import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.teacher.TeacherModel;
import com.solledex.NambaSchool.teacher.TeacherRepository;
import com.solledex.NambaSchool.teacherattendance.entity.LeaveBalance;
import com.solledex.NambaSchool.teacherattendance.entity.LeavePolicy;
import com.solledex.NambaSchool.teacherattendance.entity.SchoolHoliday;
import com.solledex.NambaSchool.teacherattendance.entity.TeacherAttendance;
import com.solledex.NambaSchool.teacherattendance.enums.TeacherAttendanceEnums;
import com.solledex.NambaSchool.teacherattendance.repository.LeaveBalanceRepository;
import com.solledex.NambaSchool.teacherattendance.repository.LeavePolicyRepository;
import com.solledex.NambaSchool.teacherattendance.repository.LeaveRequestRepository;
import com.solledex.NambaSchool.teacherattendance.repository.SchoolHolidayRepository;
import com.solledex.NambaSchool.teacherattendance.repository.TeacherAttendanceRepository;
import com.solledex.NambaSchool.user.UserRepository;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@RequiredArgsConstructor
@Slf4j
public class TeacherAttendanceScheduler {

    /**
     * Queried only in getTenants, while the context is cleared, to list the tenant database names.
     */
    private final UserRepository userRepository;
    private final TeacherRepository teacherRepository;
    private final TeacherAttendanceRepository attendanceRepository;
    private final SchoolHolidayRepository holidayRepository;
    /**
     * Used only by the evening pass, to tell approved leave from a plain absence.
     */
    private final LeaveRequestRepository leaveRequestRepository;
    private final LeavePolicyRepository policyRepository;
    private final LeaveBalanceRepository balanceRepository;

    /**
     * Daily Job: Runs at 6:00 PM every day.
     * Marks teachers as ABSENT or ON_LEAVE if they haven't submitted a punch for today.
     */
    @Scheduled(cron = "0 0 18 * * ?")
    public void markAbsentForTeachers() {
        log.info("Starting Daily Absent Marking Job (6 PM)");
        // An empty list, which getTenants also returns when its query fails, makes the whole job a
        // no-op.
        List<String> tenants = getTenants();
        for (String tenant : tenants) {
            try {
                // Set before any repository work for this tenant, and cleared in finally so this
                // tenant does not carry over into the next iteration or into code that runs after
                // the job.
                TenantContext.setCurrentTenant(tenant);
                log.info("Processing tenant DB: {}", tenant);
                // The date is read inside the loop, once per tenant, from the system default clock
                // and time zone.
                executeAbsentMarking(LocalDate.now());
            } catch (Exception e) {
                log.error("Failed to run absent marking for tenant: " + tenant, e);
            } finally {
                TenantContext.clear();
            }
        }
    }

    /**
     * Daily Job: Runs at 00:00 Midnight every day.
     * Automatically generates pre-determined weekly off (Sunday) or public holiday records.
     */
    @Scheduled(cron = "0 0 0 * * ?")
    public void createHolidayAttendanceRecords() {
        log.info("Starting Midnight Holiday/Week-Off Pre-Marking Job");
        List<String> tenants = getTenants();
        for (String tenant : tenants) {
            try {
                TenantContext.setCurrentTenant(tenant);
                log.info("Processing tenant DB: {}", tenant);
                executeHolidayPreMarking(LocalDate.now());
            } catch (Exception e) {
                log.error("Failed to run holiday marking for tenant: " + tenant, e);
            } finally {
                TenantContext.clear();
            }
        }
    }

    /**
     * Annual Job: Runs at 23:50 PM on Dec 31st.
     * Carries forward eligible leave balances to the next year (calendar year).
     */
    @Scheduled(cron = "0 50 23 31 12 ?")
    public void carryForwardLeaveBalances() {
        log.info("Starting Year-End Leave Balance Carry Forward Job");
        List<String> tenants = getTenants();
        // Computed once before the loop, so every tenant targets the same year even if processing
        // runs past midnight; at 23:50 on the last day of year Y this is Y + 1.
        int nextYear = LocalDate.now().getYear() + 1;
        for (String tenant : tenants) {
            try {
                TenantContext.setCurrentTenant(tenant);
                log.info("Processing tenant DB: {}", tenant);
                executeCarryForward(nextYear);
            } catch (Exception e) {
                log.error("Failed to run carry forward for tenant: " + tenant, e);
            } finally {
                TenantContext.clear();
            }
        }
    }

    /**
     * Writes one closing row for each teacher from findByStatusTrue who has no non-deleted record
     * on the given day. Sundays and non-deleted school holidays are skipped entirely, because the
     * midnight pass covers them. A teacher with approved leave covering the day gets ON_LEAVE;
     * anyone else gets ABSENT.
     */
    @Transactional
    public void executeAbsentMarking(LocalDate today) {
        boolean isSunday = today.getDayOfWeek() == DayOfWeek.SUNDAY;
        Optional<SchoolHoliday> holiday = holidayRepository.findByHolidayDateAndDeletedFalse(today);

        // If today is Sunday or a public holiday, teachers are not marked as absent
        if (isSunday || holiday.isPresent()) {
            log.info("Today is a holiday or weekend off. Skipping absent marking.");
            return;
        }

        List<TeacherModel> teachers = teacherRepository.findByStatusTrue();
        for (TeacherModel teacher : teachers) {
            // Any non-deleted record counts, whatever its status, so a check-in or a row from an
            // earlier run blocks a second row, and rerunning for the same day adds nothing.
            boolean checkedIn = attendanceRepository.existsByTeacherIdAndAttendanceDateAndDeletedFalse(teacher.getId(), today);
            if (!checkedIn) {
                // Check if teacher has approved leave for today
                boolean onLeave = !leaveRequestRepository.findApprovedLeaveOnDate(teacher.getId(), today).isEmpty();

                // Status and remarks are both chosen from onLeave, so an ON_LEAVE row always
                // carries the leave remark and an ABSENT row always carries the check-in remark.
                TeacherAttendance attendance = TeacherAttendance.builder()
                        .employeeId(teacher.getEmployeeId())
                        .teacher(teacher)
                        .attendanceDate(today)
                        .attendanceStatus(onLeave ? TeacherAttendanceEnums.AttendanceStatus.ON_LEAVE : TeacherAttendanceEnums.AttendanceStatus.ABSENT)
                        .attendanceType(TeacherAttendanceEnums.AttendanceType.ADMIN)
                        .remarks(onLeave ? "Auto marked: On approved leave" : "Auto marked: Did not check in")
                        .createdBy("SYSTEM")
                        .deleted(false)
                        .build();

                attendanceRepository.save(attendance);
                log.info("Marked teacher {} as {}", teacher.getEmployeeId(), attendance.getAttendanceStatus());
            }
        }
    }

    /**
     * On a Sunday or a non-deleted holiday, writes one off-day row for each teacher from
     * findByStatusTrue who has no non-deleted record that day; on any other day it returns before
     * touching the teacher list.
     */
    @Transactional
    public void executeHolidayPreMarking(LocalDate today) {
        boolean isSunday = today.getDayOfWeek() == DayOfWeek.SUNDAY;
        Optional<SchoolHoliday> holidayOpt = holidayRepository.findByHolidayDateAndDeletedFalse(today);

        if (!isSunday && holidayOpt.isEmpty()) {
            return;
        }

        // A listed holiday wins over Sunday: a holiday falling on a Sunday is stored as HOLIDAY
        // with its name, and only a plain Sunday becomes WEEK_OFF.
        TeacherAttendanceEnums.AttendanceStatus status = holidayOpt.isPresent() ?
                TeacherAttendanceEnums.AttendanceStatus.HOLIDAY : TeacherAttendanceEnums.AttendanceStatus.WEEK_OFF;
        // After the prefix added below, the stored remark reads "Auto marked: Holiday: <name>" or
        // "Auto marked: Sunday Week Off".
        String remarks = holidayOpt.isPresent() ? "Holiday: " + holidayOpt.get().getHolidayName() : "Sunday Week Off";

        List<TeacherModel> teachers = teacherRepository.findByStatusTrue();
        for (TeacherModel teacher : teachers) {
            boolean recordExists = attendanceRepository.existsByTeacherIdAndAttendanceDateAndDeletedFalse(teacher.getId(), today);
            if (!recordExists) {
                TeacherAttendance attendance = TeacherAttendance.builder()
                        .employeeId(teacher.getEmployeeId())
                        .teacher(teacher)
                        .attendanceDate(today)
                        .attendanceStatus(status)
                        .remarks("Auto marked: " + remarks)
                        .createdBy("SYSTEM")
                        .deleted(false)
                        .build();

                attendanceRepository.save(attendance);
            }
        }
    }

    /**
     * For every pair of teacher and non-deleted policy, reads the balance for the year before
     * nextYear and creates the nextYear balance if none exists. The carried amount is the smaller
     * of the remaining days and the policy's maxCarry. It is zero when there is no current-year
     * balance or the policy does not allow carry forward.
     */
    @Transactional
    public void executeCarryForward(int nextYear) {
        int currentYear = nextYear - 1;
        List<TeacherModel> teachers = teacherRepository.findByStatusTrue();
        List<LeavePolicy> policies = policyRepository.findAllByDeletedFalse();

        for (TeacherModel teacher : teachers) {
            for (LeavePolicy policy : policies) {
                // 1. Fetch current year balance
                Optional<LeaveBalance> currentBalanceOpt = balanceRepository
                        .findByTeacherIdAndLeavePolicyIdAndYearAndDeletedFalse(teacher.getId(), policy.getId(), currentYear);

                // Example: remaining 8 with maxCarry 5 carries 5; remaining 3 with maxCarry 5
                // carries 3.
                double carryAmount = 0.0;
                if (currentBalanceOpt.isPresent() && policy.getCarryForward()) {
                    LeaveBalance currentBalance = currentBalanceOpt.get();
                    carryAmount = Math.min(currentBalance.getRemaining().doubleValue(),
                            policy.getMaxCarry().doubleValue());
                }

                // 2. Create the next year's balance if it does not exist yet
                Optional<LeaveBalance> nextBalanceOpt = balanceRepository
                        .findByTeacherIdAndLeavePolicyIdAndYearAndDeletedFalse(teacher.getId(), policy.getId(), nextYear);

                // An existing next-year balance is left untouched, so a rerun creates no duplicate
                // and does not add the carry to a balance created elsewhere.
                if (nextBalanceOpt.isEmpty()) {
                    // The new year starts from the policy's full totalDays with nothing used. For
                    // example, totalDays 12 plus a carry of 5 gives remaining 17.
                    double allocated = policy.getTotalDays().doubleValue();
                    LeaveBalance nextBalance = LeaveBalance.builder()
                            .teacher(teacher)
                            .leavePolicy(policy)
                            .year(nextYear)
                            .allocated(allocated)
                            .carriedForward(carryAmount)
                            .remaining(allocated + carryAmount)
                            .used(0.0)
                            .createdBy("SYSTEM_JOB")
                            .deleted(false)
                            .build();
                    balanceRepository.save(nextBalance);
                    log.info("Carried forward {} days for teacher {} under policy {}", carryAmount, teacher.getEmployeeId(), policy.getCode());
                }
            }
        }
    }

    /**
     * Clears the context first so the query runs with no tenant selected, which the error log ties
     * to the main database. Any failure is logged and an empty list is returned, so the calling
     * job processes no tenant instead of throwing.
     */
    private List<String> getTenants() {
        try {
            TenantContext.clear();
            return userRepository.findAllTenantDbNames();
        } catch (Exception e) {
            log.error("Failed to query tenant databases from main DB", e);
            return List.of();
        }
    }
}
