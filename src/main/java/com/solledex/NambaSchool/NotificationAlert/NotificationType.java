/*
 * Notification categories; their names are saved as the alert's type string.
 */
package com.solledex.NambaSchool.NotificationAlert;

public enum NotificationType {

    NOTICE_BOARD,
    HOMEWORK,
    PAYMENT,
    EXAM_TIMETABLE,
    EXAM_RESULT

}
