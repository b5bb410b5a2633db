/*
 * Create, list, fetch, update and delete operations for fee structures, each returning its payload
 * wrapped in an ApplicationResponse that also carries a message.
 */
package com.solledex.NambaSchool.feesInformation;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface FeesInformationService {
    ApplicationResponse<FeesInformationDto> createFees(FeesInformationDto dto);

    ApplicationResponse<List<FeesInformationDto>> findAll();

    ApplicationResponse<FeesInformationDto> findById(Long id);

    ApplicationResponse<FeesInformationDto> updateFees(Long id, FeesInformationDto payloadDto);

    ApplicationResponse<String> deleteFees(Long id);
}
