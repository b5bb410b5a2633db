/*
 * Request and response shape of one experience entry, mirroring the embeddable's three fields so
 * the mapper can copy them one to one.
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
public class TeacherExperienceDto {
  private String institution;
  private String role;
  private Integer years;
}
