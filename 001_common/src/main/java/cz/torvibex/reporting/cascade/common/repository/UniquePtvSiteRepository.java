/*
 * Plain CrudRepository for UniquePtvSite entities keyed by Long, with no queries of its own.
 */
package cz.torvibex.reporting.cascade.common.repository;

import cz.torvibex.reporting.cascade.common.dto.UniquePtvSite;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface UniquePtvSiteRepository extends CrudRepository<UniquePtvSite, Long> {
}
