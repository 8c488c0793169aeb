package com.adventnet.tools.update.installer;

import java.nio.file.Path;

/**
 * The licence file a patch brings for this installation's edition, and how it compares with the
 * installed one.
 */
public class EULA {

    /**
     * The licence file for this edition inside the patch; null until set.
     */
    private Path eulaPath;
    /**
     * Null until set; says whether the patch adds, changes or keeps the licence, each with the
     * message shown for it.
     */
    private EULAConstants eulaConstant;

    public Path getEULAPath() {
        return eulaPath;
    }

    public void setEULAPath(Path eulaPath) {
        this.eulaPath = eulaPath;
    }

    public EULAConstants getEULAConstant() {
        return eulaConstant;
    }

    public void setEULAConstant(EULAConstants eulaConstant) {
        this.eulaConstant = eulaConstant;
    }

    public enum EULAConstants {
        EULA_FILE_ADDED("The patch adds a license agreement."),
        EULA_FILE_MODIFIED("The patch modifies the license agreement."),
        EULA_FILE_UNMODIFIED("The patch leaves the license agreement unmodified.");

        private final String message;

        EULAConstants(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
