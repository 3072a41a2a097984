/*
 * Repository for UniqueAltirisSite that lists every id and loads sites for a list of ids, so the
 * table can be read in id batches.
 */
package cz.torvibex.reporting.cascade.common.repository;

import cz.torvibex.reporting.cascade.common.dto.UniqueAltirisSite;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface UniqueAltirisSiteRepository extends CrudRepository<UniqueAltirisSite, Long> {

    @Query("select alt.id from UniqueAltirisSite alt")
    List<Long> findAllIds();

    /**
     * Matches entity ids against the given list, and ids with no row are simply absent from the
     * result.
     */
    @Query("select alt from UniqueAltirisSite  alt where alt.id in :ids")
    List<UniqueAltirisSite> findByIds(@Param("ids") List<Long> ids);

}
