/*
 * Same front/back layout as Positions, but each string key maps to a TextStyle.
 */
package com.solledex.NambaSchool.IdCardDesign;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Styles {
    private Map<String, TextStyle> front;
    private Map<String, TextStyle> back;
}
