/*
 * Holds one node of a Jira option tree: an option with a key, id, name and value, and optional
 * child options. jsonObjToJiraObj builds the tree from a JSON array and calls itself on each
 * "children" array. toJSONObject writes a single node with at most one nested "child", while
 * toJSONObjectAll also writes the full "children" subtree. The single childValue and the
 * isSelected flag are set only through setters, never by the parser.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.jira;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiraArrayModel implements TPIModelInterface
{
    private String key;
    private String id;
    private String name;
    private String value;
    private JiraArrayModel childValue;
    private TPIModelList<JiraArrayModel> childValues;

    private boolean isSelected;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public TPIModelList< JiraArrayModel > getChildValues() {
        return childValues;
    }

    public void setChildValues(TPIModelList< JiraArrayModel > childValues) {
        this.childValues = childValues;
    }

    public JiraArrayModel getChildValue() {
        return childValue;
    }

    public void setChildValue(JiraArrayModel childValue) {
        this.childValue = childValue;
    }

    public boolean geIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Each key is copied only when present, so a missing key leaves its field null. Nested
     * "children" arrays are parsed by recursion to any depth; for example, an option with two
     * children gives a node whose childValues holds two nodes. A JSON error is logged with the
     * array being parsed at that depth and turned into a TPIException.
     */
    public static TPIModelList<JiraArrayModel> jsonObjToJiraObj(JSONArray arrayObject ) throws TPIException
    {
        TPIModelList<JiraArrayModel> arrayTypeObj = new TPIModelList<>();

        try {
            for(int i=0;i<arrayObject.length();i++){

                JSONObject object = arrayObject.getJSONObject(i);
                JiraArrayModel arrayModel = new JiraArrayModel();
                if(object.has("key")){
                    arrayModel.setKey(object.getString("key"));
                }
                if(object.has("id")){
                    arrayModel.setId(object.getString("id"));
                }
                if (object.has("name")){
                    arrayModel.setName(object.getString("name"));
                }
                if (object.has("value")){
                    arrayModel.setValue(object.getString("value"));
                }
                if(object.has("children")){
                    arrayModel.setChildValues(jsonObjToJiraObj(object.getJSONArray("children")));
                }

                arrayTypeObj.add(arrayModel);
            }
        }
        catch (JSONException jsonexe){
            Logger
                .getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
                .severe(jsonexe.getMessage());
            Logger
                .getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
                .severe("ArrayObject :" + arrayObject.toString());
            throw new TPIException(
                TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),
                Integer.valueOf(TPIConstants.JIRA_COMMON_ERROR_CODE));
        }
    return arrayTypeObj;
    }

    /**
     * Null or empty strings are left out, so a node with no set fields gives {}. "child" is added
     * only when the child's own JSON is non-empty, and isSelected is written only when it is true.
     * childValues is not written here.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException
    {
        JSONObject returnObj = new JSONObject();
        try {
            if(getName() != null && !getName().equals("")) {
                returnObj.put("name", getName());
            }
            if(getId() != null && !getId().equals("")) {
                returnObj.put("id", getId());
            }
            if(getKey() != null && !getKey().equals("")) {
                returnObj.put("key", getKey());
            }
            if(getValue() != null && !getValue().equals("")) {
                returnObj.put("value", getValue());
            }
            if (getChildValue() != null && getChildValue().toJSONObject().length() > 0) {
                returnObj.put("child", getChildValue().toJSONObject());
            }
            if(isSelected){
                returnObj.put("isSelected",geIsSelected());
            }
            return returnObj;
        }
        catch (JSONException e) {
            throw new TPIException(e.toString(), e.getMessage());
        }
    }

    /**
     * Unlike toJSONObject, this writes "children" whenever childValues is not null, even as an
     * empty array, and recurses with toJSONObjectAll; isSelected is not written. The single child
     * still goes through toJSONObject, so its own subtree is left out.
     */
    public JSONObject toJSONObjectAll() throws TPIException
    {
        JSONObject returnObj = new JSONObject();
        try {
            if(getName() != null && !getName().equals("")) {
                returnObj.put("name", getName());
            }
            if(getId() != null && !getId().equals("")) {
                returnObj.put("id", getId());
            }
            if(getKey() != null && !getKey().equals("")) {
                returnObj.put("key", getKey());
            }
            if(getValue() != null && !getValue().equals("")) {
                returnObj.put("value", getValue());
            }
            if (getChildValue() != null && getChildValue().toJSONObject().length() > 0) {
                returnObj.put("child", getChildValue().toJSONObject());
            }
            if (getChildValues() != null) {
              JSONArray array = new JSONArray();
              // Items are taken as TPIModelInterface and cast back to JiraArrayModel. An item of
              // any other type would throw ClassCastException.
              for (TPIModelInterface jiraModel : getChildValues()) {
                JiraArrayModel jiraArrayModel = (JiraArrayModel) jiraModel;
                JSONObject object = jiraArrayModel.toJSONObjectAll();
                array.put(object);
              }
              returnObj.put("children", array);
            }
            return returnObj;
        }
        catch (JSONException e) {
            throw new TPIException(e.toString(), e.getMessage());
        }
    }
}
