/*
 * Gives CRUD access to games rows, keyed by their Long id, through Spring Data JPA.
 */
package com.solledex.NambaSchool.games;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface GamesRepository extends JpaRepository<Games, Long> {
}
