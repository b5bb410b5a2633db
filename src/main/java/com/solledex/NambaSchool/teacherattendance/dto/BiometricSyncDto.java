/*
 * Mutable Lombok data holder for a serial number plus a list of timestamped, per-employee log
 * entries.
 */
package com.solledex.NambaSchool.teacherattendance.dto;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Data
public class BiometricSyncDto {
    private String serialNumber;
    private List<LogEntry> logs;

    @Data
    public static class LogEntry {
        private String employeeId;
        /**
         * LocalDateTime holds no zone or offset.
         */
        private LocalDateTime timestamp;
        private String authMode;
    }
}
