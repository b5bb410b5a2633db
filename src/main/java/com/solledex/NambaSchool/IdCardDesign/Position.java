/*
 * Plain x/y integer pair with Lombok accessors and builder; unset fields are zero.
 */
package com.solledex.NambaSchool.IdCardDesign;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Position {
    private int x;
    private int y;
}
