/*
 * Four period choices for filtering attendance: day, month, year or custom.
 */
package com.solledex.NambaSchool.attendance;

public enum AttendanceFilter {
    DAY, MONTH, YEAR, CUSTOM;
}
