/*
 * Thin data-access wrapper that delegates each call to the Spring Data TransportRepository and
 * adds no logic of its own.
 */
package com.solledex.NambaSchool.transportRegister;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class TransportDao {
    @Autowired
    private TransportRepository transportRepository;

    public Transport saveTransport(Transport transport){
        return transportRepository.save(transport);
    }

    public List<Transport> getAllTransport(){
        return transportRepository.findAll();
    }

    public Optional<Transport> findByTransportId(Long id){
        return transportRepository.findById(id);
    }

    public void deleteByTransportId(Long id){
        transportRepository.deleteById(id);
    }

    /**
     * Uses save, as saveTransport does; Spring Data merges an entity whose id is set instead of
     * treating it as new.
     */
    public Transport updateByTransportId(Transport transport){
        return transportRepository.save(transport);
    }

}
