package com.solledex.NambaSchool.trash;

/**
 * Predefined reasons for deleting a record.
 */
public enum DeleteReason {
    /**
     * OTHER is the fallback when none of the listed reasons applies.
     */
    DUPLICATE,
    WRONG_ENTRY,
    TRANSFERRED,
    MERGED,
    TEST_DATA,
    OTHER
}
