/*
 * Accepts file names that end with the given suffix, case-sensitively, ignoring the directory
 * argument.
 */
package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FilenameFilter;

public class FilenameFilterImpl implements FilenameFilter {

    String extWith= null;
    public FilenameFilterImpl(String extWith){
        this.extWith= extWith;
    }
    @Override
    public boolean accept(File file, String name) {
        return name.endsWith(extWith);
    }

}
