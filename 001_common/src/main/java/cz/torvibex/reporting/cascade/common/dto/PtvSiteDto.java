package cz.torvibex.reporting.cascade.common.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A PTV site: its code, the netflow address that Cascade is asked about, its own subnet (CIDR) and
 * its processing state (a CascadeStatus name, null while pending).
 */
@Getter
@Setter
@Entity
@Table(name = "ptv_sites")
public class PtvSiteDto {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String siteCode;
    @Column(name = "netflow_ip_address")
    private String netflowIpAddress;
    private String subnet;
    @Column(name = "process_state")
    private String process;
}
