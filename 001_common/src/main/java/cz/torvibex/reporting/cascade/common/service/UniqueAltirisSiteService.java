/*
 * Saves UniqueAltirisSite rows and merges incoming sites into the stored set.
 * updateUniqueAltirisSites groups every stored row by buName. It then passes each incoming site to
 * updateOrInsertUniqueAltirisSites, which adds the site to that shared map unless the same IP
 * address and subnet pair is already listed under its buName. Finally it saves all grouped rows
 * back in one call.
 */
package cz.torvibex.reporting.cascade.common.service;

import cz.torvibex.reporting.cascade.common.dto.UniqueAltirisSite;
import cz.torvibex.reporting.cascade.common.repository.UniqueAltirisSiteRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.collections4.IterableUtils;
import org.springframework.stereotype.Service;

@Service
public class UniqueAltirisSiteService {
    private final UniqueAltirisSiteRepository uniqueAltirisSiteRepository;

    public UniqueAltirisSiteService(UniqueAltirisSiteRepository uniqueAltirisSiteRepository) {
        this.uniqueAltirisSiteRepository = uniqueAltirisSiteRepository;
    }

    @Transactional
    public void insertUniqueAltirisSites(List<UniqueAltirisSite> uniqueAltirisSites) {
        // Saves the given sites as they are, without checking them against stored rows, unlike
        // updateUniqueAltirisSites.
        uniqueAltirisSiteRepository.saveAll(uniqueAltirisSites);
    }

    @Transactional
    public void updateUniqueAltirisSites(List<UniqueAltirisSite> updateUniqueAltirisSites) {
        List<UniqueAltirisSite> uniqueAltirisSites = IterableUtils.toList(uniqueAltirisSiteRepository.findAll());
        Map<String, List<UniqueAltirisSite>> mapUniqueAlt = uniqueAltirisSites.stream()
                .collect(Collectors.groupingBy(UniqueAltirisSite::getBuName));
        updateUniqueAltirisSites
                .stream()
                .sorted(Comparator.comparing(UniqueAltirisSite::getBuName));

        updateUniqueAltirisSites.forEach((uniqueAltirisSite -> updateOrInsertUniqueAltirisSites(uniqueAltirisSite, mapUniqueAlt)));
        // Saves existing rows as well as added ones, so every stored site is written again.
        uniqueAltirisSiteRepository.saveAll(mapUniqueAlt.values().stream().flatMap(List::stream).collect(Collectors.toList()));
    }

    private void updateOrInsertUniqueAltirisSites(UniqueAltirisSite uniqueAltirisSite, Map<String, List<UniqueAltirisSite>> mapUniqueAlt) {
        if (mapUniqueAlt.containsKey(uniqueAltirisSite.getBuName())) {
            List<UniqueAltirisSite> uniqueAltirisSites = mapUniqueAlt.get(uniqueAltirisSite.getBuName());
            Optional<UniqueAltirisSite> any = uniqueAltirisSites.stream()
                    .filter((existing) -> existing.getIpAddress()
                            .equals(uniqueAltirisSite.getIpAddress()))
                    .filter((existing) -> existing.getSubnet().equals(uniqueAltirisSite.getSubnet())).findAny();
            if (!any.isPresent()) {
                uniqueAltirisSites.add(uniqueAltirisSite);
                mapUniqueAlt.put(uniqueAltirisSite.getBuName(), uniqueAltirisSites);
            }
        } else {
            List<UniqueAltirisSite> uniqueAltirisSites = new ArrayList<>();
            uniqueAltirisSites.add(uniqueAltirisSite);
            mapUniqueAlt.put(uniqueAltirisSite.getBuName(), uniqueAltirisSites);
        }
    }

}
