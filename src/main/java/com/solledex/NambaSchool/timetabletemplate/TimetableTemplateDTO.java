/*
 * Carries a timetable template between callers and the service: schedule settings, nested break
 * entries, and the linked classes both as bare ids and as id-and-name pairs.
 */
package com.solledex.NambaSchool.timetabletemplate;

import com.solledex.NambaSchool.ClassEntity.ClassEntityDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TimetableTemplateDTO {

    private Long id;
    private String templateName;
    private List<String> workingDays;
    private int periodsPerDay;
    private int periodDuration;
    private String startTime;
    private List<BreakDTO> breaks;
    /**
     * The service reads this list to choose which classes to link, and fills both class lists from
     * the stored entity when it returns a template.
     */
    private List<Long> classIds;
    private List<ClassEntityDto> classEntityDtos;

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class BreakDTO {
        private String label;
        private int afterPeriod;
        private int duration;
    }
}
