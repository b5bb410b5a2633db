/*
 * Builds two read-only summary views for the school dashboards, each returned inside an
 * ApplicationResponse. getDashboardData combines whole-table counts of students, teachers and
 * classes with fee totals for one academic year. getAdminConsoleData reports the active academic
 * year plus setup counts turned into status labels. Both methods first write an audit entry, then
 * query the injected repositories, then assemble a DTO with its builder. Any exception in either
 * method is caught and returned as an error response carrying the exception message, not thrown to
 * the caller.
 */
package com.solledex.NambaSchool.Dashboard;

import com.solledex.NambaSchool.ClassEntity.ClassEntityRepository;
import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.academics.AcademicYearRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.audit.enums.AuditAction;
import com.solledex.NambaSchool.audit.enums.AuditStatus;
import com.solledex.NambaSchool.audit.service.AuditService;
import com.solledex.NambaSchool.sections.SectionsRepository;
import com.solledex.NambaSchool.studentRegister.StudentRepository;
import com.solledex.NambaSchool.studentfees.StudentFees;
import com.solledex.NambaSchool.studentfees.StudentFeesRepo;
import com.solledex.NambaSchool.studentfees.StudentPaymentHistoryRepo;
import com.solledex.NambaSchool.subjects.SubjectRepository;
import com.solledex.NambaSchool.teacher.TeacherRepository;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring injects every field, and no method writes to them, so the service keeps no state between
 * requests.
 */
@Service
public class DashboardServiceImpl implements DashboardService {

    @Autowired
    private StudentRepository studentRepository;

    @Autowired
    private TeacherRepository teacherRepository;



    @Autowired
    private AcademicYearRepository academicYearRepository;

    @Autowired
    private SubjectRepository subjectRepository;

    @Autowired
    private ClassEntityRepository classRepository;

    @Autowired
    private SectionsRepository sectionRepository;

    @Autowired
    private StudentFeesRepo studentFeesRepo;
    @Autowired
    private StudentPaymentHistoryRepo paymentHistoryRepo;

    @Autowired
    private AuditService auditService;


    /**
     * The counts are not filtered by acaId and cover every row in each table; only the fee figures
     * depend on the academic year.
     */
    @Override
    public ApplicationResponse<?> getDashboardData(Long acaId) {
        try {
            // The audit entry is written with SUCCESS before any query runs, so it is recorded
            // even when a later step throws and the method returns an error.
            auditService.logAction(
                    "DASHBOARD",
                    AuditAction.OTHER,
                    "Dashboard",
                    null,
                    "Viewed Academic Dashboard Statistics",
                    null, null, AuditStatus.SUCCESS, null
            );
            long totalStudents = studentRepository.count();
            long totalTeachers = teacherRepository.count();
            long totalClasses = classRepository.count();

            double growth = 12.0; // placeholder (calculate if needed)

            // Fee totals start at 0.0 and stay there when acaId is null or no fee rows match.
            Double feesCollectedYear = 0.0;
            Double pendingFees = 0.0;
            Double todaysCollection = 0.0;


            if (acaId != null) {
                // paid_amount and pending_amount are stored encrypted (DoubleCryptoConverter), so a
                // SQL SUM cannot add them: the decrypted amounts are loaded and added here.
                for (StudentFees fees : studentFeesRepo.findByFeesInformation_AcademicYear_Id(acaId)) {
                    // Null amounts on a row are skipped: for rows paid 500 with pending 200, and
                    // paid null with pending 300, the totals come to 500 collected and 500
                    // pending.
                    if (fees.getPaidAmount() != null) feesCollectedYear += fees.getPaidAmount();
                    if (fees.getPendingAmount() != null) pendingFees += fees.getPendingAmount();
                }

                // The date comes from the JVM default time zone, and the window runs from 00:00 to
                // LocalTime.MAX (23:59:59.999999999), so every timestamp of that day falls inside
                // it.
                LocalDateTime startOfDay = LocalDate.now().atStartOfDay();
                LocalDateTime endOfDay = LocalDate.now().atTime(LocalTime.MAX);
                Double today = paymentHistoryRepo.getCollectionBetweenDatesForAcademicYear(
                        acaId, startOfDay, endOfDay
                );
                // A null sum, as when no payments fall in the window, leaves today's collection at
                // 0.0.
                if (today != null) todaysCollection = today;
            }


            DashboardDto dashboard = DashboardDto.builder()
                    .totalStudents(totalStudents)
                    .totalTeachers(totalTeachers)
                    .totalClasses(totalClasses)
                    .studentGrowthPercentage(growth)

                    .feesCollectedYear(feesCollectedYear)
                    .pendingFees(pendingFees)
                    .todaysCollection(todaysCollection)
                    .build();


            return ApplicationResponse.success("Dashboard data fetched successfully", dashboard);

        } catch (Exception e) {
            // The exception message is appended as it is, so an exception with no message produces
            // the text "null" at the end.
            return ApplicationResponse.error("Failed to fetch dashboard data: " + e.getMessage());
        }
    }


    @Override
    public ApplicationResponse<?> getAdminConsoleData() {
        try {
            auditService.logAction(
                    "DASHBOARD",
                    AuditAction.OTHER,
                    "Admin Console",
                    null,
                    "Viewed Admin Console Configuration Dashboard",
                    null, null, AuditStatus.SUCCESS, null
            );


            // When no year has status true, currentYear is null and the DTO shows "Not Set" and
            // "Not Configured" in place of a year name.
            AcademicYear currentYear = academicYearRepository.findByStatusTrue().orElse(null);

            long totalSubjects = subjectRepository.count();
            long totalClasses = classRepository.count();
            long totalSections = sectionRepository.count();
            long totalStudents = studentRepository.count();
            long totalTeachers = teacherRepository.count();

            // Status labels depend only on counts: zero subjects gives "Not Configured", while
            // five classes, for example, gives "Configured" whatever the section, student or
            // teacher counts are.
            AdminConsoleDto dto = AdminConsoleDto.builder()
                    .currentAcademicYear(currentYear != null ? currentYear.getName() : "Not Set")
                    .academicYearStatus(currentYear != null ? "Active" : "Not Configured")

                    .totalSubjects(totalSubjects)
                    .subjectStatus(totalSubjects > 0 ? "Configured" : "Not Configured")

                    .totalStudents(totalStudents)
                    .totalTeachers(totalTeachers)
                    .totalClasses(totalClasses)
                    .totalSections(totalSections)
                    .classStatus(totalClasses > 0 ? "Configured" : "Not Configured")

                    .build();

            return ApplicationResponse.success("Admin console data fetched successfully", dto);

        } catch (Exception e) {
            return ApplicationResponse.error("Failed to fetch admin console data: " + e.getMessage());
        }
    }
}
