/*
 * The four status names the homework service writes or counts as strings.
 */
package com.solledex.NambaSchool.HomeWork;

public enum HomeworkStatus {
    PENDING,
    COMPLETED,
    NOT_COMPLETED,
    ABSENT
}
