/*
 * Holds one stack frame's method, class, source file and line number, and formats them as a single
 * display line.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

/**
 * Stack trace frame information.
 */
class StackFrameInfo {
    private final String methodName;
    private final String className;
    private final String sourceFile;
    private final int lineNumber;

    public StackFrameInfo(String methodName, String className, String sourceFile, int lineNumber) {
        this.methodName = methodName;
        this.className = className;
        this.sourceFile = sourceFile;
        this.lineNumber = lineNumber;
    }

    public String getClassName() {
        return className;
    }

    /**
     * A line number of 0 or less is left out, so the result is either "pkg.Foo.bar(Foo.java)" or
     * "pkg.Foo.bar(Foo.java:42)". A null source file prints as "null".
     */
    public String toDisplayString() {
        String line = "";
        if (lineNumber > 0) {
            line = ":" + lineNumber;
        }
        return className + "." + methodName + "(" + sourceFile + line + ")";
    }
}
