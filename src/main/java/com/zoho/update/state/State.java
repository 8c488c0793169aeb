package com.zoho.update.state;

import com.adventnet.tools.update.UpdateManagerUtil;
import com.adventnet.tools.update.XmlData;
import com.adventnet.tools.update.installer.UpdateManager;

import java.io.Serializable;

/**
 * This class represents the update state, which holds the properties and
 * methods to configure various aspects of the update state.
 *
 */
public class State implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String description;
    private String stateValue;
    private StackTraceElement[] stackTrace;
    private MigrationState migrationState;
    private String currentPrePostclass;

    State(String name, String stateValue, String description, StackTraceElement[] element) {
        this.name = name;
        this.description = description;
        this.stateValue = stateValue;
        this.stackTrace = element;
        XmlData data = UpdateManagerUtil.getXmlData();
        // The pre/post class in progress is used first. Otherwise the custom patch validator class
        // is used, or null when neither exists.
        this.currentPrePostclass = UpdateManager.getUpdateState().getCurrentPrePostClassInProgress() != null ? UpdateManager.getUpdateState().getCurrentPrePostClassInProgress() : (data != null && data.getCustomPatchValidator() != null ? data.getCustomPatchValidator().getValidatorClass() : null);
        // This is captured when the object is built, so it records the phase in which the state
        // was set.
        this.migrationState = getMigrationState(UpdateManagerUtil.getState());
    }

    /**
     * This method returns the name of the state.
     *
     * @return name of the state
     */
    public String getName() {
        return this.name;
    }

    /**
     * This method returns the description about this state.
     *
     * @return description about the state
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * This method returns the value of the state.
     *
     * @return value of the state
     */
    public String getStateValue() {
        return this.stateValue;
    }

    /**
     * This method returns the stack trace of the state getting set.
     * @return Stack trace getting set
     */
    public StackTraceElement[] getStackTrace() {
        return stackTrace;
    }

    /**
     * This method returns the class name of the current pre and post
     * execution going on.
     * @return String classname
     */
    public String getCurrentPrePostclass() {
        return this.currentPrePostclass;
    }

    /**
     * This method returns the migration state (Install, Revert, patchvalidation)
     * @return MigrationState
     */
    public MigrationState getMigrationState() {
        return migrationState;
    }

    /**
     * This method returns the migration status (Install, Uninstall) of the state
     * @return String MigrationStatus
     */
    String getMigrationStatus(MigrationState state) {
        // Passing null uses the phase stored in this object; passing a state uses that phase
        // instead.
        state = state == null ? getMigrationState() : state;
        // Patch validation counts as an install, so only REVERT maps to "UNINSTALL".
        return (state==MigrationState.PATCHVALIDATION || state==MigrationState.INSTALL) ? "INSTALL" : "UNINSTALL";
    }

    // maps the update manager's state code to a migration state
    static MigrationState getMigrationState(int state) {
        // Any code other than 16 or 17 is treated as patch validation.
        if(state == 16) {
            return MigrationState.INSTALL;
        } else if(state == 17){
            return MigrationState.REVERT;
        }
        return MigrationState.PATCHVALIDATION;
    }

    enum MigrationState{
        PATCHVALIDATION,
        INSTALL,
        REVERT
    }
}
