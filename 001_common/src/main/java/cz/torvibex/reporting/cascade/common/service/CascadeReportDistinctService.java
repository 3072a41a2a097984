/*
 * Builds and reads a table holding one report per client IP. fillCascadeDistinctDb asks
 * CascadeReportService for the newest report id per client IP and splits the ids into batches of
 * 50,000. insertCascadeReportDistincts loads each batch, copies the report fields into
 * CascadeReportDistinct rows, and saves only rows whose ipClient is not stored yet. The find
 * methods expose the repository's category queries and the full table.
 */
package cz.torvibex.reporting.cascade.common.service;

import com.google.common.collect.Lists;

import cz.torvibex.reporting.cascade.common.dto.CascadeReport;
import cz.torvibex.reporting.cascade.common.dto.CascadeReportDistinct;
import cz.torvibex.reporting.cascade.common.repository.CascadeReportDistinctRepository;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CascadeReportDistinctService {

    private static final Logger log = LogManager.getLogger(CascadeReportDistinctService.class);


    private final CascadeReportDistinctRepository cascadeReportDistinctRepository;
    private final CascadeReportService cascadeReportService;


    public CascadeReportDistinctService(CascadeReportDistinctRepository cascadeReportDistinctRepository, CascadeReportService cascadeReportService) {
        this.cascadeReportDistinctRepository = cascadeReportDistinctRepository;
        this.cascadeReportService = cascadeReportService;
    }

    @Transactional
    public List<CascadeReportDistinct> findAllReportsWhichInPtvSites() {
        return cascadeReportDistinctRepository.allReportsInPtvSites();
    }

    @Transactional
    public List<CascadeReportDistinct> findAllReportInAltiris() {
        return cascadeReportDistinctRepository.allReportsInAltiris();
    }

    @Transactional
    public List<CascadeReportDistinct> findAllReportInUniqueAltiris() {
        return cascadeReportDistinctRepository.allReportsInUniqueAltiris();
    }

    @Transactional
    public List<CascadeReportDistinct> findAllCascadeReportsDistinct() {
        return Lists.newArrayList(cascadeReportDistinctRepository.findAll());
    }

    @Transactional
    public void saveCascadeAllReportsDistinct(List<CascadeReportDistinct> reports) {
        cascadeReportDistinctRepository.saveAll(reports);
    }

    @Transactional
    public void saveCascadeReportDistinct(CascadeReportDistinct cascadeReportDistinct) {
        cascadeReportDistinctRepository.save(cascadeReportDistinct);
    }

    public void fillCascadeDistinctDb() {
        log.info("Start filling Cascade report distinct");
        List<Long> cascadeReports = cascadeReportService.findAllDistinctIds();
        log.info("Cascade reports size: " + cascadeReports.size());
        // The batch size bounds the ids per query and per save: 120,000 ids give batches of
        // 50,000, 50,000 and 20,000.
        List<List<Long>> partition = Lists.partition(cascadeReports, 50000);
        partition.forEach(this::insertCascadeReportDistincts);
        log.info("All new reports was save");
    }

    @Transactional
    public void insertCascadeReportDistincts(List<Long> ids) {
        log.info("Inserting new cz.torvibex.reporting.retriving.data.cascade report distincts");
        List<CascadeReport> cascadeReports = cascadeReportService.findAllCascadeReportsByIds(ids);
        List<CascadeReportDistinct> cascadeReportDistincts = cascadeReports.stream().map(this::mapCascadeReportDistinct).collect(Collectors.toList());
        // The full distinct table is read again for every batch, so any client IP already stored
        // is skipped, however it got there.
        List<CascadeReportDistinct> oldCascadeReportDisticts = findAllCascadeReportsDistinct();
        // toMap throws IllegalStateException if two stored rows share an ipClient, so the table
        // must hold each client IP at most once.
        Map<String, CascadeReportDistinct> collect = oldCascadeReportDisticts.stream().collect(Collectors.toMap(CascadeReportDistinct::getIpClient, Function.identity()));
        log.info("Comparing if new report exist in db");
        // With an empty table every mapped report is saved; otherwise new ones are filtered
        // against the stored ipClients. In both branches, two reports in the same batch with one
        // ipClient are both kept, since the filter compares only with stored rows.
        if (collect.isEmpty()) {
            log.info("Saving new reports: " + cascadeReportDistincts.size());
            saveCascadeAllReportsDistinct(cascadeReportDistincts);
        } else {
            List<CascadeReportDistinct> newCascadeReportDistincts = cascadeReportDistincts.stream().filter(cr -> !collect.containsKey(cr.getIpClient())).collect(Collectors.toList());
            log.info("Saving new reports: " + newCascadeReportDistincts.size());
            saveCascadeAllReportsDistinct(newCascadeReportDistincts);
        }
        log.info("New reports saved");
    }


    /**
     * Copies only non-empty strings and non-null number and site values, leaving the rest at the
     * builder's defaults. Altiris links and the inPtvSubnet flag are not set here.
     */
    private CascadeReportDistinct mapCascadeReportDistinct(CascadeReport cascadeReport) {
        CascadeReportDistinct.CascadeReportDistinctBuilder builder = CascadeReportDistinct.builder();
        if (StringUtils.isNotEmpty(cascadeReport.getIpClient())) {
            builder.ipClient(cascadeReport.getIpClient());
        }
        if (StringUtils.isNotEmpty(cascadeReport.getClient())) {
            builder.client(cascadeReport.getClient());
        }
        if (StringUtils.isNotEmpty(cascadeReport.getClientGroup())) {
            builder.clientGroup(cascadeReport.getClientGroup());
        }
        if (StringUtils.isNotEmpty(cascadeReport.getFind())) {
            builder.find(cascadeReport.getFind());
        }
        if (StringUtils.isNotEmpty(cascadeReport.getFindFor())) {
            builder.findFor(cascadeReport.getFindFor());
        }
        if (StringUtils.isNotEmpty(cascadeReport.getIpServer())) {
            builder.ipServer(cascadeReport.getIpServer());
        }
        if (StringUtils.isNotEmpty(cascadeReport.getServerName())) {
            builder.serverName(cascadeReport.getServerName());
        }
        if (cascadeReport.getIpClientNumber() != null) {
            builder.ipClientNumber(cascadeReport.getIpClientNumber());
        }
        if (cascadeReport.getPtvSiteDto() != null) {
            builder.ptvSiteDto(cascadeReport.getPtvSiteDto());
        }
        return builder.build();
    }
}
