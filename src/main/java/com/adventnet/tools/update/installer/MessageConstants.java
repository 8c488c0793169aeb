package com.adventnet.tools.update.installer;

/**
 * The messages the update manager shows. Each constant holds its text, which CommonUtil.getString
 * also takes as the message's key.
 */
public enum MessageConstants {
    // The tree holds no message catalog: each text is the plain statement of its constant's name.
    PATCH_INTEGRITY_PASSWORD_NOT_SUPPLIED("The password of the patch's keystore is not supplied."),
    /**
     * Because the text doubles as the lookup key, changing a text here also changes the key
     * CommonUtil.getString is called with.
     */
    PATCH_INTEGRITY_STATE_NO_PATCH_FILE("No patch file is given."),
    PATCH_INTEGRITY_STATE_NO_CERTIFICATE_ZIP_FILE("No certificate zip file is found."),
    PATCH_INTEGRITY_STATE_NO_KEYSTORE_FILE("No keystore file is found."),
    PATCH_INTEGRITY_STATE_PATCH_FILE_DOES_NOT_EXIST("The patch file does not exist."),
    PATCH_INTEGRITY_STATE_NO_CERTIFICATES("No certificates are found."),
    PATCH_INTEGRITY_STATE_UNABLE_TO_PARSE_SIGNATURE_FILE("Unable to parse the signature file of the patch."),
    PATCH_INTEGRITY_STATE_CERTIFICATE_NOT_SIGNED("The certificate is not signed."),
    PATCH_INTEGRITY_STATE_PATCH_NOT_SIGNED("The patch is not signed."),
    PATCH_INTEGRITY_STATE_CONTENTS_NOT_SIGNED("The contents of the patch are not signed."),
    PATCH_INTEGRITY_STATE_CONTENTS_MODIFIED("The contents of the patch are modified."),
    PATCH_INTEGRITY_STATE_SIGNATURE_DOES_NOT_MATCH("The signature of the patch does not match."),
    PATCH_INTEGRITY_STATE_CONTENTS_SIGNED_WITH_DIFFERENT_CERTIFICATE("The contents of the patch are signed with a different certificate."),
    PATCH_INTEGRITY_STATE_DIGEST_NOT_FOUND("The digest of a patch entry is not found."),
    PATCH_INTEGRITY_STATE_EMPTY_MANIFEST("The manifest of the patch is empty."),
    PATCH_INTEGRITY_SIGNED_WITH_BLACKLISTED_CERTIFICATE("The patch is signed with a blacklisted certificate."),
    /**
     * SUCCESS and FAILURE sum up the whole integrity check; the states above each name one reason
     * for failure.
     */
    PATCH_INTEGRITY_STATE_SUCCESS("The integrity of the patch is verified."),
    PATCH_INTEGRITY_STATE_FAILURE("The integrity of the patch could not be verified."),
    DB_CHECKPOINT_FAILURE("Restoring the database checkpoint failed."),
    /**
     * The RESTORE_* texts name a checkpoint; the *_FAILURE constant beside each holds the message
     * for its failed restoration.
     */
    RESTORE_DB_CHECKPOINT("Database checkpoint"),
    UM_JRE_CHECKPOINT_FAILURE("Restoring the update manager and JRE checkpoint failed."),
    RESTORE_UM_JRE_CHECKPOINT("Update manager and JRE checkpoint"),
    INF_SYSTEM_CHECKPOINT_FAILURE("Restoring the patch information checkpoint failed."),
    RESTORE_INF_SYSTEM_CHECKPOINT("Patch information checkpoint"),
    FILE_SYSTEM_CHECKPOINT_FAILURE("Restoring the file system checkpoint failed."),
    RESTORE_FILE_SYSTEM_CHECKPOINT("File system checkpoint"),
    ABORT_CHECKPOINT_RESTORATION("The checkpoint restoration is aborted."),
    RESTORATION_STATUS_TITLE("Restoration Status"),
    RETRY_SUPPORT_FOR_RESTORATION("Retry Restoration"),
    USER_INVALID_INPUT("Invalid user input occurred. Provide valid input."),
    /**
     * Short answer texts; two constants with the same text would share one key.
     */
    YES("Yes"),
    NO("No"),
    SKIP("Skip");

    private final String message;

    MessageConstants(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
