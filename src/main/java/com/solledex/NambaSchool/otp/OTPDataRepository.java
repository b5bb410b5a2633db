package com.solledex.NambaSchool.otp;

import org.springframework.data.jpa.repository.JpaRepository;

public interface OTPDataRepository extends JpaRepository<OTPData, Long> {
	// Custom query methods (if any)
	OTPData findByMobile(String mobile);
}
