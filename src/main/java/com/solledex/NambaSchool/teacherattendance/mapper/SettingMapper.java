/*
 * Spring bean turning the attendance settings row into SettingDto.SettingResponse, copying the id,
 * both office times and the four thresholds; createdBy, updatedBy and deleted are left out, so
 * responses never expose audit data or the deleted flag.
 */
package com.solledex.NambaSchool.teacherattendance.mapper;

import com.solledex.NambaSchool.teacherattendance.dto.SettingDto;
import com.solledex.NambaSchool.teacherattendance.entity.AttendanceSetting;

import org.springframework.stereotype.Component;

@Component
public class SettingMapper {

    /**
     * Field-for-field copy; a null input gives null.
     */
    public SettingDto.SettingResponse toResponse(AttendanceSetting entity) {
        if (entity == null) return null;

        return SettingDto.SettingResponse.builder()
                .id(entity.getId())
                .officeStartTime(entity.getOfficeStartTime())
                .officeEndTime(entity.getOfficeEndTime())
                .gracePeriodMinutes(entity.getGracePeriodMinutes())
                .minHalfDayHours(entity.getMinHalfDayHours())
                .minWorkingHours(entity.getMinWorkingHours())
                .overtimeAfterHours(entity.getOvertimeAfterHours())
                .build();
    }
}
