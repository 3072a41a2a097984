/*
 * Spring Data repository for AltirisSiteDto rows keyed by Long. On top of CrudRepository it adds
 * queries for one row per subnet CIDR, for every id, and for a chosen list of ids.
 */
package cz.torvibex.reporting.cascade.common.repository;

import cz.torvibex.reporting.cascade.common.dto.AltirisSiteDto;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AltirisSiteRepository extends CrudRepository<AltirisSiteDto, Long> {

    /**
     * Native SQL on altiris_sites that yields one row for each subnet_cidr value.
     */
    @Query(value = "select *  from altiris_sites group by subnet_cidr", nativeQuery = true)
    List<AltirisSiteDto> getUniqueAltiris();

    @Query("select alt.id from AltirisSiteDto alt")
    List<Long> findAllIds();

    /**
     * Only ids that have a row come back, so the result can be shorter than the list.
     */
    @Query("select alt from AltirisSiteDto  alt where alt.id in :ids")
    List<AltirisSiteDto> findByIds(@Param("ids") List<Long> ids);
}
