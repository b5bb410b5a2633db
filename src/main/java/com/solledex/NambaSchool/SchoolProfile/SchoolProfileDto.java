/*
 * Carries a school profile as JSON in requests and responses, between the controller and the
 * service, and mirrors the entity's columns.
 */
package com.solledex.NambaSchool.SchoolProfile;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class SchoolProfileDto {

    private Long id;

    private Long schoolId;

    private String schoolName;

    private String schoolAddress;

    private String logo;

    private String schoolPhoto;

    private String principalSignature;

    /**
     * This list is serialized under the key dynamicFields, whereas the entity calls its list
     * fields.
     */
    private List<SchoolProfileFieldDto> dynamicFields;

}
