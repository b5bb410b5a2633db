package com.solledex.NambaSchool.schoolregistration;

import java.util.List;
import java.util.Optional;

public interface SchoolRegistrationDao {
SchoolRegistration save (SchoolRegistration user);
	
	void update(SchoolRegistration user);
	
	
	Optional<SchoolRegistration> findByEmail(String email);

	Boolean existsByEmail(String email); 
	
	void delete(Long employeeid);

	Optional<SchoolRegistration> findById(Long employeeid);

	List<SchoolRegistration> findAll();

}
