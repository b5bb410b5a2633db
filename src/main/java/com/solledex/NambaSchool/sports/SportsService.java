/*
 * Contract for sports create, list, lookup, update and delete, each returning an
 * ApplicationResponse that carries either the result or an error message.
 */
package com.solledex.NambaSchool.sports;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface SportsService {

	ApplicationResponse<Sports> createSports(SportsDto sportsDto);

	ApplicationResponse<List<Sports>> findAll();

	ApplicationResponse<?> findById(Long id);

	ApplicationResponse<Sports> updateById(SportsDto sportsDto, Long id);

	ApplicationResponse<Sports> deleteById(Long id);

}
