/*
 * Converts between GamesDto and the Games entity in both directions and applies partial updates
 * onto an entity that is already loaded. It only reads and writes objects and never touches the
 * database.
 */
package com.solledex.NambaSchool.games;

import org.springframework.stereotype.Component;

@Component
public class GamesMapper {

    /**
     * Leaves id unset, so the later save gets a generated id.
     */
    public Games mapToEntity(GamesDto gamesDto) {
        return Games.builder()
                .gamesName(gamesDto.getGamesName())
                .subTitle(gamesDto.getSubTitle())
                .noOfTeams(gamesDto.getNoOfTeams())
                .classEntities(gamesDto.getClassEntities())
                .description(gamesDto.getDescription())
                .build();
    }
    /**
     * Fills classEntities but not classId, so reads show the linked classes rather than their ids.
     */
    public GamesDto mapEntityToDto(Games games) {
        return GamesDto.builder()
                .id(games.getId())
                .gamesName(games.getGamesName())
                .subTitle(games.getSubTitle())
                .noOfTeams(games.getNoOfTeams())
                .classEntities(games.getClassEntities())
                .description(games.getDescription())
                .build();
    }
    /**
     * Copies only the DTO fields that are not null, so an update can change a field but never
     * clear it. For example, a body with just gamesName keeps every other value.
     */
    public void updateToEntity(Games games, GamesDto gamesDto) {
        if (gamesDto.getGamesName() != null) {
            games.setGamesName(gamesDto.getGamesName());
        }
        if (gamesDto.getSubTitle() != null) {
            games.setSubTitle(gamesDto.getSubTitle());
        }
        if (gamesDto.getNoOfTeams() != null) {
            games.setNoOfTeams(gamesDto.getNoOfTeams());
        }
        if (gamesDto.getDescription() != null) {
            games.setDescription(gamesDto.getDescription());
        }
        if (gamesDto.getClassEntities() != null) {
            games.setClassEntities(gamesDto.getClassEntities());
        }
    }
}
