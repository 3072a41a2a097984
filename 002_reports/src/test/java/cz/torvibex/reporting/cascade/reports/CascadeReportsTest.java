/*
 * End-to-end test of the reporting runner over seeded sites and raw reports. It checks that each
 * client IP lands in exactly one report tier, that running twice adds no rows, and that an empty
 * database still yields header-only reports.
 */
package cz.torvibex.reporting.cascade.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cz.torvibex.reporting.cascade.common.DatabaseTest;
import cz.torvibex.reporting.cascade.common.Workbooks;
import cz.torvibex.reporting.cascade.common.dto.AltirisSiteDto;
import cz.torvibex.reporting.cascade.common.dto.CascadeReport;
import cz.torvibex.reporting.cascade.common.dto.PtvSiteDto;
import cz.torvibex.reporting.cascade.reports.runner.ReportingRunnerComponent;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class CascadeReportsTest extends DatabaseTest {

    @Autowired
    ReportingRunnerComponent runner;

    @Test
    void launchPutsEachClientIntoItsTier() throws Exception {
        PtvSiteDto site = new PtvSiteDto();
        site.setSiteCode("PRG");
        site.setNetflowIpAddress("10.20.0.1");
        site.setSubnet("10.20.0.0/16");
        ptvSiteRepository.save(site);
        altirisSiteRepository.saveAll(Arrays.asList(altiris("pc1", "10.1.2.7", "10.1.2"), altiris("pc2", "10.20.9.9", "10.20.9")));
        for (String ipClient : Arrays.asList("10.20.5.5", "10.20.5.5", "10.20.9.9", "10.1.2.7", "10.1.2.99", "192.0.2.1", null)) {
            CascadeReport report = new CascadeReport();
            report.setIpClient(ipClient);
            report.setFind("10.20.0.1");
            report.setFindFor("PRG");
            report.setPtvSiteDto(site);
            cascadeReportRepository.save(report);
        }

        // The second run must neither duplicate distinct rows or unique subnets nor move a client
        // to another tier.
        runner.run();
        runner.run();

        for (CascadeReport report : cascadeReportRepository.findAll()) {
            if ("192.0.2.1".equals(report.getIpClient())) {
                assertEquals(3221225985L, report.getIpClientNumber());
            }
        }
        assertEquals(5, cascadeReportDistinctRepository.count());
        assertEquals(2, uniqueAltirisSiteRepository.count());
        assertEquals(Arrays.asList("10.20.5.5", "10.20.9.9"), clients("cascade_ptv_sites.xlsx"));
        assertEquals(Arrays.asList("10.1.2.7"), clients("cascade_altiris.xlsx"));
        assertEquals(Arrays.asList("10.1.2.99"), clients("cascade_unique_altiris.xlsx"));
    }

    @Test
    void launchOnEmptyDatabaseWritesEmptyReports() throws Exception {
        runner.run();
        for (String report : Workbooks.REPORTS) {
            assertEquals(0, Workbooks.read(report).size());
        }
    }

    /**
     * Column 0 is the client IP, and sorting removes any dependence on row order.
     */
    private static List<String> clients(String report) throws Exception {
        return Workbooks.read(report).stream().map(row -> row.get(0)).sorted().collect(Collectors.toList());
    }

    /**
     * Builds a BU1 host whose /24 subnet is net plus ".0", with net given as three octets.
     */
    private static AltirisSiteDto altiris(String hostName, String ipAddress, String net) {
        AltirisSiteDto host = new AltirisSiteDto();
        host.setBuName("BU1");
        host.setHostName(hostName);
        host.setIpAddress(ipAddress);
        host.setSubnet(net + ".0");
        host.setSubnetMask("255.255.255.0");
        host.setSubnetCidr(net + ".0/24");
        return host;
    }
}
