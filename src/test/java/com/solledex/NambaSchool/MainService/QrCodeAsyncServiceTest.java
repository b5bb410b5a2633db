/*
 * Checks that saving a student leads, in the background, to a QR image being stored and its URL
 * written on the student row in the school's database. The test polls for the URL, then reads the
 * image from the local upload folder and checks that it starts with the PNG signature.
 */
package com.solledex.NambaSchool.MainService;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solledex.NambaSchool.academics.AcademicTestBase;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** A saved student gets a QR image made in the background, in the school's database, stored through the file service. */
class QrCodeAsyncServiceTest extends AcademicTestBase {

    @Test
    void savedStudentGetsAStoredQrCode() throws Exception {
        long student = newStudent("Qr", null);
        String url = null;
        // The image is made asynchronously, so the row is polled up to 100 times at 200 ms each,
        // about 20 seconds in all, and the loop stops as soon as url is set.
        for (int i = 0; i < 100 && url == null; i++) {
            Thread.sleep(200);
            url = jdbc.queryForObject("SELECT qr_code_url FROM `" + school().dbName() + "`.student WHERE id = ?", String.class, student);
        }
        assertNotNull(url, "the QR code URL was stored on the student");
        assertTrue(url.startsWith("https://storage.school-portal.example/yaarky/"), url);
        // The URL part from the folder name on is resolved under target/test-uploads, where the
        // test expects the stored file.
        byte[] image = Files.readAllBytes(Path.of("target/test-uploads").resolve(url.substring(url.indexOf("/yaarky/") + 1)));
        // Every PNG file opens with the byte 0x89 followed by the letters P, N and G.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(image, 4));
    }
}
