/*
 * Repository for CascadeReport that lists ids and loads reports for a list of ids. It also picks
 * the newest report id for each client IP, so callers can load those reports in batches.
 */
package cz.torvibex.reporting.cascade.common.repository;

import cz.torvibex.reporting.cascade.common.dto.CascadeReport;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CascadeReportRepository extends CrudRepository<CascadeReport, Long> {

    /**
     * Ordered by id, unlike the two distinct-id queries below.
     */
    @Query("select cr.id from CascadeReport  cr order by cr.id")
    List<Long> findAllIds();

    @Query("select cr from CascadeReport  cr where cr.id in :ids")
    List<CascadeReport> findByIds(@Param("ids") List<Long> ids);

    /**
     * Returns the highest cascade_report_id for each ip_client, in no set order. For example, ids
     * 3 and 7 for one IP and 5 for another give 7 and 5.
     */
    @Query(value = "select cascade_report_id from cascade_reports where cascade_report_id in ( select max(cascade_report_id) as cascade_report_id from cascade_reports where ip_client in (select ip_client from cascade_reports group by ip_client having count(*) > 0) group by ip_client)", nativeQuery = true)
    List<Long> findDistinctIds();

    /**
     * Gives the same per-IP maximum ids by joining the grouped maxima back to cascade_reports.
     */
    @Query(value = "select cascade_report_id FROM (select max(cascade_report_id) uq_id FROM cascade_reports GROUP BY ip_client) un JOIN cascade_reports cr ON (un.uq_id = cr.cascade_report_id)", nativeQuery = true)
    List<Long> findDistinctIds2();
}
