// Stand-in for the maker's machine-learning library (com.zlabs.ml): the library's home folder.
package com.zlabs.ml.wrapper.conf;

public class MLConf {

    private static String mlPath;

    public static void init(String path, boolean debug) {
        mlPath = path;
    }

    public static String getMLPath() {
        return mlPath;
    }
}
