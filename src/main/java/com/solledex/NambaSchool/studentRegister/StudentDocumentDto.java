/*
 * Plain Lombok transfer copy of a student document's name, details and URL, matching the
 * embeddable's fields but carrying no persistence mapping.
 */
package com.solledex.NambaSchool.studentRegister;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor

public class StudentDocumentDto {

    private String documentName;
    private String docDetails;
    private String documentUrl;

}
