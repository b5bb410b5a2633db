/*
 * Serves the master data behind location and class pickers. Countries, states, districts, cities,
 * areas and pincodes form a chain in which each level points to its parent; subjects and classes
 * are flat lists. Reads, creates and deletes go straight to the matching Spring Data repository.
 * Each update loads the stored row by id, copies a fixed set of fields from the request and saves
 * it back. Pincode text resolves upward through the chain into a LocationDto, and other input
 * falls back to GoogleLocationService.
 */
package com.solledex.NambaSchool.MasterClass;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Lombok's RequiredArgsConstructor builds a constructor over all nine final fields, which Spring
 * uses for injection.
 */
@Service
@RequiredArgsConstructor
public class MasterService {

  private final CountryRepository countryRepo;
  private final StateRepository stateRepo;
  private final DistrictRepository districtRepo;
  private final CityRepository cityRepo;
  private final PincodeRepository pincodeRepo;
  private final MasterSubjectRepository subjectRepo;
  private final ClassRepository classRepo;

  /**
   * Used only by getLocationSmart, for input that is not a stored six-digit pincode.
   */
  private final GoogleLocationService googleService;

  private final AreaRepository areaRepo ;

  // ================= COUNTRY =================
  public List<Country> getAllCountries() {
    return countryRepo.findAll();
  }

  // ================= STATE =================
  public List<State> getStatesByCountry(Long countryId) {
    return stateRepo.findByCountryId(countryId);
  }

  // ================= DISTRICT =================
  public List<District> getDistrictsByState(Long stateId) {
    return districtRepo.findByStateId(stateId);
  }

  // ================= CITY =================
  public List<City> getCitiesByDistrict(Long districtId) {
    return cityRepo.findByDistrictId(districtId);
  }

  // ================= PINCODE =================
  public List<Pincode> getPincodeByArea(Long cityId) {
    // The argument goes straight to findByAreaId, so it is matched against the pincode's area id;
    // an id with no pincodes gives an empty list.
    return pincodeRepo.findByAreaId(cityId);
  }

  public List<MasterSubject> getAllSubjects() {
    return subjectRepo.findAll();
  }

  public List<ClassMaster> getAllClasses() {
    return classRepo.findAll();
  }

  public Country saveCountry(Country country) {
    // Spring Data's save inserts when the id is null and otherwise merges into the row with that
    // id; the same holds for every save method below.
    return countryRepo.save(country);
  }

  public State saveState(State state) {
    return stateRepo.save(state);
  }

  public District saveDistrict(District district) {
    return districtRepo.save(district);
  }

  public City saveCity(City city) {
    return cityRepo.save(city);
  }

  public Pincode savePincode(Pincode pincode) {
    return pincodeRepo.save(pincode);
  }

  public MasterSubject saveSubject(MasterSubject subject) {
    return subjectRepo.save(subject);
  }

  public ClassMaster saveClass(ClassMaster classMaster) {
    return classRepo.save(classMaster);
  }

  public Country updateCountry(Long id, Country request) {
    // An unknown id raises a RuntimeException with a not-found message. Otherwise only the name
    // and active flag are replaced with the request's values, nulls included, and the request's
    // own id is ignored.
    Country country =
            countryRepo.findById(id).orElseThrow(() -> new RuntimeException("Country not found"));

    country.setCountryName(request.getCountryName());
    country.setIsActive(request.getIsActive());

    return countryRepo.save(country);
  }

  public State updateState(Long id, State request) {
    State state = stateRepo.findById(id).orElseThrow(() -> new RuntimeException("State not found"));

    state.setStateName(request.getStateName());
    // The parent is taken from the request as sent, so a request without a country clears the
    // link.
    state.setCountry(request.getCountry());
    state.setIsActive(request.getIsActive());

    return stateRepo.save(state);
  }

  public District updateDistrict(Long id, District request) {
    District district =
            districtRepo.findById(id).orElseThrow(() -> new RuntimeException("District not found"));

    district.setDistrictName(request.getDistrictName());
    district.setState(request.getState());
    district.setIsActive(request.getIsActive());

    return districtRepo.save(district);
  }

  public City updateCity(Long id, City request) {
    City city = cityRepo.findById(id).orElseThrow(() -> new RuntimeException("City not found"));

    city.setCityName(request.getCityName());
    city.setDistrict(request.getDistrict());
    city.setIsActive(request.getIsActive());

    return cityRepo.save(city);
  }

  public Pincode updatePincode(Long id, Pincode request) {
    Pincode pincode =
            pincodeRepo.findById(id).orElseThrow(() -> new RuntimeException("Pincode not found"));

    pincode.setPincode(request.getPincode());
    pincode.setArea(request.getArea());
    pincode.setIsActive(request.getIsActive());

    return pincodeRepo.save(pincode);
  }

  public MasterSubject updateSubject(Long id, MasterSubject request) {
    MasterSubject subject =
            subjectRepo.findById(id).orElseThrow(() -> new RuntimeException("Subject not found"));

    subject.setSubjectName(request.getSubjectName());
    subject.setSubjectCode(request.getSubjectCode());
    subject.setIsActive(request.getIsActive());

    return subjectRepo.save(subject);
  }

  public ClassMaster updateClass(Long id, ClassMaster request) {
    ClassMaster classMaster =
            classRepo.findById(id).orElseThrow(() -> new RuntimeException("Class not found"));

    classMaster.setClassName(request.getClassName());
    classMaster.setIsActive(request.getIsActive());

    return classRepo.save(classMaster);
  }

  public String deleteCountry(Long id) {
    // The fixed confirmation text is returned once deleteById returns. Rows that point to this one
    // through their parent link are not changed here.
    countryRepo.deleteById(id);
    return "Country deleted successfully";
  }

  public String deleteState(Long id) {
    stateRepo.deleteById(id);
    return "State deleted successfully";
  }

  public String deleteDistrict(Long id) {
    districtRepo.deleteById(id);
    return "District deleted successfully";
  }

  public String deleteCity(Long id) {
    cityRepo.deleteById(id);
    return "City deleted successfully";
  }

  public String deletePincode(Long id) {
    pincodeRepo.deleteById(id);
    return "Pincode deleted successfully";
  }

  public String deleteSubject(Long id) {
    subjectRepo.deleteById(id);
    return "Subject deleted successfully";
  }

  public String deleteClass(Long id) {
    classRepo.deleteById(id);
    return "Class deleted successfully";
  }

  public LocationDto getLocationByPincode(String pin){

    // Walks upward from the pincode row, reading each parent without a null check, so every link
    // up to the country must be set. Text with no matching row raises "Invalid pincode".
    Pincode pincode = pincodeRepo.findByPincode(pin)
            .orElseThrow(() -> new RuntimeException("Invalid pincode"));

    Area area = pincode.getArea();

    City city = area.getCity();

    District district = city.getDistrict();

    State state = district.getState();

    Country country = state.getCountry();

    // Carries the pincode text plus the id and name of each of the five levels above it.
    return LocationDto.builder()
            .pincode(pincode.getPincode())

            .areaId(area.getId())
            .areaName(area.getAreaName())

            .cityId(city.getId())
            .cityName(city.getCityName())

            .districtId(district.getId())
            .districtName(district.getDistrictName())

            .stateId(state.getId())
            .stateName(state.getStateName())

            .countryId(country.getId())
            .countryName(country.getCountryName())

            .build();
  }

  public List<String> getPincodeListByArea(Long cityId){

    // Same lookup as getPincodeByArea, reduced to the pincode strings in repository order.
    // Stream.toList returns an unmodifiable list, which is empty when the area has no pincodes.
    return pincodeRepo.findByAreaId(cityId)
            .stream()
            .map(Pincode::getPincode)
            .toList();

  }

  /**
   * String.matches requires the whole input to be exactly six ASCII digits. "560001" takes the
   * database path, while "56000" or " 560001" go to GoogleLocationService. A six-digit text with
   * no stored row also falls through to the external lookup. A null input throws on the matches
   * call.
   */
  public LocationDto getLocationSmart(String input){

    // PINCODE FLOW
    if(input.matches("\\d{6}")){

      Optional<Pincode> optional =
              pincodeRepo.findByPincode(input);

      if(optional.isPresent()){

        Pincode pincode = optional.get();

        // A match returns a DTO holding only the pincode text; unlike getLocationByPincode, the
        // area-to-country fields stay unset.
        return LocationDto.builder()
                .pincode(pincode.getPincode())
                .build();
      }
    }

    // CITY/STATE FETCH API FLOW
    return  googleService.getLocationByInput(input);
  }

  // ================= AREA =================
  public List<Area> getAreasByCity(Long cityId) {

    // Lists the areas of one city, or an empty list when it has none.
    return areaRepo.findByCityId(cityId);
  }

  public Area saveArea(Area area) {

    return areaRepo.save(area);
  }

  public Area updateArea(Long id, Area request) {

    // Follows the other updates: an unknown id throws, and the name, city link and active flag are
    // overwritten from the request, nulls included.
    Area area =
            areaRepo.findById(id)
                    .orElseThrow(() -> new RuntimeException("Area not found"));

    area.setAreaName(request.getAreaName());
    area.setCity(request.getCity());
    area.setIsActive(request.getIsActive());

    return areaRepo.save(area);
  }

  public String deleteArea(Long id) {

    areaRepo.deleteById(id);

    return "Area deleted successfully";
  }


}
