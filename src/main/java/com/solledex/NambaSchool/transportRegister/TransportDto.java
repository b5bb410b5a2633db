/*
 * Carries transport register input between callers and the service, which copies each non-null
 * field onto a Transport entity; Lombok generates accessors, equals/hashCode, both constructors
 * and a builder.
 */
package com.solledex.NambaSchool.transportRegister;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TransportDto {

    private Long id;

    private String vehicleNumber;

    private String vehicleType;

    private String driverName;

    private String driverAddress;

    private Long driverMobile;

    private Long emergencyContact;

    private String busRoute;

    private String routeType;

    private String GPSTracking;

    private String student;

    private String staff;

    private String pickupLocation;

    private String dropLocation;

}
