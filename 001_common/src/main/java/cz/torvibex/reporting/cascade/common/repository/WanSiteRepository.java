/*
 * Plain CrudRepository for WanSiteDto entities keyed by Long, with no extra queries.
 */
package cz.torvibex.reporting.cascade.common.repository;

import cz.torvibex.reporting.cascade.common.dto.WanSiteDto;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface WanSiteRepository extends CrudRepository<WanSiteDto, Long> {
}
