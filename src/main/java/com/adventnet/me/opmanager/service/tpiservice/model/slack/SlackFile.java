/*
 * Holds the parameters of a Slack file upload: target channels, either text content or a local
 * file, and an optional name, type, title, introductory comment and thread reply stamp. The four
 * constructors cover content or file, with or without the optional fields, and setters can change
 * any field afterwards. The JSON form lists the text fields, while the File object is reachable
 * only through getFile.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.slack;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file to be uploaded to Slack.
 */
public class SlackFile implements TPIModelInterface {

    /**
     * Comma-separated list of channel names or IDs where the file will be shared.
     */
    private String channels;

    /**
     * File contents passed as text; used when no file is given.
     */
    private String content;

    /**
     * File to upload; used when no content is given.
     */
    private File file;

    /**
     * Filename of file.
     */
    private String filename;

    /**
     * A file type identifier.
     */
    private String filetype;

    /**
     * The message text introducing the file in specified channels.
     */
    private String initial_comment;

    /**
     * Another message's ts value, to make this message a reply.
     */
    private String thread_ts;

    /**
     * Title of file.
     */
    private String title;

    /**
     * Content variant: file stays null, so toJSONObject carries the whole upload through its
     * content entry.
     */
    public SlackFile(String channels, String content, String filename, String filetype, String initial_comment, String thread_ts, String title) {
        this.channels = channels;
        this.content = content;
        this.filename = filename;
        this.filetype = filetype;
        this.initial_comment = initial_comment;
        this.thread_ts = thread_ts;
        this.title = title;
    }

    /**
     * File variant: content stays null, so the JSON form has no content entry and the file is
     * available only from getFile.
     */
    public SlackFile(String channels, File file, String filename, String filetype, String initial_comment, String thread_ts, String title) {
        this.channels = channels;
        this.file = file;
        this.filename = filename;
        this.filetype = filetype;
        this.initial_comment = initial_comment;
        this.thread_ts = thread_ts;
        this.title = title;
    }

    /**
     * Sets only channels and file; name, type, title, comment and thread stamp stay null and are
     * left out of the JSON form.
     */
    public SlackFile(String channels, File file) {
        this.channels = channels;
        this.file = file;
    }

    /**
     * Content-only counterpart of the constructor above, with the same null optional fields.
     */
    public SlackFile(String channels, String content) {
        this.channels = channels;
        this.content = content;
    }

    public String getChannels() {
        return channels;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public File getFile() {
        return file;
    }

    /**
     * Setting a file does not clear content, so both may be held at once; this class keeps
     * whatever was set.
     */
    public void setFile(File file) {
        this.file = file;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getInitial_comment() {
        return initial_comment;
    }

    public void setInitial_comment(String initial_comment) {
        this.initial_comment = initial_comment;
    }

    public String getThread_ts() {
        return thread_ts;
    }

    public void setThread_ts(String thread_ts) {
        this.thread_ts = thread_ts;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Declares JSONException rather than TPIException. The file field is not written, and null
     * fields such as an unset thread_ts are dropped by org.json, so new SlackFile("general", "hi")
     * yields {"channels":"general","content":"hi"}.
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject returnObj = new JSONObject();
        returnObj.put("channels", channels);
        returnObj.put("content", content);
        returnObj.put("filename", filename);
        returnObj.put("filetype", filetype);
        returnObj.put("initial_comment", initial_comment);
        returnObj.put("thread_ts", thread_ts);
        returnObj.put("title", title);
        return returnObj;
    }

}
