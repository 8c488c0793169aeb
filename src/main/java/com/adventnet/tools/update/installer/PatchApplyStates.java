/*
 * Phases of applying a patch: pre, file, post changes, or none.
 */
package com.adventnet.tools.update.installer;

public enum  PatchApplyStates {
    PRE_CHANGES,
    FILE_CHANGES,
    POST_CHANGES,
    NONE
}
