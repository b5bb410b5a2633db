/*
 * Implements the school registration DAO by passing each call one-to-one to the Spring Data
 * repository. The email methods map onto the repository's emailAddress queries, and the other
 * methods use the inherited JpaRepository operations.
 */
package com.solledex.NambaSchool.schoolregistration;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class SchoolRegistrationDaoImpl  implements SchoolRegistrationDao{


	@Autowired
	public SchoolRegistrationRepository schoolRegistrationRepository;
	@Override
	public SchoolRegistration save(SchoolRegistration school) {
		return schoolRegistrationRepository.save(school);
	}
	@Override
	public void update(SchoolRegistration school) {
		// Uses the same save call as creation; JPA inserts an entity that has no id and merges one
		// that has.
		schoolRegistrationRepository.save(school);
		
	}
	@Override
	public Optional<SchoolRegistration> findByEmail(String email) {
		
		return schoolRegistrationRepository.findByEmailAddress(email);
	}
	@Override
	public Boolean existsByEmail(String email) {
		
		return schoolRegistrationRepository.existsByEmailAddress(email);
	}
	@Override
	public void delete(Long id) {
		
		schoolRegistrationRepository.deleteById(id);
	}
	@Override
	public Optional<SchoolRegistration> findById(Long id) {
		
		return schoolRegistrationRepository.findById(id);
	}
	@Override
	public List<SchoolRegistration> findAll() {
		
		return schoolRegistrationRepository.findAll();
	}


	
	
}
