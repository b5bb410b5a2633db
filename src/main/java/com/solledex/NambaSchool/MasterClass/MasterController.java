/*
 * Exposes REST endpoints under /api/master for master data (countries, states, districts, cities,
 * areas, pincodes, subjects, classes and exams) plus pincode-based location lookup. Every handler
 * forwards to MasterService or ExamMasterService through execute. Execute sets a fixed tenant
 * before the call, wraps the result or the exception message in an ApplicationResponse, and clears
 * the tenant afterwards. Saves and updates both use POST and are told apart by an id in the path,
 * while deletes use DELETE. The list endpoints for states, districts, cities, areas and pincodes
 * each take the id of the level above, so a client walks country, state, district, city, area,
 * then pincode.
 */
package com.solledex.NambaSchool.MasterClass;

import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.function.Supplier;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/master")
@AllArgsConstructor
public class MasterController {

    /**
     * Backs every location, subject and class endpoint and the three location lookups.
     */
    private final MasterService masterService;

    /**
     * Backs only the exam endpoints.
     */
    private final ExamMasterService service;


    /**
     * Returns a success response holding successMsg and the action's value. Any thrown Exception
     * becomes an error response with the text "Error: " plus its message instead of propagating,
     * so each endpoint answers with an ApplicationResponse either way. For example, a service that
     * throws with message "not found" yields "Error: not found", and a null message yields "Error:
     * null".
     */
    private <T> ApplicationResponse<T> execute(String successMsg, Supplier<T> action) {
        // The tenant is set before action.get() because the service call only runs inside the
        // Supplier. Passing an already computed value would run that call before this tenant is in
        // place.
        TenantContext.setCurrentTenant("yaarky_super_admin");
        try {
            // This line is reached only if action.get() returns; its value, which may be null,
            // becomes the payload.
            return ApplicationResponse.success(successMsg, action.get());
        } catch (Exception e) {
            // Only Exception is caught, so an Error still propagates, but the finally block below
            // still runs.
            return ApplicationResponse.error("Error: " + e.getMessage());
        } finally {
            // Runs on success, on a caught failure and on an escaping Error, so the fixed tenant
            // never stays set once execute returns.
            TenantContext.clear();
        }
    }

    // ============================================
    // COUNTRY
    // ============================================

    @PostMapping("/country")
    public ApplicationResponse<Country> saveCountry(@RequestBody Country country) {
        // The body is passed to the service unchanged; this layer does no checking of its own.
        return execute("Country saved successfully",
                () -> masterService.saveCountry(country));
    }

    /**
     * The path id is passed alongside the body, so whether an id inside the body matters is left
     * to MasterService.updateCountry.
     */
    @PostMapping("/country/{id}")
    public ApplicationResponse<Country> updateCountry(
            @PathVariable Long id,
            @RequestBody Country country) {

        return execute("Country updated successfully",
                () -> masterService.updateCountry(id, country));
    }

    /**
     * A non-numeric id fails Spring's conversion to Long before this handler runs, so execute
     * never wraps that case. Otherwise the service's returned String becomes the payload beside
     * the fixed message.
     */
    @DeleteMapping("/country/{id}")
    public ApplicationResponse<String> deleteCountry(@PathVariable Long id) {

        return execute("Country deleted successfully",
                () -> masterService.deleteCountry(id));
    }

    @GetMapping("/countries")
    public ApplicationResponse<List<Country>> getCountries() {
        // A method reference is passed instead of calling the service here, so the fetch happens
        // inside execute's tenant scope; the other list endpoints rely on the same idea.
        return execute("Countries fetched successfully",
                masterService::getAllCountries);
    }

    // ============================================
    // STATE
    // ============================================

    @PostMapping("/state")
    public ApplicationResponse<State> saveState(@RequestBody State state) {
        return execute("State saved successfully",
                () -> masterService.saveState(state));
    }

    @PostMapping("/state/{id}")
    public ApplicationResponse<State> updateState(
            @PathVariable Long id,
            @RequestBody State state) {

        return execute("State updated successfully",
                () -> masterService.updateState(id, state));
    }

    @DeleteMapping("/state/{id}")
    public ApplicationResponse<String> deleteState(@PathVariable Long id) {

        return execute("State deleted successfully",
                () -> masterService.deleteState(id));
    }

    /**
     * The path variable is the parent country id, so /api/master/states/1 lists the states under
     * the country with id 1.
     */
    @GetMapping("/states/{countryId}")
    public ApplicationResponse<List<State>> getStates(@PathVariable Long countryId) {
        return execute("States fetched successfully",
                () -> masterService.getStatesByCountry(countryId));
    }

    // ============================================
    // DISTRICT
    // ============================================

    @PostMapping("/district")
    public ApplicationResponse<District> saveDistrict(@RequestBody District district) {
        return execute("District saved successfully",
                () -> masterService.saveDistrict(district));
    }

    @PostMapping("/district/{id}")
    public ApplicationResponse<District> updateDistrict(
            @PathVariable Long id,
            @RequestBody District district) {

        return execute("District updated successfully",
                () -> masterService.updateDistrict(id, district));
    }

    @DeleteMapping("/district/{id}")
    public ApplicationResponse<String> deleteDistrict(@PathVariable Long id) {

        return execute("District deleted successfully",
                () -> masterService.deleteDistrict(id));
    }

    /**
     * Takes the parent state id, the next step down after choosing a state.
     */
    @GetMapping("/districts/{stateId}")
    public ApplicationResponse<List<District>> getDistricts(@PathVariable Long stateId) {
        return execute("Districts fetched successfully",
                () -> masterService.getDistrictsByState(stateId));
    }

    // ============================================
    // CITY
    // ============================================

    @PostMapping("/city")
    public ApplicationResponse<City> saveCity(@RequestBody City city) {
        return execute("City saved successfully",
                () -> masterService.saveCity(city));
    }

    @PostMapping("/city/{id}")
    public ApplicationResponse<City> updateCity(
            @PathVariable Long id,
            @RequestBody City city) {

        return execute("City updated successfully",
                () -> masterService.updateCity(id, city));
    }

    @DeleteMapping("/city/{id}")
    public ApplicationResponse<String> deleteCity(@PathVariable Long id) {

        return execute("City deleted successfully",
                () -> masterService.deleteCity(id));
    }

    /**
     * Takes the parent district id.
     */
    @GetMapping("/cities/{districtId}")
    public ApplicationResponse<List<City>> getCities(@PathVariable Long districtId) {
        return execute("Cities fetched successfully",
                () -> masterService.getCitiesByDistrict(districtId));
    }

    // ============================================
    // PINCODE
    // ============================================

    @PostMapping("/pincode")
    public ApplicationResponse<Pincode> savePincode(@RequestBody Pincode pincode) {
        return execute("Pincode saved successfully",
                () -> masterService.savePincode(pincode));
    }

    @PostMapping("/pincode/{id}")
    public ApplicationResponse<Pincode> updatePincode(
            @PathVariable Long id,
            @RequestBody Pincode pincode) {

        return execute("Pincode updated successfully",
                () -> masterService.updatePincode(id, pincode));
    }

    @DeleteMapping("/pincode/{id}")
    public ApplicationResponse<String> deletePincode(@PathVariable Long id) {

        return execute("Pincode deleted successfully",
                () -> masterService.deletePincode(id));
    }

    /**
     * Takes an area id, not a city or district id, because pincodes sit under areas in this
     * hierarchy.
     */
    @GetMapping("/pincodes/{areaId}")
    public ApplicationResponse<List<Pincode>> getPincodes(@PathVariable Long areaId) {
        return execute("Pincodes fetched successfully",
                () -> masterService.getPincodeByArea(areaId));
    }

    // ============================================
    // SUBJECT
    // ============================================

    @PostMapping("/subject")
    public ApplicationResponse<MasterSubject> saveSubject(@RequestBody MasterSubject subject) {
        return execute("Subject saved successfully",
                () -> masterService.saveSubject(subject));
    }

    @PostMapping("/subject/{id}")
    public ApplicationResponse<MasterSubject> updateSubject(
            @PathVariable Long id,
            @RequestBody MasterSubject subject) {

        return execute("Subject updated successfully",
                () -> masterService.updateSubject(id, subject));
    }

    @DeleteMapping("/subject/{id}")
    public ApplicationResponse<String> deleteSubject(@PathVariable Long id) {

        return execute("Subject deleted successfully",
                () -> masterService.deleteSubject(id));
    }

    @GetMapping("/subjects")
    public ApplicationResponse<List<MasterSubject>> getSubjects() {
        // Returns the whole subject list with no parent filter, unlike the location lists.
        return execute("Subjects fetched successfully",
                masterService::getAllSubjects);
    }

    // ============================================
    // CLASS
    // ============================================

    @PostMapping("/class")
    public ApplicationResponse<ClassMaster> saveClass(@RequestBody ClassMaster classMaster) {
        return execute("Class saved successfully",
                () -> masterService.saveClass(classMaster));
    }

    @PostMapping("/class/{id}")
    public ApplicationResponse<ClassMaster> updateClass(
            @PathVariable Long id,
            @RequestBody ClassMaster classMaster) {

        return execute("Class updated successfully",
                () -> masterService.updateClass(id, classMaster));
    }

    @DeleteMapping("/class/{id}")
    public ApplicationResponse<String> deleteClass(@PathVariable Long id) {

        return execute("Class deleted successfully",
                () -> masterService.deleteClass(id));
    }

    @GetMapping("/classes")
    public ApplicationResponse<List<ClassMaster>> getClasses() {
        // Like subjects, classes are listed without any parent filter.
        return execute("Classes fetched successfully",
                masterService::getAllClasses);
    }

    // ============================================
    // LOCATION SEARCH
    // ============================================

    @GetMapping("/location-by-pincode/{pincode}")
    public ApplicationResponse<LocationDto> getLocation(@PathVariable String pincode) {
        // The pincode is bound as a String path segment, which keeps leading zeros that a numeric
        // type would drop. The service resolves it to one LocationDto.
        return execute("Location fetched successfully",
                () -> masterService.getLocationByPincode(pincode));
    }

    @GetMapping("/pincode-by-area/{areaId}")
    public ApplicationResponse<List<String>> getPincodeList(@PathVariable Long areaId) {
        // Unlike /pincodes/{areaId}, which returns Pincode objects, this returns only the pincode
        // strings for the area.
        return execute("Pincode list fetched successfully",
                () -> masterService.getPincodeListByArea(areaId));
    }

    @GetMapping("/search")
    public ApplicationResponse<LocationDto> searchLocation(@RequestParam String input) {
        // The free text comes from the input query parameter, as in /api/master/search?input=... ,
        // and MasterService decides how to read it. Because @RequestParam is required by default,
        // a request without input is rejected by Spring before execute runs.
        return execute("Search result fetched successfully",
                () -> masterService.getLocationSmart(input));
    }
    // ============================================
    // Exam Master
    // ============================================

    @GetMapping("/exams")
    public ApplicationResponse<List<ExamMasterDTO>> getExamMaster() {
        // Returns ExamMasterDTO values from the active-exam query, whereas /all-exams returns
        // ExamMaster entities with no active filter.
        return execute("Exams fetched successfully",
                service::getAllActiveExams);
    }

    @PostMapping("/exam")
    public ApplicationResponse<ExamMaster> saveExam(@RequestBody ExamMaster examMaster) {
        return execute("Exam saved successfully",
                () -> service.saveExam(examMaster));
    }

    @PostMapping("/exam/{id}")
    public ApplicationResponse<ExamMaster> updateExam(
            @PathVariable Long id,
            @RequestBody ExamMaster examMaster) {

        // Like the other updates, this uses POST with the id in the path and hands both the id and
        // the body to ExamMasterService.
        return execute("Exam updated successfully",
                () -> service.updateExam(id, examMaster));
    }

    @DeleteMapping("/exam/{id}")
    public ApplicationResponse<String> deleteExam(@PathVariable Long id) {

        return execute("Exam deleted successfully",
                () -> service.deleteExam(id));
    }

    /**
     * GET, POST and DELETE on /exam/{id} are told apart only by the HTTP method, so changing one
     * mapping's method can make it clash with another.
     */
    @GetMapping("/exam/{id}")
    public ApplicationResponse<ExamMaster> getExamById(@PathVariable Long id) {
        return execute("Exam fetched successfully",
                () -> service.getExamById(id));
    }

    @GetMapping("/all-exams")
    public ApplicationResponse<List<ExamMaster>> getAllExams() {
        // Shares its success message with /exams, so clients must tell the two apart by path, not
        // by message.
        return execute("Exams fetched successfully",
                service::getAllExams);
    }


    // ============================================
// AREA
// ============================================

    @PostMapping("/area")
    public ApplicationResponse<Area> saveArea(@RequestBody Area area) {
        // Areas sit between cities and pincodes, so an area should exist before pincodes are saved
        // under it.
        return execute("Area saved successfully",
                () -> masterService.saveArea(area));
    }

    @PostMapping("/area/{id}")
    public ApplicationResponse<Area> updateArea(
            @PathVariable Long id,
            @RequestBody Area area) {

        return execute("Area updated successfully",
                () -> masterService.updateArea(id, area));
    }

    @DeleteMapping("/area/{id}")
    public ApplicationResponse<String> deleteArea(@PathVariable Long id) {

        return execute("Area deleted successfully",
                () -> masterService.deleteArea(id));
    }

    /**
     * Takes the parent city id; the areas it returns supply the ids that /pincodes/{areaId} and
     * /pincode-by-area/{areaId} expect.
     */
    @GetMapping("/areas/{cityId}")
    public ApplicationResponse<List<Area>> getAreas(@PathVariable Long cityId) {
        return execute("Areas fetched successfully",
                () -> masterService.getAreasByCity(cityId));
    }
}
