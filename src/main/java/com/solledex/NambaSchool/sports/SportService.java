/*
 * Contract the controller calls for sport create, read, update and delete. Every method wraps its
 * result in ApplicationResponse; deleteSport carries a String rather than a SportDto.
 */
package com.solledex.NambaSchool.sports;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface SportService {

    ApplicationResponse<SportDto> createSport(SportDto dto);

    ApplicationResponse<List<SportDto>> getAllSports();

    ApplicationResponse<List<SportDto>> getSportsByCountry(Long countryId);

    ApplicationResponse<SportDto> getSportById(Long id);

    ApplicationResponse<SportDto> updateSport(Long id, SportDto dto);

    ApplicationResponse<String> deleteSport(Long id);
}
