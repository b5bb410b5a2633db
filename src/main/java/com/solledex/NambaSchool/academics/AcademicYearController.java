/*
 * Exposes academic year create, list, fetch, update and delete under /api/academicyear, each
 * delegating to AcademicYearService. Any exception is caught and returned as an error response, so
 * the HTTP call itself still succeeds. The Authorization header is optional on every endpoint, and
 * only save passes it on.
 */
package com.solledex.NambaSchool.academics;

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
@RequestMapping("/api/academicyear")
@RequiredArgsConstructor
public class AcademicYearController {
    private final AcademicYearService academicYearService;


    /**
     * The token may be null because the header is not required; it is handed to the service
     * unchanged.
     */
    @PostMapping("/save")
    public ApplicationResponse<AcademicYear> createAcademicYear(@RequestBody AcademicYearDto academicYearDto, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return academicYearService.createAcademicYear(token, academicYearDto);
        } catch (Exception e) {
            // The exception message is appended straight after the prefix with no separator.
            return ApplicationResponse.error("An error occurred while createAcademicYear" + e.getMessage());
        }
    }

    /**
     * The token is accepted but not used here.
     */
    @GetMapping("/findall")
    public ApplicationResponse<List<AcademicYearDto>> findAll(@RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return academicYearService.findAll();
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findAll AcademicYear" + e.getMessage());
        }
    }

    @GetMapping("/findbyid")
    public ApplicationResponse<AcademicYearDto> findById(@RequestParam Long id, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return academicYearService.findById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findById AcademicYear" + e.getMessage());
        }
    }

    /**
     * Unlike the other endpoints, failures here are reported with the innermost cause's message.
     */
    @PostMapping("/updatebyid")
    public ApplicationResponse<AcademicYear> updateById(@RequestParam Long id, @RequestBody AcademicYearDto academicYearDto, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return academicYearService.updateById(id, academicYearDto);
        } catch (Exception e) {
            // Follows getCause until it returns null, so for a chain A caused by B caused by C the
            // reply shows C's message rather than A's.
            Throwable root = e;
            while (root.getCause() != null) {
                root = root.getCause();
            }

            return ApplicationResponse.error("An error occurred while updateById AcademicYear: " + root.getMessage());
        }
    }

    /**
     * A failure thrown by the service is caught and reported as an error response like the other
     * endpoints.
     */
    @DeleteMapping("/deletebyid")
    public ApplicationResponse<AcademicYear> deleteById(@RequestParam Long id, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return academicYearService.deleteById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while deleteById AcademicYear" + e.getMessage());
        }
    }
}
