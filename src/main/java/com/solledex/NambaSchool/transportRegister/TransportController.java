/*
 * REST endpoints under /api/transport that pass requests to TransportService and wrap the results
 * in ApplicationResponse. Each handler catches any exception and returns an "Error" response with
 * null data instead of letting it propagate, so a failure arrives as an ordinary response body
 * with a fixed message, and the underlying cause is not sent. Find-by-id and delete forward the
 * service's own response object, while create, list and update build one here.
 */
package com.solledex.NambaSchool.transportRegister;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/transport")
public class TransportController {

    @Autowired
    private TransportService transportService;

    @PostMapping("/save")
    public ApplicationResponse<Transport> createTransport(@RequestBody TransportDto dto) {
        try {
            Transport transport = transportService.createTransport(dto);
            return new ApplicationResponse<>("Success","transport create successfully",transport);
        } catch (Exception e) {
            return new ApplicationResponse<>("Error","An error occurred while create transport",null);
        }
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<Transport>> getAllTransport() {
        try {
            List<Transport> list = transportService.getAllTransport();
            // Listing sends a null status and message and sets only the data field, so clients
            // cannot test this response by its status string.
            return new ApplicationResponse<>(null, null, list);
        } catch (Exception e) {
            return new ApplicationResponse<>("Error","An error occurred while get all transport",null);
        }
    }

    /**
     * The id comes from the query string, as in /api/transport/findbyid?id=5; Spring rejects a
     * missing or non-numeric id before this method runs.
     */
    @GetMapping("/findbyid")
    public ApplicationResponse<Optional<Transport>> findByTransportId(@RequestParam Long id) {
        try {
            return transportService.findByTransportId(id);
        } catch (Exception e) {
            return new ApplicationResponse<>("Error","An error occurred while find by transport id",null);
        }
    }

    @DeleteMapping("/delete")
    public ApplicationResponse<Transport> deleteByTransportId(@RequestParam Long id) {
        try {
            return transportService.deleteByTransportId(id);
        } catch (Exception e) {
            return new ApplicationResponse<>("Error","An error occurred while delete by transport id",null);
        }
    }

    /**
     * Update takes the changes in the JSON body and the target id as a query parameter. Like the
     * list endpoint, it returns a null status and message on success.
     */
    @PostMapping("/update")
    public ApplicationResponse<Transport> updateByTransportId(@RequestBody TransportDto dto,@RequestParam Long id) {
        try {
            Transport transport = transportService.updateByTransportId(dto, id);
            return new ApplicationResponse<>(null, null, transport);
        } catch (Exception e) {
            return new ApplicationResponse<>("Error","An error occurred while update by transport id",null);
        }
    }
}
