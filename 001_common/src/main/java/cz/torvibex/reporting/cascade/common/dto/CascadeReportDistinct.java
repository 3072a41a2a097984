package cz.torvibex.reporting.cascade.common.dto;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One row per client IP, with the tier it was matched in: a PTV subnet (inPtvSubnet = 1), an
 * Altiris host or a unique Altiris subnet.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
public class CascadeReportDistinct {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String ipClient;
    private String client;
    private String clientGroup;
    private String ipServer;
    private String serverName;
    private String find;
    private String findFor;
    private Long ipClientNumber;
    private Integer inPtvSubnet;
    @ManyToOne
    private PtvSiteDto ptvSiteDto;
    @ManyToOne
    private AltirisSiteDto altirisSiteDto;
    @ManyToOne
    private UniqueAltirisSite uniqueAltirisSite;
}
