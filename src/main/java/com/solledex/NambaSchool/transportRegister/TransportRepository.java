/*
 * Spring Data JPA repository giving standard CRUD for Transport entities keyed by Long id.
 */
package com.solledex.NambaSchool.transportRegister;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TransportRepository extends JpaRepository<Transport, Long> {
}
