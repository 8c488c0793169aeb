package com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/**
 * A CI type (asset category) to add to ServiceDesk Plus, under an optional parent type; added
 * records whether SDP accepted it.
 */
public class SDPAddCategory implements TPIModelInterface {

    private String category;
    private String parentCategory;
    private boolean added;

    public SDPAddCategory(String category, String parentCategory) {
        this.category = category;
        this.parentCategory = parentCategory;
    }

    public String getCategory() {
        return category;
    }

    public String getParentCategory() {
        return parentCategory;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    /**
     * The INPUT_DATA of the citype add operation.
     */
    public String toXMLString() {
        StringBuilder xml = new StringBuilder("<API version=\"1.0\" locale=\"en\"><citype><record>");
        appendParameter(xml, "CI Type", category);
        // A null or empty parent omits the Parent CI Type parameter, so the type is added without
        // a parent.
        if (parentCategory != null && !parentCategory.isEmpty()) {
            appendParameter(xml, "Parent CI Type", parentCategory);
        }
        return xml.append("</record></citype></API>").toString();
    }

    private static void appendParameter(StringBuilder xml, String name, String value) {
        xml.append("<parameter><name>").append(escape(name)).append("</name><value>").append(escape(value)).append("</value></parameter>");
    }

    /**
     * "&" must be replaced first: "A<B" becomes "A&lt;B", whereas replacing "&" last would turn
     * that into "A&amp;lt;B". A null value becomes an empty value element.
     */
    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * added is a primitive and is always written. A null category or parent is dropped.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject returnObj = new JSONObject();
        returnObj.put("category", category);
        returnObj.put("parentCategory", parentCategory);
        returnObj.put("added", added);
        return returnObj;
    }
}
