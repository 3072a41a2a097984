/*
 * Drives one report through the Cascade server over a RestTemplate rooted at riverbed.url.
 * sendAuthorization gives the session id. createTemplate and sendReport return numeric ids read
 * from the JSON answer, getReport polls until the report is completed, getCsvReport turns the CSV
 * body into CascadeReport rows and deleteTemplate removes the template. The class keeps no
 * session, so callers log in first and pass the id on to every later call. The template id goes to
 * sendReport, and the report id goes to getReport and then to getCsvReport.
 */
package cz.torvibex.reporting.riverbed.cascade.service;

import cz.torvibex.reporting.cascade.common.dto.CascadeReport;
import cz.torvibex.reporting.cascade.common.dto.PtvSiteDto;
import cz.torvibex.reporting.riverbed.cascade.model.login.ResponseLogin;
import cz.torvibex.reporting.riverbed.cascade.model.template.request.Template;
import cz.torvibex.reporting.riverbed.cascade.model.template.request.UserAttributes_;
import cz.torvibex.reporting.riverbed.cascade.model.template.request.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Calls the Cascade server at riverbed.url. Every call but the login sends the session; HTTP
 * errors come out as RestTemplate's exceptions.
 */
@Service
public class RestClientService {

    private static final Logger log = LogManager.getLogger(RestClientService.class);

    private final RestTemplate restTemplate;

    /**
     * rootUri makes each relative path below resolve against riverbed.url, so "/api/login" becomes
     * that URL followed by /api/login.
     */
    public RestClientService(RestTemplateBuilder restTemplateBuilder, @Value("${riverbed.url}") String url) {
        this.restTemplate = restTemplateBuilder.rootUri(url).build();
    }

    public ResponseLogin sendAuthorization(String password, String purpose, String username) {
        // Map.of throws NullPointerException if any of the three values is null, before any
        // request is sent.
        return restTemplate.postForObject("/api/login", Map.of("username", username, "password", password, "purpose", purpose), ResponseLogin.class);
    }

    public Integer createTemplate(String sessionId, String netflowIpAddress) {
        Template template = new Template("ptv_" + netflowIpAddress, List.of(new Widget("flows", new UserAttributes_())));
        return id(call(HttpMethod.POST, "/api/templates", template, sessionId, Map.class));
    }

    public Integer sendReport(String sessionId, PtvSiteDto ptvSiteDto, Integer templateId) {
        // Map.of rejects nulls, so a null templateId or a site without a netflow address fails
        // here before anything is sent.
        Map<String, Object> request = Map.of("template_id", templateId, "host", ptvSiteDto.getNetflowIpAddress());
        return id(call(HttpMethod.POST, "/api/reports", request, sessionId, Map.class));
    }

    /**
     * Asks for the report's status every second until it is complete.
     */
    public void getReport(Integer reportId, String sessionId) throws InterruptedException {
        // Each pass is one GET. The loop ends only when the status field equals completed; an HTTP
        // error ends it with RestTemplate's exception, and a null body would throw
        // NullPointerException on get.
        while (!"completed".equals(call(HttpMethod.GET, "/api/reports/" + reportId, null, sessionId, Map.class).get("status"))) {
            Thread.sleep(1000);
        }
    }

    /**
     * The report's rows; CSV columns: client IP, client, client group, server IP, server name.
     */
    public List<CascadeReport> getCsvReport(String sessionId, Integer reportId, String netflowIpAddress) {
        String csv = call(HttpMethod.GET, "/api/reports/" + reportId + "/data", null, sessionId, String.class);
        List<CascadeReport> reports = new ArrayList<>();
        // A null body counts as empty text and gives no rows; split drops trailing empty strings,
        // so a final newline adds no line.
        for (String line : Objects.toString(csv, "").split("\n")) {
            String[] cells = line.split(",", -1);
            if (cells.length >= 5) {
                CascadeReport report = new CascadeReport();
                report.setIpClient(cells[0]);
                report.setClient(cells[1]);
                report.setClientGroup(cells[2]);
                report.setIpServer(cells[3]);
                report.setServerName(cells[4]);
                reports.add(report);
            }
        }
        log.info("Report for " + netflowIpAddress + ": " + reports.size() + " rows");
        return reports;
    }

    public void deleteTemplate(Integer templateId, String sessionId) {
        call(HttpMethod.DELETE, "/api/templates/" + templateId, null, sessionId, Void.class);
    }

    private <T> T call(HttpMethod method, String path, Object body, String sessionId, Class<T> type) {
        HttpHeaders headers = new HttpHeaders();
        // Headers are built anew for each call, so each request carries only the session passed
        // in; a null session is sent as "SessionId null".
        headers.set(HttpHeaders.AUTHORIZATION, "SessionId " + sessionId);
        // getBody is null when the answer has no body, as expected for the Void DELETE.
        return restTemplate.exchange(path, method, new HttpEntity<>(body, headers), type).getBody();
    }

    private Integer id(Map<?, ?> response) {
        // The id is read as any Number, because Jackson may map a JSON integer to Integer or Long;
        // a missing id throws NullPointerException.
        return ((Number) response.get("id")).intValue();
    }
}
