/*
 * Builds or patches Event entities from an EventDto, saves them through EventDao, and wraps list,
 * lookup and delete results in ApplicationResponse values. Each method catches any exception and
 * rethrows a RuntimeException carrying a fixed message with the original message appended.
 * EventController turns that exception into an error response.
 */
package com.solledex.NambaSchool.schoolEvent;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EventServiceImpl implements EventService {

	@Autowired
	private EventDao eventDao;
	
	@Override
	public Event createEvent(EventDto dto) {
		try {
			Event event = new Event();
			// Fields are copied only when present in the dto, so an omitted field keeps the
			// default of a new Event.
			if(dto.getTitle() != null) {
				event.setTitle(dto.getTitle());
			}
			if(dto.getEventName() != null) {
				event.setEventName(dto.getEventName());
			}
			if(dto.getDescription() != null) {
				event.setDescription(dto.getDescription());
			}
			if(dto.getStartDate() != null) {
				event.setStartDate(dto.getStartDate());
			}
			if(dto.getEndDate() != null) {
				event.setEndDate(dto.getEndDate());
			}
			// Both timestamps are taken from the request as given; nothing here fills them in, so
			// they stay unset unless the client sends them.
			if(dto.getCreatedTimeStamp() != null) {
				event.setCreatedTimeStamp(dto.getCreatedTimeStamp());
			}
			if(dto.getLastModifiedDate() != null) {
				event.setLastModifiedDate(dto.getLastModifiedDate());
			}
			return eventDao.createEvent(event);
		} catch (Exception e) {
			throw new RuntimeException("An error occurred while create event" + e.getMessage());
		}
	}

	@Override
	public Event updateByEventId(EventDto dto, Long id) {
		try {
			Optional<Event> optional = eventDao.findByEventId(id);
			// An unknown id makes get() throw NoSuchElementException, which the catch rethrows as
			// a RuntimeException and the controller reports as an error.
			Event event = optional.get();
			if(dto.getTitle() != null) {
				event.setTitle(dto.getTitle());
			}
			if(dto.getEventName() != null) {
				event.setEventName(dto.getEventName());
			}
			if(dto.getDescription() != null) {
				event.setDescription(dto.getDescription());
			}
			if(dto.getStartDate() != null) {
				event.setStartDate(dto.getStartDate());
			}
			if(dto.getEndDate() != null) {
				event.setEndDate(dto.getEndDate());
			}
			// Null dto fields keep the stored values, so createdTimeStamp and lastModifiedDate
			// change only when the client sends new ones; an update does not touch
			// lastModifiedDate by itself.
			if(dto.getCreatedTimeStamp() != null) {
				event.setCreatedTimeStamp(dto.getCreatedTimeStamp());
			}
			if(dto.getLastModifiedDate() != null) {
				event.setLastModifiedDate(dto.getLastModifiedDate());
			}
			return eventDao.updateByEventId(event);
		} catch (Exception e) {
			throw new RuntimeException("An error occurred while update by event id" + e.getMessage());
		}
	}

	@Override
	public ApplicationResponse<Object> fetchAll() {
		try {
			List<Event> list = eventDao.fetchAll();
			// Having no events at all is reported as an error response, not as an empty success
			// list.
			if(list.isEmpty()) {
				return ApplicationResponse.error("Event not found");
			}
			return ApplicationResponse.success(null, list);
		} catch (Exception e) {
			throw new RuntimeException("An error occurred while find all event" + e.getMessage());
		}
	}

	@Override
	public ApplicationResponse<Optional<Event>> findByEventId(Long id) {
		try {
			Optional<Event> optional = eventDao.findByEventId(id);
			if(optional.isEmpty()) {
				return ApplicationResponse.error("event id is not found");
			}
			return ApplicationResponse.success(null, optional);
		} catch (Exception e) {
			throw new RuntimeException("An error occurred while find by event id" + e.getMessage());
		}
	}

	@Override
	public ApplicationResponse<String> deleteByEventId(Long id) {
		try {
			eventDao.deleteByEventId(id);
			// Success is reported once deleteById returns without throwing; the id is not looked
			// up beforehand.
			return ApplicationResponse.success("Success", "Event id is deleted successfully");
		} catch (Exception e) {
			throw new RuntimeException("An error occurred while delete by event id" + e.getMessage());
		}
	}
}
