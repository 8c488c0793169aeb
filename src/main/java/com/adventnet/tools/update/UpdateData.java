package com.adventnet.tools.update;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.zoho.update.checkpoint.CheckpointUtil;

/**
 * What a patch's inf.xml says for one context (sub product): its checkpoint handlers and
 * settings, its licence files by edition and its pre and post steps.
 */
public class UpdateData {

    /**
     * Keeps inf.xml order and drops a handler equal to one already added.
     */
    private final Set<CheckpointHandler> checkpointHandlers = new LinkedHashSet<>();
    private boolean disableCheckpointOnAUMode;
    /**
     * These defaults stay when the context element has no attribute for them.
     */
    private CheckpointUtil.CheckpointFailureAction checkpointFailureAction = CheckpointUtil.CheckpointFailureAction.ASK_CONSENT;
    private CheckpointUtil.CheckpointMode checkpointMode = CheckpointUtil.CheckpointMode.ENABLE_OR_DISABLE;
    /**
     * Edition names ignore case, so "Default" and "default" are one key; the later one in inf.xml
     * replaces the earlier.
     */
    private final Map<String, String> eula = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * The getters hand out these collections themselves; UpdateManagerUtil fills them through the
     * getters.
     */
    private final List<String> preProcessors = new ArrayList<>();
    private final List<String> postProcessors = new ArrayList<>();

    /** The handlers in the order inf.xml names them. */
    public Set<CheckpointHandler> getCheckpointHandlers() {
        return checkpointHandlers;
    }

    public boolean isDisableCheckpointOnAUMode() {
        return disableCheckpointOnAUMode;
    }

    public void setDisableCheckpointOnAUMode(boolean disableCheckpointOnAUMode) {
        this.disableCheckpointOnAUMode = disableCheckpointOnAUMode;
    }

    public CheckpointUtil.CheckpointFailureAction getCheckpointFailureAction() {
        return checkpointFailureAction;
    }

    public void setCheckpointFailureAction(CheckpointUtil.CheckpointFailureAction checkpointFailureAction) {
        this.checkpointFailureAction = checkpointFailureAction;
    }

    public CheckpointUtil.CheckpointMode getCheckpointMode() {
        return checkpointMode;
    }

    public void setCheckpointMode(CheckpointUtil.CheckpointMode checkpointMode) {
        this.checkpointMode = checkpointMode;
    }

    /** The licence file of the patch for each edition ("default" for any other edition), names compared without case. */
    public Map<String, String> getEula() {
        return eula;
    }

    /** The PrePostProcessInterface classes run before the files of the context change, in order. */
    public List<String> getPreProcessors() {
        return preProcessors;
    }

    /** The PrePostProcessInterface classes run after the files of the context changed, in order. */
    public List<String> getPostProcessors() {
        return postProcessors;
    }
}
