/*
 * Holds an immutable description of one zip compression job, produced by a builder that fills in
 * defaults and checks the settings before building; ZipArchiver reads its accessors to assemble
 * the command line. build() rejects names without the zip extension unless that check is turned
 * off, switches base directory inclusion to SELECTIVE whenever include entries are given, and
 * stores both paths in absolute form.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import com.google.auto.value.AutoValue;
import com.zoho.updatemanager.toolkit.commons.internal.Nullable;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ForkJoinPool;

import lombok.Getter;
import lombok.experimental.Accessors;

@AutoValue
public abstract class ZipCompress implements CompressArchive<Zip>, Zip {
    /**
     * Defaults cover everything except archiveFile and baseDirectory. These two have no default,
     * so build() fails if either is unset, because AutoValue builder getters throw
     * IllegalStateException for unset properties.
     */
    static Builder builder() {
        return new $AutoValue_ZipCompress.Builder().baseDirInclusion(BaseDirInclusion.ENTIRE)
                .entriesToInclude(Collections.emptyList()).method(Method.Deflate)
                .encryptionMethod(EncryptionMethod.ZipCrypto).noOfThreads(-1).level(Level.Normal)
                .entriesToExclude(Collections.emptyList())
                .entriesToIncludeRecursively(Collections.emptyList())
                .entriesToExcludeRecursively(Collections.emptyList())
                .enableVerboseOption(false);
    }

    public abstract boolean enableVerboseOption();

    @Override
    public abstract Path archiveFile();

    @Override
    public abstract Path baseDirectory();

    @Override
    public abstract BaseDirInclusion baseDirInclusion();

    @Override
    public abstract List<String> entriesToInclude();

    @Override
    @Nullable
    public abstract char[] password();

    public abstract List<String> entriesToExclude();

    public abstract List<String> entriesToIncludeRecursively();

    public abstract List<String> entriesToExcludeRecursively();

    public abstract Method method();

    public abstract Level level();

    public abstract EncryptionMethod encryptionMethod();

    /**
     * -1 means auto: ZipArchiver then adds no -mmt switch.
     */
    public abstract int noOfThreads(); // threads

    public abstract Builder toBuilder();

    public enum Method {
        Deflate,
        Deflate64,
        BZip2,
        LZMA,
        PPMd,
        Copy;
    }

    public enum EncryptionMethod {
        ZipCrypto,
        AES256;
    }


    /**
     * Each constant carries the number ZipArchiver sends as -mx, from Store 0 to Ultra 9; with the
     * Copy method the level is ignored and 0 is sent.
     */
    @Getter
    @Accessors(fluent = true)
    public enum Level {
        Store(0),
        Fastest(1),
        Fast(3),
        Normal(5),
        Maximum(7),
        Ultra(9);

        private final int level;

        Level(int level) {
            this.level = level;
        }
    }

    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * Archive File to be created
         */
        public abstract Builder archiveFile(Path archiveFile);

        abstract Path archiveFile();

        /**
         * Directories and files in this directory can be included in archive
         */
        public abstract Builder baseDirectory(Path baseDirectory);

        abstract Path baseDirectory();

        public abstract Builder enableVerboseOption(boolean enableVerboseOption);

        /**
         * Whether Entire directory should be included or not Ref {@link BaseDirInclusion}
         */
        public abstract Builder baseDirInclusion(BaseDirInclusion baseDirInclusion);

        abstract BaseDirInclusion baseDirInclusion();

        /**
         * Specific list of directories or files to include<br>
         */
        public abstract Builder entriesToInclude(List<String> entriesToInclude);

        abstract List<String> entriesToInclude();

        /**
         * Specific list of directories or files to exclude<br>
         */
        public abstract Builder entriesToExclude(List<String> entriesToExclude);

        /**
         * Specific list of directories or files to include recursively<br>
         */
        public abstract Builder entriesToIncludeRecursively(List<String> entriesToIncludeRecursively);

        abstract List<String> entriesToIncludeRecursively();

        /**
         * Specific list of directories or files to exclude recursively
         */
        public abstract Builder entriesToExcludeRecursively(List<String> entriesToExcludeRecursively);

        /**
         * Method to use for compression - Default is {@link Method#Deflate}
         */
        public abstract Builder method(Method method);

        /**
         * Compression Level<br>
         * Default is {@link Level#Normal}
         */
        public abstract Builder level(Level level);

        /**
         * Method to use for encryption - Default is {@link EncryptionMethod#ZipCrypto}
         */
        public abstract Builder encryptionMethod(EncryptionMethod encryptionMethod);

        /**
         * Integer division rounds down: a parallelism of 7 gives 3 threads, and a parallelism of 1
         * gives 0, which is not -1 and is therefore sent as -mmt=0.
         */
        public Builder useHalfOfAvailableThreads() {
            return noOfThreads(ForkJoinPool.getCommonPoolParallelism() / 2);
        }

        /**
         * No Of threads to use <br>
         * Default is -1 (auto)
         */
        public abstract Builder noOfThreads(int noOfThreads);

        /**
         * Plain builder state, not part of the built value; a builder returned by toBuilder() is a
         * new instance, so this check is on again there.
         */
        private boolean validateExtension = true;

        /**
         * Whether we should validate the extension of zip
         *
         * @param validate validate the extension of zip. Default is true
         */
        public Builder validateExtension(boolean validate) {
            validateExtension = validate;
            return this;
        }

        public abstract Builder password(@Nullable char[] password);

        /**
         * A null string stays null; any other string is copied into a char array.
         */
        public Builder password(@Nullable String password) {
            return password(password == null ? null : password.toCharArray());
        }

        abstract ZipCompress autoBuild();

        public ZipCompress build() {
            // The check is case-sensitive on the path text, so "pack.zip" passes and "pack.ZIP" is
            // rejected unless validation is off.
            if (validateExtension && !String.valueOf(archiveFile()).endsWith(".zip")) {
                throw new IllegalArgumentException("Unsupported format. use zip extension "
                        + "or don't validate extension using validateExtension(false)");
            }
            // Any include entry overrides the caller's choice: ENTIRE with entriesToInclude
            // ["lib"] is built as SELECTIVE.
            if (!(entriesToInclude().isEmpty() && entriesToIncludeRecursively().isEmpty())) {
                baseDirInclusion(BaseDirInclusion.SELECTIVE);
            } else {
                // With no entries at all, an explicit SELECTIVE has nothing to select and is
                // refused.
                if (baseDirInclusion().equals(BaseDirInclusion.SELECTIVE) && entriesToInclude().isEmpty()
                        && entriesToIncludeRecursively().isEmpty()) {
                    throw new IllegalArgumentException("Entries needed for Base directory inclusion SELECTIVE");
                }
            }
            // Relative paths are resolved against the working directory now, before the value is
            // frozen, so later directory changes do not affect them.
            archiveFile(archiveFile().toAbsolutePath());
            baseDirectory(baseDirectory().toAbsolutePath());
            return autoBuild();
        }
    }
}
