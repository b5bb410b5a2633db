package com.solledex.NambaSchool.SchoolProfile;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One dynamic field of a school profile, sent and returned as {"key": .., "value": ..}.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SchoolProfileFieldDto {

    private String key;

    private String value;
}
