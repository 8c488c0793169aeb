package com.me.apm.dynamicmonitors.provider;

import com.adventnet.appmanager.logging.AMLog;

import java.util.ArrayDeque;
import java.util.Deque;

import org.json.JSONObject;

/**
 * Carries the cloud provider being executed into every framework call beneath it.
 *
 * <p>The descriptor and credentials are pushed onto a {@link ThreadLocal} stack for the
 * lifetime of one provider call.</p>
 */
public final class CloudContext {

    private static final String CLASS = "CloudContext";

    /**
     * A stack rather than a single value, so a provider call nested inside another restores the
     * outer context when it pops.
     */
    private static final ThreadLocal<Deque<CloudContext>> STACK = new ThreadLocal<>();

    private final CloudTypeDescriptor descriptor;
    private final JSONObject credentials;

    private CloudContext(CloudTypeDescriptor descriptor, JSONObject credentials) {
        this.descriptor = descriptor;
        this.credentials = credentials;
    }

    /** Marks the start of a provider call and registers the type for framework lookups. */
    public static void push(CloudTypeDescriptor descriptor, JSONObject credentials) {
        // Registering on every push makes the type available to registry lookups even if it was
        // never resolved through CloudProviderResolver.
        CloudTypeRegistry.register(descriptor);
        Deque<CloudContext> stack = STACK.get();
        if (stack == null) {
            // Holds two entries before growing, enough for one level of nesting.
            stack = new ArrayDeque<>(2);
            STACK.set(stack);
        }
        stack.push(new CloudContext(descriptor, credentials));
    }

    /** Marks the end of a provider call. Must be called from a {@code finally} block. */
    public static void pop() {
        Deque<CloudContext> stack = STACK.get();
        if (stack == null || stack.isEmpty()) {
            // A pop with no matching push: drop the thread's stack so it runs with no context
            // rather than a stale one.
            AMLog.logCloudMonitorDebug(CLASS + "::pop::Called without a matching push() - check the caller's try/finally");
            STACK.remove();
            return;
        }
        stack.pop();
        if (stack.isEmpty()) {
            // Removing the empty deque avoids keeping a per-thread object alive on pooled threads
            // between calls.
            STACK.remove();
        }
    }

    /** The descriptor of the provider on top of the stack, or null outside a provider call. */
    public static CloudTypeDescriptor currentDescriptor() {
        CloudContext current = current();
        return current == null ? null : current.descriptor;
    }

    /** The credentials the endpoint is being called with, or null outside a provider call. */
    public static JSONObject currentCredentials() {
        CloudContext current = current();
        return current == null ? null : current.credentials;
    }

    private static CloudContext current() {
        Deque<CloudContext> stack = STACK.get();
        return (stack == null || stack.isEmpty()) ? null : stack.peek();
    }

}
