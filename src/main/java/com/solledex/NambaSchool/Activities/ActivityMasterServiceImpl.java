/*
 * Manages activities through four Spring Data repositories: each incoming DTO is checked for a
 * case-insensitive duplicate name, mapped to an entity, linked to its academic year, category and
 * optional sport by id, saved, and mapped back to a DTO. Create and get-all turn exceptions into
 * error responses, while update lets its not-found exceptions propagate. When a sport is given,
 * its team size overrides the caller's participant count.
 */
package com.solledex.NambaSchool.Activities;

import com.solledex.NambaSchool.ActivityCategory.ActivityCategory;
import com.solledex.NambaSchool.ActivityCategory.ActivityCategoryRepository;
import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.academics.AcademicYearRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.sports.Sport;
import com.solledex.NambaSchool.sports.SportRepository;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Lombok generates a constructor that takes all four final repositories, and Spring uses it for
 * injection.
 */
@Service
@AllArgsConstructor
public class ActivityMasterServiceImpl implements ActivityMasterService {

    private final ActivityMasterRepository repository;
    private final SportRepository sportRepository;
    private final ActivityCategoryRepository activityCategoryRepository;
    private final AcademicYearRepository academicYearRepository;

    // CREATE
    @Override
    public ApplicationResponse<ActivityMasterDto> createActivity(ActivityMasterDto dto) {

        try{
            // The duplicate check runs before any other lookup, so a name that matches regardless
            // of case, such as "Chess" when "chess" exists, is rejected without touching the other
            // repositories.
            if (repository.findByActivityNameIgnoreCase(dto.getActivityName()).isPresent()) {
                return ApplicationResponse.error("Activity already exists");

            }
            // The mapper fills only the name, group flag and participant count; the three
            // associations are resolved by id below, and a missing one throws into the catch with
            // nothing saved.
            ActivityMaster activity = mapToEntity(dto);
            AcademicYear year = academicYearRepository.findById(dto.getAcademicYearId())
                    .orElseThrow(() -> new RuntimeException("Academic Year not found"));
            activity.setAcademicYear(year);
            ActivityCategory category = activityCategoryRepository.findById(dto.getActivityCategoryId())
                    .orElseThrow(() -> new RuntimeException("Category not found"));
            activity.setActivityCategory(category);

            // Sport is optional; when one is given, maxParticipants becomes players per team plus
            // substitutes, for example 11 + 5 = 16, replacing whatever the DTO sent.
            if (dto.getSportId() != null) {
                Sport sport = sportRepository.findById(dto.getSportId())
                        .orElseThrow(() -> new RuntimeException("Sport not found"));
                activity.setSport(sport);
                int maxParticipants=(sport.getPlayersPerTeam()+sport.getSubstitutePlayers());
                activity.setMaxParticipants(maxParticipants);
            }

            // The saved instance replaces the local one so that the returned DTO carries the
            // generated id.
            activity = repository.save(activity);

            return ApplicationResponse.success("Activity created successfully", mapToDto(activity));


        } catch (Exception e) {
            // Any failure, including the not-found exceptions above, is reported as an error
            // response whose message ends with the exception's message.
            return ApplicationResponse.error("An error occurred while : " + e.getMessage());
        }

    }

    // GET ALL
    @Override
    public ApplicationResponse<List<ActivityMasterDto>> getAllActivities() {

        try{
            List<ActivityMasterDto> list = repository.findAll()
                    .stream()
                    .map(this::mapToDto)
                    .collect(Collectors.toList());

            return ApplicationResponse.success("Activities fetched successfully", list);

        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while : " + e.getMessage());
        }

    }

    // GET BY ID
    @Override
    public ApplicationResponse<ActivityMasterDto> getActivity(Long id) {

        // A missing id is reported as an error response rather than as an exception.
        ActivityMaster activity = repository.findById(id).orElse(null);

        if(activity == null) {
            return ApplicationResponse.error("Activity not found");
        }

        return ApplicationResponse.success("Activity fetched successfully", mapToDto(activity));
    }

    // UPDATE
    @Override
    public ApplicationResponse<ActivityMasterDto> updateActivity(Long id, ActivityMasterDto dto) {


        // Unlike create, this method has no try/catch, so the RuntimeExceptions thrown by the
        // year, category and sport lookups below reach the caller instead of becoming error
        // responses.
        ActivityMaster activity = repository.findById(id).orElse(null);

        if(activity == null) {
            return ApplicationResponse.error("Activity not found");
        }

        // Names are unique regardless of case; keeping the activity's own name is allowed.
        if (repository.findByActivityNameIgnoreCase(dto.getActivityName())
                .filter(other -> !id.equals(other.getId())).isPresent()) {
            return ApplicationResponse.error("Activity already exists");
        }

        // Name, group flag and participant count are overwritten from the DTO, so null values
        // there clear the stored values.
        activity.setActivityName(dto.getActivityName());
        activity.setGroupActivity(dto.getGroupActivity());
        activity.setMaxParticipants(dto.getMaxParticipants());
        AcademicYear year = academicYearRepository.findById(dto.getAcademicYearId())
                .orElseThrow(() -> new RuntimeException("Academic Year not found"));
        activity.setAcademicYear(year);
        ActivityCategory category = activityCategoryRepository.findById(dto.getActivityCategoryId())
                .orElseThrow(() -> new RuntimeException("Category not found"));
        activity.setActivityCategory(category);
        // With no sport id, the existing sport link stays unchanged; with one, the sport is
        // replaced and maxParticipants is recomputed as in create, overriding the value set above.
        if (dto.getSportId() != null) {
            Sport sport = sportRepository.findById(dto.getSportId())
                    .orElseThrow(() -> new RuntimeException("Sport not found"));
            activity.setSport(sport);
            int maxParticipants=(sport.getPlayersPerTeam()+sport.getSubstitutePlayers());
            activity.setMaxParticipants(maxParticipants);
        }


        // The return value of save is not kept; the response is mapped from the modified entity,
        // which already holds every updated field.
        repository.save(activity);

        return ApplicationResponse.success(
                "Activity updated successfully", mapToDto(activity));
    }

    // DELETE
    @Override
    public ApplicationResponse<String> deleteActivity(Long id) {


        ActivityMaster activity = repository.findById(id).orElse(null);

        if(activity == null) {
            return ApplicationResponse.error("Activity not found");
        }

        // The delete runs on the loaded entity, after the existence check has already answered
        // unknown ids with an error response.
        repository.delete(activity);

        return ApplicationResponse.success("Activity deleted successfully",null);

    }

    // ================= MAPPERS =================

    private ActivityMasterDto mapToDto(ActivityMaster entity) {
        // Each association is null-checked, so an activity without a sport, category or year maps
        // with those id and name fields left null.
        ActivityMasterDto dto = new ActivityMasterDto();

        dto.setId(entity.getId());
        dto.setActivityName(entity.getActivityName());
        dto.setGroupActivity(entity.getGroupActivity());
        dto.setMaxParticipants(entity.getMaxParticipants());
        if (entity.getSport() != null) {
            dto.setSportId(entity.getSport().getId());
            dto.setSportName(entity.getSport().getSportName());

        }
        if (entity.getActivityCategory() != null) {
            dto.setActivityCategoryId(entity.getActivityCategory().getId());
            dto.setActivityCategoryName(entity.getActivityCategory().getCategoryName());

        }
        if (entity.getAcademicYear() != null) {
            dto.setAcademicYear(entity.getAcademicYear().getName());
            dto.setAcademicYearId(entity.getAcademicYear().getId());
        }
        return dto;
    }

    /**
     * Only scalar fields are set here; the id and the associations are left for the caller to
     * fill.
     */
    private ActivityMaster mapToEntity(ActivityMasterDto dto) {
        ActivityMaster entity = new ActivityMaster();

        entity.setActivityName(dto.getActivityName());
        entity.setGroupActivity(dto.getGroupActivity());
        entity.setMaxParticipants(dto.getMaxParticipants());

        return entity;
    }

    @Override
    public ApplicationResponse<List<ActivityMasterDto>> getActivitiesByAcademicYear(Long academicYearId) {

        // Nothing checks that the year exists, so an unknown id gives a success response with an
        // empty list.
        List<ActivityMasterDto> list = repository.findByAcademicYearId(academicYearId)
                .stream()
                .map(this::mapToDto)
                .collect(Collectors.toList());

        return ApplicationResponse.success("Activities fetched successfully", list);
    }
}
