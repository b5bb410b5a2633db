/*
 * Exposes the game operations over HTTP under /api/games. Each handler passes the request to
 * GamesService and returns its ApplicationResponse unchanged. Every handler wraps the call in a
 * try block, so an exception that escapes the service comes back as an error response instead of
 * an HTTP error. That message is the operation label followed by the exception message. Each
 * handler also accepts an optional Authorization header.
 */
package com.solledex.NambaSchool.games;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/games")
@AllArgsConstructor
public class GamesController {

    private final GamesService gamesService;

    /**
     * Takes the whole game in the body, and the service resolves the class links from its classId
     * list.
     */
    @PostMapping("/save")
    public ApplicationResponse<Games> createGames(@RequestBody GamesDto gamesDto, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return gamesService.createGames(gamesDto);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while createGames" + e.getMessage());
        }
    }
    @GetMapping("/findall")
    public ApplicationResponse<List<GamesDto>> findAll(@RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return gamesService.findAll();
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findAll" + e.getMessage());
        }
    }
    /**
     * Reads the id from the query string, as in /findbyid?id=5.
     */
    @GetMapping("/findbyid")
    public ApplicationResponse<GamesDto> findById(@RequestParam Long id, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return gamesService.findById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while Games findById" + e.getMessage());
        }
    }
    /**
     * The id query parameter picks the game to change, and the update does not use the id inside
     * the body.
     */
    @PostMapping("/updatebyid")
    public ApplicationResponse<Games> updateById(@RequestBody GamesDto gamesDto, @RequestParam Long id, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return gamesService.updateById(gamesDto, id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while Games updateById" + e.getMessage());
        }
    }
    /**
     * Answers with a success response that carries no data once the row is gone.
     */
    @DeleteMapping("/deletebyid")
    public ApplicationResponse<Games> deleteById(@RequestParam Long id, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return gamesService.deleteById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while Games deleteById" + e.getMessage());
        }
    }
}
