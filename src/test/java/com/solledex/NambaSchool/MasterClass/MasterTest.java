/*
 * Tests the master-data endpoints when called with a school's token, and checks which database the
 * rows land in. The helpers save an entity and return its id, check that a listing contains an id,
 * count one row in a given schema (zero when that schema lacks the table), and pick an unused
 * pincode. chain builds country, state, district, city, area and pincode in turn, each linked to
 * the one before by id. The tests then look that chain up level by level, by pincode and by
 * free-text search, and expect a duplicate exam code and an unknown pincode to be refused.
 */
package com.solledex.NambaSchool.MasterClass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.SchoolTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Master data in the main database (reached from a school's request), the pincode chain and the location search. */
class MasterTest extends SchoolTestBase {

    /**
     * Posts the body to /api/master/<what> and returns the id found under data in the answer.
     */
    private long save(String what, Map<String, Object> body) {
        return call("POST", "/api/master/" + what, school().token(), body).ok().data().path("id").asLong();
    }

    /**
     * Walks the listing in order and returns true at the first item whose id matches.
     */
    private boolean listed(String path, long id) {
        for (JsonNode item : call("GET", "/api/master/" + path, school().token(), null).ok().data()) {
            if (item.path("id").asLong() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * The table is looked up in information_schema first, so a schema that lacks the table gives 0
     * instead of a failing query against a table that does not exist.
     */
    private int inDatabase(String db, String table, long id) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = ? AND table_name = ?",
                Integer.class, db, table) == 0 ? 0
                : jdbc.queryForObject("SELECT COUNT(*) FROM `" + db + "`." + table + " WHERE id = ?", Integer.class, id);
    }

    /** A six-digit code that no pincode row has yet. */
    private String freePincode() {
        while (true) {
            // 700000 plus a value from 0 to 299999 gives 700000 to 999999, so the code always has
            // six digits.
            String code = String.valueOf(700000 + java.util.concurrent.ThreadLocalRandom.current().nextInt(300000));
            // If the main schema has no pincodes table yet, any code counts as free; otherwise the
            // loop draws again until a code has no row.
            if (jdbc.queryForObject("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = 'yaarky_super_admin'"
                    + " AND table_name = 'pincodes'", Integer.class) == 0
                    || jdbc.queryForObject("SELECT COUNT(*) FROM yaarky_super_admin.pincodes WHERE pincode = ?", Integer.class, code) == 0) {
                return code;
            }
        }
    }

    /** A country to pincode chain with these names; returns the ids in that order. */
    private long[] chain(String id, String pincode) {
        // Each level refers to its parent through a nested object that holds only the parent's id.
        long country = save("country", Map.of("countryName", "Country " + id));
        long state = save("state", Map.of("stateName", "State " + id, "country", Map.of("id", country)));
        long district = save("district", Map.of("districtName", "District " + id, "state", Map.of("id", state)));
        long city = save("city", Map.of("cityName", "City " + id, "district", Map.of("id", district)));
        long area = save("area", Map.of("areaName", "Area " + id, "city", Map.of("id", city)));
        long pin = save("pincode", Map.of("pincode", pincode, "area", Map.of("id", area)));
        return new long[] {country, state, district, city, area, pin};
    }

    @Test
    void mastersAreKeptAndListedInTheMainDatabase() {
        String id = unique();
        long[] ids = chain(id, freePincode());
        long subject = save("subject", Map.of("subjectName", "Maths " + id, "subjectCode", "M" + id));
        long classMaster = save("class", Map.of("className", "Grade " + id));
        long exam = save("exam", Map.of("examCode", "FA" + id, "examName", "Formative " + id, "status", true));

        // These names follow chain's order, so tables[i] pairs with ids[i]. Each row must be in
        // the main database and absent from the school's, even though the request used the
        // school's token.
        String[] tables = {"countries", "states", "districts", "cities", "areas", "pincodes"};
        for (int i = 0; i < tables.length; i++) {
            assertEquals(1, inDatabase("yaarky_super_admin", tables[i], ids[i]), tables[i]);
            assertEquals(0, inDatabase(school().dbName(), tables[i], ids[i]), tables[i] + " not in the school's database");
        }
        assertEquals(1, inDatabase("yaarky_super_admin", "master_subject", subject));
        assertEquals(1, inDatabase("yaarky_super_admin", "master_class", classMaster));
        assertEquals(1, inDatabase("yaarky_super_admin", "exam_master", exam));

        assertTrue(listed("countries", ids[0]));
        assertTrue(listed("states/" + ids[0], ids[1]));
        assertTrue(listed("districts/" + ids[1], ids[2]));
        assertTrue(listed("cities/" + ids[2], ids[3]));
        assertTrue(listed("areas/" + ids[3], ids[4]));
        assertTrue(listed("pincodes/" + ids[4], ids[5]));
        assertTrue(listed("subjects", subject));
        assertTrue(listed("classes", classMaster));
        assertTrue(listed("all-exams", exam));
        // The active-exams list is searched by this test's exam code. The flag turns true if any
        // entry has that code, and the exam was saved with status true.
        boolean active = false;
        for (JsonNode item : call("GET", "/api/master/exams", school().token(), null).ok().data()) {
            active |= ("FA" + id).equals(item.path("examCode").asText());
        }
        assertTrue(active);

        // Posting to country/{id} renames the existing row, and the new name is read back from the
        // main database.
        call("POST", "/api/master/country/" + ids[0], school().token(), Map.of("countryName", "Renamed " + id)).ok();
        assertEquals("Renamed " + id, jdbc.queryForObject("SELECT country_name FROM yaarky_super_admin.countries WHERE id = ?",
                String.class, ids[0]));
        call("DELETE", "/api/master/class/" + classMaster, school().token(), null).ok();
        assertEquals(0, inDatabase("yaarky_super_admin", "master_class", classMaster));
    }

    @Test
    void duplicateExamCodeIsRefused() {
        String code = "DUP" + unique();
        save("exam", Map.of("examCode", code, "examName", "One", "status", true));
        // A second exam with the same code must be answered with status "error" in the body.
        assertEquals("error", call("POST", "/api/master/exam", school().token(), Map.of("examCode", code, "examName", "Two"))
                .body().path("status").asText());
    }

    @Test
    void pincodeGivesItsChainAndOtherPlacesAreLookedUp() {
        String id = unique();
        String pincode = freePincode();
        long[] ids = chain(id, pincode);
        // The pincode lookup returns the area, city, district and state names plus the country id
        // of the chain it belongs to.
        JsonNode location = call("GET", "/api/master/location-by-pincode/" + pincode, school().token(), null).ok().data();
        assertEquals("Area " + id, location.path("areaName").asText());
        assertEquals("City " + id, location.path("cityName").asText());
        assertEquals("District " + id, location.path("districtName").asText());
        assertEquals("State " + id, location.path("stateName").asText());
        assertEquals(ids[0], location.path("countryId").asLong());
        // The area holds only this pincode, so pincode-by-area must return exactly a one-element
        // JSON array with that code.
        assertEquals("[\"" + pincode + "\"]", call("GET", "/api/master/pincode-by-area/" + ids[4], school().token(), null).ok().data().toString());
        // A bare pincode given to search is expected to return the saved chain's pincode.
        assertEquals(pincode, call("GET", "/api/master/search?input=" + pincode, school().token(), null).ok().data().path("pincode").asText());

        // A full address is URL-encoded and sent to search, which is expected to split it into
        // area, city, district, state, country and the trailing six-digit pincode. The unique id
        // in the area name makes that area new.
        JsonNode found = call("GET", "/api/master/search?input=" + java.net.URLEncoder.encode(
                "Koramangala " + id + ", Bengaluru, Bengaluru Urban, Karnataka, India 560034", java.nio.charset.StandardCharsets.UTF_8),
                school().token(), null).ok().data();
        assertEquals("Koramangala " + id, found.path("areaName").asText());
        assertEquals("Bengaluru", found.path("cityName").asText());
        assertEquals("Bengaluru Urban", found.path("districtName").asText());
        assertEquals("Karnataka", found.path("stateName").asText());
        assertEquals("India", found.path("countryName").asText());
        assertEquals("560034", found.path("pincode").asText());

        // 000000 must give no location, and the error message is compared in full.
        assertEquals("Error: Invalid pincode", call("GET", "/api/master/location-by-pincode/000000", school().token(), null).message());
    }
}
