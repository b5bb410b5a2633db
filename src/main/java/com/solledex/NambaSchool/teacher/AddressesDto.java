package com.solledex.NambaSchool.teacher;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Transfer form of Addresses; the mappers copy the eight fields one to one.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AddressesDto {
    private String title;
    private String address;
    private String city;
    private String district;
    private String state;
    private String postalcode;
    private String area;
    private String country;
}
