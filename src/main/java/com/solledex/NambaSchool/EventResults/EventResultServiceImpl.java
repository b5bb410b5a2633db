/*
 * Stores, edits, lists and deletes placings recorded against event registrations, and builds a
 * per-student history of event participation. Every public method wraps its output in an
 * ApplicationResponse. The id-based lookups return an error response when the row is absent, but
 * create throws instead. mapToDto flattens a result's registration, event and activity into one
 * DTO. getStudentPerformances walks from a student to their registration member rows, then to each
 * registration and its first result.
 */
package com.solledex.NambaSchool.EventResults;

import com.solledex.NambaSchool.EventRegistration.EventRegistration;
import com.solledex.NambaSchool.EventRegistration.EventRegistrationMember;
import com.solledex.NambaSchool.EventRegistration.EventRegistrationMemberRepository;
import com.solledex.NambaSchool.EventRegistration.EventRegistrationRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class EventResultServiceImpl implements EventResultService {

    private final EventResultRepository resultRepository;
    private final EventRegistrationRepository registrationRepository;
    /**
     * Used only by getStudentPerformances, to find which registrations a student belongs to.
     */
    private final EventRegistrationMemberRepository memberRepository;

    @Override
    public ApplicationResponse<EventResultDto> create(EventResultDto dto) {
        // Unlike the other methods, a missing registration raises a RuntimeException here rather
        // than returning an error response.
        EventRegistration registration = registrationRepository.findById(dto.getRegistrationId())
                .orElseThrow(() -> new RuntimeException("Registration not found"));

        EventResult result = EventResult.builder()
                .registration(registration)
                .positionName(dto.getPositionName())
                .positionOrder(dto.getPositionOrder())
                .remarks(dto.getRemarks())
                .build();

        // The saved entity is kept so the returned DTO carries the id assigned on save.
        result = resultRepository.save(result);
        return ApplicationResponse.success("Result created", mapToDto(result));
    }

    @Override
    public ApplicationResponse<EventResultDto> update(Long id, EventResultDto dto) {
        EventResult result = resultRepository.findById(id).orElse(null);
        if (result == null) return ApplicationResponse.error("Result not found");

        // Only these three fields change; the result stays linked to its original registration
        // even if dto holds a different registrationId. Null values in dto overwrite the stored
        // ones.
        result.setPositionName(dto.getPositionName());
        result.setPositionOrder(dto.getPositionOrder());
        result.setRemarks(dto.getRemarks());

        // The return value is ignored, and the response is mapped from the local object that was
        // just modified.
        resultRepository.save(result);
        return ApplicationResponse.success("Result updated", mapToDto(result));
    }

    @Override
    public ApplicationResponse<String> delete(Long id) {
        EventResult result = resultRepository.findById(id).orElse(null);
        if (result == null) return ApplicationResponse.error("Result not found");
        // The entity is fetched first so a missing id gives an error response rather than a silent
        // no-op.
        resultRepository.delete(result);
        return ApplicationResponse.success("Result deleted", null);
    }

    @Override
    public ApplicationResponse<EventResultDto> getById(Long id) {
        EventResult result = resultRepository.findById(id).orElse(null);
        if (result == null) return ApplicationResponse.error("Result not found");
        return ApplicationResponse.success("Result fetched", mapToDto(result));
    }

    @Override
    public ApplicationResponse<List<EventResultDto>> getAll() {
        // Unfiltered: every result row is loaded and mapped, and toList yields an unmodifiable
        // list.
        List<EventResultDto> list = resultRepository.findAll().stream().map(this::mapToDto).toList();
        return ApplicationResponse.success("Results fetched", list);
    }

    @Override
    public ApplicationResponse<List<EventResultDto>> getByAcademicYear(Long academicYearId) {
        // Going by Spring Data's derived-query naming, this matches the registration's own
        // academic year. A result whose year mapToDto takes from the event fallback may not appear
        // here.
        List<EventResultDto> list = resultRepository.findByRegistrationAcademicYearId(academicYearId).stream()
                .map(this::mapToDto).toList();
        return ApplicationResponse.success("Results fetched", list);
    }

    @Override
    public ApplicationResponse<List<EventResultDto>> getByEvent(Long eventId) {
        List<EventResultDto> list = resultRepository.findByRegistrationEventId(eventId).stream()
                .map(this::mapToDto).toList();
        return ApplicationResponse.success("Results fetched", list);
    }

    @Override
    public ApplicationResponse<List<EventResultDto>> getByActivity(Long activityId) {
        List<EventResultDto> list = resultRepository.findByRegistrationActivityId(activityId).stream()
                .map(this::mapToDto).toList();
        return ApplicationResponse.success("Results fetched", list);
    }

    @Override
    public ApplicationResponse<List<StudentEventPerformanceDto>> getStudentPerformances(Long studentId) {
        // Resolved through each member's class assignment to the student, so one student can match
        // several member rows.
        List<EventRegistrationMember> members =
                memberRepository.findByStudentClassAssignmentStudentId(studentId);

        // A null repository result is treated as empty. A student gets one entry per member row,
        // so two rows on the same registration give two entries.
        List<StudentEventPerformanceDto> list = (members == null ? List.<EventRegistrationMember>of() : members).stream()
                .map(m -> {
                    EventRegistration reg = m.getRegistration();
                    // Members without a registration map to null and are dropped by the nonNull
                    // filter below.
                    if (reg == null) return null;

                    // Only one result per registration is read. If a registration has several,
                    // which one comes back depends on the repository's ordering.
                    EventResult result = resultRepository.findFirstByRegistrationId(reg.getId()).orElse(null);
                    // Any non-blank position name replaces the default. For example, "Winner"
                    // becomes the status, while null, "" or "   " leave it as "Participated".
                    String status = "Participated";
                    if (result != null && result.getPositionName() != null && !result.getPositionName().isBlank()) {
                        status = result.getPositionName();
                    }

                    // Academic year id and name use the same order as mapToDto: the registration's
                    // year first, then the event's year, else null. The event, activity and result
                    // fields are each null-guarded, so a registration with no result still yields
                    // a row.
                    return StudentEventPerformanceDto.builder()
                            .registrationId(reg.getId())
                            .eventId(reg.getEvent() != null ? reg.getEvent().getId() : null)
                            .eventName(reg.getEvent() != null ? reg.getEvent().getEventName() : null)
                            .eventStartDate(reg.getEvent() != null ? reg.getEvent().getStartDate() : null)
                            .eventEndDate(reg.getEvent() != null ? reg.getEvent().getEndDate() : null)
                            .academicYearId(reg.getAcademicYear() != null
                                    ? reg.getAcademicYear().getId()
                                    : (reg.getEvent() != null && reg.getEvent().getAcademicYear() != null
                                            ? reg.getEvent().getAcademicYear().getId()
                                            : null))
                            .academicYear(reg.getAcademicYear() != null
                                    ? reg.getAcademicYear().getName()
                                    : (reg.getEvent() != null && reg.getEvent().getAcademicYear() != null
                                            ? reg.getEvent().getAcademicYear().getName()
                                            : null))
                            .activityId(reg.getActivity() != null ? reg.getActivity().getId() : null)
                            .activityName(reg.getActivity() != null ? reg.getActivity().getActivityName() : null)
                            .categoryName(reg.getActivity() != null && reg.getActivity().getActivityCategory() != null
                                    ? reg.getActivity().getActivityCategory().getCategoryName()
                                    : null)
                            .sportName(reg.getActivity() != null && reg.getActivity().getSport() != null
                                    ? reg.getActivity().getSport().getSportName()
                                    : null)
                            .groupActivity(reg.getActivity() != null ? reg.getActivity().getGroupActivity() : null)
                            .teamName(reg.getTeamName())
                            .resultId(result != null ? result.getId() : null)
                            .positionName(result != null ? result.getPositionName() : null)
                            .positionOrder(result != null ? result.getPositionOrder() : null)
                            .remarks(result != null ? result.getRemarks() : null)
                            .participationStatus(status)
                            .build();
                })
                .filter(Objects::nonNull)
                .toList();

        // Succeeds even when the student has no registrations, returning an empty list.
        return ApplicationResponse.success("Student performances fetched", list);
    }

    /**
     * Shared by every single-result and list method; the result must be non-null, but its
     * registration may be missing.
     */
    private EventResultDto mapToDto(EventResult result) {
        EventRegistration reg = result.getRegistration();
        // Falls back from the registration's year to the event's year. With neither set, or with
        // no registration, it stays null.
        Long academicYearId = null;
        if (reg != null) {
            if (reg.getAcademicYear() != null) {
                academicYearId = reg.getAcademicYear().getId();
            } else if (reg.getEvent() != null && reg.getEvent().getAcademicYear() != null) {
                academicYearId = reg.getEvent().getAcademicYear().getId();
            }
        }
        // Each registration-derived field is null when reg is null, while id, position and remarks
        // come straight from the result.
        return EventResultDto.builder()
                .id(result.getId())
                .registrationId(reg != null ? reg.getId() : null)
                .eventId(reg != null && reg.getEvent() != null ? reg.getEvent().getId() : null)
                .activityId(reg != null && reg.getActivity() != null ? reg.getActivity().getId() : null)
                .activityName(reg != null && reg.getActivity() != null ? reg.getActivity().getActivityName() : null)
                .teamName(reg != null ? reg.getTeamName() : null)
                .positionName(result.getPositionName())
                .positionOrder(result.getPositionOrder())
                .academicYearId(academicYearId)
                .remarks(result.getRemarks())
                .build();
    }
}
