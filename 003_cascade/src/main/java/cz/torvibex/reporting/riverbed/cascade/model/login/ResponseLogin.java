package cz.torvibex.reporting.riverbed.cascade.model.login;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

/**
 * The Cascade server's answer to a login: the session that later calls send.
 */
@Getter
@Setter
public class ResponseLogin {
    @JsonProperty("session_id")
    private String sessionId;
}
