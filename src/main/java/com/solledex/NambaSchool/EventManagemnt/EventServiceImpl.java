/*
 * Implements event create, read, update, delete and lookup. Each write copies the scalar fields
 * from an EventDto onto an Event, resolves the academic year and activity links by id through
 * their repositories, and then saves through the event repository. Reads load Event entities and
 * convert them with mapToDto, which flattens the academic year and each linked activity into ids
 * and names. Every method returns an ApplicationResponse. A missing event comes back as an error
 * response, while a missing academic year throws a RuntimeException.
 */
package com.solledex.NambaSchool.EventManagemnt;

import com.solledex.NambaSchool.Activities.ActivityMaster;
import com.solledex.NambaSchool.Activities.ActivityMasterDto;
import com.solledex.NambaSchool.Activities.ActivityMasterRepository;
import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.academics.AcademicYearRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class EventServiceImpl implements EventService {

    private final EventRepository repository;
    private final ActivityMasterRepository activityRepository;
    private final AcademicYearRepository academicYearRepository;

    /**
     * Builds a new Event from the dto. The response echoes the caller's own dto with only its id
     * filled in from the saved entity, so the academic year name and activity details that
     * mapToDto would supply are not populated here.
     */
    @Override
    public ApplicationResponse<EventDto> createEvent(EventDto dto) {

        Event event = new Event();
        event.setEventName(dto.getEventName());
        event.setStartDate(dto.getStartDate());
        event.setEndDate(dto.getEndDate());
        event.setDescription(dto.getDescription());

        // Academic year
        AcademicYear year = academicYearRepository.findById(dto.getAcademicYearId())
                .orElseThrow(() -> new RuntimeException("Academic Year not found"));
        event.setAcademicYear(year);

        // Activities
        if (dto.getActivityIds() != null) {
            // findAllById returns only the rows it finds, so ids [1, 2, 99] with no activity 99
            // link just two activities. A null id list skips this step entirely and leaves the
            // activities as the new Event holds them.
            List<ActivityMaster> activities = activityRepository.findAllById(dto.getActivityIds());
            event.setActivities(activities);
        }

        // save returns the persisted instance carrying the generated id, which is why event is
        // reassigned before getId is read.
        event = repository.save(event);
        dto.setId(event.getId());

        return ApplicationResponse.success("Event created successfully", dto);
    }

    @Override
    public ApplicationResponse<EventDto> updateEvent(Long id, EventDto dto) {

        Event event = repository.findById(id).orElse(null);

        // Unlike a missing academic year, an unknown event id gives an error response instead of
        // an exception.
        if (event == null) return ApplicationResponse.error("Event not found");

        // Every scalar field is overwritten, so a null value in the dto clears the stored value.
        event.setEventName(dto.getEventName());
        event.setStartDate(dto.getStartDate());
        event.setEndDate(dto.getEndDate());
        event.setDescription(dto.getDescription());

        // Academic year
        AcademicYear year = academicYearRepository.findById(dto.getAcademicYearId())
                .orElseThrow(() -> new RuntimeException("Academic Year not found"));
        event.setAcademicYear(year);

        // A null or empty id list keeps the event's current activities, so an empty list does not
        // unlink them.
        if(dto.getActivityIds() != null && !dto.getActivityIds().isEmpty()){
            // Activities
            List<ActivityMaster> activities = activityRepository.findAllById(dto.getActivityIds());
            event.setActivities(activities);
        }

        repository.save(event);

        // The response is rebuilt from the entity, so it reflects the stored academic year name
        // and activity details rather than the incoming dto.
        return ApplicationResponse.success("Event updated successfully", mapToDto(event));
    }

    @Override
    public ApplicationResponse<List<EventDto>> getAllEvents() {

        List<EventDto> list = repository.findAll().stream()
                .map(this::mapToDto)
                .collect(Collectors.toList());

        return ApplicationResponse.success("Events fetched successfully", list);
    }

    @Override
    public ApplicationResponse<String> deleteEvent(Long id) {

        Event event = repository.findById(id).orElse(null);

        if (event == null) return ApplicationResponse.error("Event not found");

        repository.delete(event);

        // A successful delete carries a null payload.
        return ApplicationResponse.success("Event deleted successfully", null);
    }

    @Override
    public ApplicationResponse<EventDto> getEvent(Long id) {

        Event event = repository.findById(id).orElse(null);

        if (event == null) return ApplicationResponse.error("Event not found");

        return ApplicationResponse.success("Event fetched successfully", mapToDto(event));
    }

    @Override
    public ApplicationResponse<List<EventDto>> getEventsByAcademicYear(Long academicYearId) {

        // Filtering is done by the derived repository query. An id that matches nothing still
        // yields a success response with an empty list.
        List<EventDto> list = repository.findByAcademicYearId(academicYearId)
                .stream()
                .map(this::mapToDto)
                .collect(Collectors.toList());

        return ApplicationResponse.success("Events fetched successfully", list);
    }

    // Helper mapping
    private EventDto mapToDto(Event event) {

        EventDto dto = new EventDto();
        dto.setId(event.getId());
        dto.setEventName(event.getEventName());
        dto.setStartDate(event.getStartDate());
        dto.setEndDate(event.getEndDate());
        dto.setDescription(event.getDescription());

        // The academic year id and name stay null when the event has no academic year.
        if (event.getAcademicYear() != null) {
            dto.setAcademicYearId(event.getAcademicYear().getId());
            dto.setAcademicYear(event.getAcademicYear().getName());
        }

        if (event.getActivities() != null) {
            // Each activity is flattened into an ActivityMasterDto. The category and academic year
            // are dereferenced without a check, so every linked activity needs both. A missing
            // sport yields a null sportId and a null sportName.
            List<ActivityMasterDto> activities = event.getActivities().stream()
                    .map(activity -> ActivityMasterDto.builder()
                            .id(activity.getId())
                            .activityName(activity.getActivityName())
                            .activityCategoryId(activity.getActivityCategory().getId())
                            .groupActivity(activity.getGroupActivity())
                            .activityCategoryName(activity.getActivityCategory().getCategoryName())
                            .maxParticipants(activity.getMaxParticipants())
                            .sportId(activity.getSport() != null ? activity.getSport().getId() : null)
                            .sportName(activity.getSport() != null ? activity.getSport().getSportName() : null)
                            .academicYear(activity.getAcademicYear().getName())
                            .academicYearId(activity.getAcademicYear().getId())
                            .build()
                    )
                    .collect(Collectors.toList());

            dto.setActivities(activities);
        }
        return dto;
    }
}
