/*
 * Maps the school registration REST endpoints under /api/school-registration onto
 * SchoolRegistrationService. It also offers a photo upload handled by PhotoService and a school
 * listing handled by UserService. Every handler accepts an optional Authorization header, but only
 * create, get-all, update, subdomain update and delete pass it on. Its dependencies arrive through
 * the constructor that Lombok generates for the final fields.
 */
package com.solledex.NambaSchool.schoolregistration;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.appplicationresponse.ResponseBannerDto;
import com.solledex.NambaSchool.authentication.AuthenticationResponse;
import com.solledex.NambaSchool.profilePhotos.PhotoService;
import com.solledex.NambaSchool.user.UserService;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import lombok.RequiredArgsConstructor;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.scheduling.annotation.Async;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/school-registration")
@RequiredArgsConstructor
public class SchoolRegistrationController {
	private final SchoolRegistrationService schoolRegistrationService;

	private final UserService userService;
	private final PhotoService photoService;

	 @PutMapping("/register")
	 public ApplicationResponse<AuthenticationResponse> register(@RequestBody SchoolLoginRequest request,
	 @RequestHeader(value = "Authorization", required = false) String token) {

		 // Only the body is forwarded; the header is accepted but not used.
		 return schoolRegistrationService.register(request);

	 }


	@PostMapping("/save")
	public ApplicationResponse<SchoolRegistration> createSchool(@RequestBody SchoolRegistrationDto schoolRegistration,
			@RequestHeader(value = "Authorization", required = false) String token) {
		return schoolRegistrationService.createSchool(schoolRegistration, token);
	}

	@GetMapping("/get/{id}")
	public ApplicationResponse<SchoolRegistrationDto> getSchoolById(@PathVariable Long id,
			@RequestHeader(value = "Authorization", required = false) String token) {
		// The token is not passed on here, unlike most of the other handlers.
		return schoolRegistrationService.getSchoolById(id);
	}

	/**
	 * Under Spring's default key generation the cache key is the token argument. Later calls with
	 * the same header value are then answered from the "schools" cache without reaching the
	 * service.
	 */
	@Cacheable(value = "schools")
	@GetMapping("/getall")
	public ApplicationResponse<List<SchoolRegistrationDto>> getAllSchools(
			@RequestHeader(value = "Authorization", required = false) String token) {

		return schoolRegistrationService.getAllSchools(token);
	}

	@PostMapping("/update")
	public ApplicationResponse<SchoolRegistration> updateSchool(@RequestBody SchoolRegistrationDto schoolRegistration,
			@RequestHeader(value = "Authorization", required = false) String token) {
		// The id is read from the request body, so a body without one passes null to the service.
		Long id = schoolRegistration.getId();
		return schoolRegistrationService.updateSchool(id, schoolRegistration, token);
	}

	@PostMapping("/update-subdomain")
	public ApplicationResponse<SchoolRegistration> updateSubdomaMainSchool(@RequestParam Long id,
			@RequestParam String subDomain, @RequestHeader(value = "Authorization", required = false) String token) {
		// The id and the new subdomain arrive as query parameters, not in a body.
		return schoolRegistrationService.updateSubDomainSchool(id, subDomain, token);
	}

	@DeleteMapping("/{id}")
	public ApplicationResponse<Void> deleteSchool(@PathVariable Long id,
			@RequestHeader(value = "Authorization", required = false) String token) {
		return schoolRegistrationService.deleteSchool(id, token);
	}

	/**
	 * Runs on Spring's async executor when async support is enabled, and Spring MVC completes the
	 * response when the returned future completes.
	 */
	@Async
	@PutMapping("/addprofile")
	public CompletableFuture<ApplicationResponse<ResponseBannerDto>> addProfile(@RequestParam MultipartFile file,
			@RequestHeader(value = "Authorization", required = false) String token) {
		try {
			// PhotoService wraps every failure in a RuntimeException, so the catch below sees all
			// of them.
			ResponseBannerDto response = photoService.addProfile(file);

			ApplicationResponse<ResponseBannerDto> applicationResponse = new ApplicationResponse<>();
			applicationResponse.setData(response);
			applicationResponse.setMessage("Profile added successfully.");
			applicationResponse.setStatus("success");
			return CompletableFuture.completedFuture(applicationResponse);

		} catch (Exception e) {

			// An error response carries no data, only status "error" and a message that includes
			// the exception text.
			ApplicationResponse<ResponseBannerDto> applicationResponse = new ApplicationResponse<>();
			applicationResponse.setMessage("An error occurred while adding profile: " + e.getMessage());
			applicationResponse.setStatus("error");
			return CompletableFuture.completedFuture(applicationResponse);
		}
	}

	/**
	 * Served by UserService rather than the registration service, and mapped to PUT although it
	 * only reads.
	 */
	@PutMapping("/getallschools")
	public ApplicationResponse<?> getAllSchool(@RequestHeader(value = "Authorization", required = false) String token) {

		return userService.getAllSchool();
	}
}
