/*
 * REST endpoints under /api/sports. Each handler passes its request straight to SportService in
 * one call and returns that ApplicationResponse unchanged. The controller keeps no state and does
 * no checks of its own.
 */
package com.solledex.NambaSchool.sports;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/sports")
@AllArgsConstructor
public class SportController {

    /**
     * Injected through the constructor that Lombok's AllArgsConstructor generates for this final
     * field.
     */
    private final SportService sportService;

    @PostMapping("/save")
    public ApplicationResponse<SportDto> createSport(@RequestBody SportDto dto) {
        return sportService.createSport(dto);
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<SportDto>> getAllSports() {
        return sportService.getAllSports();
    }

    /**
     * countryId may be omitted, in which case null is handed to the service.
     */
    @GetMapping("/country")
    public ApplicationResponse<List<SportDto>> getSportsByCountry(@RequestParam(required = false) Long countryId) {
        return sportService.getSportsByCountry(countryId);
    }

    /**
     * id is a required query parameter; if it is missing, Spring rejects the request before the
     * service is called.
     */
    @GetMapping("/findbyid")
    public ApplicationResponse<SportDto> getSportById(@RequestParam Long id) {
        return sportService.getSportById(id);
    }

    /**
     * Update is a POST that takes the target id from the query string and the new field values
     * from the JSON body.
     */
    @PostMapping("/update")
    public ApplicationResponse<SportDto> updateSport(@RequestParam Long id, @RequestBody SportDto dto) {
        return sportService.updateSport(id, dto);
    }

    @DeleteMapping("/delete")
    public ApplicationResponse<String> deleteSport(@RequestParam Long id) {
        return sportService.deleteSport(id);
    }
}
