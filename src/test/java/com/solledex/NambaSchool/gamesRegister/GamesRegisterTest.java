/*
 * Tests game registers, each with its classes and a list of participants, through the API and the
 * participants table. A register is created for two classes with one participant in each, then
 * listed and read. An update replaces the title, classes and participants at once, and the old
 * participants must be gone from the table. Deleting the register removes both it and its
 * participants. A participant in an unknown class refuses the whole register, leaving no row
 * behind.
 */
package com.solledex.NambaSchool.gamesRegister;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.EventManagemnt.EventsTestSupport;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GamesRegisterTest extends EventsTestSupport {

    /**
     * Ordered by id so the names come back in insertion order, which the list asserts rely on.
     */
    private List<String> participants(long registerId) {
        return jdbc.queryForList("SELECT student_name FROM " + db("participants") + " WHERE games_register_id = ? ORDER BY id",
                String.class, registerId);
    }

    @Test
    void registerWithParticipantsIsCreatedListedReadUpdatedAndDeleted() {
        String title = "InterHouse" + unique();
        // Each participant names its own class; designation may be left out, as the second
        // participant shows.
        JsonNode created = call("POST", "/api/gamesregister/save", token(), Map.of("title", title, "description", "finals",
                "classId", List.of(classId(), otherClassId()),
                "participantsDtos", List.of(Map.of("classId", classId(), "studentName", "Asha", "studentAge", 12, "designation", "Captain"),
                        Map.of("classId", otherClassId(), "studentName", "Ravi", "studentAge", 13)))).ok().data();
        long id = created.path("id").asLong();
        assertEquals(2, created.path("participants").size());
        assertEquals(List.of("Asha", "Ravi"), participants(id));

        assertTrue(array(call("GET", "/api/gamesregister/findall", token(), null).ok().data()).findValuesAsText("title").contains(title));
        JsonNode read = call("GET", "/api/gamesregister/findbyid?id=" + id, token(), null).ok().data();
        assertEquals("finals", read.path("description").asText());
        // classEntity holds both classes sent in classId.
        assertEquals(2, read.path("classEntity").size());

        // The update sends a new class list and a new participant list, which replace the stored
        // ones.
        JsonNode updated = call("POST", "/api/gamesregister/updatebyid?id=" + id, token(), Map.of("title", title + "B",
                "classId", List.of(otherClassId()),
                "participantsDtos", List.of(Map.of("classId", otherClassId(), "studentName", "Meena", "studentAge", 11)))).ok().data();
        assertEquals(title + "B", updated.path("title").asText());
        assertEquals("Meena", updated.path("participants").path(0).path("studentName").asText());
        // Asha and Ravi no longer appear under this register; only Meena does.
        assertEquals(List.of("Meena"), participants(id), "the replaced participants are gone");
        assertEquals(otherClassId(), call("GET", "/api/gamesregister/findbyid?id=" + id, token(), null).ok().data()
                .path("classEntity").path(0).path("id").asLong());

        // The delete must take the participants with it, not just the register row.
        call("DELETE", "/api/gamesregister/deletebyid?id=" + id, token(), null).ok();
        assertEquals(List.of(), participants(id));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + db("games_register") + " WHERE id = ?", Integer.class, id));
    }

    @Test
    void aParticipantOfAnUnknownClassRefusesTheRegister() {
        String title = "Nobody" + unique();
        Answer answer = call("POST", "/api/gamesregister/save", token(), Map.of("title", title, "classId", List.of(classId()),
                "participantsDtos", List.of(Map.of("classId", 999_999, "studentName", "Ghost"))));
        // The not-found error for the participant's class is wrapped in the create error message,
        // with the id as sent.
        assertEquals("An error occurred while creating GamesRegister: ClassEntity not found with id: 999999", answer.message());
        // No register row with this title remains after the failure.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + db("games_register") + " WHERE title = ?", Integer.class, title));
    }
}
