/*
 * Carries participant data with the class given as a bare id rather than an entity.
 */
package com.solledex.NambaSchool.gamesRegister;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ParticipantsDto {
    private Long id;
    private Long classId;
    private String studentName;
    private Long studentAge;
    private String designation;
    /**
     * Unlike the entity's field, this register is not excluded from JSON.
     */
    private GamesRegister gamesRegister;
}
