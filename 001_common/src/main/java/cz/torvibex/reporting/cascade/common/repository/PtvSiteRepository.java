/*
 * Repository for PtvSiteDto that fetches one PTV site still waiting for processing and counts the
 * sites still to handle.
 */
package cz.torvibex.reporting.cascade.common.repository;

import cz.torvibex.reporting.cascade.common.dto.PtvSiteDto;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PtvSiteRepository extends CrudRepository<PtvSiteDto, Long> {

    /**
     * Returns an empty Optional when no row has a netflow address and a null process_state.
     */
    @Query(value = "select * from ptv_sites where netflow_ip_address is not null and process_state is null group by netflow_ip_address asc limit 1", nativeQuery = true)
    Optional<PtvSiteDto> getFirstPtvRecord();

    /**
     * Rows whose process_state is 'DONE' are never counted.
     */
    @Query(value = "select count(*) from ptv_sites where netflow_ip_address is not null and process_state is null or process_state != 'DONE'", nativeQuery = true)
    Integer countProcessRecords();
}
