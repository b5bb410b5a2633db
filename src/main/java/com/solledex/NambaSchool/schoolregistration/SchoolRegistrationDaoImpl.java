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
	public SchoolRegistration save(SchoolRegistration user) {
		return schoolRegistrationRepository.save(user);
	}
	@Override
	public void update(SchoolRegistration user) {
		schoolRegistrationRepository.save(user);
		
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
	public void delete(Long employeeid) {
		
		schoolRegistrationRepository.deleteById(employeeid);
	}
	@Override
	public Optional<SchoolRegistration> findById(Long employeeid) {
		
		return schoolRegistrationRepository.findById(employeeid);
	}
	@Override
	public List<SchoolRegistration> findAll() {
		
		return schoolRegistrationRepository.findAll();
	}


	
	
}
