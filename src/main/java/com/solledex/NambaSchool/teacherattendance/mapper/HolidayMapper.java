/*
 * Spring bean turning a SchoolHoliday into HolidayDto.HolidayResponse; createdBy, updatedBy and
 * deleted are not copied, so responses never expose them.
 */
package com.solledex.NambaSchool.teacherattendance.mapper;

import com.solledex.NambaSchool.teacherattendance.dto.HolidayDto;
import com.solledex.NambaSchool.teacherattendance.entity.SchoolHoliday;

import org.springframework.stereotype.Component;

@Component
public class HolidayMapper {

    /**
     * Field-for-field copy; a null input gives null.
     */
    public HolidayDto.HolidayResponse toResponse(SchoolHoliday entity) {
        if (entity == null) return null;

        return HolidayDto.HolidayResponse.builder()
                .id(entity.getId())
                .holidayName(entity.getHolidayName())
                .holidayDate(entity.getHolidayDate())
                .holidayType(entity.getHolidayType())
                .build();
    }
}
