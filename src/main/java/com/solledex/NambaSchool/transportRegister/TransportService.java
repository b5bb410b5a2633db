/*
 * Contract for the transport register: create or update from a TransportDto, list all, and find or
 * delete by id with ApplicationResponse wrapping.
 */
package com.solledex.NambaSchool.transportRegister;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Optional;

public interface TransportService {

    Transport createTransport(TransportDto dto);

    List<Transport> getAllTransport();

    ApplicationResponse<Optional<Transport>> findByTransportId(Long id);

    ApplicationResponse<Transport> deleteByTransportId(Long id);

    Transport updateByTransportId(TransportDto dto, Long id);

}
