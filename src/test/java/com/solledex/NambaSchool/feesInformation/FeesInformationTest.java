/*
 * Tests fee structures: fee category headers with amounts, the classes and academic year they
 * apply to, and splitups that divide the total into dues. Saving a structure also writes a
 * student_fees row for each student of the class, checked directly in the school's database, and
 * those links then block deletion. The other tests cover updates that leave out headers, classes
 * or year, deleting an unlinked structure, and two save rules. A header may be used at most once
 * per class and year, and the header total must equal the splitup total. header and structure
 * build the fixtures these tests share.
 */
package com.solledex.NambaSchool.feesInformation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.ExamMarkEntry.ClassSetUpTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FeesInformationTest extends ClassSetUpTestBase {

    /**
     * Creates a fee category with a unique name and returns its id, for use as a header.
     */
    protected long header() {
        return call("POST", "/api/feescategory/save", school().token(), Map.of("categoryName", "Header " + unique())).ok().data().path("id").asLong();
    }

    /** A fee structure of one header: the amount due in one "amount" instalment. */
    protected static Map<String, Object> structure(SchoolClass c, long headerId, double amount) {
        // With paymentMethod amount, the single splitup carries the whole sum, so headers and
        // splitups total the same and the rule on totals holds.
        return Map.of("academicId", c.yearId(), "classId", List.of(c.classId()),
                "feesCategories", List.of(Map.of("categoryId", headerId, "amount", amount)),
                "splitups", List.of(Map.of("dueName", "Term 1", "dueDate", "2026-07-01", "paymentMethod", "amount", "amount", amount)));
    }

    @Test
    void saveCreatesStudentFeesRowsAndIsFoundUpdatedAndProtected() {
        SchoolClass c = newClass(1);
        String token = school().token();
        // Backticks let the school's database name prefix the table names in the raw SQL below.
        String db = "`" + school().dbName() + "`";
        long headerId = header();
        JsonNode saved = call("POST", "/api/fees/save", token, structure(c, headerId, 1000)).ok().data();
        long id = saved.path("id").asLong();
        assertEquals(1000.0, saved.path("total").asDouble());

        // Flattens the class's students, grouped in the map's value lists, into one list.
        List<Long> students = c.students().values().stream().flatMap(List::stream).toList();
        for (long student : students) {
            // queryForMap needs exactly one row, so each student must have exactly one
            // student_fees row.
            Map<String, Object> row = jdbc.queryForMap("SELECT fees_information_id, total_amount FROM " + db + ".student_fees WHERE student_id = ?", student);
            assertEquals(id, ((Number) row.get("fees_information_id")).longValue());
            // The stored total must differ from the plain text of the amount.
            assertNotEquals("1000.0", row.get("total_amount"), "amounts are stored encrypted");
        }

        // Raises the header to 1200 and splits it into two dues of 50 percent each.
        JsonNode updated = call("POST", "/api/fees/updatebyid?id=" + id, token, Map.of("academicId", c.yearId(), "classId", List.of(c.classId()),
                "feesCategories", List.of(Map.of("categoryId", headerId, "amount", 1200)),
                "splitups", List.of(Map.of("dueName", "Term 1", "dueDate", "2026-07-01", "paymentMethod", "percentage", "amount", 50),
                        Map.of("dueName", "Term 2", "dueDate", "2026-12-01", "paymentMethod", "percentage", "amount", 50)))).ok().data();
        assertEquals(1200.0, updated.path("total").asDouble());
        JsonNode found = call("GET", "/api/fees/findbyid?id=" + id, token, null).ok().data();
        // The second due is 50 percent of 1200, so its totalValue is 600.
        assertEquals(600.0, found.path("splitups").path(1).path("totalValue").asDouble());
        assertTrue(call("GET", "/api/fees/findall", token, null).ok().data().findValuesAsText("id").contains(String.valueOf(id)));
        // Deletion is refused while student_fees rows point at the structure.
        assertEquals("Cannot delete fees because it is linked to Student Fees.", call("DELETE", "/api/fees/deletebyid?id=" + id, token, null).message());
    }

    @Test
    void anUpdateMayLeaveOutHeadersClassesAndYear() {
        SchoolClass c = newClass(0);
        String token = school().token();
        long id = call("POST", "/api/fees/save", token, structure(c, header(), 800)).ok().data().path("id").asLong();
        // An update holding only splitups, then one holding only classId, must both succeed; a
        // single 100 percent due covers the saved 800.
        call("POST", "/api/fees/updatebyid?id=" + id, token, Map.of("splitups", List.of(Map.of("dueName", "Term 1", "dueDate", "2026-07-01",
                "paymentMethod", "percentage", "amount", 100)))).ok();
        call("POST", "/api/fees/updatebyid?id=" + id, token, Map.of("classId", List.of(c.classId()))).ok();
    }

    @Test
    void aStructureWithoutStudentFeesIsDeleted() {
        SchoolClass c = newClass(0);
        String token = school().token();
        long id = call("POST", "/api/fees/save", token, structure(c, header(), 500)).ok().data().path("id").asLong();
        // Unlike in the first test, this delete is not refused, and findbyid afterwards answers
        // with status error.
        call("DELETE", "/api/fees/deletebyid?id=" + id, token, null).ok();
        assertEquals("error", call("GET", "/api/fees/findbyid?id=" + id, token, null).body().path("status").asText());
    }

    @Test
    void aSecondStructureIsSavedButAHeaderOnceAndTotalsMustMatch() {
        SchoolClass c = newClass(1);
        String token = school().token();
        long headerId = header();
        call("POST", "/api/fees/save", token, structure(c, headerId, 1000)).ok();
        // A second structure for the same class and year is saved when its header differs.
        call("POST", "/api/fees/save", token, structure(c, header(), 300)).ok();

        // Reusing headerId for the same class and year is refused even though the totals match.
        assertEquals("Some Fees Headers are already assigned for this School/Class/Academic Year.",
                call("POST", "/api/fees/save", token, structure(c, headerId, 1000)).message());
        Answer mismatch = call("POST", "/api/fees/save", token, Map.of("academicId", c.yearId(), "classId", List.of(c.classId()),
                "feesCategories", List.of(Map.of("categoryId", header(), "amount", 100)),
                "splitups", List.of(Map.of("dueName", "Term 1", "dueDate", "2026-07-01", "paymentMethod", "amount", "amount", 90))));
        // The header total of 100 is set against a splitup total of 90; the message prints both
        // with two decimals.
        assertEquals("Categories total (100.00) does not match Splitups total (90.00).", mismatch.message());
    }
}
