package com.adventnet.me.opmanager.service.tpiservice.rdb;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ids the RDB metadata tables give the RDB's names: applications (ITOM_APPLICATIONS),
 * element categories (ITOM_ELEMENT_CATEGORY), unique identifier types
 * (ITOM_ELEMENT_UNIQUEIDENTIFIER) and relationship modules (RELATIONSHIP_MODULES). Loaded when
 * the RDB service starts; a name with no row has no id.
 */
public class RDBDataStore {

    private static final RDBDataStore INSTANCE = new RDBDataStore();

    private final Map<RDBConstants.ITOMApplication, Long> applicationIds = new ConcurrentHashMap<>();
    private final Map<Long, RDBConstants.ITOMApplication> applicationNames = new ConcurrentHashMap<>();
    private final Map<String, Long> categoryIds = new ConcurrentHashMap<>();
    private final Map<String, Long> uniqueIdentifierIds = new ConcurrentHashMap<>();
    private final Map<String, Long> moduleIds = new ConcurrentHashMap<>();
    private final Map<String, Long> elementTypeIds = new ConcurrentHashMap<>();
    private final Map<String, String> categoryUniqueIdentifiers = new ConcurrentHashMap<>();
    private final Map<String, String> uniqueIdentifierRegex = new ConcurrentHashMap<>();

    private RDBDataStore() {
    }

    public static RDBDataStore getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the metadata tables through the service's database handler, replacing what was
     * loaded before.
     */
    public synchronized void initialize(TPIService service) {
        // Each map is cleared before its rows are read, and the getters are not synchronized. A
        // lookup from another thread during a reload can find no id for a name that has one.
        applicationIds.clear();
        applicationNames.clear();
        for (Map<String, Object> row : rows("ITOM_APPLICATIONS", service)) {
            Long id = toLong(row.get("APPLICATIONID"));
            // The application text is trimmed and matched to a constant ignoring case; a row that
            // names no constant is skipped.
            RDBConstants.ITOMApplication application = toEnum(RDBConstants.ITOMApplication.class, row.get("APPLICATION"));
            if (id != null && application != null) {
                applicationIds.put(application, id);
                applicationNames.put(id, application);
            }
        }
        // These maps are keyed by the column text exactly as stored, and the getters look them up
        // by constant name or given text. Case and spacing must therefore match exactly.
        load(categoryIds, rows("ITOM_ELEMENT_CATEGORY", service), "ITOMCATEGORY", "ID");
        load(uniqueIdentifierIds, rows("ITOM_ELEMENT_UNIQUEIDENTIFIER", service), "UNIQUEIDENTIFIER_NAME", "UNIQUEIDENTIFIERID");
        load(moduleIds, rows("RELATIONSHIP_MODULES", service), "MODULE", "MODULEID");
        load(elementTypeIds, rows("ITOM_ELEMENT_TYPE", service), "ELEMENTTYPE", "TYPEID");
        categoryUniqueIdentifiers.clear();
        // ITOM_ELEMENT_CATEGORY is read a second time here, for its unique identifier column.
        for (Map<String, Object> row : rows("ITOM_ELEMENT_CATEGORY", service)) {
            if (row.get("ITOMCATEGORY") != null && row.get("UNIQUEIDENTIFIER") != null) {
                // UNIQUEIDENTIFIER may hold an identifier's name or its id; getUniqueIdentifier
                // resolves both.
                categoryUniqueIdentifiers.put(row.get("ITOMCATEGORY").toString(), row.get("UNIQUEIDENTIFIER").toString().trim());
            }
        }
        uniqueIdentifierRegex.clear();
        for (Map<String, Object> row : rows("ITOM_ELEMENT_UNIQUEIDENTIFIER", service)) {
            if (row.get("UNIQUEIDENTIFIER_NAME") != null && row.get("REGEX") != null) {
                uniqueIdentifierRegex.put(row.get("UNIQUEIDENTIFIER_NAME").toString(), row.get("REGEX").toString());
            }
        }
    }

    /**
     * Id of the element type; null when it has none.
     */
    public Long getElementTypeId(RDBConstants.ITOMElementType elementType) {
        return elementType == null ? null : elementTypeIds.get(elementType.name());
    }

    /**
     * The unique identifier that names elements of the category (ITOM_ELEMENT_CATEGORY.UNIQUEIDENTIFIER,
     * the identifier's name or id); null when the category has none.
     */
    public RDBConstants.UniqueIdentifier getUniqueIdentifier(RDBConstants.ElementCategory category) {
        String identifier = category == null ? null : categoryUniqueIdentifiers.get(category.name());
        // All digits means an id: "4" becomes the name whose UNIQUEIDENTIFIERID is 4, and an id
        // with no row gives null.
        if (identifier != null && identifier.matches("\\d+")) {
            identifier = getUniqueIdentifierName(Long.valueOf(identifier));
        }
        return toEnum(RDBConstants.UniqueIdentifier.class, identifier);
    }

    /**
     * The pattern a value of the unique identifier must match; null when any value does.
     */
    public String getUniqueIdentifierRegex(RDBConstants.UniqueIdentifier uniqueIdentifier) {
        return uniqueIdentifier == null ? null : uniqueIdentifierRegex.get(uniqueIdentifier.name());
    }

    public String getUniqueIdentifierName(Long uniqueIdentifierId) {
        // This is a linear scan; if two names share an id, whichever the map yields first wins.
        for (Map.Entry<String, Long> entry : uniqueIdentifierIds.entrySet()) {
            if (entry.getValue().equals(uniqueIdentifierId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public Long getApplicationID(RDBConstants.ITOMApplication application) {
        return application == null ? null : applicationIds.get(application);
    }

    public RDBConstants.ITOMApplication getApplicationName(Long applicationId) {
        return applicationId == null ? null : applicationNames.get(applicationId);
    }

    /**
     * Id of the element category; -1 when it has none.
     */
    public long getRdbElementIdentifier(RDBConstants.ElementCategory category) {
        Long id = category == null ? null : categoryIds.get(category.name());
        return id == null ? -1L : id;
    }

    public Long getUniqueIdentifierID(String uniqueIdentifierName) {
        return uniqueIdentifierName == null ? null : uniqueIdentifierIds.get(uniqueIdentifierName);
    }

    /**
     * Id of the relationship module; -1 when it has none.
     */
    public long getModuleId(RDBConstants.ITOMModule module) {
        Long id = module == null ? null : moduleIds.get(module.name());
        return id == null ? -1L : id;
    }

    private static List<Map<String, Object>> rows(String table, TPIService service) {
        List<Map<String, Object>> rows = service.getDBHandler().queryRecord(table, service);
        // A null result is taken as no rows, so the maps for that table end up empty.
        return rows == null ? java.util.Collections.emptyList() : rows;
    }

    private static void load(Map<String, Long> target, List<Map<String, Object>> rows, String nameColumn, String idColumn) {
        target.clear();
        for (Map<String, Object> row : rows) {
            Object name = row.get(nameColumn);
            Long id = toLong(row.get(idColumn));
            if (name != null && id != null) {
                target.put(name.toString(), id);
            }
        }
    }

    private static Long toLong(Object value) {
        if (value instanceof Number) {
            // A fractional number is cut down, so 2.9 gives 2.
            return ((Number) value).longValue();
        }
        // Text that is not a whole number throws NumberFormatException, which ends initialize
        // before the later maps are reloaded.
        return value == null ? null : Long.valueOf(value.toString().trim());
    }

    private static <E extends Enum<E>> E toEnum(Class<E> type, Object name) {
        if (name == null) {
            return null;
        }
        for (E constant : type.getEnumConstants()) {
            // Returns the first constant whose name matches the trimmed text, ignoring case.
            if (constant.name().equalsIgnoreCase(name.toString().trim())) {
                return constant;
            }
        }
        return null;
    }
}
