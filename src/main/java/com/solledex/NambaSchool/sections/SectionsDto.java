/*
 * Section data sent to clients and accepted for updates; both mappers fill only id and name.
 */
package com.solledex.NambaSchool.sections;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SectionsDto {
    private Long id;
    private String sectionName;
    private Long academicClassId;
    private Long classTeacherId;
}
