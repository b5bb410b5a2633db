/*
 * Passes calls from EventServiceImpl through to EventRepository. createEvent and updateByEventId
 * both call save, differing only in whether the event was newly built or was loaded with its
 * existing id by findByEventId.
 */
package com.solledex.NambaSchool.schoolEvent;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class EventDao {

	@Autowired
	private EventRepository eventRepository;

	public Event createEvent(Event event) {
		return eventRepository.save(event);
	}

	public Event updateByEventId(Event event) {
		return eventRepository.save(event);
	}

	public List<Event> fetchAll() {
		return eventRepository.findAll();
	}

	public Optional<Event> findByEventId(Long id) {
		return eventRepository.findById(id);
	}

	public void deleteByEventId(Long id) {
		eventRepository.deleteById(id);
	}
}
