/*
 * Marks distinct Cascade report rows with the tier their client IP falls in. Each row ends with a
 * single tier only when the merges run in the order PTV, Altiris host, unique Altiris subnet,
 * since each later merge skips rows an earlier one marked. Every method reloads all distinct rows,
 * updates the matching entities in memory and saves only those through saveChanged. Marked rows
 * are never reconsidered, so a rerun touches only unmatched rows. The PTV and unique-subnet tiers
 * compare ipClientNumber with inclusive numeric ranges, while the host tier compares the IP text
 * exactly.
 */
package cz.torvibex.reporting.cascade.reports.services;

import cz.torvibex.reporting.cascade.common.dto.AltirisSiteDto;
import cz.torvibex.reporting.cascade.common.dto.CascadeReportDistinct;
import cz.torvibex.reporting.cascade.common.dto.UniqueAltirisSite;
import cz.torvibex.reporting.cascade.common.service.AltirisService;
import cz.torvibex.reporting.cascade.common.service.CascadeReportDistinctService;
import cz.torvibex.reporting.cascade.common.service.DatabaseService;
import cz.torvibex.reporting.cascade.common.service.UniqueAltirisSiteService;
import cz.torvibex.reporting.cascade.common.subnets.SubnetUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Matches the distinct reports' client IPs in three tiers, each only where the tiers before it
 * found nothing: PTV site subnets, Altiris hosts, unique Altiris subnets.
 */
@Service
public class ReportService {

    private static final Logger log = LogManager.getLogger(ReportService.class);

    private final DatabaseService databaseService;
    private final CascadeReportDistinctService cascadeReportDistinctService;
    private final AltirisService altirisService;
    private final UniqueAltirisSiteService uniqueAltirisSiteService;

    public ReportService(DatabaseService databaseService, CascadeReportDistinctService cascadeReportDistinctService,
                         AltirisService altirisService, UniqueAltirisSiteService uniqueAltirisSiteService) {
        this.databaseService = databaseService;
        this.cascadeReportDistinctService = cascadeReportDistinctService;
        this.altirisService = altirisService;
        this.uniqueAltirisSiteService = uniqueAltirisSiteService;
    }

    /**
     * Flags every report whose client IP lies in a PTV site's subnet with inPtvSubnet = 1.
     */
    public void mergePtvSitesWithCascade() {
        // Sites without a subnet are dropped, and each remaining CIDR is parsed once up front. A
        // malformed subnet makes commons-net throw IllegalArgumentException, which stops the whole
        // merge.
        List<SubnetUtils.SubnetInfo> subnets = databaseService.findAllPtvSitesReport().stream()
                .map(p -> p.getSubnet()).filter(Objects::nonNull)
                .map(s -> new SubnetUtils(s).getInfo()).collect(Collectors.toList());
        List<CascadeReportDistinct> changed = cascadeReportDistinctService.findAllCascadeReportsDistinct().stream()
                .filter(r -> r.getInPtvSubnet() == null && r.getIpClientNumber() != null)
                .filter(r -> subnets.stream().anyMatch(s -> s.getLowIp() <= r.getIpClientNumber() && r.getIpClientNumber() <= s.getHighIp()))
                .collect(Collectors.toList());
        changed.forEach(r -> r.setInPtvSubnet(1));
        saveChanged("PTV subnet", changed);
    }

    /**
     * Links every report outside the PTV subnets to the Altiris host with its client IP.
     */
    public void mergeAltiris() {
        // Hosts are keyed by their IP text, and hosts without an IP are left out. When two hosts
        // share an IP the first loaded wins; without the merge function, toMap would throw on the
        // duplicate key.
        Map<String, AltirisSiteDto> hosts = databaseService.findAllAltirisSubnets().stream()
                .filter(a -> a.getIpAddress() != null)
                .collect(Collectors.toMap(AltirisSiteDto::getIpAddress, Function.identity(), (first, other) -> first));
        // Matching is by exact string equality with the host address, so a differently written
        // address is not linked.
        List<CascadeReportDistinct> changed = cascadeReportDistinctService.findAllCascadeReportsDistinct().stream()
                .filter(r -> r.getInPtvSubnet() == null && r.getAltirisSiteDto() == null && hosts.containsKey(r.getIpClient()))
                .collect(Collectors.toList());
        changed.forEach(r -> r.setAltirisSiteDto(hosts.get(r.getIpClient())));
        saveChanged("Altiris host", changed);
    }

    /**
     * Brings the unique Altiris subnets up to date from one Altiris host per subnet, then links
     * every report matched by neither tier above to the unique subnet whose range holds its IP.
     */
    public void mergeUniqueAltiris() {
        uniqueAltirisSiteService.updateUniqueAltirisSites(databaseService.getAltirisIpForUniqueIp().stream()
                .map(altirisService::mapAltirisToUniqueAltirisSubnet).collect(Collectors.toList()));
        List<UniqueAltirisSite> uniqueSites = databaseService.findAllUniqueAltirisSubnets();
        // A row is considered only when no earlier tier matched it and it has a numeric IP.
        List<CascadeReportDistinct> changed = cascadeReportDistinctService.findAllCascadeReportsDistinct().stream()
                .filter(r -> r.getInPtvSubnet() == null && r.getAltirisSiteDto() == null && r.getUniqueAltirisSite() == null && r.getIpClientNumber() != null)
                .collect(Collectors.toList());
        // The first subnet in load order whose inclusive range holds the IP wins, so overlapping
        // subnets resolve by list order.
        changed.forEach(r -> uniqueSites.stream()
                .filter(u -> u.getRangeMin() <= r.getIpClientNumber() && r.getIpClientNumber() <= u.getRangeMax())
                .findFirst().ifPresent(r::setUniqueAltirisSite));
        // Rows left without a subnet are removed, so only changed rows are saved and counted in
        // the log.
        changed.removeIf(r -> r.getUniqueAltirisSite() == null);
        saveChanged("unique Altiris subnet", changed);
    }

    /**
     * Logs the per-tier count and saves the list, even when it is empty.
     */
    private void saveChanged(String tier, List<CascadeReportDistinct> changed) {
        log.info("Reports matched in " + tier + ": " + changed.size());
        cascadeReportDistinctService.saveCascadeAllReportsDistinct(changed);
    }
}
