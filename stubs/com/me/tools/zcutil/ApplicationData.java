// Stand-in for the maker's usage-tracking client (com.me.tools.zcutil): the form records of one upload.
package com.me.tools.zcutil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class ApplicationData {

    private final Map<String, List<Properties>> records = new LinkedHashMap<>();

    public void addRecord(String form, Properties record) {
        records.computeIfAbsent(form, f -> new ArrayList<>()).add(record);
    }

    public void addRecords(String form, Vector<Properties> formRecords) {
        if (formRecords != null) {
            records.computeIfAbsent(form, f -> new ArrayList<>()).addAll(formRecords);
        }
    }

    public Map<String, List<Properties>> getRecords() {
        return records;
    }
}
