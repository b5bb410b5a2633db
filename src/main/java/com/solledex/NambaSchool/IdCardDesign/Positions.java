/*
 * Groups Position entries by string key into two separate maps, front and back; either map is null
 * unless set.
 */
package com.solledex.NambaSchool.IdCardDesign;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Positions {
    private Map<String, Position> front;
    private Map<String, Position> back;
}
