package com.solledex.NambaSchool.studentPortal;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One pending homework on the portal dashboard. due is the relative text ("Today", "Tomorrow",
 * "In 3 Days", "Overdue"); dueDate is the date it was computed from.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DashboardHomeworkDTO {
    private Long id;
    private String subject;
    private String desc;
    private String due;
    private LocalDate dueDate;
    private String status;
}
