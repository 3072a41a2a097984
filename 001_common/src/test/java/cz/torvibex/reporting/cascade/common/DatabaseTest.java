/*
 * Base class for the integration tests, giving them the five repositories and resetting shared
 * state around each test. Tables are emptied before each test, and workbooks are deleted after it.
 * A report file left by one test therefore cannot satisfy another test's assertions.
 */
package cz.torvibex.reporting.cascade.common;

import cz.torvibex.reporting.cascade.common.repository.AltirisSiteRepository;
import cz.torvibex.reporting.cascade.common.repository.CascadeReportDistinctRepository;
import cz.torvibex.reporting.cascade.common.repository.CascadeReportRepository;
import cz.torvibex.reporting.cascade.common.repository.PtvSiteRepository;
import cz.torvibex.reporting.cascade.common.repository.UniqueAltirisSiteRepository;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Each test starts from empty tables and leaves no workbook behind.
 */
public abstract class DatabaseTest {
    @Autowired
    protected PtvSiteRepository ptvSiteRepository;
    @Autowired
    protected AltirisSiteRepository altirisSiteRepository;
    @Autowired
    protected UniqueAltirisSiteRepository uniqueAltirisSiteRepository;
    @Autowired
    protected CascadeReportRepository cascadeReportRepository;
    @Autowired
    protected CascadeReportDistinctRepository cascadeReportDistinctRepository;

    @BeforeEach
    void emptyTables() {
        // Distinct and raw reports are deleted before the sites, because they reference PTV,
        // Altiris and unique Altiris rows many-to-one. Deleting referenced rows first could
        // violate those links.
        cascadeReportDistinctRepository.deleteAll();
        cascadeReportRepository.deleteAll();
        uniqueAltirisSiteRepository.deleteAll();
        altirisSiteRepository.deleteAll();
        ptvSiteRepository.deleteAll();
    }

    @AfterEach
    void removeFiles() {
        Workbooks.deleteAll();
    }
}
