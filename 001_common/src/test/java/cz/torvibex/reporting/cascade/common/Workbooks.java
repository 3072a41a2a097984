/*
 * Test helper that writes input workbooks in the layout ExcelService reads, reads report workbooks
 * back as text and deletes the files the tests create. Report names match those the report writers
 * use in the working directory.
 */
package cz.torvibex.reporting.cascade.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.util.FileSystemUtils;

/**
 * Test input workbooks, at the paths that the tests' settings give the services, and the output
 * workbooks in the working directory.
 */
public final class Workbooks {

    public static final File PTV_FILE = new File("target/u_ptv_site.xlsx");
    public static final File ALTIRIS_DIR = new File("target/altiris");
    /**
     * These are the same names ExcelService writes, so deleteAll removes each report.
     */
    public static final List<String> REPORTS = Arrays.asList("cascade_ptv_sites.xlsx", "cascade_altiris.xlsx", "cascade_unique_altiris.xlsx");

    /**
     * Writes a header row, then one row per comma-separated line.
     */
    public static void write(File file, String... rows) throws IOException {
        try (Workbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet();
            // A one-cell header row is enough, since the readers skip row 0 whatever it holds.
            sheet.createRow(0).createCell(0).setCellValue("header");
            for (int i = 0; i < rows.length; i++) {
                Row row = sheet.createRow(i + 1);
                // Every cell is written as text, so an IP or mask is never stored as a number.
                // split drops trailing empty strings, so a line ending in commas gives fewer
                // cells.
                String[] cells = rows[i].split(",");
                for (int c = 0; c < cells.length; c++) {
                    row.createCell(c).setCellValue(cells[c]);
                }
            }
            workbook.write(out);
        }
    }

    /**
     * The rows after the header, each as its cells' text.
     */
    public static List<List<String>> read(String file) throws IOException {
        List<List<String>> rows = new ArrayList<>();
        try (Workbook workbook = WorkbookFactory.create(new File(file), null, true)) {
            for (Row row : workbook.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                // row.forEach visits only existing cells; blank cells created from null values
                // read as empty strings.
                row.forEach(cell -> cells.add(new DataFormatter().formatCellValue(cell)));
                // The header row is read too but not kept, so a header-only report reads as size
                // 0.
                if (row.getRowNum() > 0) {
                    rows.add(cells);
                }
            }
        }
        return rows;
    }

    public static void deleteAll() {
        // deleteRecursively ignores a missing path, so cleanup works after any test.
        FileSystemUtils.deleteRecursively(PTV_FILE);
        FileSystemUtils.deleteRecursively(ALTIRIS_DIR);
        // File.delete only returns false for a report that was never written.
        REPORTS.forEach(report -> new File(report).delete());
    }
}
