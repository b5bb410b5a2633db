/*
 * Seven attendance states, with half-day forms of present, absent and leave.
 */
package com.solledex.NambaSchool.attendance;

public enum AttendanceStatus {
    PRESENT, ABSENT, LEAVE, HOLIDAY, HALF_DAY_PRESENT, HALF_DAY_ABSENT, HALF_DAY_LEAVE
}
