package com.solledex.NambaSchool.teacherattendance.service;

import com.solledex.NambaSchool.teacherattendance.dto.SettingDto;

/**
 * Reads and updates the school attendance settings, returning them as SettingDto responses.
 */
public interface AttendanceSettingService {

    /**
     * Get school attendance settings.
     */
    SettingDto.SettingResponse getSetting();

    /**
     * Update school attendance settings.
     */
    SettingDto.SettingResponse updateSetting(SettingDto.SettingRequest request, String updatedBy);
}
