/*
 * Spring Data repository giving CRUD and paging for Participants keyed by Long id.
 */
package com.solledex.NambaSchool.gamesRegister;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ParticipantsRepository extends JpaRepository<Participants, Long> {
}
