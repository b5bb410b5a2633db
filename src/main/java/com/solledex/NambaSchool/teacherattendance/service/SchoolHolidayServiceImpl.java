/*
 * Manages school holidays as records that can be soft-deleted. Adding or updating rejects a date
 * that already has a non-deleted holiday, listing skips deleted rows, and deleting only sets a
 * flag. Each write loads or builds the entity, stamps the acting username as creator or updater,
 * and saves through the repository. Add and update then return the saved row converted by the
 * mapper.
 */
package com.solledex.NambaSchool.teacherattendance.service;

import com.solledex.NambaSchool.exception.ResourceNotFoundException;
import com.solledex.NambaSchool.teacherattendance.dto.HolidayDto;
import com.solledex.NambaSchool.teacherattendance.entity.SchoolHoliday;
import com.solledex.NambaSchool.teacherattendance.mapper.HolidayMapper;
import com.solledex.NambaSchool.teacherattendance.repository.SchoolHolidayRepository;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class SchoolHolidayServiceImpl implements SchoolHolidayService {

    private final SchoolHolidayRepository holidayRepository;
    private final HolidayMapper holidayMapper;

    @Override
    @Transactional
    public HolidayDto.HolidayResponse addHoliday(HolidayDto.HolidayRequest request, String username) {
        // The duplicate check looks only at non-deleted holidays, so a date whose earlier holiday
        // was soft-deleted can be used again.
        if (holidayRepository.findByHolidayDateAndDeletedFalse(request.getHolidayDate()).isPresent()) {
            throw new IllegalStateException("A holiday already exists on date: " + request.getHolidayDate());
        }

        SchoolHoliday holiday = SchoolHoliday.builder()
                .holidayName(request.getHolidayName())
                .holidayDate(request.getHolidayDate())
                .holidayType(request.getHolidayType())
                .createdBy(username) // Set auditor
                .deleted(false)
                .build();
        SchoolHoliday saved = holidayRepository.save(holiday);
        return holidayMapper.toResponse(saved);
    }

    @Override
    @Transactional
    public HolidayDto.HolidayResponse updateHoliday(Long id, HolidayDto.HolidayRequest request, String username) {
        SchoolHoliday holiday = holidayRepository.findById(id)
                .orElseThrow(() -> new ResourceNotFoundException("School holiday not found with ID: " + id));

        // The filter drops the record being edited. Saving a holiday with its own unchanged date
        // therefore passes, while moving it onto a date held by a different non-deleted holiday
        // throws.
        if (holidayRepository.findByHolidayDateAndDeletedFalse(request.getHolidayDate())
                .filter(existing -> !id.equals(existing.getId()))
                .isPresent()) {
            throw new IllegalStateException("A holiday already exists on date: " + request.getHolidayDate());
        }

        holiday.setHolidayName(request.getHolidayName());
        holiday.setHolidayDate(request.getHolidayDate());
        holiday.setHolidayType(request.getHolidayType());
        holiday.setUpdatedBy(username);

        SchoolHoliday saved = holidayRepository.save(holiday);
        return holidayMapper.toResponse(saved);
    }

    @Override
    @Transactional(readOnly = true)
    public List<HolidayDto.HolidayResponse> getAllHolidays() {
        // Soft-deleted holidays are left out, and an empty table gives an empty list rather than
        // an error.
        return holidayRepository.findAllByDeletedFalse().stream()
                .map(holidayMapper::toResponse)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional
    public void deleteHoliday(Long id, String username) {
        SchoolHoliday holiday = holidayRepository.findById(id)
                .orElseThrow(() -> new ResourceNotFoundException("School holiday not found with ID: " + id));
        // Soft delete: the row stays in the table with the deleted flag set. That flag hides it
        // from getAllHolidays and from the per-date duplicate checks in add and update.
        holiday.setDeleted(true);
        holiday.setUpdatedBy(username);
        holidayRepository.save(holiday);
    }
}
