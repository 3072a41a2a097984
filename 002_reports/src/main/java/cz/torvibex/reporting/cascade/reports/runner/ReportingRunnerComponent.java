package cz.torvibex.reporting.cascade.reports.runner;

import cz.torvibex.reporting.cascade.reports.job.ReportingJob;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

@Component
public class ReportingRunnerComponent implements CommandLineRunner {

    @Autowired
    private ReportingJob reportingJob;

    @Override
    public void run(String... args) throws Exception {
        // This runs once after the Spring context starts; IP numbers are recalculated before the
        // merge on every launch, and the reports are written after it.
        reportingJob.updateCascadeReport();
        reportingJob.mergeCascadeReportDistinctWithDb();
        reportingJob.createReports();
    }
}
