/*
 * JPA entity for one Altiris subnet built from a host. ReportService links a report to it when the
 * report's IP number lies in rangeMin..rangeMax, both ends inclusive.
 */
package cz.torvibex.reporting.cascade.common.dto;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One Altiris subnet with its address range as numbers (network and broadcast included).
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
public class UniqueAltirisSite {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String buName;
    private String ipAddress;
    private String hostname;
    private String username;
    private String subnet;
    private Integer mask;
    private Long ipAddressNum;
    private Long rangeMin;
    private Long rangeMax;
    private Long uniqueAltirisId;
}
