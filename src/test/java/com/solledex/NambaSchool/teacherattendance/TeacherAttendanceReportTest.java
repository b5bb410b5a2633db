/*
 * Downloads each teacher attendance report in CSV, XLSX and PDF, after recording one manual day
 * for a new teacher. It first checks status and file extension for every report and format pair.
 * It then parses one file of each format with its library to find the teacher in it: the late CSV
 * with Commons CSV, the overtime workbook with POI, and the salary summary PDF with OpenPDF's text
 * extractor.
 */
package com.solledex.NambaSchool.teacherattendance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/** The report files, in CSV, XLSX and PDF. */
class TeacherAttendanceReportTest extends TeacherAttendanceTestSupport {

    @Test
    void reportsComeAsCsvExcelAndPdf() throws Exception {
        Teacher teacher = newTeacher();
        LocalDate day = pastWeekday();
        // The check-in at 09:40 makes the teacher late. The check-out at 19:40 gives the overtime
        // report an entry.
        call("POST", inSchool("/api/teacher-attendance/manual"), admin(), Map.of("employeeId", teacher.employeeId(),
                "attendanceDate", day.toString(), "checkInTime", day + "T09:40:00", "checkOutTime", day + "T19:40:00")).ok();

        // The date-range reports cover just the one day. The monthly reports cover that day's
        // month.
        String range = "?startDate=" + day + "&endDate=" + day;
        String month = "?month=" + day.getMonthValue() + "&year=" + day.getYear();
        // Every query string already starts with `?`, so the format is appended with `&`. That
        // makes 5 reports × 3 formats = 15 downloads.
        for (String report : List.of("late" + range, "overtime" + range, "leaves" + range, "monthly-sheet" + month, "salary-summary" + month)) {
            for (String format : List.of("csv", "xlsx", "pdf")) {
                HttpResponse<byte[]> file = download(inSchool("/api/teacher-attendance/reports/" + report + "&format=" + format), admin());
                // The supplier builds the message only when the assertion fails.
                assertEquals(200, file.statusCode(), () -> report + " " + format + ": " + new String(file.body()));
                // The attachment's file name must end in the requested format's extension.
                assertTrue(file.headers().firstValue("Content-Disposition").orElse("").contains("." + format), report + " " + format);
            }
        }

        byte[] csv = download(inSchool("/api/teacher-attendance/reports/late" + range + "&format=csv"), admin()).body();
        // `setHeader()` with no names takes the column names from the first record.
        // `setSkipHeaderRecord(true)` keeps that record out of the rows.
        List<CSVRecord> rows = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).get()
                .parse(new StringReader(new String(csv, StandardCharsets.UTF_8))).getRecords();
        // The expected 30 late minutes for the 09:40 check-in depend on the school's current
        // attendance settings.
        assertTrue(rows.stream().anyMatch(r -> r.get("Employee ID").equals(teacher.employeeId()) && r.get("Late Minutes").equals("30")),
                rows::toString);

        byte[] xlsx = download(inSchool("/api/teacher-attendance/reports/overtime" + range + "&format=xlsx"), admin()).body();
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            boolean found = false;
            // Every cell of the first sheet is scanned, since the layout isn't fixed here.
            for (Row row : book.getSheetAt(0)) {
                for (var cell : row) {
                    found |= teacher.employeeId().equals(cell.toString());
                }
            }
            assertTrue(found, "the overtime sheet lists the teacher");
        }

        byte[] pdf = download(inSchool("/api/teacher-attendance/reports/salary-summary" + month + "&format=pdf"), admin()).body();
        PdfReader reader = new PdfReader(pdf);
        assertTrue(reader.getNumberOfPages() >= 1);
        StringBuilder text = new StringBuilder();
        // `PdfReader` numbers pages from 1, so the loop runs up to the page count inclusive.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(page));
        }
        // Whitespace is stripped so spacing added during text extraction can't break up the
        // employee ID.
        assertTrue(text.toString().replaceAll("\\s", "").contains(teacher.employeeId()), "the salary summary lists the teacher");
        reader.close();
    }
}
