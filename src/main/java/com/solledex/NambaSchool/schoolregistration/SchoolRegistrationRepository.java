/*
 * Spring Data JPA repository for school registrations keyed by a Long id. Its query methods are
 * derived from their names and match on emailAddress or userid.
 */
package com.solledex.NambaSchool.schoolregistration;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SchoolRegistrationRepository extends JpaRepository<SchoolRegistration, Long> {
    Optional<SchoolRegistration> findByEmailAddress(String emailAddress);

    Optional<SchoolRegistration> findByUserid(Long userId);
    
 
    
    Boolean existsByEmailAddress(String emailAddress);
    

}
