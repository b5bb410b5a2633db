/*
 * Embeddable value for one experience entry (institution, role, years), mapped to the named
 * columns wherever the teacher entity embeds it; the mapper copies it to and from
 * TeacherExperienceDto field by field.
 */
package com.solledex.NambaSchool.teacher;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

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
@Embeddable
public class TeacherExperience {
  @Column(name = "institution")
  private String institution;

  @Column(name = "role")
  private String role;

  @Column(name = "years")
  private Integer years;
}
