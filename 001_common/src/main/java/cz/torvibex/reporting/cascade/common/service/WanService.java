/*
 * Reads WAN sites: findAllWanSites copies every row from WanSiteRepository into a new list within
 * one transaction, just as DatabaseService.findAllWanSites does.
 */
package cz.torvibex.reporting.cascade.common.service;

import com.google.common.collect.Lists;

import cz.torvibex.reporting.cascade.common.dto.WanSiteDto;
import cz.torvibex.reporting.cascade.common.repository.WanSiteRepository;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WanService {
    private final WanSiteRepository wanSiteRepository;

    public WanService(WanSiteRepository wanSiteRepository) {
        this.wanSiteRepository = wanSiteRepository;
    }

    @Transactional
    public List<WanSiteDto> findAllWanSites() {
        return Lists.newArrayList(wanSiteRepository.findAll());
    }

}
