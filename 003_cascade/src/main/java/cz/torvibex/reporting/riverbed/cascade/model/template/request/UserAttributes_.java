/*
 * Holds one set of display options for a template request as a Jackson-mapped bean, pairing each
 * snake_case JSON key with a camelCase field through matching @JsonProperty annotations on the
 * field, its getter and its setter. Every option is kept as a String except open_nodes, which is a
 * list of strings, so values such as width, colspan or the thresholds pass through as text with no
 * parsing or range checks. Callers either fill it through the all-argument constructor or start
 * from the no-argument one and call setters, which is also the path Jackson takes when reading
 * JSON into it. toString gives a readable dump keyed by the Java field names.
 */
package cz.torvibex.reporting.riverbed.cascade.model.template.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Fixes the order in which Jackson writes the keys, so output starts with pan_zoomable and ends
 * with modal_links whatever the field declaration order; a property added to the class but not to
 * this list is written after all the listed ones.
 */
@JsonPropertyOrder({
    "pan_zoomable",
    "line_scale",
    "format_bytes",
    "show_images",
    "open_nodes",
    "line_style",
    "layout",
    "width",
    "height",
    "percent_of_total",
    "edge_thickness",
    "display_host_group_type",
    "extend_to_zero",
    "collapsible",
    "format_through_bytes",
    "high_threshold",
    "n_items",
    "colspan",
    "low_threshold",
    "moveable_nodes",
    "orientation",
    "modal_links"
})
public class UserAttributes_ implements Serializable {

    // Each field carries the same JSON name as its getter and setter, so renaming a key means
    // changing all three annotations together to keep reading and writing on one key.
    @JsonProperty("pan_zoomable")
    private String panZoomable;
    @JsonProperty("line_scale")
    private String lineScale;
    @JsonProperty("format_bytes")
    private String formatBytes;
    @JsonProperty("show_images")
    private String showImages;
    // Starts as an empty list, so an object built with the no-argument constructor writes
    // open_nodes as [] rather than null by default; the all-argument constructor and setOpenNodes
    // replace it with whatever list is passed, null included.
    @JsonProperty("open_nodes")
    private List<String> openNodes = new ArrayList<String>();
    @JsonProperty("line_style")
    private String lineStyle;
    @JsonProperty("layout")
    private String layout;
    // Width and height are text, so setWidth("300") is written as "width":"300", a JSON string
    // rather than a number, and any text is accepted.
    @JsonProperty("width")
    private String width;
    @JsonProperty("height")
    private String height;
    @JsonProperty("percent_of_total")
    private String percentOfTotal;
    @JsonProperty("edge_thickness")
    private String edgeThickness;
    @JsonProperty("display_host_group_type")
    private String displayHostGroupType;
    @JsonProperty("extend_to_zero")
    private String extendToZero;
    @JsonProperty("collapsible")
    private String collapsible;
    @JsonProperty("format_through_bytes")
    private String formatThroughBytes;
    @JsonProperty("high_threshold")
    private String highThreshold;
    // The explicit name matters here: Jackson's default naming would map the accessor pair
    // getNItems/setNItems to nitems, not n_items.
    @JsonProperty("n_items")
    private String nItems;
    @JsonProperty("colspan")
    private String colspan;
    @JsonProperty("low_threshold")
    private String lowThreshold;
    @JsonProperty("moveable_nodes")
    private String moveableNodes;
    @JsonProperty("orientation")
    private String orientation;
    @JsonProperty("modal_links")
    private String modalLinks;
    // Version stamp for Java serialization; changing it makes instances serialized under the old
    // value fail to deserialize with an InvalidClassException.
    private final static long serialVersionUID = 6119642225404572254L;

    /**
     * No args constructor for use in serialization
     *
     */
    public UserAttributes_() {
    }

    // Assigns every argument as given, with no null checks and no copying; the openNodes list is
    // stored by reference, so later changes the caller makes to that list show up in this object.
    public UserAttributes_(String panZoomable, String lineScale, String formatBytes, String showImages, List<String> openNodes, String lineStyle, String layout, String width, String height, String percentOfTotal, String edgeThickness, String displayHostGroupType, String extendToZero, String collapsible, String formatThroughBytes, String highThreshold, String nItems, String colspan, String lowThreshold, String moveableNodes, String orientation, String modalLinks) {
        super();
        this.panZoomable = panZoomable;
        this.lineScale = lineScale;
        this.formatBytes = formatBytes;
        this.showImages = showImages;
        this.openNodes = openNodes;
        this.lineStyle = lineStyle;
        this.layout = layout;
        this.width = width;
        this.height = height;
        this.percentOfTotal = percentOfTotal;
        this.edgeThickness = edgeThickness;
        this.displayHostGroupType = displayHostGroupType;
        this.extendToZero = extendToZero;
        this.collapsible = collapsible;
        this.formatThroughBytes = formatThroughBytes;
        this.highThreshold = highThreshold;
        this.nItems = nItems;
        this.colspan = colspan;
        this.lowThreshold = lowThreshold;
        this.moveableNodes = moveableNodes;
        this.orientation = orientation;
        this.modalLinks = modalLinks;
    }

    @JsonProperty("pan_zoomable")
    public String getPanZoomable() {
        return panZoomable;
    }

    @JsonProperty("pan_zoomable")
    public void setPanZoomable(String panZoomable) {
        this.panZoomable = panZoomable;
    }

    @JsonProperty("line_scale")
    public String getLineScale() {
        return lineScale;
    }

    @JsonProperty("line_scale")
    public void setLineScale(String lineScale) {
        this.lineScale = lineScale;
    }

    @JsonProperty("format_bytes")
    public String getFormatBytes() {
        return formatBytes;
    }

    @JsonProperty("format_bytes")
    public void setFormatBytes(String formatBytes) {
        this.formatBytes = formatBytes;
    }

    @JsonProperty("show_images")
    public String getShowImages() {
        return showImages;
    }

    @JsonProperty("show_images")
    public void setShowImages(String showImages) {
        this.showImages = showImages;
    }

    // Returns the stored list itself, so a caller that adds to it changes this object's open_nodes
    // directly.
    @JsonProperty("open_nodes")
    public List<String> getOpenNodes() {
        return openNodes;
    }

    // Replaces the list reference outright; passing null leaves open_nodes null until it is set
    // again.
    @JsonProperty("open_nodes")
    public void setOpenNodes(List<String> openNodes) {
        this.openNodes = openNodes;
    }

    @JsonProperty("line_style")
    public String getLineStyle() {
        return lineStyle;
    }

    @JsonProperty("line_style")
    public void setLineStyle(String lineStyle) {
        this.lineStyle = lineStyle;
    }

    @JsonProperty("layout")
    public String getLayout() {
        return layout;
    }

    @JsonProperty("layout")
    public void setLayout(String layout) {
        this.layout = layout;
    }

    @JsonProperty("width")
    public String getWidth() {
        return width;
    }

    @JsonProperty("width")
    public void setWidth(String width) {
        this.width = width;
    }

    @JsonProperty("height")
    public String getHeight() {
        return height;
    }

    @JsonProperty("height")
    public void setHeight(String height) {
        this.height = height;
    }

    @JsonProperty("percent_of_total")
    public String getPercentOfTotal() {
        return percentOfTotal;
    }

    @JsonProperty("percent_of_total")
    public void setPercentOfTotal(String percentOfTotal) {
        this.percentOfTotal = percentOfTotal;
    }

    @JsonProperty("edge_thickness")
    public String getEdgeThickness() {
        return edgeThickness;
    }

    @JsonProperty("edge_thickness")
    public void setEdgeThickness(String edgeThickness) {
        this.edgeThickness = edgeThickness;
    }

    @JsonProperty("display_host_group_type")
    public String getDisplayHostGroupType() {
        return displayHostGroupType;
    }

    @JsonProperty("display_host_group_type")
    public void setDisplayHostGroupType(String displayHostGroupType) {
        this.displayHostGroupType = displayHostGroupType;
    }

    @JsonProperty("extend_to_zero")
    public String getExtendToZero() {
        return extendToZero;
    }

    @JsonProperty("extend_to_zero")
    public void setExtendToZero(String extendToZero) {
        this.extendToZero = extendToZero;
    }

    @JsonProperty("collapsible")
    public String getCollapsible() {
        return collapsible;
    }

    @JsonProperty("collapsible")
    public void setCollapsible(String collapsible) {
        this.collapsible = collapsible;
    }

    @JsonProperty("format_through_bytes")
    public String getFormatThroughBytes() {
        return formatThroughBytes;
    }

    @JsonProperty("format_through_bytes")
    public void setFormatThroughBytes(String formatThroughBytes) {
        this.formatThroughBytes = formatThroughBytes;
    }

    @JsonProperty("high_threshold")
    public String getHighThreshold() {
        return highThreshold;
    }

    @JsonProperty("high_threshold")
    public void setHighThreshold(String highThreshold) {
        this.highThreshold = highThreshold;
    }

    @JsonProperty("n_items")
    public String getNItems() {
        return nItems;
    }

    @JsonProperty("n_items")
    public void setNItems(String nItems) {
        this.nItems = nItems;
    }

    @JsonProperty("colspan")
    public String getColspan() {
        return colspan;
    }

    @JsonProperty("colspan")
    public void setColspan(String colspan) {
        this.colspan = colspan;
    }

    @JsonProperty("low_threshold")
    public String getLowThreshold() {
        return lowThreshold;
    }

    @JsonProperty("low_threshold")
    public void setLowThreshold(String lowThreshold) {
        this.lowThreshold = lowThreshold;
    }

    @JsonProperty("moveable_nodes")
    public String getMoveableNodes() {
        return moveableNodes;
    }

    @JsonProperty("moveable_nodes")
    public void setMoveableNodes(String moveableNodes) {
        this.moveableNodes = moveableNodes;
    }

    @JsonProperty("orientation")
    public String getOrientation() {
        return orientation;
    }

    @JsonProperty("orientation")
    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    @JsonProperty("modal_links")
    public String getModalLinks() {
        return modalLinks;
    }

    @JsonProperty("modal_links")
    public void setModalLinks(String modalLinks) {
        this.modalLinks = modalLinks;
    }

    // Labels use the Java field names such as nItems and openNodes rather than the JSON keys, and
    // null fields print as <null>, which is ToStringBuilder's default style.
    @Override
    public String toString() {
        return new ToStringBuilder(this).append("panZoomable", panZoomable).append("lineScale", lineScale).append("formatBytes", formatBytes).append("showImages", showImages).append("openNodes", openNodes).append("lineStyle", lineStyle).append("layout", layout).append("width", width).append("height", height).append("percentOfTotal", percentOfTotal).append("edgeThickness", edgeThickness).append("displayHostGroupType", displayHostGroupType).append("extendToZero", extendToZero).append("collapsible", collapsible).append("formatThroughBytes", formatThroughBytes).append("highThreshold", highThreshold).append("nItems", nItems).append("colspan", colspan).append("lowThreshold", lowThreshold).append("moveableNodes", moveableNodes).append("orientation", orientation).append("modalLinks", modalLinks).toString();
    }

}
