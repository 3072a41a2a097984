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
 * An Altiris host with its subnet and mask; subnetCidr is the subnet's network in CIDR form.
 */
@Getter
@Setter
@Entity
@Table(name = "altiris_sites")
public class AltirisSiteDto {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String buName;
    private String hostName;
    private String username;
    private String ipAddress;
    private String subnet;
    private String subnetMask;
    @Column(name = "subnet_cidr")
    private String subnetCidr;
}
