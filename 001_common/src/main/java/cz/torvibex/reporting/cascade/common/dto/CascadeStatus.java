package cz.torvibex.reporting.cascade.common.dto;

/**
 * Processing state of a PTV site, stored by name in ptv_sites.process_state.
 */
public enum CascadeStatus {
    RUNNING, DONE, FAILED
}
