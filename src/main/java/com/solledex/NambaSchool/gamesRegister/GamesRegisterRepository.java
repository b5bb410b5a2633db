/*
 * Spring Data JPA repository for GamesRegister rows keyed by a Long id; every operation used on it
 * is inherited from JpaRepository.
 */
package com.solledex.NambaSchool.gamesRegister;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface GamesRegisterRepository extends JpaRepository<GamesRegister, Long> {
}
