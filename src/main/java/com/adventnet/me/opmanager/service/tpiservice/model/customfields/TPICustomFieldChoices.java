/*
 * Turns a ServiceNow choice-list response into a list of choice entries, and writes each entry
 * back out as JSON. responseToList parses the "result" array once into TPICustomFieldChoices
 * objects, and toJSONObject then serializes each entry on its own. A parse failure is logged and
 * rethrown as a TPIException, so callers get either a full list or an exception.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.customfields;

import com.adventnet.me.opmanager.service.tpiservice.constants.Integration;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class TPICustomFieldChoices implements TPIModelInterface {

  private String sys_id;
  private String label;
  private String value;

  public void setLabel(final String name) {
    this.label = name;
  }

  public void setSys_id(final String sys_id) {
    this.sys_id = sys_id;
  }

  public void setValue(final String value) {
    this.value = value;
  }

  /**
   * Returns an empty list, not an exception, when the integration is not ServiceNow, the response
   * or its content is null or empty, "result" is absent, or the array is empty. Every kept element
   * must carry "label", "value" and "sys_id"; one missing key aborts the whole parse.
   */
  public static TPIModelList<TPICustomFieldChoices> responseToList(
      OpManagerResponse response, Integration integration)
      throws TPIException {

    TPIModelList<TPICustomFieldChoices> fieldChoices = new TPIModelList<TPICustomFieldChoices>();

    try {

      if (integration == Integration.ServiceNow
          && response != null
          && response.getContent() != null
          && !response.getContent().isEmpty()) {

        JSONObject responseObject = new JSONObject(response.getContent());

        if (responseObject.has("result")) {

          JSONArray array = responseObject.getJSONArray("result");

          if (array != null && !array.isEmpty() && array.getJSONObject(0) != null) {

            // The first element sets the mode. If its "name" is "incident", only elements named
            // "incident" are kept; otherwise every element is kept. For names [incident, incident,
            // problem] two choices result, while for [problem, incident] both are kept.
            boolean isIncidentTable = array.getJSONObject(0).has("name")
                && array.getJSONObject(0).getString("name").equals("incident");

            for (int i=0; i<array.length(); i++) {

              JSONObject innerObject = array.getJSONObject(i);

              if (!isIncidentTable || (innerObject.has("name")
                  && innerObject.getString("name").equals("incident"))) {

                TPICustomFieldChoices choice = new TPICustomFieldChoices();
                choice.setLabel(innerObject.getString("label"));
                choice.setValue(innerObject.getString("value"));
                choice.setSys_id(innerObject.getString("sys_id"));

                fieldChoices.add(choice);
              }
            }
          }
        }
      }
    }
    catch (Exception e) {
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
          .severe(e.getMessage());
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
          .severe("Response :" + response.getContent());
      throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_ticket_fields"), Integer.valueOf(7030));
    }

	return fieldChoices;
  }

  @Override
  public JSONObject toJSONObject() throws TPIException {

    JSONObject object = new JSONObject();

    // The label is written under the key "name", not "label".
    object.put("name", label);
    object.put("sys_id", sys_id);
    object.put("value", value);

    return object;
  }
}
