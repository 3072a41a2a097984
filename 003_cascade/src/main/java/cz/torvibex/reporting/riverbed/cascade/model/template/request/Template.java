package cz.torvibex.reporting.riverbed.cascade.model.template.request;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A report template as sent to the Cascade server: its name and widgets.
 */
@Getter
@AllArgsConstructor
public class Template {
    private String name;
    private List<Widget> widgets;
}
