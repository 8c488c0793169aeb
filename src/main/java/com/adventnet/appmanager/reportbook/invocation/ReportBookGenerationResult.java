package com.adventnet.appmanager.reportbook.invocation;

/**
 * The outcome of a report book generation: success, message, time taken (ms) and the error of a failure.
 */
public class ReportBookGenerationResult {
    private boolean success;
    private String message;
    private long executionTimeMs;
    private Exception error;

    public ReportBookGenerationResult() {
    }

    public ReportBookGenerationResult(boolean success, String message, long executionTimeMs, Exception error) {
        this.success = success;
        this.message = message;
        this.executionTimeMs = executionTimeMs;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getExecutionTimeMs() {
        return executionTimeMs;
    }

    public void setExecutionTimeMs(long executionTimeMs) {
        this.executionTimeMs = executionTimeMs;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "ReportBookGenerationResult{" +
            "success=" + success +
            ", message=" + message +
            ", executionTimeMs=" + executionTimeMs +
            ", error=" + error +
            '}';
    }
}
