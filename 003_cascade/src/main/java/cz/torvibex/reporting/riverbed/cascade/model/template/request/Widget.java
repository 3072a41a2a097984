package cz.torvibex.reporting.riverbed.cascade.model.template.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One widget of a template, with its user attributes.
 */
@Getter
@AllArgsConstructor
public class Widget {
    private String type;
    @JsonProperty("user_attributes")
    private UserAttributes_ userAttributes;
}
