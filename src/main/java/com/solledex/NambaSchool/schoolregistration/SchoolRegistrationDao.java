/*
 * Persistence operations for school registrations: save, update, delete by id, and look up by id,
 * by email, or all at once.
 */
package com.solledex.NambaSchool.schoolregistration;

import java.util.List;
import java.util.Optional;

public interface SchoolRegistrationDao {
SchoolRegistration save (SchoolRegistration school);
	
	void update(SchoolRegistration school);
	
	
	Optional<SchoolRegistration> findByEmail(String email);

	Boolean existsByEmail(String email); 
	
	void delete(Long id);

	Optional<SchoolRegistration> findById(Long id);

	List<SchoolRegistration> findAll();

}
