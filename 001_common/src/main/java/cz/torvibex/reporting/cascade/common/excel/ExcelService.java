/*
 * Converts between workbooks and the site and report entities. Reading goes through readRows,
 * which opens the first sheet read-only, skips row 0 and returns a fixed number of trimmed text
 * cells per row. The two load methods map those cells by position onto new, unsaved entities.
 * Writing goes through writeReport, which builds one sheet from the seven shared Cascade columns
 * plus tier-specific columns supplied by a function. It creates or overwrites the named file in
 * the working directory.
 */
package cz.torvibex.reporting.cascade.common.excel;

import cz.torvibex.reporting.cascade.common.dto.AltirisSiteDto;
import cz.torvibex.reporting.cascade.common.dto.CascadeReportDistinct;
import cz.torvibex.reporting.cascade.common.dto.PtvSiteDto;
import cz.torvibex.reporting.cascade.common.dto.UniqueAltirisSite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;

/**
 * Reads the PTV and Altiris workbooks (first sheet, a header row, then one record a row) and
 * writes the three Cascade reports as workbooks in the working directory.
 */
@Service
public class ExcelService {

    private static final Logger log = LogManager.getLogger(ExcelService.class);

    /**
     * These are the seven leading columns of all three reports; the site columns follow them, so
     * site cells start at index 7.
     */
    private static final List<String> REPORT_HEADER = Arrays.asList("Client IP", "Client", "Client group", "Server IP", "Server name", "Find", "Find for");

    /**
     * Columns: site code, netflow IP address, subnet (CIDR).
     */
    public List<PtvSiteDto> loadListPtvSites(File file) throws IOException {
        List<PtvSiteDto> ptvSites = new ArrayList<>();
        // Cells arrive in column order, and a blank cell comes back as null. A row without a
        // subnet therefore gives a site with a null subnet, which mergePtvSitesWithCascade skips.
        for (List<String> cells : readRows(file, 3)) {
            PtvSiteDto ptvSiteDto = new PtvSiteDto();
            ptvSiteDto.setSiteCode(cells.get(0));
            ptvSiteDto.setNetflowIpAddress(cells.get(1));
            ptvSiteDto.setSubnet(cells.get(2));
            ptvSites.add(ptvSiteDto);
        }
        return ptvSites;
    }

    /**
     * Columns: BU name, host name, username, IP address, subnet, subnet mask.
     */
    public List<AltirisSiteDto> readALtirisDto(File file) throws IOException {
        List<AltirisSiteDto> altirisSites = new ArrayList<>();
        // A row with fewer filled cells still yields six entries, and the missing ones are null.
        for (List<String> cells : readRows(file, 6)) {
            AltirisSiteDto altirisSiteDto = new AltirisSiteDto();
            altirisSiteDto.setBuName(cells.get(0));
            altirisSiteDto.setHostName(cells.get(1));
            altirisSiteDto.setUsername(cells.get(2));
            altirisSiteDto.setIpAddress(cells.get(3));
            altirisSiteDto.setSubnet(cells.get(4));
            altirisSiteDto.setSubnetMask(cells.get(5));
            altirisSites.add(altirisSiteDto);
        }
        return altirisSites;
    }

    public void createCascadePtvSiteReport(List<CascadeReportDistinct> reports) throws IOException {
        // Every report passed in must carry a ptvSiteDto, because the lambda dereferences it
        // without a check.
        writeReport("cascade_ptv_sites.xlsx", Arrays.asList("Site code"), reports,
                r -> Arrays.asList(r.getPtvSiteDto().getSiteCode()));
    }

    public void createCascadeAltirisReport(List<CascadeReportDistinct> reports) throws IOException {
        // Every report must carry an Altiris host; its host name, username and BU name fill
        // columns 7 to 9.
        writeReport("cascade_altiris.xlsx", Arrays.asList("Host name", "Username", "BU name"), reports, r -> {
            AltirisSiteDto a = r.getAltirisSiteDto();
            return Arrays.asList(a.getHostName(), a.getUsername(), a.getBuName());
        });
    }

    public void createCascadeUniqueAltirisReport(List<CascadeReportDistinct> reports) throws IOException {
        writeReport("cascade_unique_altiris.xlsx", Arrays.asList("BU name", "Range"), reports, r -> {
            UniqueAltirisSite u = r.getUniqueAltirisSite();
            return Arrays.asList(u.getBuName(), u.getRangeMin() + " - " + u.getRangeMax());
        });
    }

    /**
     * Every row after the header, as the text of its first columns; an empty cell gives null.
     */
    private List<List<String>> readRows(File file, int columns) throws IOException {
        // DataFormatter gives each cell's displayed text whatever its type, and an empty string
        // for a missing cell. trimToNull then turns that empty string into null.
        DataFormatter formatter = new DataFormatter();
        List<List<String>> rows = new ArrayList<>();
        // The third argument opens the file read-only, so reading leaves the source workbook
        // unchanged. Try-with-resources closes it even if a row fails.
        try (Workbook workbook = WorkbookFactory.create(file, null, true)) {
            // The sheet iterator yields only rows that physically exist, so absent rows in between
            // produce no entries.
            for (Row row : workbook.getSheetAt(0)) {
                // Row 0 is taken as the header whatever it holds.
                if (row.getRowNum() == 0) {
                    continue;
                }
                List<String> cells = new ArrayList<>();
                for (int i = 0; i < columns; i++) {
                    cells.add(StringUtils.trimToNull(formatter.formatCellValue(row.getCell(i))));
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    private void writeReport(String fileName, List<String> siteHeader, List<CascadeReportDistinct> reports,
                             Function<CascadeReportDistinct, List<String>> siteCells) throws IOException {
        // FileOutputStream creates or truncates the file in the working directory, so each run
        // replaces the previous report. The stream closes before the workbook.
        try (Workbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(fileName)) {
            Sheet sheet = workbook.createSheet("report");
            // REPORT_HEADER is a fixed-size Arrays.asList, so appending to it directly would
            // throw. The copy also keeps it unchanged for the next report.
            List<String> header = new ArrayList<>(REPORT_HEADER);
            header.addAll(siteHeader);
            writeRow(sheet, 0, header);
            // Data rows start at index 1 under the header. An empty report list leaves a
            // header-only sheet, which the tests read back as zero rows.
            int rowNum = 1;
            for (CascadeReportDistinct r : reports) {
                // The list is copied into an ArrayList because the fixed-size Arrays.asList cannot
                // take the site cells appended next.
                List<String> cells = new ArrayList<>(Arrays.asList(r.getIpClient(), r.getClient(), r.getClientGroup(),
                        r.getIpServer(), r.getServerName(), r.getFind(), r.getFindFor()));
                cells.addAll(siteCells.apply(r));
                writeRow(sheet, rowNum++, cells);
            }
            workbook.write(out);
        }
        log.info("Report " + fileName + " written with " + reports.size() + " rows");
    }

    private void writeRow(Sheet sheet, int rowNum, List<String> values) {
        Row row = sheet.createRow(rowNum);
        for (int i = 0; i < values.size(); i++) {
            // setCellValue with a null String leaves the cell blank, and it reads back as empty
            // text, like the null client group in the tests.
            row.createCell(i).setCellValue(values.get(i));
        }
    }
}
