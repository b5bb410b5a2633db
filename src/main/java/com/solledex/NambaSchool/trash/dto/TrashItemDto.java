/*
 * Lombok data holder describing one trashed record: its module, id and name, who deleted it and
 * when, and its permanent-deletion schedule.
 */
package com.solledex.NambaSchool.trash.dto;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TrashItemDto {
    private String module;
    private Long recordId;
    private String recordName;
    private Long deletedBy;
    private String deletedByName;
    private LocalDateTime deletedDate;
    private LocalDateTime permanentDeleteDate;
    private Long daysRemaining;
}
