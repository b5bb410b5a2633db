/*
 * Implements create, list, lookup, update and delete for games on top of GamesRepository. It uses
 * GamesMapper to move data between DTO and entity, and ClassEntityRepository to turn class ids
 * into linked classes. Every method catches exceptions and turns them into an error
 * ApplicationResponse, so callers receive a response object rather than an exception. Create and
 * update require at least one existing class. Reads return DTOs, while create and update return
 * the saved entity.
 */
package com.solledex.NambaSchool.games;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.ClassEntity.ClassEntityRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@AllArgsConstructor
@Service
public class GamesServiceImpl implements GamesService {

    private final GamesRepository gamesRepository;
    private final GamesMapper gamesMapper;
    private final ClassEntityRepository classEntityRepository;

    @Override
    public ApplicationResponse<Games> createGames(GamesDto gamesDto) {
        try {
            Games games = gamesMapper.mapToEntity(gamesDto);
            // Ids with no matching class are dropped without an error. For classId [1, 99] where
            // only class 1 exists, the game is saved linked to class 1 alone.
            List<ClassEntity>classEntity = classEntityRepository.findAllById(gamesDto.getClassId());
            if (classEntity.isEmpty()) {
                return ApplicationResponse.error("ClassEntity id Not found");
            }
            // Replaces any classEntities the mapper copied from the DTO with the classes found by
            // id.
            games.setClassEntities(classEntity);
            Games savedGames = gamesRepository.save(games);
            return ApplicationResponse.success("Successfully created Event", savedGames);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while creating Event: " + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<List<GamesDto>> findAll() {
        try {
            List<Games> games = gamesRepository.findAll();
            // An empty table comes back as an error rather than as a success with an empty list.
            if (games.isEmpty()) {
                return ApplicationResponse.error("Games Not found");
            }
            List<GamesDto> gamesDtos = games.stream().map(gamesMapper::mapEntityToDto).collect(Collectors.toList());
            return ApplicationResponse.success("Successfully find all Games",gamesDtos);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while Games findAll" + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<GamesDto> findById(Long id) {
        try {
            Optional<Games> optional=gamesRepository.findById(id);
            if (!optional.isPresent()) {
                return ApplicationResponse.error("Games Not found");
            }
            GamesDto gamesDto=gamesMapper.mapEntityToDto(optional.get());
            return ApplicationResponse.success("Successfully findById Games",gamesDto);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while Games findById" + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<Games> updateById(GamesDto gamesDto, Long id) {
        try {
            // A missing id throws here, and the catch below turns it into an error whose message
            // ends in Games Not found.
            Games games=gamesRepository.findById(id).orElseThrow(()->new RuntimeException("Games Not found"));
            // Without class ids the game keeps its classes.
            List<ClassEntity> classEntity=gamesDto.getClassId()==null ? games.getClassEntities() : classEntityRepository.findAllById(gamesDto.getClassId());
            // Fails both when none of the given ids exist and when classId is omitted for a game
            // that has no classes.
            if (classEntity.isEmpty()) {
                return ApplicationResponse.error("ClassEntity id Not found");
            }
            gamesMapper.updateToEntity(games,gamesDto);
            // Runs after the mapper, so the resolved list replaces any classEntities sent in the
            // body.
            games.setClassEntities(classEntity);
            Games savedGames=gamesRepository.save(games);
            return ApplicationResponse.success("Successfully update Games",savedGames);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while Games updateById" + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<Games> deleteById(Long id) {
        try {
            // Looking up the row first makes an unknown id produce a Games Not found error.
            Games games = gamesRepository.findById(id)
                    .orElseThrow(() -> new RuntimeException("Games Not found"));
            gamesRepository.deleteById(id);
            return ApplicationResponse.success("Successfully delete Games",null);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while delete Games" + e.getMessage());
        }
    }
}
