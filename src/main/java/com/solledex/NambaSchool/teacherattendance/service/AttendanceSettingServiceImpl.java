/*
 * Reads and writes the active attendance setting, the first row not marked deleted. getSetting
 * returns that row, or saves and returns a default of 09:00–17:00 with a 10-minute grace period
 * when none exists. updateSetting overwrites the row's office times and hour thresholds from the
 * request, or inserts a new row if none exists. Both methods run in a transaction and pass the
 * saved entity to SettingMapper to build the response.
 */
package com.solledex.NambaSchool.teacherattendance.service;

import com.solledex.NambaSchool.teacherattendance.dto.SettingDto;
import com.solledex.NambaSchool.teacherattendance.entity.AttendanceSetting;
import com.solledex.NambaSchool.teacherattendance.mapper.SettingMapper;
import com.solledex.NambaSchool.teacherattendance.repository.AttendanceSettingRepository;

import java.time.LocalTime;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class AttendanceSettingServiceImpl implements AttendanceSettingService {

    private final AttendanceSettingRepository settingRepository;
    private final SettingMapper settingMapper;

    @Override
    @Transactional
    public SettingDto.SettingResponse getSetting() {
        // This read may insert the default row, so the transaction is not marked read-only.
        AttendanceSetting setting = getOrCreateDefaultSetting();
        return settingMapper.toResponse(setting);
    }

    @Override
    @Transactional
    public SettingDto.SettingResponse updateSetting(SettingDto.SettingRequest request, String username) {
        // With no active row, a new unsaved entity is filled in instead, so calling update before
        // any read creates the setting rather than failing.
        AttendanceSetting setting = settingRepository.findFirstByDeletedFalse()
                .orElse(new AttendanceSetting());

        setting.setOfficeStartTime(request.getOfficeStartTime());
        setting.setOfficeEndTime(request.getOfficeEndTime());
        setting.setGracePeriodMinutes(request.getGracePeriodMinutes());
        setting.setMinHalfDayHours(request.getMinHalfDayHours());
        setting.setMinWorkingHours(request.getMinWorkingHours());
        setting.setOvertimeAfterHours(request.getOvertimeAfterHours());

        setting.setUpdatedBy(username);
        // Forcing deleted to false keeps the row visible to findFirstByDeletedFalse, which both
        // methods use for lookup.
        setting.setDeleted(false);

        // A null id means no active row was found, so the creator is recorded only when the row is
        // first inserted.
        if (setting.getId() == null) {
            setting.setCreatedBy(username);
        }

        AttendanceSetting saved = settingRepository.save(setting);
        return settingMapper.toResponse(saved);
    }

    private AttendanceSetting getOrCreateDefaultSetting() {
        return settingRepository.findFirstByDeletedFalse()
                .orElseGet(() -> {
                    // Defaults: office hours 09:00 to 17:00, 10 grace minutes, half day from 4
                    // hours, full day at 8 hours, overtime after 8 hours.
                    AttendanceSetting defaultSetting = AttendanceSetting.builder()
                            .officeStartTime(LocalTime.of(9, 0))
                            .officeEndTime(LocalTime.of(17, 0))
                            .gracePeriodMinutes(10)
                            .minHalfDayHours(4.0)
                            .minWorkingHours(8.0)
                            .overtimeAfterHours(8.0)
                            .createdBy("SYSTEM")
                            .deleted(false)
                            .build();
                    // Saving the default means later reads and updates find and change this same
                    // row instead of building a new one.
                    return settingRepository.save(defaultSetting);
                });
    }
}
