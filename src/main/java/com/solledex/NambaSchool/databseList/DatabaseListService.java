/*
 * Service contract behind DatabaseListController. Each operation returns an ApplicationResponse:
 * create carries the new id, and delete and update carry a short status string.
 */
package com.solledex.NambaSchool.databseList;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface DatabaseListService {

    ApplicationResponse<Long> createExamsList(DatabaseListDto dto);
    ApplicationResponse<String> deleteExamsList(Long id);
    ApplicationResponse<DatabaseListDto> getExamsList(Long id);
    ApplicationResponse<List<DatabaseListDto>> getAllExamsList();
    ApplicationResponse<String> updateExamsList(Long id, DatabaseListDto dto);


}
