/*
 * Holds a process id, name and executable path; Lombok supplies fluent accessors, equals and
 * hashCode.
 */
package com.zoho.updatemanager.toolkit.os.process;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(fluent = true)
public class BaseProcess {

    private final int pid;
    private final String processName;
    private final String processPath;

}
