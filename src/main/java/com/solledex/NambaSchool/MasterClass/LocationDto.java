/*
 * Carries one resolved location as id and name pairs for country, state, area, city and district,
 * plus the pincode text, built through a builder.
 */
package com.solledex.NambaSchool.MasterClass;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class LocationDto {

    private Long countryId;
    private String countryName;

    private Long stateId;
    private String stateName;

    private Long areaId;
    private String areaName;

    private Long cityId;
    private String cityName;

    private Long districtId;
    private String districtName;

    private String pincode;
}
