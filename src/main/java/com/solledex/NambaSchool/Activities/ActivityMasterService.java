/*
 * Declares the activity operations of the service layer; every method returns an
 * ApplicationResponse that holds either the result with a message or an error message.
 */
package com.solledex.NambaSchool.Activities;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface ActivityMasterService {

    ApplicationResponse<ActivityMasterDto> createActivity(ActivityMasterDto dto);

    ApplicationResponse<List<ActivityMasterDto>> getAllActivities();

    ApplicationResponse<ActivityMasterDto> getActivity(Long id);

    ApplicationResponse<ActivityMasterDto> updateActivity(Long id, ActivityMasterDto dto);

    /**
     * The String payload type lets a delete answer with a message alone.
     */
    ApplicationResponse<String> deleteActivity(Long id);

    ApplicationResponse<List<ActivityMasterDto>> getActivitiesByAcademicYear(Long academicYearId);

}
