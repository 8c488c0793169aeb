/*
 * Pairs a root type label with a count, both set once in the constructor and only read afterwards.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

class GcRootSummary {

    private String rootType;
    private int count;

    public GcRootSummary(String rootType, int count) {
        this.rootType = rootType;
        this.count = count;
    }

    public String getRootType() {
        return rootType;
    }

    public int getCount() {
        return count;
    }
}
