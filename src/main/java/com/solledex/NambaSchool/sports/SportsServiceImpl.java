/*
 * Implements sports create, list, lookup, update and delete over SportsDao and wraps each outcome
 * in an ApplicationResponse. Create runs SportsValidation before mapping the DTO into a new
 * entity. Update loads the stored entity and overwrites only the fields the DTO supplies, then
 * saves through the same DAO call that create uses. Every method catches exceptions and returns
 * them as error responses.
 */
package com.solledex.NambaSchool.sports;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class SportsServiceImpl implements SportsService {
	private final SportsDao sportsDao;
	private final SportsValidation sportsValidation;

	@Override
	public ApplicationResponse<Sports> createSports(SportsDto sportsDto) {
		try {
			sportsValidation.validateRequest(sportsDto);

			// The builder sets no id, so create never takes an id from the request body.
			Sports sports = mapRequestToEntity(sportsDto);
			Sports savesSports = sportsDao.createSports(sports);
			return ApplicationResponse.success("successfully create sports", savesSports);

		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while save sports" + e.getMessage());

		}
	}

	private Sports mapRequestToEntity(SportsDto sportsDto) {
		return Sports.builder().event(sportsDto.getEvent()).place(sportsDto.getPlace()).date(sportsDto.getDate())
				.result(sportsDto.getResult()).member(sportsDto.getMember()).build();

	}

	@Override
	public ApplicationResponse<List<Sports>> findAll() {
		try {
			List<Sports> sports = sportsDao.findAll();
			// An empty table is reported as an error response, not as a success with an empty
			// list.
			if (sports.isEmpty()) {
				return ApplicationResponse.error("Sports is not found");
			}
			return ApplicationResponse.success("Successfully find all sports", sports);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while find all sports" + e.getMessage());
		}
	}

	@Override
	public ApplicationResponse<?> findById(Long id) {
		try {
			Optional<Sports> optional = sportsDao.findById(id);
			if (optional.isPresent()) {
				// Lookup returns a SportsDto built from the entity, which is why the return type
				// is a wildcard.
				SportsDto sportsDto = maptoEntityDto(optional.get());
				return ApplicationResponse.success("Successfully find by sports id", sportsDto);

			}
			return ApplicationResponse.error("Sports id is nod found");
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while find by sports id" + e.getMessage());

		}
	}

	private SportsDto maptoEntityDto(Sports sports) {
		return SportsDto.builder().id(sports.getId()).event(sports.getEvent()).place(sports.getPlace())
				.date(sports.getDate()).result(sports.getResult()).member(sports.getMember()).build();

	}

	@Override
	public ApplicationResponse<Sports> updateById(SportsDto sportsDto, Long id) {
		try {
			Optional<Sports> optional = sportsDao.findById(id);
			// No validation runs on update. If the id is unknown, get throws
			// NoSuchElementException, which the catch below turns into an error response.
			Sports sports = optional.get();
			updateRequestFromEntity(sports, sportsDto);
			// createSports serves as the save here, called with an entity that already has its id.
			Sports saveSports = sportsDao.createSports(sports);
			return ApplicationResponse.success("Successfully update sports id", saveSports);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while update by sports id" + e.getMessage());

		}
	}

	/**
	 * A null DTO field leaves the stored value unchanged, so a body naming only the place changes
	 * only the place. An empty string is not null and does overwrite.
	 */
	private void updateRequestFromEntity(Sports sports, SportsDto sportsDto) {
		if (sportsDto.getEvent() != null) {
			sports.setEvent(sportsDto.getEvent());
		}

		if (sportsDto.getPlace() != null) {
			sports.setPlace(sportsDto.getPlace());

		}
		if (sportsDto.getDate() != null) {
			sports.setDate(sportsDto.getDate());

		}
		if (sportsDto.getResult() != null) {
			sports.setResult(sportsDto.getResult());

		}

		if (sportsDto.getMember() != null) {
			sports.setMember(sportsDto.getMember());

		}
	}

	@Override
	public ApplicationResponse<Sports> deleteById(Long id) {

		try {
			sportsDao.deleteById(id);
			// Success carries no data.
			return ApplicationResponse.success("Successfully delete Sports id", null);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while delete by sports id" + e.getMessage());

		}
	}

}
