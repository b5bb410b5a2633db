/*
 * Exposes the games-register CRUD operations as REST endpoints under /api/gamesregister. Each
 * handler passes its request data straight to GamesRegisterService and returns the service's
 * ApplicationResponse unchanged. Every handler wraps the call in a try/catch, so any exception
 * that escapes the service becomes an error ApplicationResponse instead of reaching Spring's error
 * handling. That error text is a fixed prefix followed by the exception message. Handlers share no
 * state beyond the injected service.
 */
package com.solledex.NambaSchool.gamesRegister;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
@RequestMapping("/api/gamesregister")
public class GamesRegisterController {

    /**
     * Final, so the constructor Lombok generates receives it, and Spring injects the service bean
     * through that constructor.
     */
    private final GamesRegisterService gamesRegisterService;

    /**
     * Binds the JSON request body to a GamesRegisterDto; the service reads classId and
     * participantsDtos from it as well as title and description.
     */
    @PostMapping("/save")
    public ApplicationResponse<GamesRegister> createGamesRegister(@RequestBody GamesRegisterDto gamesRegisterDto,
                                                                  @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return gamesRegisterService.createGamesRegister(gamesRegisterDto);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while createGamesRegister" + e.getMessage());
        }
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<GamesRegisterDto>> findAll(@RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return gamesRegisterService.findAll();
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findAll" + e.getMessage());
        }
    }

    @GetMapping("/findbyid")
    public ApplicationResponse<GamesRegisterDto> findById(@RequestParam()  Long id,
                                                          @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return gamesRegisterService.findById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while GamesRegister findById" + e.getMessage());
        }
    }

    /**
     * Update uses POST, taking the new values from the body and the target record from the id
     * query parameter.
     */
    @PostMapping("/updatebyid")
    public ApplicationResponse<GamesRegister> updateById(@RequestBody GamesRegisterDto gamesRegisterDto,
                                                         @RequestParam() Long id,
                                                              @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return gamesRegisterService.updateById(gamesRegisterDto, id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while GamesRegister updateById" + e.getMessage());
        }
    }

    /**
     * On success the response payload is null, as set by the service.
     */
    @DeleteMapping("/deletebyid")
    public ApplicationResponse<GamesRegister> deleteById(@RequestParam()  Long id,
                                                          @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return gamesRegisterService.deleteById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while GamesRegister deleteById" + e.getMessage());
        }
    }



}
