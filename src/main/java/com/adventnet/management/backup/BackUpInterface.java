package com.adventnet.management.backup;

import java.util.Date;

/**
 * A back-up program that WebNMSBackUp runs: conf/BackUp.conf names its class (className), which
 * needs a public no-argument constructor, and the schedule it runs on.
 */
public interface BackUpInterface
{
    /** Takes one back-up; the date is the time the run was started. */
    void runBackUp(Date date) throws Exception;
}
