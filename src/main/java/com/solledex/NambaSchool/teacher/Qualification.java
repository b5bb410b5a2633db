/*
 * Holds one teacher qualification as an embeddable JPA value: its four text fields become columns
 * of whatever entity embeds it, with no table of their own.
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
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Qualification {
    @Column(name = "title")
    private String title;
    @Column(name = "degree")
    private String degree;
    @Column(name = "institution")
    private String institution;
    /**
     * The year is stored as free text, so no date or number format is enforced.
     */
    @Column(name = "year_of_completion")
    private String yearOfCompletion;
}
