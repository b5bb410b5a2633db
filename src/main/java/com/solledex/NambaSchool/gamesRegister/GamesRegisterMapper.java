/*
 * Converts between GamesRegister entities and GamesRegisterDto, copying scalar fields and, on
 * output, the class list; relations coming in are left for the service to resolve.
 */
package com.solledex.NambaSchool.gamesRegister;

import org.springframework.stereotype.Component;

@Component
public class GamesRegisterMapper {

    public GamesRegister mapToEntity(GamesRegisterDto gamesRegisterDto){
        return GamesRegister.builder()
                .title(gamesRegisterDto.getTitle())
                .description(gamesRegisterDto.getDescription())
                .build();
    }

    /**
     * Participants and classId are not copied, so both stay null in the returned DTO.
     */
    public GamesRegisterDto mapEntityToDto(GamesRegister gamesRegister){
        return GamesRegisterDto.builder()
                .id(gamesRegister.getId())
                .title(gamesRegister.getTitle())
                .description(gamesRegister.getDescription())
                .classEntity(gamesRegister.getClassEntity())
                .build();
    }

    /**
     * A null field in the DTO leaves the entity's value unchanged, so a body with only a title
     * keeps the existing description.
     */
    public void updateToEntity(GamesRegister gamesRegister, GamesRegisterDto gamesRegisterDto) {
        if (gamesRegisterDto.getTitle() != null) {
            gamesRegister.setTitle(gamesRegisterDto.getTitle());
        }
        if (gamesRegisterDto.getDescription() != null) {
            gamesRegister.setDescription(gamesRegisterDto.getDescription());
        }
    }

}
