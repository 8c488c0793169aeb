package com.zoho.update.checkpoint;

import java.util.Properties;

/**
 * <p>
 * Defines the contract for creating and restoring checkpoints during system updates. A checkpoint represents a
 * restorable state of the system, such as files, directories, or configuration that can be used
 * to roll back if an update fails.
 * </p>
 *
 * <p>Implementations of this interface are responsible for:</p>
 * <ul>
 *   <li>Validating the state before creating a checkpoint.</li>
 *   <li>Creating the checkpoint.</li>
 *   <li>Validating and restoring a previously saved checkpoint.</li>
 *   <li>Deleting a checkpoint once it is no longer required.</li>
 * </ul>
 *
 * @see #validate(Properties)
 * @see #create(Properties)
 * @see #restore(Properties)
 */
public interface Checkpoint {
    /**
     * Validates the file system or storage state before creating a checkpoint.
     *
     * @param configProps Configuration properties required to resolve paths and perform validation.
     *
     * @return {@code CheckpointConfiguration} object containing checkpoint configuration details.
     *
     * @throws Exception if an error occurs during validation.
     */
    CheckpointConfiguration validate(Properties configProps) throws Exception;

    /**
     * Creates a checkpoint for the system or component, capturing a restorable state.
     *
     * @param properties Configuration properties including required paths and metadata.
     *
     * @return {@code MigrationResult} representing whether checkpoint creation succeeded or failed.
     *
     * @throws Exception if checkpoint creation fails.
     */
    MigrationResult create(Properties properties) throws Exception;

    /**
     * Validates checkpoint integrity before restoring it.
     * <p>
     * This method ensures that the checkpoint data is consistent and restorable.
     *
     * @return {@code true} if the checkpoint is safe to use, otherwise {@code false}.
     *
     * @throws Exception If validation fails due to an I/O error, corruption, or any other issue.
     */
    boolean validateOnRestore(Properties properties) throws Exception;

    /**
     * Restores the system or component to the state captured by this checkpoint.
     *
     * @param properties Configuration properties containing required restoration parameters.
     *
     * @return {@code MigrationResult.SUCCESS} if the checkpoint data is successfully restored,
     * otherwise {@code MigrationResult.FAILURE}.
     *
     * @throws Exception If restoration fails due to I/O errors, corruption, or unexpected issues.
     */
    MigrationResult restore(Properties properties) throws Exception;

    /**
     * Deletes a checkpoint.
     * <p>
     * This method is responsible for removing all data, files, or metadata associated
     * with a checkpoint once it is no longer required.
     *
     * @param properties Configuration properties containing checkpoint location information
     *                   and deletion target.
     */
    void delete(Properties properties) throws Exception;
}
