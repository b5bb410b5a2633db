package com.solledex.NambaSchool.teacherattendance.enums;

/**
 * Only APPROVED counts as approved leave in the repository date queries, not the level statuses.
 * Those queries name it as a string literal, so renaming that constant breaks them.
 */
public class TeacherAttendanceEnums {

    // 🔹 Attendance Status
    public enum AttendanceStatus {
        PRESENT,
        ABSENT,
        HALF_DAY,
        LATE,
        ON_LEAVE,
        HOLIDAY,
        WEEK_OFF,
        WORK_FROM_HOME,
        EARLY_LEAVE,
        MISSED_PUNCH
    }

    // 🔹 Attendance Source
    public enum AttendanceType {
        BIOMETRIC,
        MOBILE_APP,
        ADMIN,
        WEB_PORTAL,
        FACE_RECOGNITION
    }

    // 🔹 Leave Status
    public enum LeaveRequestStatus {
        PENDING,
        LEVEL_1_APPROVED,
        LEVEL_2_APPROVED,
        APPROVED,
        REJECTED,
        CANCELLED
    }

    // 🔥 Holiday Type
    public enum HolidayType {
        NATIONAL_HOLIDAY,    // india national holiday
        FESTIVAL_HOLIDAY,    // பொங்கல், தீபாவளி, Eid
        SCHOOL_HOLIDAY,      // PTM, Sports Day, Staff Training
        VACATION             // Summer / Winter Vacation
    }
}
