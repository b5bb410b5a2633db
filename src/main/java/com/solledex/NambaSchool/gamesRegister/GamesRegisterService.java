/*
 * Defines the games-register operations; each returns an ApplicationResponse holding either a
 * payload or an error message, with writes returning the entity and reads returning DTOs.
 */
package com.solledex.NambaSchool.gamesRegister;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface GamesRegisterService {
    ApplicationResponse<GamesRegister> createGamesRegister(GamesRegisterDto gamesRegisterDto);

    ApplicationResponse<List<GamesRegisterDto>> findAll();

    ApplicationResponse<GamesRegisterDto> findById(Long id);

    ApplicationResponse<GamesRegister> updateById(GamesRegisterDto gamesRegisterDto, Long id);

    ApplicationResponse<GamesRegister> deleteById(Long id);
}
