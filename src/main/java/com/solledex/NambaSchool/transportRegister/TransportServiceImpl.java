/*
 * Maps TransportDto fields onto Transport entities and sends all persistence through the injected
 * TransportDao. Create and update share one rule: only non-null DTO fields are copied, so a null
 * means leave unchanged. A lookup miss comes back as an Error ApplicationResponse. Every other
 * failure, including an update on a missing id, is rethrown as a RuntimeException whose message is
 * a fixed prefix followed by the original message.
 */
package com.solledex.NambaSchool.transportRegister;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TransportServiceImpl implements TransportService {

    /**
     * The only collaborator; every method reads or writes through this DAO, and each method's
     * catch block handles the DAO's exceptions.
     */
    @Autowired
    private TransportDao transportDao;

    @Override
    public Transport createTransport(TransportDto dto) {
        try {
            // A fresh entity is filled in; the DTO's id is never copied, so the save call decides
            // the stored entity's id.
            Transport transport = new Transport();

            // The null checks leave the entity's defaults in place for missing fields; for
            // example, a DTO with only vehicleNumber and driverName set yields an entity with just
            // those two populated.
            if (dto.getVehicleNumber() != null){
                transport.setVehicleNumber(dto.getVehicleNumber());
            }
            if (dto.getVehicleType() != null) {
                transport.setVehicleType(dto.getVehicleType());
            }
            if (dto.getDriverName() != null) {
                transport.setDriverName(dto.getDriverName());
            }
            if (dto.getDriverAddress() != null) {
                transport.setDriverAddress(dto.getDriverAddress());
            }
            if (dto.getDriverMobile() != null) {
                transport.setDriverMobile(dto.getDriverMobile());
            }
            if (dto.getEmergencyContact() != null) {
                transport.setEmergencyContact(dto.getEmergencyContact());
            }
            if (dto.getBusRoute() != null) {
                transport.setBusRoute(dto.getBusRoute());
            }
            if (dto.getRouteType() != null) {
                transport.setRouteType(dto.getRouteType());
            }
            if (dto.getGPSTracking() != null) {
                transport.setGPSTracking(dto.getGPSTracking());
            }
            if (dto.getStudent() != null) {
                transport.setStudent(dto.getStudent());
            }
            if (dto.getStaff() != null) {
                transport.setStaff(dto.getStaff());
            }
            if (dto.getPickupLocation() != null) {
                transport.setPickupLocation(dto.getPickupLocation());
            }
            if (dto.getDropLocation() != null) {
                transport.setDropLocation(dto.getDropLocation());
            }
            // The result is the DAO's return value, not necessarily this local instance.
            return transportDao.saveTransport(transport);
        }catch (Exception e){
            throw new RuntimeException("An error occurred while save transport" + e.getMessage());
        }

    }

    @Override
    public List<Transport> getAllTransport() {
        try {
            return transportDao.getAllTransport();
        } catch (Exception e)
        {
            throw new RuntimeException("An error occurred while get all transport" + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<Optional<Transport>> findByTransportId(Long id) {
        try {
            Optional<Transport> optional = transportDao.findByTransportId(id);
            // A missing id is not an exception; it yields an Error status with an empty Optional,
            // so callers must check the status or the Optional.
            if (optional.isEmpty()){
                return new ApplicationResponse<Optional<Transport>>("Error","transport not found",Optional.empty());
            }
            return new ApplicationResponse<Optional<Transport>>("Success","transport found successfully",optional);
        }catch (Exception e){
            throw new RuntimeException("An error occurred while find by transport id" + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<Transport> deleteByTransportId(Long id) {
        try{
            // Success is reported whenever this call returns without throwing; the response
            // carries null data.
            transportDao.deleteByTransportId(id);
            return new ApplicationResponse<Transport>("Success","transport id is deleted successfully",null);
        }catch (Exception e){
            throw new RuntimeException("An error occurred while find by transport id" + e.getMessage());
        }
    }

    @Override
    public Transport updateByTransportId(TransportDto dto, Long id) {
        try {
            Optional<Transport> optional = transportDao.findByTransportId(id);
            // get() throws NoSuchElementException when no transport has this id, and the catch
            // below turns that into a RuntimeException, so update never creates a missing record.
            Transport transport = optional.get();

            // The same partial-update rule as create applies to the loaded entity; for example, a
            // DTO holding only routeType changes that one field and keeps every other stored
            // value.
            if (dto.getVehicleNumber() != null){
                transport.setVehicleNumber(dto.getVehicleNumber());
            }
            if (dto.getVehicleType() != null){
                transport.setVehicleType(dto.getVehicleType());
            }
            if (dto.getDriverName() != null){
                transport.setDriverName(dto.getDriverName());
            }
            if (dto.getDriverAddress() != null){
                transport.setDriverAddress(dto.getDriverAddress());
            }
            if (dto.getDriverMobile() != null){
                transport.setDriverMobile(dto.getDriverMobile());
            }
            if (dto.getEmergencyContact() != null){
                transport.setEmergencyContact(dto.getEmergencyContact());
            }
            if (dto.getBusRoute() != null){
                transport.setBusRoute(dto.getBusRoute());
            }
            if (dto.getRouteType() != null){
                transport.setRouteType(dto.getRouteType());
            }
            if (dto.getGPSTracking() != null){
                transport.setGPSTracking(dto.getGPSTracking());
            }
            if (dto.getStudent() != null){
                transport.setStudent(dto.getStudent());
            }
            if (dto.getStaff() != null){
                transport.setStaff(dto.getStaff());
            }
            if (dto.getPickupLocation() != null)
            {
                transport.setPickupLocation(dto.getPickupLocation());
            }
            if (dto.getDropLocation() != null){
                transport.setDropLocation(dto.getDropLocation());
            }
            // The modified entity is handed back to the DAO to persist, and its result is
            // returned.
            return transportDao.updateByTransportId(transport);
        }catch (Exception e){
            throw new RuntimeException("An error occurred while update by transport id" + e.getMessage());
        }
    }


}
