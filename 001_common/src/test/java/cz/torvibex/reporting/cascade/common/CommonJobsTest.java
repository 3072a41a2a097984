package cz.torvibex.reporting.cascade.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cz.torvibex.reporting.cascade.common.dto.AltirisSiteDto;
import cz.torvibex.reporting.cascade.common.dto.CascadeReport;
import cz.torvibex.reporting.cascade.common.dto.CascadeReportDistinct;
import cz.torvibex.reporting.cascade.common.dto.PtvSiteDto;
import cz.torvibex.reporting.cascade.common.dto.UniqueAltirisSite;
import cz.torvibex.reporting.cascade.common.excel.ExcelService;
import cz.torvibex.reporting.cascade.common.service.AltirisService;
import cz.torvibex.reporting.cascade.common.service.CascadeReportDistinctService;
import cz.torvibex.reporting.cascade.common.service.DatabaseService;
import cz.torvibex.reporting.cascade.common.service.PtvSiteService;
import cz.torvibex.reporting.cascade.common.service.UniqueAltirisSiteService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class CommonJobsTest extends DatabaseTest {

    @Autowired
    PtvSiteService ptvSiteService;
    @Autowired
    AltirisService altirisService;
    @Autowired
    UniqueAltirisSiteService uniqueAltirisSiteService;
    @Autowired
    DatabaseService databaseService;
    @Autowired
    CascadeReportDistinctService cascadeReportDistinctService;
    @Autowired
    ExcelService excelService;

    @Test
    void importsPtvSites() throws Exception {
        // Two data rows sit under the header row that Workbooks.write adds.
        Workbooks.write(Workbooks.PTV_FILE, "PRG,10.20.0.1,10.20.0.0/16", "BRN,10.30.0.1,10.30.0.0/16");
        ptvSiteService.insertPtvSitesToDb();
        List<PtvSiteDto> sites = databaseService.findAllPtvSitesReport();
        // The sites are expected back in file order, PRG before BRN.
        assertEquals(Arrays.asList("PRG", "BRN"), sites.stream().map(PtvSiteDto::getSiteCode).collect(Collectors.toList()));
        assertEquals("10.30.0.1", sites.get(1).getNetflowIpAddress());
        assertEquals("10.30.0.0/16", sites.get(1).getSubnet());
        // A freshly imported site has a null process state, meaning it is still pending.
        assertNull(sites.get(1).getProcess());
    }

    @Test
    void importsAltirisHostsWithSubnetCidr() throws Exception {
        // The directory must exist before the workbook is written into it, because
        // FileOutputStream does not create parent directories.
        Workbooks.ALTIRIS_DIR.mkdir();
        Workbooks.write(new File(Workbooks.ALTIRIS_DIR, "export_TCPIP.xlsx"), "BU1,pc1,jan,10.1.2.7,10.1.2.0,255.255.255.0");
        altirisService.insertIntoAltirisDb();
        AltirisSiteDto host = databaseService.findAllAltirisSubnets().get(0);
        assertEquals("pc1", host.getHostName());
        assertEquals("10.1.2.7", host.getIpAddress());
        assertEquals("10.1.2.0/24", host.getSubnetCidr());
    }

    /**
     * Each update stores only entries not already present: one saved entry plus two offered, one
     * of them equal, leaves two rows.
     */
    @Test
    void mergesUpdatedSiteListsWithoutDuplicates() {
        ptvSiteRepository.save(ptvSite("PRG", "10.20.0.1"));
        // Same site code but a different netflow address, so the second entry counts as new.
        ptvSiteService.updateAllPtvSites(new ArrayList<>(Arrays.asList(ptvSite("PRG", "10.20.0.1"), ptvSite("PRG", "10.20.0.2"))));
        assertEquals(2, ptvSiteRepository.count());

        altirisSiteRepository.save(altiris("BU1", "10.1.2.7"));
        altirisService.updateAllAltiris(new ArrayList<>(Arrays.asList(altiris("BU1", "10.1.2.7"), altiris("BU2", "10.1.2.8"))));
        assertEquals(2, altirisSiteRepository.count());

        uniqueAltirisSiteRepository.save(altirisService.mapAltirisToUniqueAltirisSubnet(altiris("BU1", "10.1.2.7")));
        uniqueAltirisSiteService.updateUniqueAltirisSites(Arrays.asList(
                altirisService.mapAltirisToUniqueAltirisSubnet(altiris("BU1", "10.1.2.7")),
                altirisService.mapAltirisToUniqueAltirisSubnet(altiris("BU1", "10.1.2.9"))));
        assertEquals(2, uniqueAltirisSiteRepository.count());
    }

    @Test
    void mapsAltirisHostToUniqueSubnet() {
        UniqueAltirisSite site = altirisService.mapAltirisToUniqueAltirisSubnet(altiris("BU1", "10.1.2.7"));
        assertEquals(167838215L, site.getIpAddressNum());
        assertEquals(167838208L, site.getRangeMin());
        assertEquals(167838463L, site.getRangeMax());
        assertEquals(167838208L, site.getUniqueAltirisId());
        assertEquals(24, site.getMask());
        assertEquals("10.1.2.0", site.getSubnet());
    }

    @Test
    void recalculatesClientIpNumbers() {
        cascadeReportRepository.saveAll(Arrays.asList(report("10.0.0.1"), report(null)));
        databaseService.updatePtvSites();
        assertEquals(167772161L, databaseService.findAllCascadeReports().get(0).getIpClientNumber());
    }

    @Test
    void fillsDistinctTableWithNewClientIpsOnly() {
        cascadeReportRepository.saveAll(Arrays.asList(report("10.0.0.1"), report("10.0.0.1"), report("10.0.0.2")));
        cascadeReportDistinctService.fillCascadeDistinctDb();
        cascadeReportRepository.saveAll(Arrays.asList(report("10.0.0.2"), report("10.0.0.3")));
        cascadeReportDistinctService.fillCascadeDistinctDb();
        assertEquals(Arrays.asList("10.0.0.1", "10.0.0.2", "10.0.0.3"), cascadeReportDistinctService.findAllCascadeReportsDistinct()
                .stream().map(CascadeReportDistinct::getIpClient).sorted().collect(Collectors.toList()));
    }

    @Test
    void writesExcelReports() throws Exception {
        UniqueAltirisSite unique = altirisService.mapAltirisToUniqueAltirisSubnet(altiris("BU1", "10.1.2.7"));
        // One row linked to all three tiers, so each writer finds its site data; clientGroup and
        // serverName stay null.
        CascadeReportDistinct row = CascadeReportDistinct.builder().ipClient("10.0.0.1").client("pc").ipServer("10.9.9.9")
                .find("10.20.0.1").findFor("PRG").ptvSiteDto(ptvSite("PRG", "10.20.0.1"))
                .altirisSiteDto(altiris("BU1", "10.1.2.7")).uniqueAltirisSite(unique).build();
        excelService.createCascadePtvSiteReport(Arrays.asList(row));
        // The same row is passed twice to check that duplicates are written, and an empty list to
        // check a header-only file.
        excelService.createCascadeAltirisReport(Arrays.asList(row, row));
        excelService.createCascadeUniqueAltirisReport(new ArrayList<>());
        // Workbooks.read drops the header, so get(0) is the first data row: the seven shared
        // columns, null ones as empty text, then the site code.
        assertEquals(Arrays.asList("10.0.0.1", "pc", "", "10.9.9.9", "", "10.20.0.1", "PRG", "PRG"), Workbooks.read("cascade_ptv_sites.xlsx").get(0));
        List<List<String>> altirisRows = Workbooks.read("cascade_altiris.xlsx");
        assertEquals(2, altirisRows.size());
        // Columns 7 to 9 are the Altiris site columns after the seven shared ones.
        assertEquals(Arrays.asList("pc-BU1", "user", "BU1"), altirisRows.get(1).subList(7, 10));
        assertEquals(0, Workbooks.read("cascade_unique_altiris.xlsx").size());
    }

    private static PtvSiteDto ptvSite(String siteCode, String netflowIpAddress) {
        PtvSiteDto site = new PtvSiteDto();
        site.setSiteCode(siteCode);
        site.setNetflowIpAddress(netflowIpAddress);
        return site;
    }

    private static AltirisSiteDto altiris(String buName, String ipAddress) {
        AltirisSiteDto host = new AltirisSiteDto();
        host.setBuName(buName);
        host.setHostName("pc-" + buName);
        host.setUsername("user");
        host.setIpAddress(ipAddress);
        host.setSubnet("10.1.2.0");
        host.setSubnetMask("255.255.255.0");
        host.setSubnetCidr("10.1.2.0/24");
        return host;
    }

    /**
     * An unsaved raw report with only the client IP set.
     */
    private static CascadeReport report(String ipClient) {
        CascadeReport report = new CascadeReport();
        report.setIpClient(ipClient);
        return report;
    }
}
