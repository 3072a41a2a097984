/*
 * JPA entity for one raw Cascade report row as stored, linked many-to-one to the PTV site whose
 * netflow address was queried. Many rows may repeat a client IP; the distinct table keeps one row
 * per client IP.
 */
package cz.torvibex.reporting.cascade.common.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * One row of a Cascade report, found for a PTV site's netflow address.
 */
@Getter
@Setter
@Entity
@Table(name = "cascade_reports")
public class CascadeReport {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "cascade_report_id")
    private Long id;
    @Column(name = "ip_client")
    private String ipClient;
    private String client;
    private String clientGroup;
    private String ipServer;
    private String serverName;
    private String find;
    private String findFor;
    private Long ipClientNumber;
    @ManyToOne
    private PtvSiteDto ptvSiteDto;
}
