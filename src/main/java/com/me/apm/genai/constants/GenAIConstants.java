/*
 * Holds constants shared by the GenAI code. The lowercase vendor ids key both the
 * authorization-constructor map in PlatformAIBridge and the VENDOR_PROPERTIES file map here. The
 * class also holds PlatformAI JSON field names, per-vendor model-listing paths, and key strings
 * for audit, tracking and UI resources. NON_CHAT_MODEL_PATTERNS is a fixed-size list of
 * case-insensitive regexes that, searched within a model name, mark it as not a chat model:
 * "text-embedding-3-small" hits the embed pattern, "tts-1" the tts pattern, and "gpt-4o" none. The
 * tts, audio, search and similarity patterns need a start, end, '-' or '_' boundary, and the
 * legacy pattern matches only at the name's start.
 */
package com.me.apm.genai.constants;

/**
 * Constants used across the GenAI framework.
 */
public class GenAIConstants {

    // === General ===
    public static final String GENAI_PREFIX = "GENAI_";
    public static final String SUCCESS = "success";

    // === Vendor Identifiers ===
    public static final String VENDOR_OPENAI = "openai";
    /**
     * Vendor ids must stay lowercase because PlatformAIBridge.newAuthorization lowercases the
     * incoming key before looking it up in a map keyed by these constants. An id containing a
     * capital letter could never be found there.
     */
    public static final String VENDOR_DEEPSEEK = "deepseek";
    public static final String VENDOR_SILICONFLOW = "siliconflow";
    public static final String VENDOR_OLLAMA = "ollama";
    public static final String VENDOR_ANTHROPIC = "anthropic";
    /**
     * The id contains an underscore, but its properties file is googleai.properties, so the file
     * name cannot be built from the id and has to be looked up in VENDOR_PROPERTIES.
     */
    public static final String VENDOR_GOOGLE_AI = "google_ai";

    // === PlatformAI naming conventions ===
    public static final String PAI_CONTENT = "content";
    public static final String PAI_MODEL = "model";
    public static final String PAI_CATEGORY = "category";
    public static final String PAI_ACCESS_TOKEN = "access_token";
    public static final String PAI_ORGANIZATION_ID = "organization_id";
    public static final String PAI_CHAT_LABEL = "chat";                  // PlatformAI label for chat prompts
    public static final String PAI_MAX_TOKENS = "max_tokens";             // PlatformAI max-output-tokens field
    /**
     * Role values sit alongside the role key: a message's role is either PAI_USER or
     * PAI_ASSISTANT.
     */
    public static final String PAI_ROLE = "role";
    public static final String PAI_USER = "user";                         // PlatformAI user role
    public static final String PAI_ASSISTANT = "assistant";               // PlatformAI assistant role
    public static final String PAI_STATUS = "status";                     // PlatformAI response status key
    public static final String PAI_REASONING_EFFORT = "reasoning_effort";

    // === Model Name Patterns ===
    // Non-chat model identifier patterns (used to filter embedding, TTS, Whisper, etc.)
    public static final java.util.List<java.util.regex.Pattern> NON_CHAT_MODEL_PATTERNS = java.util.Arrays.asList(
        java.util.regex.Pattern.compile("(?i)embed"),                    // text-embedding-*
        java.util.regex.Pattern.compile("(?i)whisper"),                  // whisper-* (speech-to-text)
        java.util.regex.Pattern.compile("(?i)(^|[-_])tts([-_]|$)"),      // tts-* / *-tts (text-to-speech)
        java.util.regex.Pattern.compile("(?i)transcribe"),               // *-transcribe (audio transcription)
        java.util.regex.Pattern.compile("(?i)realtime"),                 // gpt-realtime / realtime-*
        java.util.regex.Pattern.compile("(?i)(^|[-_])audio([-_]|$)"),    // audio models such as gpt-audio-mini
        java.util.regex.Pattern.compile("(?i)(dall-?e|gpt-image|image-)"), // dall-e-* / gpt-image-* / image-* (image generation)
        java.util.regex.Pattern.compile("(?i)moderation"),               // *-moderation-* (safety classifier)
        java.util.regex.Pattern.compile("(?i)^(babbage|davinci|curie|ada)"), // legacy completion models
        java.util.regex.Pattern.compile("(?i)(^|-)search-"),             // *-search-*
        java.util.regex.Pattern.compile("(?i)(^|-)similarity-"),         // text-similarity-*
        java.util.regex.Pattern.compile("(?i)computer-use"),             // computer-use-*
        java.util.regex.Pattern.compile("(?i)sora")                      // sora-* (video generation)
    );

    // === Supported UI Languages ===
    /** Supported languages mapped to their resource keys. */
    public static final java.util.LinkedHashMap<String, String> SUPPORTED_LANGUAGES = new java.util.LinkedHashMap<>();
    static {
        // LinkedHashMap keeps insertion order, so iteration yields these 38 locales from ar_SA to
        // vi_VN as listed. Each value is "am.webclient.genai.lang." plus the locale code in
        // lowercase, e.g. zh_TW maps to am.webclient.genai.lang.zh_tw.
        SUPPORTED_LANGUAGES.put("ar_SA", "am.webclient.genai.lang.ar_sa");
        SUPPORTED_LANGUAGES.put("zh_CN", "am.webclient.genai.lang.zh_cn");
        SUPPORTED_LANGUAGES.put("zh_TW", "am.webclient.genai.lang.zh_tw");
        SUPPORTED_LANGUAGES.put("hr_HR", "am.webclient.genai.lang.hr_hr");
        SUPPORTED_LANGUAGES.put("cs_CZ", "am.webclient.genai.lang.cs_cz");
        SUPPORTED_LANGUAGES.put("da_DK", "am.webclient.genai.lang.da_dk");
        SUPPORTED_LANGUAGES.put("nl_NL", "am.webclient.genai.lang.nl_nl");
        SUPPORTED_LANGUAGES.put("en_US", "am.webclient.genai.lang.en_us");
        // fil_PH and tl_PH are distinct keys, so both entries are kept, each with its own resource
        // key.
        SUPPORTED_LANGUAGES.put("fil_PH", "am.webclient.genai.lang.fil_ph");
        SUPPORTED_LANGUAGES.put("fr_FR", "am.webclient.genai.lang.fr_fr");
        SUPPORTED_LANGUAGES.put("de_DE", "am.webclient.genai.lang.de_de");
        SUPPORTED_LANGUAGES.put("el_GR", "am.webclient.genai.lang.el_gr");
        SUPPORTED_LANGUAGES.put("gu_IN", "am.webclient.genai.lang.gu_in");
        SUPPORTED_LANGUAGES.put("he_IL", "am.webclient.genai.lang.he_il");
        SUPPORTED_LANGUAGES.put("hi_IN", "am.webclient.genai.lang.hi_in");
        SUPPORTED_LANGUAGES.put("hu_HU", "am.webclient.genai.lang.hu_hu");
        SUPPORTED_LANGUAGES.put("is_IS", "am.webclient.genai.lang.is_is");
        SUPPORTED_LANGUAGES.put("id_ID", "am.webclient.genai.lang.id_id");
        SUPPORTED_LANGUAGES.put("it_IT", "am.webclient.genai.lang.it_it");
        SUPPORTED_LANGUAGES.put("ja_JP", "am.webclient.genai.lang.ja_jp");
        SUPPORTED_LANGUAGES.put("ko_KR", "am.webclient.genai.lang.ko_kr");
        SUPPORTED_LANGUAGES.put("ms_MY", "am.webclient.genai.lang.ms_my");
        SUPPORTED_LANGUAGES.put("mr_IN", "am.webclient.genai.lang.mr_in");
        SUPPORTED_LANGUAGES.put("pl_PL", "am.webclient.genai.lang.pl_pl");
        SUPPORTED_LANGUAGES.put("pt_PT", "am.webclient.genai.lang.pt_pt");
        SUPPORTED_LANGUAGES.put("ro_RO", "am.webclient.genai.lang.ro_ro");
        SUPPORTED_LANGUAGES.put("ru_RU", "am.webclient.genai.lang.ru_ru");
        SUPPORTED_LANGUAGES.put("sk_SK", "am.webclient.genai.lang.sk_sk");
        SUPPORTED_LANGUAGES.put("sl_SI", "am.webclient.genai.lang.sl_si");
        SUPPORTED_LANGUAGES.put("es_ES", "am.webclient.genai.lang.es_es");
        SUPPORTED_LANGUAGES.put("sv_SE", "am.webclient.genai.lang.sv_se");
        SUPPORTED_LANGUAGES.put("tl_PH", "am.webclient.genai.lang.tl_ph");
        SUPPORTED_LANGUAGES.put("ta_IN", "am.webclient.genai.lang.ta_in");
        SUPPORTED_LANGUAGES.put("th_TH", "am.webclient.genai.lang.th_th");
        SUPPORTED_LANGUAGES.put("tr_TR", "am.webclient.genai.lang.tr_tr");
        SUPPORTED_LANGUAGES.put("uk_UA", "am.webclient.genai.lang.uk_ua");
        SUPPORTED_LANGUAGES.put("ur_PK", "am.webclient.genai.lang.ur_pk");
        // Every locale key here is distinct, so each put adds an entry. Putting a repeated key
        // would replace its value but keep its first position in the iteration order.
        SUPPORTED_LANGUAGES.put("vi_VN", "am.webclient.genai.lang.vi_vn");
    }

    // === Audit Operation Translation Keys ===
    public static final String AUDIT_GENAI_CREATION = "am.auditlog.operation.genai.creation";
    /**
     * Audit keys follow the same dotted resource-key style, sharing the prefix
     * am.auditlog.operation.genai.
     */
    public static final String AUDIT_GENAI_UPDATION = "am.auditlog.operation.genai.updation";
    public static final String AUDIT_GENAI_DELETION = "am.auditlog.operation.genai.deletion";
    public static final String AUDIT_GENAI_DEFAULT_MODEL = "am.auditlog.operation.genai.defaultmodel";

    // === Vendor API Endpoints ===
    public static final String OPENAI_MODELS_PATH = "models";
    /**
     * Same value as OPENAI_MODELS_PATH and ANTHROPIC_MODELS_PATH. None of these paths has a
     * leading slash.
     */
    public static final String DEEPSEEK_MODELS_PATH = "models";
    // SiliconFlow: sub_type=chat asks for chat models only.
    public static final String SILICONFLOW_MODELS_PATH = "models?sub_type=chat";
    /**
     * Ollama's path differs in shape from the others and has no models segment.
     */
    public static final String OLLAMA_TAGS_PATH = "api/tags";
    public static final String ANTHROPIC_MODELS_PATH = "models";
    /**
     * Unlike the other vendors, this path includes a version segment ahead of models.
     */
    public static final String GOOGLEAI_MODELS_PATH = "v1beta/models";
    public static final String GOOGLEAI_CHAT_METHOD = "generateContent";  // Method that indicates chat/completion support
    public static final String GOOGLEAI_MODEL_PREFIX = "models/";  // Google AI prefixes model names with "models/"

    // === Vendor Configuration Keys (from vendor properties files) ===
    public static final String PROP_API_BASE_URL = "api.base.url";
    /**
     * These are key names looked up inside the per-vendor files listed in VENDOR_PROPERTIES, not
     * values.
     */
    public static final String PROP_TEXT_COMPLETION_TEMPERATURE = "ai.text.completion.temperature";

    // === Vendor Property Files ===
    public static final String VENDOR_PROPERTIES_PATH = "conf" + java.io.File.separator + "PlatformAI" + java.io.File.separator;
    /**
     * A plain HashMap keyed by vendor id, so unlike SUPPORTED_LANGUAGES its iteration order is not
     * defined.
     */
    public static final java.util.HashMap<String, String> VENDOR_PROPERTIES = new java.util.HashMap<>();
    static {
        // Paths are relative and joined with the platform separator:
        // conf/PlatformAI/openai.properties on Unix-like systems, with backslashes on Windows.
        VENDOR_PROPERTIES.put(VENDOR_OPENAI, VENDOR_PROPERTIES_PATH + "openai.properties");
        VENDOR_PROPERTIES.put(VENDOR_DEEPSEEK, VENDOR_PROPERTIES_PATH + "deepseek.properties");
        VENDOR_PROPERTIES.put(VENDOR_SILICONFLOW, VENDOR_PROPERTIES_PATH + "siliconflow.properties");
        VENDOR_PROPERTIES.put(VENDOR_OLLAMA, VENDOR_PROPERTIES_PATH + "ollama.properties");
        VENDOR_PROPERTIES.put(VENDOR_ANTHROPIC, VENDOR_PROPERTIES_PATH + "anthropic.properties");
        // The file name drops the underscore that VENDOR_GOOGLE_AI carries.
        VENDOR_PROPERTIES.put(VENDOR_GOOGLE_AI, VENDOR_PROPERTIES_PATH + "googleai.properties");
    }

    // === Default Model Configuration ===
    public static final int GLOBAL_DEFAULT_ID = 0;
    public static final String GLOBAL_DEFAULT_MODEL = "default";
    /**
     * A prefix, so a demo name starts with "DEMO_".
     */
    public static final String DEMO_PREFIX = "DEMO_";

    // === Summary Modules ===
    public static final String ALARM_SUMMARY_MODULE = "ALARM_SUMMARY";
    public static final String SINGLE_ALARM = "SINGLE_ALARM";
    public static final String MULTI_ALARM = "MULTI_ALARM";
    public static final String GROUP_SUMMARY = "GROUP_SUMMARY";

    // === Agent Modules ===
    public static final String AGENT_PROMPT_MODULE = "AGENT_PROMPT";

    // === Monitor Insight ===
    public static final String MONITOR_INSIGHT = "MONITOR_INSIGHT";
    /**
     * Same words as MONITOR_INSIGHT without the underscore, in the same unseparated style as the
     * MeTrack keys below.
     */
    public static final String MONITOR_INSIGHT_TRACKING_KEY = "MONITORINSIGHT";
    /**
     * This value ends in "_DEMO" rather than starting with DEMO_PREFIX, so a
     * startsWith(DEMO_PREFIX) test does not match it.
     */
    public static final String MONITOR_INSIGHT_DEMO = "MONITOR_INSIGHT_DEMO";

    // === MeTrack Tracking Keys ===
    public static final String METRACK_MODULE_NAME = "GENAI";
    public static final String METRACK_TOTAL_SUFFIX = "TOTAL";
    public static final String METRACK_CURRMONTH_SUFFIX = "CURRENTMONTH";
    /**
     * Spelled out as a literal that equals METRACK_MODULE_NAME + METRACK_CURRMONTH_SUFFIX ("GENAI"
     * + "CURRENTMONTH"). Changing either part does not update this key, so they must be changed
     * together to stay equal.
     */
    public static final String METRACK_CURRENT_MONTH_KEY = "GENAICURRENTMONTH";
    /**
     * Like the other suffixes, this carries no separator, so any key built by joining it to the
     * module name reads as one word, e.g. "GENAIMODELSCOUNT".
     */
    public static final String METRACK_MODELS_COUNT_SUFFIX = "MODELSCOUNT";
    public static final String METRACK_DEFAULT_MODEL_KEY = "DEFAULTMODEL";
}
