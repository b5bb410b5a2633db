/*
 * Carries games-register data in and out of the API; Lombok generates accessors, both constructors
 * and a builder.
 */
package com.solledex.NambaSchool.gamesRegister;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class GamesRegisterDto {
    private Long id;
    private String title;
    /**
     * Input only: class ids that the service resolves to ClassEntity rows.
     */
    private List<Long> classId;
    private List<ClassEntity> classEntity;
    private List<ParticipantsDto> participantsDtos;
    private String description;
}
