package com.adventnet.me.opmanager.service.tpiservice.model.office365;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a Graph mail message: content type (Text or HTML) and content.
 */
public class Office365MessageBody implements TPIModelInterface {

    private String contentType;
    private String content;

    public Office365MessageBody(String contentType, String content) {
        this.contentType = contentType;
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }

    /**
     * Both values go out as given, and contentType is not checked against Text or HTML. A null
     * value drops its key.
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject returnObj = new JSONObject();
        returnObj.put("contentType", contentType);
        returnObj.put("content", content);
        return returnObj;
    }
}
