// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): a built-in log type: its settings and the files it reads on each OS.
package com.site24x7.applog.wrapper.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DefaultLogTypeConfig {

    private final Properties config;
    private final Map<String, List<String>> sourceFiles;
    private final Map<String, List<String>> excludedFiles;

    public DefaultLogTypeConfig(Properties config, Map<String, List<String>> sourceFiles, Map<String, List<String>> excludedFiles) {
        this.config = config;
        this.sourceFiles = sourceFiles;
        this.excludedFiles = excludedFiles;
    }

    public Properties getConfigInProps() {
        return config;
    }

    /** The files read on the OS ("WINDOWS" or "LINUX"); empty when none. */
    public List<String> getSourceFileNames(String os) {
        return sourceFiles.getOrDefault(os, new ArrayList<>());
    }

    public List<String> getExcludedFileNames(String os) {
        return excludedFiles.getOrDefault(os, new ArrayList<>());
    }
}
