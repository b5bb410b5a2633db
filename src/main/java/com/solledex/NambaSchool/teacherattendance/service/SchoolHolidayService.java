/*
 * Declares school holiday operations: add, update by id, list all and delete by id, with the
 * acting username passed to each write call.
 */
package com.solledex.NambaSchool.teacherattendance.service;

import com.solledex.NambaSchool.teacherattendance.dto.HolidayDto.HolidayRequest;
import com.solledex.NambaSchool.teacherattendance.dto.HolidayDto.HolidayResponse;

import java.util.List;

public interface SchoolHolidayService {
HolidayResponse addHoliday(HolidayRequest request, String username);
HolidayResponse updateHoliday(Long id, HolidayRequest request, String username);
List<HolidayResponse> getAllHolidays();
void deleteHoliday(Long id, String username);
}
