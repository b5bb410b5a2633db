/*
 * Tests games and their class mapping through the API, reading the game_class_mapping table
 * directly after each step. A game is created for one class, listed, read, then updated to another
 * class. An update without class ids must leave the mapping alone. Deleting removes both the game
 * row and its mapping rows. A game that names an unknown class is refused, and no game row is
 * stored.
 */
package com.solledex.NambaSchool.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.EventManagemnt.EventsTestSupport;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GamesTest extends EventsTestSupport {

    /**
     * Returns the class ids currently mapped to a game.
     */
    private List<Long> mappedClasses(long gameId) {
        return jdbc.queryForList("SELECT class_id FROM " + db("game_class_mapping") + " WHERE game_id = ?", Long.class, gameId);
    }

    @Test
    void gameWithItsClassesIsCreatedListedReadUpdatedAndDeleted() {
        String name = "Kabaddi" + unique();
        // classId lists the classes to map; the other fields are stored on the game.
        JsonNode created = call("POST", "/api/games/save", token(), Map.of("gamesName", name, "subTitle", "inter-class",
                "noOfTeams", 4, "classId", List.of(classId()), "description", "league")).ok().data();
        long id = created.path("id").asLong();
        assertEquals(List.of(classId()), mappedClasses(id));

        // The findall data goes through array before its names are searched.
        assertTrue(array(call("GET", "/api/games/findall", token(), null).ok().data()).findValuesAsText("gamesName").contains(name));
        JsonNode read = call("GET", "/api/games/findbyid?id=" + id, token(), null).ok().data();
        assertEquals(4, read.path("noOfTeams").asInt());
        assertEquals(classId(), read.path("classEntities").path(0).path("id").asLong());

        // Fields that are not sent keep their value, and the class list is replaced, not extended.
        JsonNode updated = call("POST", "/api/games/updatebyid?id=" + id, token(), Map.of("noOfTeams", 6,
                "classId", List.of(otherClassId()))).ok().data();
        assertEquals(name, updated.path("gamesName").asText(), "fields left out keep their value");
        assertEquals(6, updated.path("noOfTeams").asInt());
        assertEquals(List.of(otherClassId()), mappedClasses(id));
        call("POST", "/api/games/updatebyid?id=" + id, token(), Map.of("description", "cup")).ok();
        assertEquals(List.of(otherClassId()), mappedClasses(id), "an update without class ids keeps the classes");

        call("DELETE", "/api/games/deletebyid?id=" + id, token(), null).ok();
        // Both the game row and its mappings must be gone.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + db("games") + " WHERE id = ?", Integer.class, id));
        assertEquals(List.of(), mappedClasses(id));
    }

    @Test
    void aGameWithoutKnownClassesIsRefused() {
        String name = "Nowhere" + unique();
        // 999_999 is sent as the class id, and the save is refused with ClassEntity id Not found.
        assertEquals("ClassEntity id Not found", call("POST", "/api/games/save", token(), Map.of("gamesName", name,
                "classId", List.of(999_999))).message());
        // No game row may remain under that name after the refusal.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + db("games") + " WHERE games_name = ?", Integer.class, name));
    }
}
