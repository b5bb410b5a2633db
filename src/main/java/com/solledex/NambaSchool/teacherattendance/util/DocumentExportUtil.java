package com.solledex.NambaSchool.teacherattendance.util;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Turns a report table (one header array and a list of rows) into CSV, .xlsx or PDF bytes. Null
 * cells are written as empty text. Rows shorter than the header leave the rest empty.
 */
public class DocumentExportUtil {

    private DocumentExportUtil() {
    }

    /**
     * UTF-8 CSV: the header line, then one line per row.
     */
    public static byte[] exportToCsv(String[] headers, List<String[]> rows) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (CSVPrinter printer = new CSVPrinter(new OutputStreamWriter(out, StandardCharsets.UTF_8), CSVFormat.DEFAULT)) {
            printer.printRecord((Object[]) headers);
            for (String[] row : rows) {
                printer.printRecord((Object[]) row);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write CSV report", e);
        }
        return out.toByteArray();
    }

    /**
     * One-sheet .xlsx workbook: the title in the first row, the bold header in the second, then
     * the rows. All cells are text.
     */
    public static byte[] exportToExcel(String title, String[] headers, List<String[]> rows) {
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(title != null ? title : "Report"));

            org.apache.poi.ss.usermodel.Font boldFont = workbook.createFont();
            boldFont.setBold(true);
            CellStyle boldStyle = workbook.createCellStyle();
            boldStyle.setFont(boldFont);

            int rowIndex = 0;
            Row titleRow = sheet.createRow(rowIndex++);
            Cell titleCell = titleRow.createCell(0);
            titleCell.setCellValue(title);
            titleCell.setCellStyle(boldStyle);

            Row headerRow = sheet.createRow(rowIndex++);
            for (int i = 0; i < headers.length; i++) {
                Cell cell = headerRow.createCell(i);
                cell.setCellValue(headers[i]);
                cell.setCellStyle(boldStyle);
            }

            for (String[] data : rows) {
                Row row = sheet.createRow(rowIndex++);
                for (int i = 0; i < data.length; i++) {
                    row.createCell(i).setCellValue(data[i] != null ? data[i] : "");
                }
            }

            workbook.write(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write Excel report", e);
        }
    }

    /**
     * PDF with the title above a table that repeats its header on every page. Tables of more than
     * eight columns use landscape A4 and a smaller font; column widths follow the longest text in
     * each column.
     */
    public static byte[] exportToPdf(String title, String[] headers, List<String[]> rows) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean wide = headers.length > 8;
        Document document = new Document(wide ? PageSize.A4.rotate() : PageSize.A4, 20, 20, 20, 20);
        try {
            PdfWriter.getInstance(document, out);
            document.open();

            Paragraph heading = new Paragraph(title, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14));
            heading.setAlignment(Element.ALIGN_CENTER);
            heading.setSpacingAfter(10);
            document.add(heading);

            float fontSize = headers.length > 20 ? 6 : (wide ? 7 : 9);
            Font headerFont = FontFactory.getFont(FontFactory.HELVETICA_BOLD, fontSize);
            Font cellFont = FontFactory.getFont(FontFactory.HELVETICA, fontSize);

            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setWidths(columnWidths(headers, rows));
            // A table made only of header rows is not drawn, so an empty report keeps its header
            // as a plain row.
            if (!rows.isEmpty()) {
                table.setHeaderRows(1);
            }

            for (String header : headers) {
                PdfPCell cell = new PdfPCell(new Phrase(header != null ? header : "", headerFont));
                cell.setBackgroundColor(new Color(220, 220, 220));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setPadding(3);
                table.addCell(cell);
            }

            for (String[] data : rows) {
                for (int i = 0; i < headers.length; i++) {
                    String value = i < data.length && data[i] != null ? data[i] : "";
                    PdfPCell cell = new PdfPCell(new Phrase(value, cellFont));
                    cell.setPadding(3);
                    cell.setBorder(Rectangle.BOX);
                    table.addCell(cell);
                }
            }

            document.add(table);
        } finally {
            if (document.isOpen()) {
                document.close();
            }
        }
        return out.toByteArray();
    }

    private static float[] columnWidths(String[] headers, List<String[]> rows) {
        float[] widths = new float[headers.length];
        for (int i = 0; i < headers.length; i++) {
            int longest = headers[i] != null ? headers[i].length() : 0;
            for (String[] data : rows) {
                if (i < data.length && data[i] != null) {
                    longest = Math.max(longest, data[i].length());
                }
            }
            widths[i] = Math.max(2, Math.min(longest, 25));
        }
        return widths;
    }
}
