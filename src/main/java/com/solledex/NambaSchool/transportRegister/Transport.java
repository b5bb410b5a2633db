/*
 * JPA entity for one vehicle record, mapped to the table named in @Table, holding vehicle, driver,
 * route and stop details as plain columns with a generated Long key.
 */
package com.solledex.NambaSchool.transportRegister;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "trasport")
public class Transport {

    /**
     * AUTO lets the JPA provider choose the key generation strategy; id stays null until the
     * entity is first saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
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
