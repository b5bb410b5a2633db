/*
 * Enrollment states a student can hold; the repository filters class rosters by them.
 */
package com.solledex.NambaSchool.studentRegister;

public enum StudentStatus {
    ACTIVE,
    TC_ISSUED,
    DROPPED,
    LEFT,
    PASSED_OUT
}
