/*
 * Builds one student's portal dashboard from a student class assignment id. It combines
 * attendance, fees, upcoming exams, homework, exam marks and today's timetable into one
 * PortalDashboardResponse, wrapped in a success ApplicationResponse. getDashboard resolves the
 * assignment first, and every section after that uses its student and academic class assignment.
 * The year's attendance records are fetched once and reused for both the overall percentage and
 * the monthly breakdown. The fee lookup, the homework status setup, the timetable and the homework
 * list each run in their own try/catch, so a failure there keeps a default (zero fees) or whatever
 * that list held, instead of failing the whole response. parseTime turns template time strings
 * into the base time used for period and break times.
 */
package com.solledex.NambaSchool.studentPortal;

import com.solledex.NambaSchool.ExamMarkEntry.StudentExamMark;
import com.solledex.NambaSchool.ExamMarkEntry.StudentExamMarkRepository;
import com.solledex.NambaSchool.HomeWork.Homework;
import com.solledex.NambaSchool.HomeWork.HomeworkService;
import com.solledex.NambaSchool.HomeWork.HomeworkStudentStatus;
import com.solledex.NambaSchool.HomeWork.HomeworkStudentStatusRepository;
import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.Main.StudentClassAssignment;
import com.solledex.NambaSchool.MainRepository.StudentClassAssignmentRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.attendance.AttendanceStatus;
import com.solledex.NambaSchool.attendance.StudentAttendance;
import com.solledex.NambaSchool.attendance.StudentAttendanceRepository;
import com.solledex.NambaSchool.examTimetable.ExamSubjectTimetable;
import com.solledex.NambaSchool.examTimetable.ExamTimeTable;
import com.solledex.NambaSchool.examTimetable.ExamTimeTableAssignment;
import com.solledex.NambaSchool.examTimetable.ExamTimeTableAssignmentRepository;
import com.solledex.NambaSchool.studentRegister.Student;
import com.solledex.NambaSchool.studentfees.PendingFeesResponse;
import com.solledex.NambaSchool.studentfees.StudentFeesService;
import com.solledex.NambaSchool.subjects.Subject;
import com.solledex.NambaSchool.subjects.SubjectRepository;
import com.solledex.NambaSchool.teacher.TeacherRepository;
import com.solledex.NambaSchool.timetablesasignment.ClassTimetableAssignment;
import com.solledex.NambaSchool.timetablesasignment.ClassTimetableAssignmentRepository;
import com.solledex.NambaSchool.timetabletemplate.Break;
import com.solledex.NambaSchool.timetabletemplate.TimetableTemplate;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Lombok's RequiredArgsConstructor generates a constructor that takes all ten final fields, and
 * Spring uses it to inject the repositories and services.
 */
@Service
@RequiredArgsConstructor
public class PortalDashboardServiceImpl implements PortalDashboardService {

    /**
     * Source of the student and academic class assignment that every dashboard section is derived
     * from.
     */
    private final StudentClassAssignmentRepository studentClassAssignmentRepo;
    private final StudentAttendanceRepository attendanceRepo;
    private final StudentFeesService studentFeesService;
    private final ExamTimeTableAssignmentRepository examTimeTableAssignmentRepo;
    /**
     * Used both for the pending homework count and for the pending homework list in section 8.
     */
    private final HomeworkStudentStatusRepository homeworkStatusRepo;
    /**
     * Used only to create missing homework status rows for the student before the pending count is
     * taken.
     */
    private final HomeworkService homeworkService;
    private final StudentExamMarkRepository studentExamMarkRepo;
    private final ClassTimetableAssignmentRepository timetableAssignmentRepo;
    /**
     * The subject and teacher repositories are used only to turn the timetable's subject and
     * teacher ids into display names.
     */
    private final SubjectRepository subjectRepo;
    private final TeacherRepository teacherRepo;

    /**
     * Throws RuntimeException when the id matches no assignment; otherwise it always returns a
     * success response, because failing sections fall back instead of propagating.
     */
    @Override
    public ApplicationResponse<PortalDashboardResponse> getDashboard(Long studentClassAssignmentId) {

        StudentClassAssignment sca = studentClassAssignmentRepo.findById(studentClassAssignmentId)
                .orElseThrow(() -> new RuntimeException("Student assignment not found"));

        Student student = sca.getStudent();
        AcademicClassAssignment aca = sca.getAcademicClassAssignment();

        // --- 1. ATTENDANCE ---
        LocalDate academicStart = (aca.getAcademicYear() != null && aca.getAcademicYear().getStartDate() != null)
                ? aca.getAcademicYear().getStartDate()
                : LocalDate.now().withMonth(1).withDayOfMonth(1);

        // Records run from the academic year's start date, or January 1 of the current year when
        // the year or its start date is missing, up to today; records dated after today are left
        // out.
        List<StudentAttendance> yearlyAttendance = attendanceRepo.findByStudent_IdAndAcademicClassAssignment_IdAndDateBetween(
                student.getId(),
                aca.getId(),
                academicStart,
                LocalDate.now());

        // PRESENT counts 1, HALF_DAY_PRESENT counts 0.5 and any other status counts 0; for example
        // 18 present, 2 half days and 4 absences over 24 records give 19.0.
        double overallPresentCount = yearlyAttendance.stream()
                .mapToDouble(a -> a.getStatus() == AttendanceStatus.PRESENT ? 1.0
                        : a.getStatus() == AttendanceStatus.HALF_DAY_PRESENT ? 0.5 : 0.0)
                .sum();

        double attendancePercentage = 0.0;
        if (!yearlyAttendance.isEmpty()) {
            // The denominator is the number of attendance records, not calendar days; continuing
            // the example, 19 * 100 / 24 = 79.1666…, rounded to 79.17 in the response; an empty
            // list keeps 0.0 and avoids dividing by zero.
            attendancePercentage = (overallPresentCount * 100.0) / yearlyAttendance.size();
        }

        // --- 2. FEES ---
        PendingFeesResponse fees = PendingFeesResponse.builder()
                .studentId(student.getId())
                .studentName(student.getFirstName())
                .totalAmount(0.0)
                .paidAmount(0.0)
                .pendingAmount(0.0)
                .build();

        // The zero-filled default is replaced only when the service returns non-null data; any
        // exception, including a null academic year at the getId call, keeps the zeros.
        try {
            ApplicationResponse<PendingFeesResponse> feesResponse = studentFeesService.getPendingFees(
                    student.getId(),
                    aca.getAcademicYear().getId());

            if (feesResponse != null && feesResponse.getData() != null) {
                fees = feesResponse.getData();
            }

        } catch (Exception e) {
            // Suppressing error prevents the dashboard from failing on fee errors
        }

        // --- 3. UPCOMING EXAMS ---
        List<ExamTimeTableAssignment> assignments = examTimeTableAssignmentRepo
                .findByAcademicClassAssignment_Id(aca.getId());

        LocalDate today = LocalDate.now();

        // For each active assignment whose exam timetable is active and has subjects, takes the
        // earliest subject exam date as the exam start; keeps starts on or after today, sorts them
        // ascending and keeps at most 5, so a timetable whose first paper is already past is
        // dropped even if later papers remain.
        List<UpcomingExamDto> upcomingExams = assignments.stream()
                .filter(a -> a.getExamTimeTable() != null && a.getExamTimeTable().getSubjects() != null) // Extra Null
                                                                                                         // Safety
                .filter(a -> Boolean.TRUE.equals(a.getIsActive()) && Boolean.TRUE.equals(a.getExamTimeTable().getIsActive()))
                .map(a -> {
                    Optional<LocalDate> minDate = a.getExamTimeTable().getSubjects().stream()
                            .map(ExamSubjectTimetable::getExamDate)
                            .min(LocalDate::compareTo);
                    // Pairs each assignment with its start date so the later filter, sort and
                    // mapping steps don't recompute the minimum.
                    return Map.entry(a, minDate);
                })
                .filter(entry -> entry.getValue().isPresent() && !entry.getValue().get().isBefore(today))
                .sorted((e1, e2) -> e1.getValue().get().compareTo(e2.getValue().get()))
                .limit(5)
                .map(entry -> {
                    ExamTimeTable ett = entry.getKey().getExamTimeTable();
                    // Null checks inside the mapping too
                    String nameOfExam = ett.getExamsList() != null ? ett.getExamsList().getExamName() : "Exam";
                    LocalDate startDate = entry.getValue().get();

                    return UpcomingExamDto.builder()
                            .subjectName(nameOfExam)
                            .examDate(startDate)
                            .startTime(null)
                            .endTime(null)
                            .build();
                })
                .collect(Collectors.toList());

        // --- 4. HOMEWORK ---

        try {
            // Runs before the count so status rows created for this student are included; on
            // failure the error is only logged and the count uses whatever rows already exist.
            homeworkService.ensureStatusesForStudent(studentClassAssignmentId);
        } catch (Exception e) {
            System.err.println("Error ensuring homework statuses on dashboard load: " + e.getMessage());
        }

        // Counts every status matching "PENDING" in any case, without checking whether the
        // homework is active, whereas section 8 lists only active homework, so the count and the
        // list length can differ.
        Long pendingHomework = homeworkStatusRepo
                .countByStudentClassAssignmentIdAndStatusIgnoreCase(
                        studentClassAssignmentId,
                        "PENDING");


        // --- 5. MONTHLY ATTENDANCE ---
        Map<YearMonth, List<StudentAttendance>> grouped = yearlyAttendance.stream()
                .collect(Collectors.groupingBy(a -> YearMonth.from(a.getDate())));

        // Groups the yearly records by month; sorting by YearMonth orders by year, then month, so
        // a December record comes before the following January.
        List<MonthlyAttendanceDTO> monthlyAttendance = grouped.entrySet().stream()
                .sorted(Map.Entry.comparingByKey()) // Sort by month asc (Jan -> Dec)
                .map(entry -> {
                    int total = entry.getValue().size();
                    double present = entry.getValue().stream()
                            .mapToDouble(x -> x.getStatus() == AttendanceStatus.PRESENT ? 1.0
                                    : x.getStatus() == AttendanceStatus.HALF_DAY_PRESENT ? 0.5 : 0.0)
                            .sum();
                    // Absent is total minus weighted present, so a half day adds 0.5 to each; for
                    // example 20 records with 1 half day and 2 absences give present 17.5, absent
                    // 2.5 and 87.5 percent.
                    double absent = total - present;
                    double percent = total == 0 ? 0 : (present * 100.0 / total);
                    String monthName = entry.getKey().getMonth().name();
                    // Builds a three-letter abbreviation from the enum name, for example SEPTEMBER
                    // becomes "Sep".
                    String monthAbbr = monthName.substring(0, 1) + monthName.substring(1, 3).toLowerCase();

                    return MonthlyAttendanceDTO.builder()
                            .month(monthAbbr)
                            .totalDays(total)
                            .present(present)
                            .absent(absent)
                            .percentage(Math.round(percent * 100.0) / 100.0)
                            .build();
                }).toList();

        // --- 6. ACADEMIC PERFORMANCE ---
        List<StudentExamMark> examMarks = aca.getAcademicYear() == null ? List.of()
                : studentExamMarkRepo.findByStudentIdAndAcademicClassAssignment_AcademicYear_Id(
                student.getId(),
                aca.getAcademicYear().getId());

        // Each mark becomes one entry, with the exam name (or "Exam") as term and its percentage
        // as score, or 0.0 when that is null; the derived query filters on the academic year, not
        // on this class assignment.
        List<AcademicPerformanceDTO> academicPerformance = examMarks.stream()
                .map(mark -> {
                    String examName = "Exam";
                    if (mark.getExamSetup() != null && mark.getExamSetup().getExamsLists() != null) {
                        examName = mark.getExamSetup().getExamsLists().getExamName();
                    }
                    double score = mark.getPercentage() != null ? mark.getPercentage().doubleValue() : 0.0;

                    return AcademicPerformanceDTO.builder()
                            .term(examName)
                            .score(score)
                            .build();
                }).toList();

        // --- 7. TODAY'S TIMETABLE ---
        List<TodayTimetableDTO> todayTimetable = new ArrayList<>();

        try {
            // The upper-case English day name, such as MONDAY, is what findTodayTimetable
            // receives.
            String todayDay = LocalDate.now().getDayOfWeek().name(); // MONDAY, TUESDAY, etc.

            List<ClassTimetableAssignment> timetableList = timetableAssignmentRepo.findTodayTimetable(
                    aca.getId(), todayDay);

            // Get timetable template for break periods
            TimetableTemplate template = null;

            // Produces 12-hour times with an English AM/PM marker, for example "01:30 PM".
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

            // Get the template from the first assignment (they should share the same
            // template)
            for (ClassTimetableAssignment assignment : timetableList) {
                // Break rows are later built only from the first assignment's template; with no
                // assignments today the template stays null and no breaks are added.
                if (template == null) {
                    template = assignment.getTimetableTemplate();
                }

                // Get subject name
                String subjectName = "N/A";
                if (assignment.getSubjectId() != null) {
                    // Subject and teacher names are looked up once per period, and ids with no
                    // match show "N/A".
                    subjectName = subjectRepo.findById(assignment.getSubjectId())
                            .map(Subject::getSubjectName)
                            .orElse("N/A");
                }

                // Get teacher name
                String teacherName = "N/A";
                if (assignment.getTeacherId() != null) {
                    teacherName = teacherRepo.findById(assignment.getTeacherId())
                            .map(t -> t.getFirstName() + " " + t.getLastName())
                            .orElse("N/A");
                }

                // Calculate start and end time from template
                String startTimeStr = "";
                String endTimeStr = "";

                TimetableTemplate temp = assignment.getTimetableTemplate();
                if (temp != null) {
                    // Parse start time from template
                    LocalTime baseStartTime = parseTime(temp.getStartTime());
                    // Example: start 09:00, 40-minute periods and a 15-minute break after period
                    // 2; for period 3 the elapsed time is (3 - 1) * 40 + 15 = 95 minutes, so it
                    // runs 10:35–11:15. A null period fails on unboxing and is caught by the outer
                    // catch.
                    int p = assignment.getPeriod();

                    // Calculate elapsed minutes
                    int elapsedMinutes = (p - 1) * temp.getPeriodDuration();

                    // Add breaks that come before this period
                    if (temp.getBreaks() != null) {
                        for (Break b : temp.getBreaks()) {
                            // Strict less-than: a break after period p delays only later periods,
                            // so in the example period 2 still runs 09:40–10:20.
                            if (b.getAfterPeriod() < p) {
                                elapsedMinutes += b.getDuration();
                            }
                        }
                    }

                    // Calculate period start and end times
                    LocalTime periodStart = baseStartTime.plusMinutes(elapsedMinutes);
                    LocalTime periodEnd = periodStart.plusMinutes(temp.getPeriodDuration());

                    // Format as hh:mm AM/PM
                    startTimeStr = periodStart.format(formatter);
                    endTimeStr = periodEnd.format(formatter);
                }

                todayTimetable.add(TodayTimetableDTO.builder()
                        .startTime(startTimeStr)
                        .endTime(endTimeStr)
                        .subjectName(subjectName)
                        .teacherName(teacherName)
                        .period(assignment.getPeriod())
                        .build());
            }

            // Add break times
            if (template != null && template.getBreaks() != null) {
                LocalTime baseStartTime = parseTime(template.getStartTime());

                for (Break b : template.getBreaks()) {
                    // A break after period k starts after k full periods plus all earlier breaks;
                    // in the example the break after period 2 starts at 2 * 40 = 80 minutes, so it
                    // runs 10:20–10:35, ending exactly when period 3 starts.
                    int afterP = b.getAfterPeriod();

                    // Calculate when this break starts
                    int elapsedMinutes = afterP * template.getPeriodDuration();

                    // Add all breaks before this one
                    for (Break other : template.getBreaks()) {
                        if (other.getAfterPeriod() < afterP) {
                            elapsedMinutes += other.getDuration();
                        }
                    }

                    LocalTime breakStart = baseStartTime.plusMinutes(elapsedMinutes);
                    LocalTime breakEnd = breakStart.plusMinutes(b.getDuration());

                    // Break rows are marked by the teacher name "Break" and take afterPeriod as
                    // their period, and the sort below relies on both.
                    todayTimetable.add(TodayTimetableDTO.builder()
                            .startTime(breakStart.format(formatter))
                            .endTime(breakEnd.format(formatter))
                            .subjectName(b.getLabel() != null ? b.getLabel() : "Break")
                            .teacherName("Break")
                            .period(afterP)
                            .build());
                }
            }

            // Sort by period (break after period 2 should come between period 2 and 3)
            todayTimetable.sort((t1, t2) -> {
                // Convert to comparable score
                int score1 = t1.getPeriod() * 10;
                // Score is period * 10, plus 5 for break rows, so a break after period 2 scores 25
                // and sorts between period 2 (20) and period 3 (30).
                if ("Break".equalsIgnoreCase(t1.getTeacherName()))
                    score1 += 5; // Breaks go after periods

                int score2 = t2.getPeriod() * 10;
                if ("Break".equalsIgnoreCase(t2.getTeacherName()))
                    score2 += 5;

                return Integer.compare(score1, score2);
            });

        } catch (Exception e) {
            // The timetable keeps any rows added before the failure, and those rows may be
            // unsorted.
            System.err.println("Error fetching today's timetable: " + e.getMessage());
            e.printStackTrace();
        }

        // --- 8. HOMEWORKS ---
        List<DashboardHomeworkDTO> homeworks = new ArrayList<>();

        try {
            List<HomeworkStudentStatus> hwStatusList = homeworkStatusRepo.findByStudentClassAssignment_Id(
                    studentClassAssignmentId);

            // Only statuses with a homework that is active and a status equal to "PENDING", after
            // trimming and ignoring case, are listed.
            for (HomeworkStudentStatus hs : hwStatusList) {
                // Only include active homeworks that are pending
                if (hs.getHomework() != null &&
                        Boolean.TRUE.equals(hs.getHomework().getIsActive()) &&
                        hs.getStatus() != null &&
                        "PENDING".equalsIgnoreCase(hs.getStatus().trim())) {

                    Homework hw = hs.getHomework();

                    String subjectName = hw.getSubject() != null ? hw.getSubject().getSubjectName() : "N/A";

                    String dueText = "";
                    // A student-specific submission date takes precedence over the homework's own
                    // date.
                    LocalDate dueDate = hs.getSubmissionDate() != null ? hs.getSubmissionDate()
                            : hw.getSubmissionDate();

                    if (dueDate != null) {
                        // Whole days from today to the due date: 0 gives "Today", 1 gives
                        // "Tomorrow", 3 gives "In 3 Days" and a negative value gives "Overdue";
                        // with no due date the text stays empty.
                        long daysBetween = java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now(), dueDate);

                        if (daysBetween == 0) {
                            dueText = "Today";
                        } else if (daysBetween == 1) {
                            dueText = "Tomorrow";
                        } else if (daysBetween > 1) {
                            dueText = "In " + daysBetween + " Days";
                        } else {
                            dueText = "Overdue";
                        }
                    }

                    homeworks.add(DashboardHomeworkDTO.builder()
                            .id(hw.getId())
                            .subject(subjectName)
                            .desc(hw.getTitle() != null ? hw.getTitle() : hw.getDescription())
                            .due(dueText)
                            .dueDate(dueDate)
                            .status(hs.getStatus())
                            .build());
                }
            }
        } catch (Exception e) {
            System.err.println("Error fetching homeworks for dashboard: " + e.getMessage());
            e.printStackTrace();
        }

        // Final Response Construction
        PortalDashboardResponse response = PortalDashboardResponse.builder()
                .attendancePercentage(Math.round(attendancePercentage * 100.0) / 100.0)
                .totalFees(fees.getTotalAmount())
                .paidFees(fees.getPaidAmount())
                .pendingFees(fees.getPendingAmount())
                .upcomingExamCount(upcomingExams.size())
                .upcomingExams(upcomingExams)
                .pendingHomeworkCount(pendingHomework.intValue())
                .monthlyAttendance(monthlyAttendance)
                .academicPerformance(academicPerformance)
                .todayTimetable(todayTimetable)
                .homeworks(homeworks)
                .build();

        // The fee, count and list values are copied into the response; the overall attendance
        // percentage is rounded to two decimals here.
        return ApplicationResponse.success(
                "Dashboard fetched successfully",
                response);
    }

    /**
     * Helper method to parse time from string in various formats
     * Supports: "09:00 AM", "9:00 AM", "09:00", "9:00"
     */
    private LocalTime parseTime(String timeStr) {
        // A null or blank string and any string that fails to parse both yield 09:00.
        if (timeStr == null || timeStr.trim().isEmpty()) {
            return LocalTime.of(9, 0); // Default to 9:00 AM
        }

        timeStr = timeStr.trim();

        try {
            // Check if time contains AM/PM
            if (timeStr.toUpperCase().contains("AM") || timeStr.toUpperCase().contains("PM")) {
                // Ensure proper formatting (add leading zero if needed)
                if (timeStr.contains(":") && timeStr.indexOf(":") == 1) {
                    // Padding happens only when the colon is at index 1, meaning a one-digit hour;
                    // for example "9:00 am" becomes "09:00 am" and then "09:00 AM" after
                    // upper-casing.
                    timeStr = "0" + timeStr; // Convert "9:00 AM" to "09:00 AM"
                }

                // The pattern needs a two-digit hour from 01 to 12 and a space before the AM/PM
                // marker, so "9:00AM" fails and falls back to 09:00.
                DateTimeFormatter dtf = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
                return LocalTime.parse(timeStr.toUpperCase(), dtf);
            } else {
                // 24-hour format - ensure proper formatting
                if (timeStr.contains(":") && timeStr.indexOf(":") == 1) {
                    timeStr = "0" + timeStr; // Convert "9:00" to "09:00"
                }

                // ISO local time parsing accepts forms such as "09:00" or "09:00:30"; "9:00" is
                // first padded to "09:00".
                return LocalTime.parse(timeStr);
            }
        } catch (Exception e) {
            System.err.println("Error parsing time: " + timeStr + ", using default 09:00. Error: " + e.getMessage());
            return LocalTime.of(9, 0);
        }
    }
}
