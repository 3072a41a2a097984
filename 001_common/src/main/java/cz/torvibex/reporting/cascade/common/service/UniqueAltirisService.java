/*
 * Spring service bean with no fields or methods.
 */
package cz.torvibex.reporting.cascade.common.service;

import org.springframework.stereotype.Service;

@Service
public class UniqueAltirisService {
}
