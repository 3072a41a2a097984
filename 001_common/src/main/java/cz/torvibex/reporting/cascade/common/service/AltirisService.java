/*
 * Loads Altiris host records from a spreadsheet into the Altiris table, derives each record's
 * subnet CIDR, and merges further record lists into the stored ones. insertIntoAltirisDb finds the
 * input file, has ExcelService parse it, sets subnetCidr on every record and saves the batch.
 * updateAllAltiris groups stored records by business unit name, appends only unseen incoming ones,
 * then saves everything back. mapAltirisToUniqueAltirisSubnet turns a record whose subnetCidr is
 * already set into a UniqueAltirisSite. The save and delete methods pass straight to the
 * repository.
 */
package cz.torvibex.reporting.cascade.common.service;

import cz.torvibex.reporting.cascade.common.dto.AltirisSiteDto;
import cz.torvibex.reporting.cascade.common.dto.UniqueAltirisSite;
import cz.torvibex.reporting.cascade.common.excel.ExcelService;
import cz.torvibex.reporting.cascade.common.repository.AltirisSiteRepository;
import cz.torvibex.reporting.cascade.common.subnets.SubnetUtils;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.IterableUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AltirisService {

    private static final Logger log = LogManager.getLogger(AltirisService.class);

    private final ExcelService excelService;

    private final AltirisSiteRepository altirisSiteRepository;

    /**
     * Root directory searched for the input file; the altiris.file.dir setting overrides this
     * default.
     */
    @Value("${altiris.file.dir:C:\\Users\\appuser\\Documents\\workspace-intellij\\cz.torvibex.reporting.retriving.data.cascade\\src\\test\\resources\\rest\\tests\\excel\\}")
    private String altirisFileDir;

    public AltirisService(ExcelService excelService, AltirisSiteRepository altirisSiteRepository) {
        this.excelService = excelService;
        this.altirisSiteRepository = altirisSiteRepository;
    }

    @Transactional
    public AltirisSiteDto saveAltirisSubnet(AltirisSiteDto altirisSiteDto) {
        return altirisSiteRepository.save(altirisSiteDto);
    }

    @Transactional
    public void insertIntoAltirisDb() throws IOException {
        File file = null;
        // Walks the whole tree under the directory of the setting altiris.file.dir and uses the
        // first regular file whose name contains "TCPIP".
        try (Stream<Path> paths = Files.walk(Paths.get(altirisFileDir))) {
            Optional<File> altirisFile = paths
                    .filter(Files::isRegularFile)
                    .map(Path::toFile)
                    .filter(f -> f.getName().contains("TCPIP"))
                    .findFirst();
            // If no file name contains TCPIP, get() throws NoSuchElementException, and the
            // IOException handler below does not catch it.
            file = altirisFile.get();
            List<AltirisSiteDto> altirisSiteDtos = excelService.readALtirisDto(file);
            // subnetCidr is computed for every row before saveAll, so the rows are stored with it
            // already filled in.
            for (AltirisSiteDto a : altirisSiteDtos) {
                insertSubnetCidr(a);
            }
            altirisSiteRepository.saveAll(altirisSiteDtos);
        } catch (IOException e) {
            log.error(e.getMessage());
            throw e;
        }
    }

    @Transactional
    public void deleteAltiris(Long id) {
        altirisSiteRepository.deleteById(id);
    }

    private void insertSubnetCidr(AltirisSiteDto a) throws UnknownHostException {
        // Derives the network CIDR from the record's subnet and mask and overwrites any subnetCidr
        // already set.
        a.setSubnetCidr(SubnetUtils.calculateNewtork(a.getSubnet(), a.getSubnetMask()));
    }

    /**
     * Requires subnetCidr to be set already. The range, mask and uniqueAltirisId come from the
     * subnet's CIDR, ipAddressNum from the host's own address with the subnet's prefix. Hosts in
     * one subnet therefore share uniqueAltirisId.
     */
    public UniqueAltirisSite mapAltirisToUniqueAltirisSubnet(AltirisSiteDto a) {
        SubnetUtils su = new SubnetUtils(a.getSubnetCidr());
        SubnetUtils.SubnetInfo info = su.getInfo();
        SubnetUtils suIpAdd = new SubnetUtils(a.getIpAddress() + "/" + info.getNetmaskCidr());
        SubnetUtils.SubnetInfo ipInfo = suIpAdd.getInfo();
        return UniqueAltirisSite.builder()
                .buName(a.getBuName())
                .ipAddress(a.getIpAddress())
                .hostname(a.getHostName())
                .ipAddressNum(ipInfo.getAddresLong())
                .rangeMax(info.getHighIp())
                .rangeMin(info.getLowIp())
                .mask(ipInfo.getNetmaskCidr())
                .username(a.getUsername())
                .subnet(a.getSubnet())
                .uniqueAltirisId(info.getAddresLong())
                .build();
    }

    @Transactional
    public void updateAllAltiris(List<AltirisSiteDto> updateAltirisSites) {
        // Loads the whole table once. Every stored and incoming record needs a non-null buName,
        // because groupingBy and the sort below reject null keys.
        List<AltirisSiteDto> altirisSiteDtos = IterableUtils.toList(altirisSiteRepository.findAll());
        Map<String, List<AltirisSiteDto>> mapAltirisSites = altirisSiteDtos.stream().collect(Collectors.groupingBy(AltirisSiteDto::getBuName));
        // Sorts the caller's list in place, so that list must be mutable. The sort is stable and
        // matching happens per name, so it does not change which records get merged.
        updateAltirisSites.sort(Comparator.comparing(AltirisSiteDto::getBuName));
        updateAltirisSites.forEach(altirisSiteDto -> {
            updateOrInsertAltirisSite(altirisSiteDto, mapAltirisSites);
        });
        // Flattens every group, so stored records are saved again alongside the new ones.
        List<AltirisSiteDto> updatedAltirisSites = mapAltirisSites.entrySet().stream().map(Map.Entry::getValue).flatMap(Collection::stream).collect(Collectors.toList());
        altirisSiteRepository.saveAll(updatedAltirisSites);
    }

    private void updateOrInsertAltirisSite(AltirisSiteDto altirisSiteDto, Map<String, List<AltirisSiteDto>> mapAltirisSites) {
        if (mapAltirisSites.containsKey(altirisSiteDto.getBuName())) {
            List<AltirisSiteDto> altirisSiteDtos = mapAltirisSites.get(altirisSiteDto.getBuName());
            Optional<AltirisSiteDto> any = altirisSiteDtos.stream().filter(a -> a.getIpAddress().equals(altirisSiteDto.getIpAddress()))
                    .filter(a -> a.getSubnet().equals(altirisSiteDto.getSubnet()))
                    .findAny();
            if (!any.isPresent()) {
                altirisSiteDtos.add(altirisSiteDto);
                mapAltirisSites.put(altirisSiteDto.getBuName(), altirisSiteDtos);
            }
        } else {
            // The first record for a new buName starts a new group, and later incoming records
            // with that name are checked against it.
            List<AltirisSiteDto> altirisSiteDtos = new ArrayList<>();
            altirisSiteDtos.add(altirisSiteDto);
            mapAltirisSites.put(altirisSiteDto.getBuName(), altirisSiteDtos);
        }
    }

}
