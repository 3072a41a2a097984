/*
 * Drives the batch steps of the cascade reporting run. It recalculates the numeric client IP of
 * every cascade report in batches, fills the distinct report table and merges it with PtvSites,
 * Altiris and UniqueAltiris data, then writes three Excel reports from the merged rows. Each
 * public method only logs and delegates to the injected services, and the runner calls them in a
 * fixed order.
 */
package cz.torvibex.reporting.cascade.reports.job;

import com.google.common.collect.Lists;

import cz.torvibex.reporting.cascade.common.dto.CascadeReport;
import cz.torvibex.reporting.cascade.common.excel.ExcelService;
import cz.torvibex.reporting.cascade.common.service.CascadeReportDistinctService;
import cz.torvibex.reporting.cascade.common.service.CascadeReportService;
import cz.torvibex.reporting.cascade.common.subnets.SubnetUtils;
import cz.torvibex.reporting.cascade.reports.services.ReportService;

import java.io.IOException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class ReportingJob {

    private static final Logger log = LogManager.getLogger(ReportingJob.class);

    private final ReportService reportService;

    private final CascadeReportDistinctService cascadeReportDistinctService;

    private final CascadeReportService cascadeReportService;

    private final ExcelService excelService;

    public ReportingJob(ReportService reportService, CascadeReportDistinctService cascadeReportDistinctService, CascadeReportService cascadeReportService, ExcelService excelService) {
        this.reportService = reportService;
        this.cascadeReportDistinctService = cascadeReportDistinctService;
        this.cascadeReportService = cascadeReportService;
        this.excelService = excelService;
    }

    /**
     * The steps run one after another on the calling thread, so an exception from any service call
     * stops the steps after it.
     */
    public void mergeCascadeReportDistinctWithDb() {
        log.info("Inserting new reports into db");
        cascadeReportDistinctService.fillCascadeDistinctDb();
        log.info("Merge with PtvSites");
        reportService.mergePtvSitesWithCascade();
        log.info("Merge with Altiris");
        reportService.mergeAltiris();
        log.info("Merge with UniqueAltiris");
        reportService.mergeUniqueAltiris();
        log.info("DONE!!!");
    }

    public void updateCascadeReport() {
        log.info("Update cascade report");
        List<Long> ids = cascadeReportService.findAllIds();
        // Lists.partition returns consecutive sublists of at most 10000 ids. For example, 25000
        // ids give batches of 10000, 10000 and 5000, and each batch is loaded, recalculated and
        // saved before the next one starts.
        List<List<Long>> partition = Lists.partition(ids, 10000);
        partition.forEach(this::updateCascadeReportIpNumber);
        log.info("Updated all cascade reports");
    }

    private void updateCascadeReportIpNumber(List<Long> longs) {
        log.info("Recalculate cascade reports size: " + longs.size());
        List<CascadeReport> cascadeReports = cascadeReportService.findByIds(longs);
        cascadeReports.forEach(this::calculateIpNumber);
        cascadeReportService.saveAllCascadeReports(cascadeReports);
    }

    private void calculateIpNumber(CascadeReport cascadeReport) {
        // A report with a null client IP is skipped and keeps whatever ipClientNumber it already
        // had.
        if (cascadeReport.getIpClient() != null) {
            // With a /32 mask the subnet holds a single host, so its network address is the client
            // IP itself, stored as a long.
            SubnetUtils su = new SubnetUtils(cascadeReport.getIpClient() + "/" + 32);
            cascadeReport.setIpClientNumber(su.getInfo().getNetworkAddLong());
        }
    }

    /**
     * An IOException from one report stops the reports after it from being written.
     */
    public void createReports() throws IOException {
        log.info("Create reports");
        excelService.createCascadePtvSiteReport(cascadeReportDistinctService.findAllReportsWhichInPtvSites());
        excelService.createCascadeAltirisReport(cascadeReportDistinctService.findAllReportInAltiris());
        excelService.createCascadeUniqueAltirisReport(cascadeReportDistinctService.findAllReportInUniqueAltiris());
    }
}
