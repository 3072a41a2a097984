/*
 * Repository for CascadeReportDistinct whose three queries sort rows into PTV matches, Altiris
 * matches and unique Altiris matches. Each later query excludes rows that an earlier one already
 * catches.
 */
package cz.torvibex.reporting.cascade.common.repository;

import cz.torvibex.reporting.cascade.common.dto.CascadeReportDistinct;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CascadeReportDistinctRepository extends CrudRepository<CascadeReportDistinct, Long> {

    /**
     * The inner join drops rows without a ptvSiteDto, so a row needs both the flag and the link to
     * appear here.
     */
    @Query("select crd from CascadeReportDistinct crd inner join crd.ptvSiteDto where crd.inPtvSubnet = 1 ")
    List<CascadeReportDistinct> allReportsInPtvSites();

    /**
     * A row whose inPtvSubnet is set to anything other than 1 falls into none of the three lists.
     */
    @Query("select crd from CascadeReportDistinct crd where crd.inPtvSubnet is null and crd.altirisSiteDto is not null")
    List<CascadeReportDistinct> allReportsInAltiris();

    @Query("select crd from CascadeReportDistinct crd inner join crd.uniqueAltirisSite where crd.inPtvSubnet is null and crd.altirisSiteDto is null and crd.uniqueAltirisSite is not null")
    List<CascadeReportDistinct> allReportsInUniqueAltiris();

}
