/*
 * Checks a transport register request covering vehicle, driver, route, riders and pickup and drop
 * locations, and throws a ValidationException naming the first rule that fails. validateRequest
 * rejects a null request and then runs the groups in that fixed order. Each text field must be
 * non-null and non-empty, and both phone numbers go through isValidMobile. It keeps no state, and
 * its only outcome is to return normally or to throw.
 */
package com.solledex.NambaSchool.transportRegister;

import com.solledex.NambaSchool.exception.ValidationException;

import org.springframework.stereotype.Service;

@Service
public class TransportValidation {
	/**
	 * A normal return is the only signal of success. Nothing is returned, and the DTO is not
	 * changed.
	 */
	public void validateRequest(TransportDto transportDto) throws ValidationException {
        if (transportDto == null) {
            throw new ValidationException("TransportDto cannot be null");
        }

        // Vehicle Details validation
        if (transportDto.getVehicleNumber() == null || transportDto.getVehicleNumber().isEmpty()) {
            throw new ValidationException("Vehicle number is required");
        }
        if (transportDto.getVehicleType() == null || transportDto.getVehicleType().isEmpty()) {
            throw new ValidationException("Vehicle type is required");
        }

        // Driver Details validation
        if (transportDto.getDriverName() == null || transportDto.getDriverName().isEmpty()) {
            throw new ValidationException("Driver name is required");
        }
        if (transportDto.getDriverAddress() == null || transportDto.getDriverAddress().isEmpty()) {
            throw new ValidationException("Driver address is required");
        }
        // The driver and emergency numbers share one ten-digit rule, but each failure names its
        // own field in the message.
        if (transportDto.getDriverMobile() == null || !isValidMobile(transportDto.getDriverMobile())) {
            throw new ValidationException("Valid 10-digit driver mobile number is required");
        }
        if (transportDto.getEmergencyContact() == null || !isValidMobile(transportDto.getEmergencyContact())) {
            throw new ValidationException("Valid 10-digit emergency contact number is required");
        }

        // Route Details validation
        if (transportDto.getBusRoute() == null || transportDto.getBusRoute().isEmpty()) {
            throw new ValidationException("Bus route is required");
        }
        if (transportDto.getRouteType() == null || transportDto.getRouteType().isEmpty()) {
            throw new ValidationException("Route type is required");
        }
        // GPS tracking is a text status, so an empty string fails just like a missing value.
        if (transportDto.getGPSTracking() == null || transportDto.getGPSTracking().isEmpty()) {
            throw new ValidationException("GPS tracking status is required");
        }

        // Student & Staff Info validation
        if (transportDto.getStudent() == null || transportDto.getStudent().isEmpty()) {
            throw new ValidationException("Student information is required");
        }
        if (transportDto.getStaff() == null || transportDto.getStaff().isEmpty()) {
            throw new ValidationException("Staff information is required");
        }

        // Pickup & Drop Location validation
        if (transportDto.getPickupLocation() == null || transportDto.getPickupLocation().isEmpty()) {
            throw new ValidationException("Pickup location is required");
        }
        if (transportDto.getDropLocation() == null || transportDto.getDropLocation().isEmpty()) {
            throw new ValidationException("Drop location is required");
        }
    }

    /**
     * Example: 9876543210 prints as ten digits and passes, while 98765432 prints as eight digits
     * and fails. A negative value fails on its minus sign.
     */
    private boolean isValidMobile(Long driverMobile) {
        String mobileRegex = "^[0-9]{10}$";
        return String.valueOf(driverMobile).matches(mobileRegex);
    }
}
