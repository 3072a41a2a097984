package cz.torvibex.reporting.cascade.common;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Spring context for the tests of this library part.
 */
@SpringBootApplication
public class TestApplication {
}
