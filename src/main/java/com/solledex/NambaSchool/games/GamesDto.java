/*
 * Carries game data between HTTP requests and the service. Requests name classes by id in classId,
 * while read responses carry the linked ClassEntity objects in classEntities.
 */
package com.solledex.NambaSchool.games;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode
@Getter
@Setter
@Builder
public class GamesDto {

    private Long id;
    private String gamesName;
    private String subTitle;
    private Long noOfTeams;
    private List<Long> classId;
    private List<ClassEntity> classEntities;
    private String description;
}
