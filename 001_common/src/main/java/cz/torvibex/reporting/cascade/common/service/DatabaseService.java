/*
 * Spring service that gives callers one transactional entry point to six repositories for PTV
 * sites, Altiris subnets, unique Altiris subnets, WAN sites and cascade reports. Almost every
 * public method hands its arguments to a single repository call and returns the result. Reads that
 * come back as an Iterable are copied into a List. Only updatePtvSites does more work: it derives
 * numeric client addresses through calculateNumberOfIP and writes the reports back. Apart from the
 * injected repositories the class holds no state, and its methods can be called in any order.
 */
package cz.torvibex.reporting.cascade.common.service;

import com.google.common.collect.Lists;

import cz.torvibex.reporting.cascade.common.dto.AltirisSiteDto;
import cz.torvibex.reporting.cascade.common.dto.CascadeReport;
import cz.torvibex.reporting.cascade.common.dto.PtvSiteDto;
import cz.torvibex.reporting.cascade.common.dto.UniqueAltirisSite;
import cz.torvibex.reporting.cascade.common.dto.WanSiteDto;
import cz.torvibex.reporting.cascade.common.repository.AltirisSiteRepository;
import cz.torvibex.reporting.cascade.common.repository.CascadeReportDistinctRepository;
import cz.torvibex.reporting.cascade.common.repository.CascadeReportRepository;
import cz.torvibex.reporting.cascade.common.repository.PtvSiteRepository;
import cz.torvibex.reporting.cascade.common.repository.UniqueAltirisSiteRepository;
import cz.torvibex.reporting.cascade.common.repository.WanSiteRepository;
import cz.torvibex.reporting.cascade.common.subnets.SubnetUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DatabaseService {
    /**
     * Appended to a client IP so that SubnetUtils parses it as a single-host block. With a /32
     * mask the network address is the address itself.
     */
    private static final String CLIENT_MASK = "32";
    private final CascadeReportRepository reportRepository;
    private final PtvSiteRepository ptvSiteRepository;
    private final AltirisSiteRepository altirisSiteRepository;
    private final UniqueAltirisSiteRepository uniqueAltirisSiteRepository;
    private final WanSiteRepository wanSiteRepository;
    private final CascadeReportDistinctRepository cascadeReportDistinctRepository;

    /**
     * Spring supplies the repositories through this constructor, and the final fields are the only
     * instance state.
     */
    public DatabaseService(
            CascadeReportRepository reportRepository,
            PtvSiteRepository ptvSiteRepository,
            AltirisSiteRepository altirisSiteRepository,
            UniqueAltirisSiteRepository uniqueAltirisSiteRepository,
            WanSiteRepository wanSiteRepository,
            CascadeReportDistinctRepository cascadeReportDistinctRepository
    ) {
        this.reportRepository = reportRepository;
        this.ptvSiteRepository = ptvSiteRepository;
        this.altirisSiteRepository = altirisSiteRepository;
        this.uniqueAltirisSiteRepository = uniqueAltirisSiteRepository;
        this.wanSiteRepository = wanSiteRepository;
        this.cascadeReportDistinctRepository = cascadeReportDistinctRepository;
    }

    @Transactional
    public void savePtvSite(PtvSiteDto ptvSiteDto) {
        ptvSiteRepository.save(ptvSiteDto);
    }

    @Transactional
    public void saveCascadeReport(CascadeReport cascadeReport) {
        reportRepository.save(cascadeReport);
    }

    /**
     * The whole batch runs in one transaction, so a runtime exception from any element rolls back
     * every row in the list.
     */
    @Transactional
    public void saveCascadeAllReports(List<CascadeReport> reports) {
        reportRepository.saveAll(reports);
    }

    @Transactional
    public Integer getCountPtvSitesReport() {
        return ptvSiteRepository.countProcessRecords();
    }

    @Transactional
    public PtvSiteDto getFirstPtvSite() throws Exception {
        // Throws a plain checked Exception with no message when getFirstPtvRecord returns an empty
        // Optional. PtvSiteService.getFirstDto hands back the Optional instead.
        return ptvSiteRepository.getFirstPtvRecord().orElseThrow(Exception::new);
    }

    @Transactional
    public void saveAllAltirisSubnets(Collection<AltirisSiteDto> altirisSiteDtos) {
        altirisSiteRepository.saveAll(altirisSiteDtos);
    }

    @Transactional
    public UniqueAltirisSite saveUniqueAltirisSubnet(UniqueAltirisSite uniqueAltirisSite) {
        // Callers should keep the returned instance rather than the argument, because Spring
        // Data's save may return a different object.
        return uniqueAltirisSiteRepository.save(uniqueAltirisSite);
    }

    @Transactional
    public void saveAllUniqueAltirisSubnets(Collection<UniqueAltirisSite> altirisSiteCollection) {
        uniqueAltirisSiteRepository.saveAll(altirisSiteCollection);
    }

    @Transactional
    public Optional<AltirisSiteDto> findAltirisSubnet(Long id) {
        // The Optional is empty when no row has this id.
        return altirisSiteRepository.findById(id);
    }

    @Transactional
    public List<AltirisSiteDto> findAllAltirisSubnets() {
        // findAll yields only an Iterable, so its elements are copied one by one into a new
        // ArrayList.
        Iterable<AltirisSiteDto> all = altirisSiteRepository.findAll();
        List<AltirisSiteDto> list = new ArrayList<>();
        all.forEach(list::add);
        return list;
    }

    @Transactional
    public List<Long> findAllAltirisIds() {
        return altirisSiteRepository.findAllIds();
    }

    @Transactional
    public List<AltirisSiteDto> findAltirisByIds(List<Long> ids) {
        return altirisSiteRepository.findByIds(ids);
    }

    @Transactional
    public Optional<UniqueAltirisSite> findUniqueAltirisSubnet(Long id) {
        return uniqueAltirisSiteRepository.findById(id);
    }

    @Transactional
    public List<UniqueAltirisSite> findAllUnieuqAltirisSubnets() {
        // Builds the same kind of list as findAllUniqueAltirisSubnets below, with a manual copy in
        // place of Lists.newArrayList.
        Iterable<UniqueAltirisSite> all = uniqueAltirisSiteRepository.findAll();
        List<UniqueAltirisSite> list = new ArrayList<>();
        all.forEach(list::add);
        return list;
    }

    @Transactional
    public List<Long> findAllUniqueAltirisIds() {
        return uniqueAltirisSiteRepository.findAllIds();
    }

    @Transactional
    public List<Long> findAllUniqueAltiris() {
        // Makes the same repository call as findAllUniqueAltirisIds, so both methods return the
        // same id list.
        return uniqueAltirisSiteRepository.findAllIds();
    }

    @Transactional
    public List<UniqueAltirisSite> findUniqueAltirisByIds(List<Long> ids) {
        return uniqueAltirisSiteRepository.findByIds(ids);
    }

    @Transactional
    public List<AltirisSiteDto> getAltirisIpForUniqueIp() {
        return altirisSiteRepository.getUniqueAltiris();
    }

    /**
     * Loads every CascadeReport, fills ipClientNumber from ipClient where it is set, and saves them
     * all back in one transaction. Each report is changed in place.
     */
    @Transactional
    public void updatePtvSites() {
        List<CascadeReport> reports = Lists.newArrayList(reportRepository.findAll());
        // calculateNumberOfIP hands back the same object it receives, so collect holds the very
        // report instances that were loaded, now carrying their new ipClientNumber values.
        List<CascadeReport> collect = reports.stream().map(this::calculateNumberOfIP).collect(Collectors.toList());
        reportRepository.saveAll(collect);
    }

    @Transactional
    public List<CascadeReport> findAllCascadeReports() {
        return Lists.newArrayList(reportRepository.findAll());
    }

    @Transactional
    public List<WanSiteDto> findAllWanSites() {
        // Reads the same rows that WanService.findAllWanSites reads.
        return Lists.newArrayList(wanSiteRepository.findAll());
    }

    @Transactional
    public List<PtvSiteDto> findAllPtvSitesReport() {
        return Lists.newArrayList(ptvSiteRepository.findAll());
    }

    private CascadeReport calculateNumberOfIP(CascadeReport cascadeReport) {
        if (cascadeReport.getIpClient() != null) {
            SubnetUtils su = new SubnetUtils(cascadeReport.getIpClient() + "/" + CLIENT_MASK);
            cascadeReport.setIpClientNumber(su.getInfo().getNetworkAddLong());
        }
        return cascadeReport;
    }

    @Transactional
    public List<UniqueAltirisSite> findAllUniqueAltirisSubnets() {
        return Lists.newArrayList(uniqueAltirisSiteRepository.findAll());
    }

    @Transactional
    public CascadeReport findCascadeReport(Long id) {
        // Optional.get throws NoSuchElementException when no report has this id, so the method
        // never returns null.
        return reportRepository.findById(id).get();
    }
}
