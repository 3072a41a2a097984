/*
 * Fills the PTV site table from an Excel workbook and merges incoming PTV records into the stored
 * rows. insertPtvSitesToDb finds the workbook under a configured path, has ExcelService parse it
 * and saves the result. updateAllPtvSites loads every stored row and groups them by site code. It
 * then passes each incoming record to updateOrInsertPtv, which adds the record to that shared map
 * unless its site code already has the same netflow IP. Finally it saves the whole map back.
 */
package cz.torvibex.reporting.cascade.common.service;

import cz.torvibex.reporting.cascade.common.dto.PtvSiteDto;
import cz.torvibex.reporting.cascade.common.excel.ExcelService;
import cz.torvibex.reporting.cascade.common.repository.PtvSiteRepository;

import java.io.File;
import java.io.IOException;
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

import javax.transaction.Transactional;

import org.apache.commons.collections4.IterableUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class PtvSiteService {
    private static final Logger log = LogManager.getLogger(PtvSiteService.class);
    private final ExcelService excelService;
    private final PtvSiteRepository ptvSiteRepository;
    /**
     * When the property is unset, this default path is used. Files.walk accepts either a directory
     * or a single file here.
     */
    @Value("${ptv.site.file:C:\\Users\\exampleuser\\Documents\\workspace-intellij\\cz.torvibex.reporting.retriving.data.cascade\\src\\test\\resources\\rest\\tests\\excel\\u_ptv_site.xlsx}")
    private String ptvSiteFile;

    @Autowired
    public PtvSiteService(ExcelService excelService, PtvSiteRepository ptvSiteRepository) {
        this.excelService = excelService;
        this.ptvSiteRepository = ptvSiteRepository;
    }

    /**
     * Walks the path of the setting ptv.site.file and takes the first regular file whose name
     * contains "u_ptv_site". Its rows are then loaded through ExcelService and saved. A path that
     * is a file yields only itself. If no file matches, Optional.get throws NoSuchElementException.
     */
    @Transactional
    public void insertPtvSitesToDb() throws IOException {
        File file = null;
        try (Stream<Path> paths = Files.walk(Paths.get(ptvSiteFile))) {
            Optional<File> u_ptv_site = paths.filter(path -> Files.isRegularFile(path))
                    .map(Path::toFile)
                    .filter(f -> f.getName().contains("u_ptv_site")).findFirst();
            // The assignment sits inside the try so that the walk stream is closed before the
            // workbook is read. If several files match, the walk order decides which one is taken.
            file = u_ptv_site.get();
        }
        ptvSiteRepository.saveAll(excelService.loadListPtvSites(file));
    }

    @Transactional
    public Optional<PtvSiteDto> getFirstDto() {
        // The Optional is empty when getFirstPtvRecord finds no record, so callers decide how to
        // handle that case.
        return ptvSiteRepository.getFirstPtvRecord();
    }

    @Transactional
    public void updatePtvSiteDto(PtvSiteDto ptvSiteDto) {
        ptvSiteRepository.save(ptvSiteDto);
    }

    @Transactional
    public void updateAllPtvSites(List<PtvSiteDto> newPtvSites) {
        List<PtvSiteDto> ptvSitesDb = IterableUtils.toList(ptvSiteRepository.findAll());
        // Collectors.groupingBy throws NullPointerException if a stored row has a null site code.
        Map<String, List<PtvSiteDto>> ptvSitesMap = ptvSitesDb.stream().collect(Collectors.groupingBy(PtvSiteDto::getSiteCode));
        // This sorts the caller's list in place, so the list must be modifiable and must not
        // contain null site codes.
        newPtvSites.sort(Comparator.comparing(PtvSiteDto::getSiteCode));
        newPtvSites.forEach((ptvSiteDto) -> updateOrInsertPtv(ptvSiteDto, ptvSitesMap));
        // Every grouped row is saved, not only the new ones, so existing rows are written back
        // unchanged.
        List<PtvSiteDto> updatePtvSites = ptvSitesMap.entrySet().stream().map(Map.Entry::getValue)
                .flatMap(Collection::stream).collect(Collectors.toList());
        ptvSiteRepository.saveAll(updatePtvSites);
    }

    private void updateOrInsertPtv(PtvSiteDto ptvSiteDto, Map<String, List<PtvSiteDto>> ptvSitesMap) {
        if (ptvSitesMap.containsKey(ptvSiteDto.getSiteCode())) {
            List<PtvSiteDto> ptvSiteDtos = ptvSitesMap.get(ptvSiteDto.getSiteCode());
            Optional<PtvSiteDto> any = ptvSiteDtos.stream()
                    .filter((existing) -> existing.getNetflowIpAddress().equals(ptvSiteDto.getNetflowIpAddress()))
                    .findAny();
            if (!any.isPresent()) {
                ptvSiteDtos.add(ptvSiteDto);
                ptvSitesMap.put(ptvSiteDto.getSiteCode(), ptvSiteDtos);
            }
        } else {
            List<PtvSiteDto> ptvSiteDtos = new ArrayList<>();
            ptvSiteDtos.add(ptvSiteDto);
            ptvSitesMap.put(ptvSiteDto.getSiteCode(), ptvSiteDtos);
        }
    }
}
