/*
 * Spring Boot calls run once the context has started and passes the command-line arguments; each
 * argument names one job of ReportJob or AltirisService, and the jobs run one after another in the
 * order given. With no arguments nothing runs.
 */
package cz.torvibex.reporting.riverbed.cascade.runner;

import cz.torvibex.reporting.cascade.common.service.AltirisService;
import cz.torvibex.reporting.riverbed.cascade.service.ReportJob;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

@Component
public class CascadeRunnerComponent implements CommandLineRunner {

    @Autowired
    private ReportJob reportJob;

    @Autowired
    private AltirisService altirisService;

    /**
     * Runs the jobs named by the arguments, in their order.
     */
    @Override
    public void run(String... args) throws Exception {
        for (String job : args) {
            switch (job) {
                case "insertPtv": reportJob.insertPtv(); break;
                case "insertAltiris": altirisService.insertIntoAltirisDb(); break;
                case "reportJob": reportJob.reportJob(); break;
                case "updateCascadeReport": reportJob.updateCascadeReport(); break;
                case "mergeUniqueAltiris": reportJob.mergeUniqueAltirisJob(); break;
                case "createReports": reportJob.createReports(); break;
                // An unknown name throws at that argument, so jobs named earlier have already run
                // and later ones never start; the exception leaves run, so the application fails
                // to start.
                default: throw new IllegalArgumentException("Unknown job: " + job);
            }
        }
    }
}
