/*
 * Value object embedded in an owning JPA entity, mapping a document's name, details and URL to
 * three fixed column names; it has no identity of its own.
 */
package com.solledex.NambaSchool.teacher;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Embeddable
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TeacherDocument {

    @Column(name = "document_name")
    private String documentName;

    @Column(name = "doc_details")
    private String docDetails;

    @Column(name = "document_url")
    private String documentUrl;
}
