/*
 * Carries one teacher document's name, details and URL between callers and the mapper, with Lombok
 * generating the constructors, builder, accessors and equality.
 */
package com.solledex.NambaSchool.teacher;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
@Setter
@Data
public class TeacherDocumentDto {
    private String documentName;
    private String docDetails;
    private String documentUrl;
}
