/*
 * Declares the game operations that the controller calls, and each one returns an
 * ApplicationResponse holding either data or an error message.
 */
package com.solledex.NambaSchool.games;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface GamesService {
    ApplicationResponse<Games> createGames(GamesDto gamesDto);
    ApplicationResponse<List<GamesDto>>findAll();
    ApplicationResponse<GamesDto> findById(Long id);
    ApplicationResponse<Games> updateById(GamesDto gamesDto, Long id);
    ApplicationResponse<Games> deleteById(Long id);
}
