/*
 * Mutable holder for one thread's name, state, top method and stack frames, filled through
 * setters. getStackLineCount and getFullStackTrace both work from the frame list. The trace
 * renders each non-null frame as an "at ..." line via toDisplayString. When the frames are null,
 * empty or all null, it returns a fixed explanatory message instead.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

import java.util.ArrayList;
import java.util.List;

class ThreadInfo {

    private int threadSerialNumber;
    private String threadName;
    private String state;
    private String topMethod;
    /**
     * Starts as an empty list, so the count is 0 until frames are set. setStackFrames stores the
     * caller's list itself, so later changes to that list show here.
     */
    private List<StackFrameInfo> stackFrames = new ArrayList<>();

    public ThreadInfo() {
    }

    public void setThreadSerialNumber(int threadSerialNumber) {
        this.threadSerialNumber = threadSerialNumber;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTopMethod() {
        return topMethod;
    }

    public void setTopMethod(String topMethod) {
        this.topMethod = topMethod;
    }

    public void setStackFrames(List<StackFrameInfo> stackFrames) {
        this.stackFrames = stackFrames;
    }

    /**
     * Null elements are counted too. For [frame, null] this returns 2 while getFullStackTrace
     * prints one line.
     */
    public int getStackLineCount() {
        return stackFrames == null ? 0 : stackFrames.size();
    }

    public String getFullStackTrace() {

        if (stackFrames == null) {
            return "Stack trace not available (stackFrames is null).";
        }

        if (stackFrames.isEmpty()) {
            return "Stack trace not available (stackFrames is empty).";
        }

        StringBuilder sb = new StringBuilder();
        int frameCount = 0;

        for (StackFrameInfo frame : stackFrames) {
            if (frame != null) {
                sb.append("at ")
                        .append(frame.toDisplayString())
                        .append("\n");
                frameCount++;
            }
        }

        // Reached when the list is non-empty but every element is null.
        if (frameCount == 0) {
            return "Stack trace not available (all frames are null).";
        }

        return sb.toString();
    }

}
