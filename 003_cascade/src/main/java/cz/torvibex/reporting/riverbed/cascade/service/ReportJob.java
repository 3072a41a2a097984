/*
 * Drives the retrieval of per-site traffic reports from a remote service, plus bulk jobs over the
 * stored report rows. reportJob logs in once with the first configured account, then repeatedly
 * takes the first pending PTV site from the database, marks it RUNNING, builds a template for its
 * netflow address, requests and downloads the CSV report, tags the rows with the site and stores
 * them, leaving the site DONE or FAILED. Separate entry points recompute numeric client addresses
 * in chunks, write three Excel reports, merge the unique Altiris data and load PTV sites.
 */
package cz.torvibex.reporting.riverbed.cascade.service;

import com.google.common.collect.Lists;

import cz.torvibex.reporting.cascade.common.dto.CascadeReport;
import cz.torvibex.reporting.cascade.common.dto.CascadeStatus;
import cz.torvibex.reporting.cascade.common.dto.PtvSiteDto;
import cz.torvibex.reporting.cascade.common.excel.ExcelService;
import cz.torvibex.reporting.cascade.common.repository.CascadeReportRepository;
import cz.torvibex.reporting.cascade.common.service.CascadeReportDistinctService;
import cz.torvibex.reporting.cascade.common.service.DatabaseService;
import cz.torvibex.reporting.cascade.common.service.PtvSiteService;
import cz.torvibex.reporting.cascade.common.subnets.SubnetUtils;
import cz.torvibex.reporting.cascade.reports.services.ReportService;
import cz.torvibex.reporting.riverbed.cascade.model.login.ResponseLogin;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.retry.annotation.Backoff;
import org.springframework.retry.annotation.Retryable;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

@Service
public class ReportJob {

    private static final Logger log = LogManager.getLogger(ReportJob.class);
    private final RestClientService restClientService;
    private final DatabaseService databaseService;
    private final PtvSiteService ptvSiteService;
    private final ReportService reportService;
    private final CascadeReportDistinctService cascadeReportDistinctService;
    private final ExcelService excelService;
    private final CascadeReportRepository cascadeReportRepository;

    @Value("${riverbed.user1.password}")
    String passwordUser1;
    @Value("${riverbed.user1.username}")
    String usernameUser1;
    @Value("${riverbed.user1.purpose}")
    String purposeUser1;
    @Value("${riverbed.user2.password}")
    String passwordUser2;
    @Value("${riverbed.user2.username}")
    String usernameUser2;
    @Value("${riverbed.user2.purpose}")
    String purposeUser2;
    @Value("${riverbed.user3.password}")
    String passwordUser3;
    @Value("${riverbed.user3.username}")
    String usernameUser3;
    @Value("${riverbed.user3.purpose}")
    String purposeUser3;


    public ReportJob(RestClientService restClientService,
                     DatabaseService databaseService,
                     PtvSiteService ptvSiteService,
                     ReportService reportService, CascadeReportDistinctService cascadeReportDistinctService, ExcelService excelService, CascadeReportRepository cascadeReportRepository) {
        this.restClientService = restClientService;
        this.databaseService = databaseService;
        this.ptvSiteService = ptvSiteService;
        this.reportService = reportService;
        this.cascadeReportDistinctService = cascadeReportDistinctService;
        this.excelService = excelService;
        this.cascadeReportRepository = cascadeReportRepository;
    }

    /**
     * Any exception escaping the method restarts it, up to three attempts in total with 10 seconds
     * between them; each attempt logs in again and resumes with whatever sites are still counted
     * as pending.
     */
    @Retryable(value = Exception.class, maxAttempts = 3, backoff = @Backoff(10000))
    public void reportJob() throws Exception {
        ResponseLogin responseLogin1 = restClientService.sendAuthorization(passwordUser1, purposeUser1, usernameUser1);
        Integer count = databaseService.getCountPtvSitesReport();
        Executors.newFixedThreadPool(3);
        // Ends only when the pending count reaches zero, so each getReport call has to take its
        // site out of that count; a null count would throw on unboxing.
        while (count != 0) {
            getReport(responseLogin1);
            count = databaseService.getCountPtvSitesReport();
        }
    }

    public void updateCascadeReport() {
        log.info("Update cz.torvibex.reporting.retriving.data.cascade report");
        List<Long> ids = cascadeReportRepository.findAllIds();
        // Each load and save covers at most 10000 rows; 25000 ids give chunks of 10000, 10000 and
        // 5000.
        List<List<Long>> partition = Lists.partition(ids, 10000);
        partition.forEach(this::updateCascadeReportIpNumber);
        log.info("Updated all cz.torvibex.reporting.retriving.data.cascade reports");
    }

    private void updateCascadeReportIpNumber(List<Long> longs) {
        log.info("Recalculate cz.torvibex.reporting.retriving.data.cascade reports size: " + longs.size());
        List<CascadeReport> cascadeReports = cascadeReportRepository.findByIds(longs);
        cascadeReports.forEach(this::calculateIpNumber);
        cascadeReportRepository.saveAll(cascadeReports);
    }

    private void calculateIpNumber(CascadeReport cascadeReport) {
        if (cascadeReport.getIpClient() != null) {
            // A /32 mask covers exactly one address, so the network address is the client IP
            // itself; rows with no client IP keep their old number.
            SubnetUtils su = new SubnetUtils(cascadeReport.getIpClient() + "/" + 32);
            cascadeReport.setIpClientNumber(su.getInfo().getNetworkAddLong());
        }
    }

    public void createReports() throws IOException {
        log.info("Create reports");
        // The three workbooks are written in order, and an IOException from one stops the ones
        // after it.
        excelService.createCascadePtvSiteReport(cascadeReportDistinctService.findAllReportsWhichInPtvSites());
        excelService.createCascadeAltirisReport(cascadeReportDistinctService.findAllReportInAltiris());
        excelService.createCascadeUniqueAltirisReport(cascadeReportDistinctService.findAllReportInUniqueAltiris());
    }

    // Iniciuje stahování reportu pro cz.torvibex.reporting.retriving.data.cascade report
    private void getReport(ResponseLogin responseLogin) throws Exception {
        // The site is saved as RUNNING before any remote call; a non-HTTP exception skips the
        // catch below, leaves the site RUNNING and propagates to trigger a retry of reportJob.
        PtvSiteDto ptvRecord = databaseService.getFirstPtvSite();
        ptvRecord.setProcess(CascadeStatus.RUNNING.name());
        databaseService.savePtvSite(ptvRecord);
        // Stays 0 if createTemplate fails, and that 0 is then passed to deleteTemplate in the
        // catch block.
        Integer templateId = 0;
        try {
            String sessionId = responseLogin.getSessionId();
            templateId = restClientService.createTemplate(sessionId, ptvRecord.getNetflowIpAddress());
            Integer report = restClientService.sendReport(sessionId, ptvRecord, templateId);
            restClientService.getReport(report, sessionId);
            List<CascadeReport> csvReport = restClientService.getCsvReport(sessionId, report, ptvRecord.getNetflowIpAddress());
            // Every downloaded row is stamped with the site's netflow address and site code and
            // linked to the site record before saving.
            csvReport.forEach(f -> setFindFor(f, ptvRecord));
            csvReport.forEach(c -> c.setPtvSiteDto(ptvRecord));
            // The template is deleted before the site and rows are saved, so an HTTP error from
            // deleteTemplate sends the site to FAILED with no rows stored.
            ptvRecord.setProcess(CascadeStatus.DONE.name());
            restClientService.deleteTemplate(templateId, sessionId);
            databaseService.savePtvSite(ptvRecord);
            databaseService.saveCascadeAllReports(csvReport);
        } catch (HttpServerErrorException | HttpClientErrorException e) {
            ptvRecord.setProcess(CascadeStatus.FAILED.name());
            databaseService.savePtvSite(ptvRecord);
            restClientService.deleteTemplate(templateId, responseLogin.getSessionId());
        }
    }

    public void mergeUniqueAltirisJob() {
        reportService.mergeUniqueAltiris();
    }

    public void insertPtv() throws IOException {
        ptvSiteService.insertPtvSitesToDb();
    }

    /**
     * find holds the netflow address the report was run for, and findFor holds the site code.
     */
    private void setFindFor(CascadeReport f, PtvSiteDto ptvRecord) {
        f.setFind(ptvRecord.getNetflowIpAddress());
        f.setFindFor(ptvRecord.getSiteCode());
    }
}
