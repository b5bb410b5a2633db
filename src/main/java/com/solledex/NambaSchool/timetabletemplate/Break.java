package com.solledex.NambaSchool.timetabletemplate;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Embeddable break within a timetable template day,
 * no ID of its own, stored with the owning template.
 */

@Data
@Embeddable
@AllArgsConstructor
@NoArgsConstructor
public class Break {

    @Column(name = "label")
    private String label;

    /**
     * Primitive ints: a break sent without afterPeriod or duration is stored as 0, never null.
     */
    @Column(name = "after_period")
    private int afterPeriod;

    @Column(name = "duration")
    private int duration;
}
