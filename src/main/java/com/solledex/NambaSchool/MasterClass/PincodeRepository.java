/*
 * Derives lookups for Pincode by area id or by exact text. The Optional lookup fails if the text
 * matches several rows.
 */
package com.solledex.NambaSchool.MasterClass;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PincodeRepository extends JpaRepository<Pincode, Long> {

  List<Pincode> findByAreaId(Long  areaId);
  Optional<Pincode> findByPincode(String pincode);
}
