/*
 * Exercises the ID card endpoints, using students and classes from StudentTestSupport. Templates
 * built from LAYOUT are created, versioned, restored, cloned and deleted, and a preview fills
 * placeholders from a student. Exports are downloaded and opened with the com.lowagie PDF reader
 * to check text, the QR image, page size and font scaling. The asset library and the older
 * template endpoints are also checked. Methods run in @Order order, and the clean-up test carries
 * the highest order so that it runs last.
 */
package com.solledex.NambaSchool.IdCardDesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.solledex.NambaSchool.IdCardDesign.engine.TempFileCleanerScheduler;
import com.solledex.NambaSchool.studentRegister.StudentTestSupport;

import java.io.File;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;

/** ID cards: template designer, preview, PDF export and download, assets, the older template API and the clean-up. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IdCardApiTest extends StudentTestSupport {

    /**
     * One front side holds a name text, a "Class " text and a QR that encodes the admission
     * number. Text between double braces is a placeholder that preview and export fill in.
     */
    private static final String LAYOUT = "{\"metadata\":{\"width\":85.6,\"height\":53.98},\"canvas\":{\"front\":{\"objects\":["
            + "{\"type\":\"text\",\"left\":10,\"top\":10,\"text\":\"{{studentName}}\",\"fontSize\":10},"
            + "{\"type\":\"text\",\"left\":10,\"top\":30,\"text\":\"Class {{class}}\",\"fontSize\":8},"
            + "{\"type\":\"qr\",\"left\":150,\"top\":60,\"width\":60,\"height\":60,\"data\":\"{{admissionNo}}\"}]}}}";

    @Autowired
    private TempFileCleanerScheduler cleaner;

    /**
     * The template is saved as a landscape STUDENT template with the same size as LAYOUT's
     * metadata, and the new id is returned.
     */
    private long template(String name, String layout) {
        return call("POST", "/api/idcard/templates", school().token(), Map.of("templateName", name, "templateCategory", "STUDENT",
                "orientation", "LANDSCAPE", "width", 85.6, "height", 53.98, "wrapperJson", layout)).ok().data().path("id").asLong();
    }

    /**
     * Collects the id of each element of a JSON array, in order.
     */
    private static List<Long> ids(JsonNode list) {
        return StreamSupport.stream(list.spliterator(), false).map(n -> n.path("id").asLong()).toList();
    }

    @Test
    void templatesAreCreatedUpdatedVersionedRestoredClonedAndDeleted() {
        String u = unique();
        String token = school().token();
        long id = template("Std " + u, LAYOUT);
        // A layout with zero width and an empty front is refused with a message starting "Layout
        // validation failed".
        Answer invalid = call("POST", "/api/idcard/templates", token, Map.of("templateName", "Bad " + u,
                "wrapperJson", "{\"metadata\":{\"width\":0},\"canvas\":{\"front\":{}}}"));
        assertTrue(invalid.message().startsWith("Layout validation failed"), invalid.message());

        String changed = LAYOUT.replace("Class {{class}}", "Std {{class}}");
        // Updating a template moves it from version 1 to 2. The versions list shows the newest
        // first.
        JsonNode updated = call("PUT", "/api/idcard/templates/" + id, token, Map.of("templateName", "Std2 " + u, "wrapperJson", changed)).ok().data();
        assertEquals(2, updated.path("version").asInt());
        JsonNode versions = call("GET", "/api/idcard/templates/" + id + "/versions", token, null).ok().data();
        assertEquals(List.of(2, 1), StreamSupport.stream(versions.spliterator(), false).map(v -> v.path("versionNumber").asInt()).toList());

        long first = versions.path(1).path("id").asLong();
        // Restoring version 1 brings back its layout, but as a new version 3 instead of rewinding
        // the counter.
        JsonNode restored = call("POST", "/api/idcard/templates/" + id + "/restore/" + first, token, null).ok().data();
        assertEquals(LAYOUT, restored.path("wrapperJson").asText());
        assertEquals(3, restored.path("version").asInt());
        assertEquals(LAYOUT, call("GET", "/api/idcard/template/" + id, token, null).ok().data().path("wrapperJson").asText());

        // The clone's name is the given newName with " (Copy)" appended.
        JsonNode clone = call("POST", "/api/idcard/templates/" + id + "/clone?newName=Copy" + u, token, null).ok().data();
        assertEquals("Copy" + u + " (Copy)", clone.path("templateName").asText());
        assertTrue(ids(call("GET", "/api/idcard/templates", token, null).ok().data()).containsAll(List.of(id, clone.path("id").asLong())));
        call("DELETE", "/api/idcard/templates/" + clone.path("id").asLong(), token, null).ok();
        // Reading a deleted template answers with a body whose status is "error".
        assertEquals("error", call("GET", "/api/idcard/template/" + clone.path("id").asLong(), token, null).body().path("status").asText());
    }

    @Test
    void previewFillsTheTemplateWithTheStudentsData() {
        String u = unique();
        // The first element of the returned profile is expected as the schoolName placeholder.
        String[] profile = schoolProfile();
        ClassInYear c = classInYear("Prev " + u);
        long student = register("Priya" + u, "PV" + u, c.classId());
        JsonNode preview = call("POST", "/api/idcard/preview", school().token(), Map.of("wrapperJson", LAYOUT, "studentId", student)).ok().data();
        assertEquals("Priya" + u + " Kumar", preview.path("placeholders").path("studentName").asText());
        assertEquals(c.className(), preview.path("placeholders").path("class").asText());
        assertEquals(profile[0], preview.path("placeholders").path("schoolName").asText());
        // parsedLayout keeps the placeholders unfilled, and their values come separately under
        // placeholders.
        assertEquals("{{studentName}}", preview.path("parsedLayout").path("frontCanvas").path("objects").path(0).path("text").asText());
    }

    private JsonNode export(long templateId, long studentId) {
        return call("POST", "/api/idcard/export", school().token(), Map.of("templateId", templateId, "targetId", studentId)).ok().data();
    }

    /**
     * Requires a 200 answer before the bytes are opened as a PDF.
     */
    private PdfReader downloadedPdf(long taskId) throws Exception {
        HttpResponse<byte[]> pdf = download("/api/idcard/export/download/" + taskId, school().token());
        assertEquals(200, pdf.statusCode());
        return new PdfReader(pdf.body());
    }

    @Test
    void exportRendersCardsOfAStudentOrAClassAsAPdfListedAndDownloaded() throws Exception {
        String u = unique();
        schoolProfile();
        ClassInYear c = classInYear("Exp " + u);
        long student = register("Esha" + u, "EX" + u, c.classId());
        register("Farid" + u, "EY" + u, c.classId());
        // Only Esha is placed in the section. The class export below still yields a page for
        // Farid, who is registered with the class id only.
        place(c.acaId(), student);
        long template = template("Export " + u, LAYOUT);
        JsonNode task = export(template, student);
        assertEquals("COMPLETED", task.path("status").asText());
        assertTrue(ids(call("GET", "/api/idcard/export/tasks", school().token(), null).ok().data()).contains(task.path("id").asLong()));

        PdfReader reader = downloadedPdf(task.path("id").asLong());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        assertTrue(text.contains("Esha" + u + " Kumar"), text);
        assertTrue(text.contains("Class " + c.className()), text);
        // The QR is checked by scanning the page's XObject resources for an entry whose subtype is
        // Image.
        PdfDictionary images = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        assertTrue(images.getKeys().stream().anyMatch(key ->
                PdfName.IMAGE.equals(((PdfDictionary) PdfReader.getPdfObject(images.get(key))).get(PdfName.SUBTYPE))), "the QR image is drawn");
        // The second layout is 3.375 in wide, so the page should be 3.375 × 72 = 243 points. The
        // name text keeps fontSize 10 with scaleY 2, which should be drawn at 10 × 2 = 20 with the
        // PDF Tf operator.
        long inches = template("Inch " + u, LAYOUT.replace("\"width\":85.6,\"height\":53.98", "\"width\":3.375,\"height\":2.125,\"unit\":\"in\"")
                .replace("\"fontSize\":10}", "\"fontSize\":10,\"scaleY\":2}"));
        reader = downloadedPdf(export(inches, student).path("id").asLong());
        assertEquals(243f, reader.getPageSize(1).getWidth(), 0.5f, "a card measured in inches");
        assertTrue(new String(reader.getPageContent(1)).contains(" 20 Tf"), "a text resized in the designer keeps its scale");

        // A CLASS target takes the class id. Each of the class's two students gets a page, and
        // Farid's is the second.
        JsonNode classTask = call("POST", "/api/idcard/export", school().token(), Map.of("templateId", template, "targetType", "CLASS",
                "targetId", c.classId())).ok().data();
        assertEquals("COMPLETED", classTask.path("status").asText());
        reader = downloadedPdf(classTask.path("id").asLong());
        assertEquals(2, reader.getNumberOfPages());
        assertTrue(new PdfTextExtractor(reader).getTextFromPage(2).contains("Farid" + u + " Kumar"));
    }

    @Test
    void exportOfAClassWithoutStudentsIsCompleted() {
        String u = unique();
        ClassInYear c = classInYear("Empty " + u);
        // A class with no students still ends in a COMPLETED task.
        JsonNode task = call("POST", "/api/idcard/export", school().token(), Map.of("templateId", template("Empty " + u, LAYOUT),
                "targetType", "CLASS", "targetId", c.classId())).ok().data();
        assertEquals("COMPLETED", task.path("status").asText());
    }

    @Test
    void assetLibraryListsTheSchoolsAssetsByCategory() {
        String u = unique();
        // Two assets are inserted straight into the table for school id 1. The LOGO filter must
        // return the logo but not the signature, while the unfiltered list has both.
        jdbc.update("INSERT INTO " + table("id_card_asset_library") + " (school_id, asset_name, asset_category, asset_url) VALUES "
                + "(1, ?, 'LOGO', 'http://assets.test/logo.png'), (1, ?, 'SIGNATURE', 'http://assets.test/sign.png')", "Logo " + u, "Sign " + u);
        JsonNode logos = call("GET", "/api/idcard/assets?category=LOGO", school().token(), null).ok().data();
        List<String> names = StreamSupport.stream(logos.spliterator(), false).map(a -> a.path("assetName").asText()).toList();
        assertTrue(names.contains("Logo " + u));
        assertFalse(names.contains("Sign " + u));
        assertTrue(call("GET", "/api/idcard/assets", school().token(), null).ok().data().toString().contains("Sign " + u));
    }

    @Test
    void olderTemplateEndpointsSaveUpdateAndRead() {
        String u = unique();
        String token = school().token();
        // The older API takes the school id in the body on save, and the template id in the body
        // on update. Reads go by template id and lists by school id.
        long id = call("POST", "/api/id-card-template/save", token, Map.of("schoolId", 1, "templateName", "Old " + u,
                "htmlContent", "<div>{{name}}</div>")).ok().data().path("id").asLong();
        call("POST", "/api/id-card-template/update", token, Map.of("id", id, "templateName", "Older " + u, "htmlContent", "<p>{{name}}</p>")).ok();
        JsonNode one = call("GET", "/api/id-card-template/" + id, token, null).ok().data();
        assertEquals("Older " + u, one.path("templateName").asText());
        assertEquals("<p>{{name}}</p>", one.path("htmlContent").asText());
        assertTrue(ids(call("GET", "/api/id-card-template/school/1", token, null).ok().data()).contains(id));
    }

    @Test
    void olderSaveWithAnExistingIdAddsATemplateAndKeepsTheOther() {
        String u = unique();
        long id = template("Kept " + u, LAYOUT);
        // Sending an existing template's id to the older save still makes a new template. The
        // designer template keeps its orientation.
        long added = call("POST", "/api/id-card-template/save", school().token(), Map.of("id", id, "schoolId", 1, "templateName", "New " + u,
                "htmlContent", "<div>{{name}}</div>")).ok().data().path("id").asLong();
        assertTrue(added != id);
        assertEquals("LANDSCAPE", call("GET", "/api/idcard/template/" + id, school().token(), null).ok().data().path("orientation").asText());
    }

    /** Last: the clean-up opens a connection pool to every school's database. */
    @Test
    @Order(Integer.MAX_VALUE)
    void hourlyCleanUpExpiresOldExportFiles() {
        String u = unique();
        ClassInYear c = classInYear("Clean " + u);
        schoolProfile();
        JsonNode task = export(template("Clean " + u, LAYOUT), register("Cleo" + u, "CL" + u, c.classId()));
        long taskId = task.path("id").asLong();
        File file = new File(task.path("filePath").asText());
        assertTrue(file.exists());
        // The task's expires_at is set a day in the past, so that the clean-up, called directly
        // below, treats it as expired.
        jdbc.update("UPDATE " + table("id_card_export_task") + " SET expires_at = NOW() - INTERVAL 1 DAY WHERE id = ?", taskId);

        cleaner.cleanupExpiredExportFiles();

        // The task must be EXPIRED with no file path, its file must be deleted from disk, and
        // downloading it must answer 404.
        Map<String, Object> row = jdbc.queryForMap("SELECT status, file_path FROM " + table("id_card_export_task") + " WHERE id = ?", taskId);
        assertEquals("EXPIRED", row.get("status"));
        assertNull(row.get("file_path"));
        assertFalse(file.exists());
        assertEquals(404, download("/api/idcard/export/download/" + taskId, school().token()).statusCode());
    }
}
