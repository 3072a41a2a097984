package cz.torvibex.reporting.cascade.reports;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * The scans cover all of cz.torvibex.reporting, so beans, entities and repositories from
 * cz.torvibex.reporting.cascade.common are found, not just this package.
 */
@SpringBootApplication
@ComponentScan(basePackages = {"cz.torvibex.reporting"})
@EntityScan(basePackages = {"cz.torvibex.reporting"})
@EnableJpaRepositories(basePackages = {"cz.torvibex.reporting"})
public class CascadeReports {

    public static void main(String[] args) {
        SpringApplication.run(CascadeReports.class, args);
    }
}
