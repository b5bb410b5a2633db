/*
 * Makes one GET call per lookup, checks the reply, then walks the first result's components once,
 * setting each known type on a LocationDto builder. Any unusable reply ends in a RuntimeException,
 * so callers get either a built LocationDto or an exception.
 */
package com.solledex.NambaSchool.MasterClass;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Looks a place up with Google's Geocoding API (GET {url}?address=..&key=..) and maps the address
 * components of the first result into a LocationDto. Only names and the postal code are filled;
 * the master-table ids stay null.
 */
@Service
public class GoogleLocationService {

    @Value("${google.geocode.url}")
    private String geocodeUrl;

    @Value("${google.api-key}")
    private String apiKey;

    /**
     * Built here with default settings rather than injected.
     */
    private final RestTemplate restTemplate = new RestTemplate();

    public LocationDto getLocationByInput(String input) {
        // encode() percent-encodes the input, so spaces and other characters not allowed in a
        // query reach the API intact.
        URI uri = UriComponentsBuilder.fromUriString(geocodeUrl)
                .queryParam("address", input)
                .queryParam("key", apiKey)
                .encode()
                .build()
                .toUri();

        // getForObject returns null when the reply has no body, hence the null checks below.
        JsonNode body = restTemplate.getForObject(uri, JsonNode.class);
        String status = body != null ? body.path("status").asText() : "";
        JsonNode results = body != null ? body.path("results") : null;
        if (!"OK".equals(status) || results == null || !results.isArray() || results.isEmpty()) {
            // A null body yields an empty status and the message "Location not found: no
            // response".
            throw new RuntimeException("Location not found: " + (status.isEmpty() ? "no response" : status));
        }

        LocationDto.LocationDtoBuilder location = LocationDto.builder();
        String district = null;
        String division = null;
        // Only the first result is read; a missing address_components iterates as empty, so every
        // field stays null.
        for (JsonNode component : results.get(0).path("address_components")) {
            String name = component.path("long_name").asText(null);
            // A component may list several types, and a later component with the same type
            // overwrites the earlier value.
            for (JsonNode type : component.path("types")) {
                switch (type.asText()) {
                    case "postal_code" -> location.pincode(name);
                    case "country" -> location.countryName(name);
                    case "administrative_area_level_1" -> location.stateName(name);
                    case "administrative_area_level_3" -> district = name;
                    case "administrative_area_level_2" -> division = name;
                    case "locality" -> location.cityName(name);
                    case "sublocality", "sublocality_level_1" -> location.areaName(name);
                    default -> { }
                }
            }
        }
        // Districts come as level 3 in some countries and as level 2 in others
        location.districtName(district != null ? district : division);
        return location.build();
    }
}
