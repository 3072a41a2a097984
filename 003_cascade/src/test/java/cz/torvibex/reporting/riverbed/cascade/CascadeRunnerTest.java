/*
 * Boots the whole application with a CascadeStub server and the repositories inherited from
 * DatabaseTest, drives CascadeRunnerComponent.run with job names, and checks the repositories, the
 * stub and the report workbooks. The stub starts in the DynamicPropertySource method before the
 * context is built, so riverbed.url points at its port. All tests share it, and it stops once
 * after them. Of its three flows, the first matches site PRG by server IP, the second matches BRN
 * by client IP and the third matches no site.
 */
package cz.torvibex.reporting.riverbed.cascade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cz.torvibex.reporting.cascade.common.DatabaseTest;
import cz.torvibex.reporting.cascade.common.Workbooks;
import cz.torvibex.reporting.cascade.common.dto.AltirisSiteDto;
import cz.torvibex.reporting.cascade.common.dto.CascadeReport;
import cz.torvibex.reporting.cascade.common.dto.PtvSiteDto;
import cz.torvibex.reporting.riverbed.cascade.runner.CascadeRunnerComponent;
import cz.torvibex.reporting.stub.CascadeStub;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.IterableUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest
class CascadeRunnerTest extends DatabaseTest {

    static CascadeStub stub;

    @DynamicPropertySource
    static void startStub(DynamicPropertyRegistry registry) throws Exception {
        Path flows = Files.createTempFile("flows", ".csv");
        Files.write(flows, Arrays.asList("10.20.5.5,ws1,PRG,10.20.0.1,gw-prg", "10.30.0.1,gw-brn,BRN,10.9.9.9,srv", "10.7.7.7,x,X,10.8.8.8,y"));
        // Port 0 lets the stub take a free port, which is read back for riverbed.url.
        stub = new CascadeStub(flows, 0);
        // The supplier is read later by Spring, but the stub has already started here, so the port
        // is fixed.
        registry.add("riverbed.url", () -> "http://localhost:" + stub.server.getAddress().getPort());
    }

    @AfterAll
    static void stopStub() {
        stub.server.stop(0);
    }

    @Autowired
    CascadeRunnerComponent runner;

    @Test
    void insertsPtvSitesAndAltirisHosts() throws Exception {
        Workbooks.write(Workbooks.PTV_FILE, "PRG,10.20.0.1,10.20.0.0/16");
        Workbooks.ALTIRIS_DIR.mkdir();
        Workbooks.write(new File(Workbooks.ALTIRIS_DIR, "TCPIP.xlsx"), "BU1,pc1,jan,10.1.2.7,10.1.2.0,255.255.255.0");
        // Both jobs run in one call, in the order given.
        runner.run("insertPtv", "insertAltiris");
        assertEquals("10.20.0.1", ptvSiteRepository.findAll().iterator().next().getNetflowIpAddress());
        assertEquals("10.1.2.0/24", altirisSiteRepository.findAll().iterator().next().getSubnetCidr());
    }

    @Test
    void reportJobStoresTheRowsOfEverySite() throws Exception {
        ptvSiteRepository.saveAll(Arrays.asList(site("PRG", "10.20.0.1"), site("BRN", "10.30.0.1"), site("OST", "10.40.0.1")));
        // The flows hold rows only for PRG and BRN, and OST matches none, yet all three sites are
        // expected to end marked DONE.
        runner.run("reportJob");
        assertEquals(Arrays.asList("DONE", "DONE", "DONE"), IterableUtils.toList(ptvSiteRepository.findAll()).stream()
                .map(PtvSiteDto::getProcess).collect(Collectors.toList()));
        List<String> rows = IterableUtils.toList(cascadeReportRepository.findAll()).stream()
                .map(r -> String.join(",", r.getIpClient(), r.getClient(), r.getIpServer(), r.getFind(), r.getFindFor(), r.getPtvSiteDto().getSiteCode()))
                .sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("10.20.5.5,ws1,10.20.0.1,10.20.0.1,PRG,PRG", "10.30.0.1,gw-brn,10.9.9.9,10.30.0.1,BRN,BRN"), rows);
        // No template is left in the stub, which shows that each one created was deleted again.
        assertEquals(0, stub.templateCount());
    }

    @Test
    void updatesIpNumbersMergesUniqueAltirisAndWritesReports() throws Exception {
        CascadeReport report = new CascadeReport();
        report.setIpClient("10.1.2.99");
        // The second report has no client IP at all.
        cascadeReportRepository.saveAll(Arrays.asList(report, new CascadeReport()));
        AltirisSiteDto host = new AltirisSiteDto();
        host.setBuName("BU1");
        host.setIpAddress("10.1.2.7");
        host.setSubnet("10.1.2.0");
        host.setSubnetCidr("10.1.2.0/24");
        altirisSiteRepository.save(host);
        runner.run("updateCascadeReport", "mergeUniqueAltiris", "createReports");
        assertEquals(167838307L, cascadeReportRepository.findAll().iterator().next().getIpClientNumber());
        assertEquals(167838208L, uniqueAltirisSiteRepository.findAll().iterator().next().getRangeMin());
        // Each workbook in Workbooks.REPORTS is read back and must hold no rows for this data.
        for (String workbook : Workbooks.REPORTS) {
            assertEquals(0, Workbooks.read(workbook).size());
        }
    }

    @Test
    void unknownJobStopsWithItsName() {
        // reportJobs is close to a real name but must still fail, with a message that names it
        // exactly.
        assertEquals("Unknown job: reportJobs", assertThrows(IllegalArgumentException.class, () -> runner.run("reportJobs")).getMessage());
    }

    /**
     * Only the site code and netflow address are set; the other fields keep their defaults.
     */
    private static PtvSiteDto site(String siteCode, String netflowIpAddress) {
        PtvSiteDto site = new PtvSiteDto();
        site.setSiteCode(siteCode);
        site.setNetflowIpAddress(netflowIpAddress);
        return site;
    }
}
