/*
 * Drives the academic-year endpoints of the shared school through the AcademicTestBase helpers and
 * checks the JSON they return. Each test takes its years from freeYear, so its dates do not
 * overlap years made by other tests. The first test restores the previously active year at the
 * end, because activating a year changes which year is active for the whole school.
 */
package com.solledex.NambaSchool.academics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Academic years: save (name from the dates, one active year), find, update, delete; overlap and order refused. */
class AcademicYearTest extends AcademicTestBase {

    @Test
    void yearIsSavedFoundUpdatedAndDeletedAndOnlyOneIsActive() {
        // Captured before this test activates its own years so activate can restore it at the end;
        // null when no year was active.
        Long previouslyActive = activeYear();
        int start = freeYear();
        Answer saved = call("POST", "/api/academicyear/save", school().token(), Map.of(
                "startDate", start + "-06-01", "endDate", (start + 1) + "-03-31", "status", true)).ok();
        long first = saved.data().path("id").asLong();
        // The name comes from the two dates' years, e.g. start 5000 gives 5000-5001.
        assertEquals(start + "-" + (start + 1), saved.data().path("name").asText());

        // Activating a second year must switch off the first, which the next two checks confirm.
        long second = newYear(freeYear(), true);
        assertFalse(call("GET", "/api/academicyear/findbyid?id=" + first, school().token(), null).ok().data().path("status").asBoolean(),
                "activating the second year deactivated the first");
        assertEquals(second, activeYear());

        int moved = freeYear();
        // Changing the dates renames the year, e.g. moved 5004 gives 5004-5005.
        Answer updated = call("POST", "/api/academicyear/updatebyid?id=" + first, school().token(), Map.of(
                "startDate", moved + "-04-01", "endDate", (moved + 1) + "-02-28")).ok();
        assertEquals(moved + "-" + (moved + 1), updated.data().path("name").asText());
        assertTrue(array(call("GET", "/api/academicyear/findall", school().token(), null).ok().data()).findValuesAsText("name")
                .contains(moved + "-" + (moved + 1)));

        call("DELETE", "/api/academicyear/deletebyid?id=" + first, school().token(), null).ok();
        // After the delete, looking up the id answers with an error status.
        assertError(call("GET", "/api/academicyear/findbyid?id=" + first, school().token(), null));
        activate(previouslyActive);
    }

    @Test
    void overlappingOrBackwardDatesAndTheDeleteOfAYearInUseAreRefused() {
        int start = freeYear();
        long year = newYear(start, false);
        // Starts on the first year's last day (March 31 of start+1), so it overlaps by one day and
        // is refused.
        assertError(call("POST", "/api/academicyear/save", school().token(), Map.of(
                "startDate", (start + 1) + "-03-31", "endDate", (start + 1) + "-12-31", "status", false)));
        // An end date before the start date is refused.
        assertError(call("POST", "/api/academicyear/save", school().token(), Map.of(
                "startDate", freeYear() + "-06-01", "endDate", "1999-01-01", "status", false)));
        long other = newYear(freeYear(), false);
        // Moving another year onto dates inside the first one is refused; the first year's name is
        // then checked to be unchanged.
        assertError(call("POST", "/api/academicyear/updatebyid?id=" + other, school().token(), Map.of(
                "startDate", start + "-09-01", "endDate", (start + 1) + "-08-31")));
        assertEquals(start + "-" + (start + 1), call("GET", "/api/academicyear/findbyid?id=" + year, school().token(), null)
                .ok().data().path("name").asText());

        // Setting up a class in the year makes its delete fail, with a message about linked
        // classes.
        newAcademicClasses(year, newClasses(null, "Year").get(0), newSection());
        Answer refused = call("DELETE", "/api/academicyear/deletebyid?id=" + year, school().token(), null);
        assertError(refused);
        assertTrue(refused.message().contains("classes are linked"), refused.message());
    }
}
