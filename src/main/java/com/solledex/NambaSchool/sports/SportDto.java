/*
 * Flat API form of a sport: the Country entity is replaced by its id and name, so the JSON has no
 * nested entity.
 */
package com.solledex.NambaSchool.sports;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SportDto {

    private Long id;

    private String sportName;

    private Integer playersPerTeam;

    private Integer mainPlayers;

    private Integer substitutePlayers;

    private Boolean teamSport;

    private Long countryId;   // null = generic

    private String countryName;
}
