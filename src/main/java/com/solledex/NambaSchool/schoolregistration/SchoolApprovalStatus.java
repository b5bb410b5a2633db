package com.solledex.NambaSchool.schoolregistration;

/**
 * Enum representing the approval status of a School.
 */
public enum SchoolApprovalStatus {
    PENDING,
    APPROVED,
    REJECTED,
	HOLD, PROCESSING;

}
