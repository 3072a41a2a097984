package cz.torvibex.reporting.riverbed.cascade;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.retry.annotation.EnableRetry;

/**
 * The scans cover all of cz.torvibex.reporting, so the beans, entities and repositories of
 * 001_common are found too; EnableRetry makes ReportJob's @Retryable work.
 */
@SpringBootApplication
@EnableRetry
@ComponentScan(basePackages = {"cz.torvibex.reporting"})
@EntityScan(basePackages = {"cz.torvibex.reporting"})
@EnableJpaRepositories(basePackages = {"cz.torvibex.reporting"})
public class RiverbedCascade {

    public static void main(String[] args) {
        SpringApplication.run(RiverbedCascade.class, args);
    }
}
