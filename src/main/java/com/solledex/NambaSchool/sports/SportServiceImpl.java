/*
 * Handles create, read, update and delete of sports, returning every outcome in an
 * ApplicationResponse instead of throwing. Sport names must be unique ignoring case, and this is
 * checked before any save. A sport's country comes from the DTO by id first, then by trimmed name,
 * where an unknown name creates and saves a new active country. Entities go back out through
 * mapToDto.
 */
package com.solledex.NambaSchool.sports;

import com.solledex.NambaSchool.MasterClass.Country;
import com.solledex.NambaSchool.MasterClass.CountryRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class SportServiceImpl implements SportService {

    private final SportRepository sportRepository;
    private final CountryRepository countryRepository;

    public SportServiceImpl(SportRepository sportRepository,
                            CountryRepository countryRepository) {
        this.sportRepository = sportRepository;
        this.countryRepository = countryRepository;
    }

    @Override
    public ApplicationResponse<SportDto> createSport(SportDto dto) {

        // The name check runs first and ignores case, so 'Football' is rejected when 'football'
        // exists, and nothing is saved.
        if (sportRepository.findBySportNameIgnoreCase(dto.getSportName()).isPresent()) {
            return ApplicationResponse.error("Sport already exists");
        }

        // Only an explicit country id is checked here; a country given just by name is looked up
        // or created later in mapToEntity, so that path never returns this error.
        if (dto.getCountryId() != null && countryRepository.findById(dto.getCountryId()).isEmpty()) {
            return ApplicationResponse.error("Country not found");
        }

        Sport sport = mapToEntity(dto);
        // Keeps the entity returned by save so the response reflects the stored state.
        sport = sportRepository.save(sport);

        return ApplicationResponse.success("Sport created successfully", mapToDto(sport));
    }

    @Override
    public ApplicationResponse<List<SportDto>> getAllSports() {

        List<SportDto> sports = sportRepository.findAll()
                .stream()
                .map(this::mapToDto)
                .collect(Collectors.toList());

        return ApplicationResponse.success("Sports fetched successfully", sports);
    }

    @Override
    public ApplicationResponse<List<SportDto>> getSportsByCountry(Long countryId) {

        List<Sport> list;
        // A non-null id goes to findByCountryIdOrCountryIsNull, which by its name also returns
        // sports with no country; a null id returns every sport.
        if (countryId != null) {
            list = sportRepository.findByCountryIdOrCountryIsNull(countryId);
        } else {
            list = sportRepository.findAll();
        }

        List<SportDto> sports =
                list.stream()
                        .map(this::mapToDto)
                        .collect(Collectors.toList());

        return ApplicationResponse.success("Sports fetched successfully", sports);
    }

    @Override
    public ApplicationResponse<SportDto> getSportById(Long id) {

        Sport sport = sportRepository.findById(id).orElse(null);

        if (sport == null) {
            return ApplicationResponse.error("Sport not found");
        }

        return ApplicationResponse.success("Sport fetched successfully", mapToDto(sport));
    }

    @Override
    public ApplicationResponse<SportDto> updateSport(Long id, SportDto dto) {

        Sport sport = sportRepository.findById(id).orElse(null);

        if (sport == null) {
            return ApplicationResponse.error("Sport not found");
        }

        Sport existing = sportRepository.findBySportNameIgnoreCase(dto.getSportName()).orElse(null);
        // A match on the same id is allowed, so sport 5 renamed from 'Football' to 'football'
        // finds itself and proceeds, while a match on another id is a conflict.
        if (existing != null && !existing.getId().equals(id)) {
            return ApplicationResponse.error("Sport already exists");
        }

        // Every field is overwritten from the DTO, nulls included, so callers must send the full
        // sport rather than only the changed fields.
        sport.setSportName(dto.getSportName());
        sport.setPlayersPerTeam(dto.getPlayersPerTeam());
        sport.setSubstitutePlayers(dto.getSubstitutePlayers());
        sport.setTeamSport(dto.getTeamSport());
        sport.setMainPlayers(dto.getMainPlayers());

        // The id wins over the name; an unknown id returns an error before the sport is saved.
        if (dto.getCountryId() != null) {
            Country country = countryRepository.findById(dto.getCountryId()).orElse(null);
            if (country == null) {
                return ApplicationResponse.error("Country not found");
            }
            sport.setCountry(country);

        } else if (dto.getCountryName() != null && !dto.getCountryName().isBlank()) {

            // An unknown trimmed name creates and saves a new active country before the sport
            // itself is saved.
            Country country = countryRepository.findByCountryNameIgnoreCase(dto.getCountryName().trim())
                    .orElseGet(() -> {
                        Country c = new Country();
                        c.setCountryName(dto.getCountryName().trim());
                        c.setIsActive(true);
                        return countryRepository.save(c);
                    });

            sport.setCountry(country);

        } else {
            // Sending neither an id nor a non-blank name unlinks the sport from its country.
            sport.setCountry(null);
        }
        sportRepository.save(sport);

        return ApplicationResponse.success("Sport updated successfully", mapToDto(sport));
    }

    @Override
    public ApplicationResponse<String> deleteSport(Long id) {

        Sport sport = sportRepository.findById(id).orElse(null);

        if (sport == null) {
            return ApplicationResponse.error("Sport not found");
        }

        sportRepository.delete(sport);

        // Success carries no data; the lookup first makes an unknown id yield the not-found error
        // instead of reaching delete.
        return ApplicationResponse.success("Sport deleted successfully", null);
    }

    // --- Helpers ---

    private SportDto mapToDto(Sport sport) {
        SportDto dto = new SportDto();
        dto.setId(sport.getId());
        dto.setSportName(sport.getSportName());
        dto.setPlayersPerTeam(sport.getPlayersPerTeam());
        dto.setSubstitutePlayers(sport.getSubstitutePlayers());
        dto.setTeamSport(sport.getTeamSport());
        dto.setMainPlayers(sport.getMainPlayers());
        // Without a linked country, countryId and countryName stay unset in the DTO.
        if (sport.getCountry() != null) {
            dto.setCountryId(sport.getCountry().getId());
            dto.setCountryName(sport.getCountry().getCountryName());

        }
        return dto;
    }

    private Sport mapToEntity(SportDto dto) {

        Sport sport = new Sport();
        sport.setSportName(dto.getSportName());
        sport.setPlayersPerTeam(dto.getPlayersPerTeam());
        sport.setSubstitutePlayers(dto.getSubstitutePlayers());
        sport.setTeamSport(dto.getTeamSport());
        sport.setMainPlayers(dto.getMainPlayers());

        // An unknown id leaves the country null here, but createSport has already rejected that
        // case before calling this.
        if (dto.getCountryId() != null) {
            Country country = countryRepository.findById(dto.getCountryId()).orElse(null);
            sport.setCountry(country);

        } else if (dto.getCountryName() != null && !dto.getCountryName().isBlank()) {

            Country country = countryRepository.findByCountryNameIgnoreCase(dto.getCountryName().trim())
                    .orElseGet(() -> {
                        Country c = new Country();
                        c.setCountryName(dto.getCountryName().trim());
                        c.setIsActive(true);
                        return countryRepository.save(c);
                    });

            sport.setCountry(country);
        }
    return sport;
        }
}
