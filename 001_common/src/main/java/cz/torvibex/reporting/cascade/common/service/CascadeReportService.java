/*
 * Thin service over CascadeReportRepository that loads, saves and lists cascade reports, mostly
 * inside Spring transactions. It also supplies the newest id per client IP used to fill the
 * distinct table.
 */
package cz.torvibex.reporting.cascade.common.service;

import com.google.common.collect.Lists;

import cz.torvibex.reporting.cascade.common.dto.CascadeReport;
import cz.torvibex.reporting.cascade.common.repository.CascadeReportRepository;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CascadeReportService {

    private static final Logger log = LogManager.getLogger(CascadeReportService.class);

    private final CascadeReportRepository cascadeReportRepository;


    public CascadeReportService(CascadeReportRepository cascadeReportRepository) {
        this.cascadeReportRepository = cascadeReportRepository;
    }

    @Transactional
    public List<CascadeReport> findAllCascadeReports() {
        // Copies the repository's Iterable into a list, which loads every report at once.
        return Lists.newArrayList(cascadeReportRepository.findAll());
    }

    @Transactional
    public void saveAllCascadeReports(List<CascadeReport> cascadeReports) {
        cascadeReportRepository.saveAll(cascadeReports);
    }

    @Transactional
    public List<CascadeReport> findAllCascadeReportsByIds(List<Long> ids) {
        return cascadeReportRepository.findByIds(ids);
    }

    @Transactional
    public List<Long> findAllIds() {
        return cascadeReportRepository.findAllIds();
    }

    @Transactional
    public List<Long> findAllDistinctIds() {
        // Returns one id per client IP, the highest, in no set order.
        return cascadeReportRepository.findDistinctIds();
    }

    /**
     * Runs the same query as findAllCascadeReportsByIds but without its own transaction
     * annotation.
     */
    public List<CascadeReport> findByIds(List<Long> ids) {
        return cascadeReportRepository.findByIds(ids);
    }
}
