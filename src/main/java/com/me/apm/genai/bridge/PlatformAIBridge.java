/*
 * Lets the application call the PlatformAI SDK without compiling against it. When the class
 * initializes, init loads the SDK classes by name and stores one method handle for each
 * constructor or method used; every public method then calls through those handles via invoke. A
 * request is prepared by getRequest, which builds a per-vendor call configuration, sets its API
 * path, base URL and an authorization object made by newAuthorization, and then asks the SDK for
 * its request map. generate creates a new connector for the vendor and passes it a token and chat
 * object. The only state is the static handles and the vendor-to-constructor map, which init
 * writes and later calls only read.
 */
package com.me.apm.genai.bridge;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.genai.constants.GenAIConstants;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Facade over the PlatformAI SDK. Its classes are reached reflectively: every method handle is
 * resolved once in {@link #init()} and each call then goes through the cached handle.
 */
public final class PlatformAIBridge {

    /**
     * Never instantiated; every member is static.
     */
    private PlatformAIBridge() {
    }

    /**
     * Each Class.forName in init appends a sub-package path to this prefix, e.g. PKG +
     * "ai.conf.Configuration".
     */
    private static final String PKG = "com.zoho.platformai.";

    /**
     * These handles stay null until init assigns them. If init fails part way, the handles it had
     * not reached stay null, and invoke on a null handle throws NullPointerException.
     */
    private static MethodHandle connectorCtor;
    private static MethodHandle initializeHandle;
    private static MethodHandle initializeWithProxyHandle;
    private static MethodHandle generateHandle;
    private static MethodHandle clearRootConfigurationsHandle;
    private static MethodHandle getConfigurationInstanceHandle;
    private static MethodHandle getCallConfigurationInstanceHandle;
    private static MethodHandle setApiHandle;
    private static MethodHandle setBaseURLHandle;
    private static MethodHandle setAuthorizationHandle;
    private static MethodHandle getRequestHandle;
    private static MethodHandle constructJSONObjectHandle;
    /** Vendor key -> Authorization constructor; used by {@link #newAuthorization}. */
    private static final Map<String, MethodHandle> AUTH_CONSTRUCTORS = new HashMap<>();

    static {
        // Any Throwable is caught here because a throw escaping a static initializer ends in
        // ExceptionInInitializerError and makes the class unusable. Catching it lets the class
        // load, with the handles left unset.
        try {
            init();
        } catch (Throwable t) {
            // SDK missing or incompatible: log it and leave the handles unset.
            AMLog.logGenAI("PlatformAIBridge :: PlatformAI SDK could not be linked :: " + t);
        }
    }

    /**
     * All seven classes are loaded before any handle is stored, so a missing class fails with
     * nothing assigned. A lookup that fails later leaves the handles assigned before it set and
     * the rest null.
     */
    private static void init() throws Exception {
        Class<?> connector = Class.forName(PKG + "ai.connector.AIClientConnector");
        Class<?> configuration = Class.forName(PKG + "ai.conf.Configuration");
        Class<?> configurationFactory = Class.forName(PKG + "ai.conf.ConfigurationFactory");
        Class<?> callConfiguration = Class.forName(PKG + "ai.conf.CallConfiguration");
        Class<?> aiNetworkClient = Class.forName(PKG + "ai.client.AINetworkClientImpl");
        Class<?> commonUtil = Class.forName(PKG + "common.util.CommonUtil");
        Class<?> authorization = Class.forName(PKG + "ai.auth.Authorization");

        // This lookup resolves only members that are accessible from this class, and each
        // MethodType below must match the SDK's declared signature exactly, return type included.
        MethodHandles.Lookup lookup = MethodHandles.lookup();

        connectorCtor = lookup.findConstructor(connector, MethodType.methodType(void.class, String.class));
        initializeHandle = lookup.findStatic(connector, "initialize", MethodType.methodType(void.class, String.class));
        // Both initialize overloads share a name and are told apart only by their method types.
        initializeWithProxyHandle = lookup.findStatic(connector, "initialize",
                MethodType.methodType(void.class, String.class, HashMap.class, boolean.class));
        generateHandle = lookup.findVirtual(connector, "generate",
                MethodType.methodType(JSONObject.class, JSONObject.class, JSONObject.class));

        clearRootConfigurationsHandle = lookup.findStatic(configurationFactory, "clearRootConfigurations",
                MethodType.methodType(void.class));
        // The return type is the loaded Configuration class rather than Object because findStatic
        // matches the exact declared type. The same applies where callConfiguration and
        // authorization appear as parameter types.
        getConfigurationInstanceHandle = lookup.findStatic(configurationFactory, "getInstance",
                MethodType.methodType(configuration, String.class, String.class, HashMap.class));
        getCallConfigurationInstanceHandle = lookup.findStatic(configurationFactory, "getCallConfigurationInstance",
                MethodType.methodType(callConfiguration, String.class, configuration));

        setApiHandle = lookup.findVirtual(callConfiguration, "setApi", MethodType.methodType(void.class, String.class));
        setBaseURLHandle = lookup.findVirtual(callConfiguration, "setBaseURL",
                MethodType.methodType(void.class, String.class));
        setAuthorizationHandle = lookup.findVirtual(callConfiguration, "setAuthorization",
                MethodType.methodType(void.class, authorization));

        getRequestHandle = lookup.findStatic(aiNetworkClient, "getRequest",
                MethodType.methodType(HashMap.class, callConfiguration));
        constructJSONObjectHandle = lookup.findStatic(commonUtil, "constructJSONObject",
                MethodType.methodType(JSONObject.class, String.class));

        // The five token-based authorization classes share this three-String constructor type;
        // only the Ollama entry uses a no-argument constructor.
        MethodType TOKEN_AUTH_CTOR = MethodType.methodType(void.class, String.class, String.class, String.class);
        AUTH_CONSTRUCTORS.put(GenAIConstants.VENDOR_OPENAI,
                lookup.findConstructor(Class.forName(PKG + "ai.auth.OpenAIBasedAuthorization"), TOKEN_AUTH_CTOR));
        AUTH_CONSTRUCTORS.put(GenAIConstants.VENDOR_DEEPSEEK,
                lookup.findConstructor(Class.forName(PKG + "ai.auth.DeepSeekAuthorization"), TOKEN_AUTH_CTOR));
        AUTH_CONSTRUCTORS.put(GenAIConstants.VENDOR_SILICONFLOW,
                lookup.findConstructor(Class.forName(PKG + "ai.auth.SiliconFlowAuthorization"), TOKEN_AUTH_CTOR));
        AUTH_CONSTRUCTORS.put(GenAIConstants.VENDOR_ANTHROPIC,
                lookup.findConstructor(Class.forName(PKG + "ai.auth.AnthropicBasedAuthorization"), TOKEN_AUTH_CTOR));
        AUTH_CONSTRUCTORS.put(GenAIConstants.VENDOR_GOOGLE_AI,
                lookup.findConstructor(Class.forName(PKG + "ai.auth.GoogleAIAuthorization"), TOKEN_AUTH_CTOR));
        // newAuthorization tells this entry apart by its zero parameter count.
        AUTH_CONSTRUCTORS.put(GenAIConstants.VENDOR_OLLAMA,
                lookup.findConstructor(Class.forName(PKG + "ai.auth.EmptyAuthorization"), MethodType.methodType(void.class)));
    }

    // ---------------------------------------------------------------- invocation

    /** Invokes a handle, rethrowing Exceptions and Errors as they are and wrapping any other Throwable in an Exception. */
    private static Object invoke(MethodHandle handle, Object... args) throws Exception {
        try {
            // invokeWithArguments adapts each argument to the handle's type. For example, the
            // boxed false passed at initialize becomes a primitive boolean, while a null passed
            // for a primitive parameter would throw.
            return handle.invokeWithArguments(args);
        } catch (Exception | Error e) {
            // Checked exceptions and Errors from the SDK pass through unwrapped. Only a Throwable
            // that is neither is wrapped in a new Exception.
            throw e;
        } catch (Throwable t) {
            throw new Exception(t);
        }
    }

    // ---------------------------------------------------------------- public surface

    /** {@code AIClientConnector.initialize(confDirPath)} — static initialize with the config dir. */
    public static void initialize(String confDirPath) throws Exception {
        invoke(initializeHandle, confDirPath);
    }

    /** {@code AIClientConnector.initialize(confDirPath, proxyConfig, false)}. */
    public static void initialize(String confDirPath, HashMap<String, String> proxyConfig) throws Exception {
        // The third SDK argument is always false here; callers cannot set it.
        invoke(initializeWithProxyHandle, confDirPath, proxyConfig, false);
    }

    /** {@code new AIClientConnector(vendorKey).generate(token, chat)}. */
    public static JSONObject generate(String vendorKey, JSONObject token, JSONObject chat) throws Exception {
        // A new connector is built on every call, and nothing is kept between calls.
        Object connector = invoke(connectorCtor, vendorKey);
        return (JSONObject) invoke(generateHandle, connector, token, chat);
    }

    /**
     * Creates the vendor's Authorization from the API key and organization id (third argument
     * null); the Ollama one takes no arguments.
     */
    public static Object newAuthorization(String vendorKey, String apiKey, String organizationId) throws Exception {
        // The key is lowercased to match the vendor constants, so "OpenAI" finds the openai entry.
        // A key outside the six registered vendors gives a null ctor, and the next line then
        // throws NullPointerException; a null vendorKey throws here.
        MethodHandle ctor = AUTH_CONSTRUCTORS.get(vendorKey.toLowerCase());
        // Token-based constructors get the API key, the organization id and null as the third
        // argument.
        return ctor.type().parameterCount() == 0 ? invoke(ctor) : invoke(ctor, apiKey, organizationId, null);
    }

    /** {@code ConfigurationFactory.clearRootConfigurations()}. */
    public static void clearRootConfigurations() throws Exception {
        invoke(clearRootConfigurationsHandle);
    }

    /**
     * Builds the vendor's CallConfiguration with the given API path, base URL and authorization,
     * and returns the request map that the SDK builds from it.
     */
    public static HashMap<String, Object> getRequest(String vendorKey, String apiPath, String baseUrl, Object auth)
            throws Exception {
        // Only the vendor key is supplied; the first and third arguments of getInstance are passed
        // as null.
        Object configuration = invoke(getConfigurationInstanceHandle, null, vendorKey, null);
        Object callConfiguration = invoke(getCallConfigurationInstanceHandle, vendorKey, configuration);
        // All three setters must run before getRequestHandle, because the request map is built
        // from the call configuration's state at that moment.
        invoke(setApiHandle, callConfiguration, apiPath);
        invoke(setBaseURLHandle, callConfiguration, baseUrl);
        invoke(setAuthorizationHandle, callConfiguration, auth);
        // The cast is unchecked, so the map's value types are not verified here. A wrong type
        // would only surface as a ClassCastException where a value is read.
        return (HashMap<String, Object>) invoke(getRequestHandle, callConfiguration);
    }

    /** {@code CommonUtil.constructJSONObject(json)}. */
    public static JSONObject constructJSONObject(String json) throws Exception {
        return (JSONObject) invoke(constructJSONObjectHandle, json);
    }
}
