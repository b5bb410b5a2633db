/*
 * Exercises the sports endpoints with the school's token: create, list, read, update and delete.
 * It also covers case-insensitive name clashes, and the country a sport may belong to, given by id
 * or by name. sport builds every request body, with a fixed team shape and an optional country id
 * or name. The country lookup must return the sports of that country together with the sports that
 * have no country.
 */
package com.solledex.NambaSchool.sports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.EventManagemnt.EventsTestSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SportTest extends EventsTestSupport {

    /**
     * A HashMap is needed because Map.of rejects null values, and countryId or countryName are
     * often null here.
     */
    private Map<String, Object> sport(String name, Long countryId, String countryName) {
        Map<String, Object> body = new HashMap<>(Map.of("sportName", name, "playersPerTeam", 11, "mainPlayers", 11,
                "substitutePlayers", 5, "teamSport", true));
        body.put("countryId", countryId);
        body.put("countryName", countryName);
        return body;
    }

    @Test
    void sportIsCreatedListedReadUpdatedAndDeleted() {
        String name = "Football" + unique();
        Answer created = call("POST", "/api/sports/save", token(), sport(name, null, null)).ok();
        long id = created.data().path("id").asLong();
        assertEquals(11, created.data().path("mainPlayers").asInt());
        // The stored column is main_layers, and it must hold the same 11 that the answer reports
        // as mainPlayers.
        assertEquals(11, jdbc.queryForObject("SELECT main_layers FROM " + db("sports_master") + " WHERE id = ?", Integer.class, id));
        assertTrue(created.data().path("countryId").isNull(), "a sport without a country is generic");

        assertTrue(array(call("GET", "/api/sports/findall", token(), null).ok().data()).findValuesAsText("sportName").contains(name));
        assertEquals(name, call("GET", "/api/sports/findbyid?id=" + id, token(), null).ok().data().path("sportName").asText());

        // The update sends the whole body again, with a new name and 7 players per team instead of
        // 11.
        Map<String, Object> change = sport(name + "7", null, null);
        change.put("playersPerTeam", 7);
        Answer updated = call("POST", "/api/sports/update?id=" + id, token(), change).ok();
        assertEquals(7, updated.data().path("playersPerTeam").asInt());
        assertEquals(name + "7", call("GET", "/api/sports/findbyid?id=" + id, token(), null).ok().data().path("sportName").asText());

        call("DELETE", "/api/sports/delete?id=" + id, token(), null).ok();
        // After delete, find by id answers with the message "Sport not found".
        assertEquals("Sport not found", call("GET", "/api/sports/findbyid?id=" + id, token(), null).message());
    }

    @Test
    void aNameThatDiffersOnlyInCaseIsRefused() {
        String name = "Hockey" + unique();
        call("POST", "/api/sports/save", token(), sport(name, null, null)).ok();
        // Only the case differs from the saved name, and it is still refused as "Sport already
        // exists".
        Answer again = call("POST", "/api/sports/save", token(), sport(name.toLowerCase(), null, null));
        assertEquals("error", again.body().path("status").asText());
        assertEquals("Sport already exists", again.message());
    }

    @Test
    void countryLookUpGivesTheCountrysSportsAndTheGenericOnes() {
        String u = unique();
        String land = "Land" + u;
        // Only a country name is given, so the country is created and its new id comes back on the
        // sport.
        JsonNode first = call("POST", "/api/sports/save", token(), sport("Kabaddi" + u, null, land)).ok().data();
        long countryId = first.path("countryId").asLong();
        assertEquals(land, first.path("countryName").asText());
        // the country is read and, when new, written in the school's own database
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM " + db("countries") + " WHERE id = ? AND country_name = ?",
                Integer.class, countryId, land));
        // The same name in upper case resolves to the existing country id and does not create a
        // second country.
        assertEquals(countryId, call("POST", "/api/sports/save", token(), sport("KhoKho" + u, null, land.toUpperCase())).ok()
                .data().path("countryId").asLong(), "the same country, matched ignoring case");
        assertEquals(countryId, call("POST", "/api/sports/save", token(), sport("Gilli" + u, countryId, null)).ok()
                .data().path("countryId").asLong(), "found by its id");
        call("POST", "/api/sports/save", token(), sport("Generic" + u, null, null)).ok();
        call("POST", "/api/sports/save", token(), sport("Elsewhere" + u, null, "Other" + u)).ok();

        // The lookup for the country must list its three sports and the generic one, but not the
        // sport of the other country.
        List<String> names = array(call("GET", "/api/sports/country?countryId=" + countryId, token(), null).ok().data())
                .findValuesAsText("sportName");
        assertTrue(names.containsAll(List.of("Kabaddi" + u, "KhoKho" + u, "Gilli" + u, "Generic" + u)), names::toString);
        assertFalse(names.contains("Elsewhere" + u), names::toString);
        assertTrue(array(call("GET", "/api/sports/country", token(), null).ok().data()).findValuesAsText("sportName")
                .contains("Elsewhere" + u), "without a country id every sport is listed");
    }

    @Test
    void anotherSportsNameOrAnUnknownCountryIsRefused() {
        String name = "Cricket" + unique();
        call("POST", "/api/sports/save", token(), sport(name, null, null)).ok();
        long id = call("POST", "/api/sports/save", token(), sport("Polo" + unique(), null, null)).ok().data().path("id").asLong();
        // Renaming one sport to another sport's name is refused, with the same message as on save.
        assertEquals("Sport already exists", call("POST", "/api/sports/update?id=" + id, token(), sport(name, null, null)).message());
        // 999_999 is used as a country id that no country is expected to have. Both save and
        // update must refuse it with "Country not found".
        assertEquals("Country not found", call("POST", "/api/sports/save", token(), sport("Golf" + unique(), 999_999L, null)).message());
        assertEquals("Country not found", call("POST", "/api/sports/update?id=" + id, token(), sport("Polo", 999_999L, null)).message());
    }
}
