/*
 * Holds the shared state and fixed names for the emergency-patch delta agent. Mutable volatile
 * static flags, counters and strings are read and written directly by other classes and threads,
 * and this class enforces no order of updates. String constants give table names, settings keys
 * and patch status labels. Directory paths are built from the webnms.rootdir system property once,
 * when the class loads. A Country enum maps numeric IDs and case-insensitive display names to
 * constants.
 */
package com.adventnet.appmanager.delta;

import com.zoho.delta.agent.PatchStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class APMDeltaAgentConstants {

    /**
     * Volatile makes each write seen by other threads at once, but read-modify-write steps such as
     * decrementing a counter here are not atomic and need outside locking if more than one thread
     * updates them.
     */
    public static volatile boolean isEmergencyPatchAvailable = false;
    /**
     * Both start at -1, the value held before any patch ID or version has been stored.
     */
    public static volatile long patchIDTobeApplied = -1;
    public static volatile long patchVersion = -1;
    /**
     * String state here starts empty rather than null, so it can be read and compared before any
     * assignment without a null check.
     */
    public static volatile String checksum = "";
    /**
     * Returned by the agent input provider's halt callback, so setting it to true changes the
     * answer the agent gets on its next check.
     */
    public static volatile boolean ishaltAgent = false;

    /**
     * Starts at 360; the unit is not fixed by this class, so readers and writers must agree on it.
     */
    public static volatile long defferedPeriod = 360;
    public static volatile long defferedCount = -1; //Number of times this can be defferred
    public static volatile long remindLaterRemainingCount = -1; //Reminder Count

    /**
     * Table names and the settings keys below are compile-time constants, so Java inlines them
     * into the classes that use them; changing a value needs those classes recompiled too.
     */
    public static final String AM_EMERGENCY_PATCH_SETTINGS_TABLE = "AM_EMERGENCY_PATCH_SETTINGS";
    public static final String AM_EMERGENCY_PATCH_DETAILS_TABLE = "AM_EMERGENCY_PATCH_DETAILS";
    public static final String AM_EMERGENCY_PATCH_AUDIT_TABLE = "AM_EMERGENCY_PATCH_AUDIT";

    public static final String PROPNAME = "PROPNAME";
    public static final String PROPVALUE = "PROPVALUE";

    /**
     * Keys are matched as exact, case-sensitive strings, so each must equal the stored key
     * character for character.
     */
    public static final String APM_EMERGENCY_PATCH_SETTINGS_ENABLED = "isEmergencyPatchEnabled";
    public static final String APM_EMERGENCY_PATCH_USERS_TO_NOTIFY = "usersToNotify";
    public static final String APM_EMERGENCY_PATCH_HOTSWAP_ENABLED = "isHotswapEnabled";
    public static final String APM_EMERGENCY_PATCH_LAST_SYNCED_TIME = "lastSyncedTime";
    
    public static volatile boolean isSkipCheck = false;

    public static volatile String fileType = "";
    public static volatile String patchType = "";
    
    /**
     * Status labels compared as plain text; each of the seventeen values is distinct, so renaming
     * one breaks matches against text written under the old label.
     */
    public static final String PATCH_STATUS_AVAILABLE = "Available";
    public static final String PATCH_STATUS_DOWNLOADED = "Downloaded";
    public static final String PATCH_STATUS_DOWNLOAD_FAILED = "Download Failed";
    public static final String PATCH_STATUS_DOWNLOAD_IN_PROGRESS = "Download In Progress";
    public static final String PATCH_STATUS_UPGRADE_IN_PROGRESS = "Upgrade In Progress";
    /**
     * Labels containing Probe are separate values from the server-side ones, so a probe status
     * never equals a server status even when the states correspond.
     */
    public static final String PATCH_STATUS_DOWNLOADED_IN_PROBE = "Downloaded In Probe";
    public static final String PATCH_STATUS_DOWNLOAD_FAILED_IN_PROBE = "Download Failed In Probe";
    public static final String PATCH_STATUS_PROBE_UPGRADE_IN_PROGRESS = "Probe Upgrade In Progress";
    public static final String PATCH_STATUS_PROBE_UPGRADE_FAILED = "Probe Upgrade Failed";
    public static final String PATCH_STATUS_PROBE_DOWNLOAD_IN_PROGRESS = "Probe Download In Progress";
    public static final String PATCH_STATUS_PROBE_UPGRADE_COMPLETED = "Probe Upgrade Completed";
    public static final String PATCH_STATUS_UPGRADE_COMPLETED = "Upgrade Completed";
    public static final String PATCH_STATUS_UPGRADE_FAILED = "Upgrade Failed";
    public static final String PATCH_STATUS_VALIDATION_FAILED = "Validation Failed";
    public static final String PATCH_STATUS_CHECKSUM_MISMATCH = "Checksum Mismatch";
    public static final String PATCH_STATUS_SUCCESS = "Success";
    public static final String PATCH_STATUS_PROBE_VERSION_MISMATCH = "Probe Version Mismatch";
    

    /**
     * Fixed HTTPS address of the product manifest, inlined like the other constant strings.
     */
    public static final String PRODUCT_MANIFEST_URL = "https://updates.vendor.example/product.manifest";
    public static volatile boolean isProbeUpgradeInProgress = false;

    /**
     * Built once when the class loads, from the webnms.rootdir system property; if the property is
     * unset, getProperty returns null and StringBuilder appends the text "null", giving a relative
     * path such as null/../delta_patches. With root /opt/app the value is
     * /opt/app/../delta_patches, a directory beside the root rather than inside it.
     */
    public static final String DELTA_PATCHES_DIR = new StringBuilder()
            .append(System.getProperty("webnms.rootdir"))
            .append(File.separator).append("..")
            .append(File.separator).append("delta_patches")
            .toString();

    /**
     * Resolves inside the root: with root /opt/app it is
     * /opt/app/DeltaPatch/EmergencyPatch/posthandler; the backup path below differs only in its
     * last name.
     */
    public static final String PATCHES_DIR_HOTSWAP_POST = new StringBuilder()
            .append(System.getProperty("webnms.rootdir"))
            .append(File.separator).append("DeltaPatch")
            .append(File.separator).append("EmergencyPatch")
            .append(File.separator).append("posthandler").toString();
    
    public static final String PATCHES_DIR_HOTSWAP_POST_BACKUP = new StringBuilder()
            .append(System.getProperty("webnms.rootdir"))
            .append(File.separator).append("DeltaPatch")
            .append(File.separator).append("EmergencyPatch")
            .append(File.separator).append("posthandlerbackup").toString();
    public static volatile String currentPatchDir = "";
    
    public static volatile boolean isHotswapDone = false;
    
    /**
     * Null until some caller assigns it, so every reader must check for null before use.
     */
    public static volatile Properties emergencyPatchProps = null;

    /**
     * Not volatile and not final: the list starts empty and lives as long as the class, and the
     * reference itself can be replaced by any code.
     */
    public static List<String> hotswappedClasses = new ArrayList<>();
    
    public static volatile boolean isHotswapDoneOnStartup = false;
    public static volatile boolean isEmergencyPatchValidationFailed = false;
    
    public static volatile String patchFileName = "";
    public static volatile String patchDescription = "";
    public static volatile boolean isSecondaryServer = false;
    
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, one day when read as milliseconds; the product is computed
     * in int arithmetic and fits below Integer.MAX_VALUE (2,147,483,647) before widening to long,
     * but a factor of 25 or more days would overflow before widening.
     */
    public static final long MAIL_SEND_INTERVAL = 1000 * 60 * 60 * 24;
    
    /**
     * Plain string, not a Country value; Country.getByName can resolve it when it holds a display
     * name, and returns null when none matches.
     */
    public static volatile String countryName="";

    /**
     * Fixed set of countries, each with a numeric ID and a display name; IDs run 1 to 249 in the
     * alphabetical order of the constants, and both lookups are built once when the enum class
     * initializes.
     */
    public enum Country {
        //List of supported country

    	AFGHANISTAN(1, "Afghanistan"),       
    	ALAND_ISLANDS(2, "Aland Islands"),       
    	ALBANIA(3, "Albania"),       
    	ALGERIA(4, "Algeria"),       
    	AMERICAN_SAMOA(5, "American Samoa"),       
    	ANDORRA(6, "Andorra"),       
    	ANGOLA(7, "Angola"),       
    	ANGUILLA(8, "Anguilla"),       
    	ANTARCTICA(9, "Antarctica"),       
    	ANTIGUA_AND_BARBUDA(10, "Antigua and Barbuda"),       
    	ARGENTINA(11, "Argentina"),       
    	ARMENIA(12, "Armenia"),       
    	ARUBA(13, "Aruba"),       
    	AUSTRALIA(14, "Australia"),       
    	AUSTRIA(15, "Austria"),       
    	AZERBAIJAN(16, "Azerbaijan"),       
    	BAHAMAS(17, "Bahamas"),       
    	BAHRAIN(18, "Bahrain"),       
    	BANGLADESH(19, "Bangladesh"),       
    	BARBADOS(20, "Barbados"),       
    	BELARUS(21, "Belarus"),       
    	BELGIUM(22, "Belgium"),       
    	BELIZE(23, "Belize"),       
    	BENIN(24, "Benin"),       
    	BERMUDA(25, "Bermuda"),       
    	BHUTAN(26, "Bhutan"),       
    	BOLIVIA(27, "Bolivia, Plurinational State of"),       
    	BONAIRE(28, "Bonaire, Sint Eustatius and Saba"),       
    	BOSNIA_AND_HERZEGOVINA(29, "Bosnia and Herzegovina"),       
    	BOTSWANA(30, "Botswana"),       
    	BOUVET_ISLAND(31, "Bouvet Island"),       
    	BRAZIL(32, "Brazil"),       
    	BRITISH_INDIAN_OCEAN_TERRITORY(33, "British Indian Ocean Territory"),       
    	BRUNEI_DARUSSALAM(34, "Brunei Darussalam"),       
    	BULGARIA(35, "Bulgaria"),       
    	BURKINA_FASO(36, "Burkina Faso"),       
    	BURUNDI(37, "Burundi"),       
    	CABO_VERDE(38, "Cabo Verde"),       
    	CAMBODIA(39, "Cambodia"),       
    	CAMEROON(40, "Cameroon"),       
    	CANADA(41, "Canada"),       
    	CAYMAN_ISLANDS(42, "Cayman Islands"),       
    	CENTRAL_AFRICAN_REPUBLIC(43, "Central African Republic"),       
    	CHAD(44, "Chad"),       
    	CHILE(45, "Chile"),
    	CHINA(46, "China"),       
    	CHRISTMAS_ISLAND(47, "Christmas Island"),       
    	COCOS_ISLANDS(48, "Cocos (Keeling) Islands"),       
    	COLOMBIA(49, "Colombia"),       
    	COMOROS(50, "Comoros"),       
    	CONGO(51, "Congo"),
    	/**
    	 * Display names may hold commas and qualifiers, and lookup by name needs the full text:
    	 * "Congo, The Democratic Republic of The" matches, a shorter form does not.
    	 */
    	CONGO_DEMOCRATIC_REPUBLIC(52, "Congo, The Democratic Republic of The"),       
    	COOK_ISLANDS(53, "Cook Islands"),       
    	COSTA_RICA(54, "Costa Rica"),       
    	COTE_DIVOIRE(55, "Cote D'ivoire"),       
    	CROATIA(56, "Croatia"),       
    	CUBA(57, "Cuba"),       
    	CURACAO(58, "Curacao"),       
    	CYPRUS(59, "Cyprus"),       
    	CZECH_REPUBLIC(60, "Czech Republic"),       
    	DENMARK(61, "Denmark"),       
    	DJIBOUTI(62, "Djibouti"),       
    	DOMINICA(63, "Dominica"),       
    	DOMINICAN_REPUBLIC(64, "Dominican Republic"),       
    	ECUADOR(65, "Ecuador"),       
    	EGYPT(66, "Egypt"),       
    	EL_SALVADOR(67, "El Salvador"),       
    	EQUATORIAL_GUINEA(68, "Equatorial Guinea"),       
    	ERITREA(69, "Eritrea"),       
    	ESTONIA(70, "Estonia"),       
    	ETHIOPIA(71, "Ethiopia"),       
    	FALKLAND_ISLANDS(72, "Falkland Islands (Malvinas)"),       
    	FAROE_ISLANDS(73, "Faroe Islands"),       
    	FIJI(74, "Fiji"),       
    	FINLAND(75, "Finland"),       
    	FRANCE(76, "France"),       
    	FRENCH_GUIANA(77, "French Guiana"),       
    	FRENCH_POLYNESIA(78, "French Polynesia"),       
    	FRENCH_SOUTHERN_TERRITORIES(79, "French Southern Territories"),       
    	GABON(80, "Gabon"),       
    	GAMBIA(81, "Gambia"),       
    	GEORGIA(82, "Georgia"),       
    	GERMANY(83, "Germany"),       
    	GHANA(84, "Ghana"),       
    	GIBRALTAR(85, "Gibraltar"),       
    	GREECE(86, "Greece"),       
    	GREENLAND(87, "Greenland"),       
    	GRENADA(88, "Grenada"),       
    	GUADELOUPE(89, "Guadeloupe"),       
    	GUAM(90, "Guam"),       
    	GUATEMALA(91, "Guatemala"),       
    	GUERNSEY(92, "Guernsey"),       
    	GUINEA(93, "Guinea"),       
    	GUINEA_BISSAU(94, "Guinea-Bissau"),       
    	GUYANA(95, "Guyana"),       
    	HAITI(96, "Haiti"),       
    	HEARD_ISLAND_AND_MCDONALD_ISLANDS(97, "Heard Island and Mcdonald Islands"),       
    	HOLY_SEE(98, "Holy See"),       
    	HONDURAS(99, "Honduras"),       
    	HONG_KONG(100, "Hong Kong"),       
    	HUNGARY(101, "Hungary"),       
    	ICELAND(102, "Iceland"),       
    	INDIA(103, "India"),       
    	INDONESIA(104, "Indonesia"),       
    	IRAN(105, "Iran, Islamic Republic of"),       
    	IRAQ(106, "Iraq"),       
    	IRELAND(107, "Ireland"),       
    	ISLE_OF_MAN(108, "Isle of Man"),       
    	ISRAEL(109, "Israel"),       
    	ITALY(110, "Italy"),       
    	JAMAICA(111, "Jamaica"),       
    	JAPAN(112, "Japan"),       
    	JERSEY(113, "Jersey"),       
    	JORDAN(114, "Jordan"),       
    	KAZAKHSTAN(115, "Kazakhstan"),       
    	KENYA(116, "Kenya"),       
    	KIRIBATI(117, "Kiribati"),       
    	KOREA_DEMOCRATIC_PEOPLES_REPUBLIC(118, "Korea, Democratic People's Republic of"),       
    	KOREA_REPUBLIC(119, "Korea, Republic of"),       
    	KUWAIT(120, "Kuwait"),       
    	KYRGYZSTAN(121, "Kyrgyzstan"),       
    	LAO_PEOPLES_DEMOCRATIC_REPUBLIC(122, "Lao People's Democratic Republic"),       
    	LATVIA(123, "Latvia"),       
    	LEBANON(124, "Lebanon"),       
    	LESOTHO(125, "Lesotho"),       
    	LIBERIA(126, "Liberia"),       
    	LIBYA(127, "Libya"),       
    	LIECHTENSTEIN(128, "Liechtenstein"),       
    	LITHUANIA(129, "Lithuania"),       
    	LUXEMBOURG(130, "Luxembourg"),       
    	MACAO(131, "Macao"),       
    	MACEDONIA(132, "Macedonia, The Former Yugoslav Republic of"),       
    	MADAGASCAR(133, "Madagascar"),       
    	MALAWI(134, "Malawi"),       
    	MALAYSIA(135, "Malaysia"),       
    	MALDIVES(136, "Maldives"),       
    	MALI(137, "Mali"),       
    	MALTA(138, "Malta"),       
    	MARSHALL_ISLANDS(139, "Marshall Islands"),       
    	MARTINIQUE(140, "Martinique"),       
    	MAURITANIA(141, "Mauritania"),       
    	MAURITIUS(142, "Mauritius"),       
    	MAYOTTE(143, "Mayotte"),       
    	MEXICO(144, "Mexico"),       
    	MICRONESIA(145, "Micronesia, Federated States of"),       
    	MOLDOVA(146, "Moldova, Republic of"),       
    	MONACO(147, "Monaco"),       
    	MONGOLIA(148, "Mongolia"),       
    	MONTENEGRO(149, "Montenegro"),       
    	MONTSERRAT(150, "Montserrat"),       
    	MOROCCO(151, "Morocco"),       
    	MOZAMBIQUE(152, "Mozambique"),       
    	MYANMAR(153, "Myanmar"),       
    	NAMIBIA(154, "Namibia"),       
    	NAURU(155, "Nauru"),       
    	NEPAL(156, "Nepal"),       
    	NETHERLANDS(157, "Netherlands"),       
    	NEW_CALEDONIA(158, "New Caledonia"),       
    	NEW_ZEALAND(159, "New Zealand"),       
    	NICARAGUA(160, "Nicaragua"),       
    	NIGER(161, "Niger"),       
    	NIGERIA(162, "Nigeria"),       
    	NIUE(163, "Niue"),       
    	NORFOLK_ISLAND(164, "Norfolk Island"),       
    	NORTHERN_MARIANA_ISLANDS(165, "Northern Mariana Islands"),       
    	NORWAY(166, "Norway"),       
    	OMAN(167, "Oman"),       
    	PAKISTAN(168, "Pakistan"),       
    	PALAU(169, "Palau"),       
    	PALESTINE(170, "Palestine, State of"),       
    	PANAMA(171, "Panama"),       
    	PAPUA_NEW_GUINEA(172, "Papua New Guinea"),       
    	PARAGUAY(173, "Paraguay"),       
    	PERU(174, "Peru"),       
    	PHILIPPINES(175, "Philippines"),       
    	PITCAIRN(176, "Pitcairn"),       
    	POLAND(177, "Poland"),       
    	PORTUGAL(178, "Portugal"),       
    	PUERTO_RICO(179, "Puerto Rico"),       
    	QATAR(180, "Qatar"),       
    	REUNION(181, "Reunion"),       
    	ROMANIA(182, "Romania"),       
    	RUSSIAN_FEDERATION(183, "Russian Federation"),       
    	RWANDA(184, "Rwanda"),       
    	SAINT_BARTHELEMY(185, "Saint Barthelemy"),       
    	SAINT_HELENA_ASCENSION_AND_TRISTAN_DA_CUNHA(186, "Saint Helena, Ascension and Tristan Da Cunha"),       
    	SAINT_KITTS_AND_NEVIS(187, "Saint Kitts and Nevis"),       
    	SAINT_LUCIA(188, "Saint Lucia"),       
    	SAINT_MARTIN(189, "Saint Martin (French Part)"),       
    	SAINT_PIERRE_AND_MIQUELON(190, "Saint Pierre and Miquelon"),       
    	SAINT_VINCENT_AND_THE_GRENADINES(191, "Saint Vincent and The Grenadines"),       
    	SAMOA(192, "Samoa"),       
    	SAN_MARINO(193, "San Marino"),       
    	SAO_TOME_AND_PRINCIPE(194, "Sao Tome and Principe"),       
    	SAUDI_ARABIA(195, "Saudi Arabia"),       
    	SENEGAL(196, "Senegal"),       
    	SERBIA(197, "Serbia"),       
    	SEYCHELLES(198, "Seychelles"),       
    	SIERRA_LEONE(199, "Sierra Leone"),       
    	SINGAPORE(200, "Singapore"),       
    	SINT_MAARTEN(201, "Sint Maarten (Dutch Part)"),       
    	SLOVAKIA(202, "Slovakia"),       
    	SLOVENIA(203, "Slovenia"),       
    	SOLOMON_ISLANDS(204, "Solomon Islands"),       
    	SOMALIA(205, "Somalia"),       
    	SOUTH_AFRICA(206, "South Africa"),       
    	SOUTH_GEORGIA_AND_SOUTH_SANDWICH_ISLANDS(207, "South Georgia and The South Sandwich Islands"),       
    	SOUTH_SUDAN(208, "South Sudan"),       
    	SPAIN(209, "Spain"),       
    	SRI_LANKA(210, "Sri Lanka"),       
    	SUDAN(211, "Sudan"),       
    	SURINAME(212, "Suriname"),       
    	SVALBARD_AND_JAN_MAYEN(213, "Svalbard and Jan Mayen"),       
    	SWAZILAND(214, "Swaziland"),       
    	SWEDEN(215, "Sweden"),       
    	SWITZERLAND(216, "Switzerland"),       
    	SYRIAN_ARAB_REPUBLIC(217, "Syrian Arab Republic"),       
    	TAIWAN(218, "Taiwan, Province of China"),       
    	TAJIKISTAN(219, "Tajikistan"),       
    	TANZANIA(220, "Tanzania, United Republic of"),       
    	THAILAND(221, "Thailand"),       
    	TIMOR_LESTE(222, "Timor-Leste"),       
    	TOGO(223, "Togo"),       
    	TOKELAU(224, "Tokelau"),       
    	TONGA(225, "Tonga"),       
    	TRINIDAD_AND_TOBAGO(226, "Trinidad and Tobago"),       
    	TUNISIA(227, "Tunisia"),       
    	TURKEY(228, "Turkey"),       
    	TURKMENISTAN(229, "Turkmenistan"),       
    	TURKS_AND_CAICOS_ISLANDS(230, "Turks and Caicos Islands"),       
    	TUVALU(231, "Tuvalu"),       
    	UGANDA(232, "Uganda"),       
    	UKRAINE(233, "Ukraine"),       
    	UNITED_ARAB_EMIRATES(234, "United Arab Emirates"),       
    	UNITED_KINGDOM(235, "United Kingdom"),       
    	UNITED_STATES(236, "United States"),       
    	UNITED_STATES_MINOR_OUTLYING_ISLANDS(237, "United States Minor Outlying Islands"),       
    	URUGUAY(238, "Uruguay"),       
    	UZBEKISTAN(239, "Uzbekistan"),       
    	VANUATU(240, "Vanuatu"),       
    	VENEZUELA(241, "Venezuela, Bolivarian Republic of"),       
    	VIET_NAM(242, "Viet Nam"),       
    	VIRGIN_ISLANDS_BRITISH(243, "Virgin Islands, British"),       
    	VIRGIN_ISLANDS_US(244, "Virgin Islands, U.S."),       
    	WALLIS_AND_FUTUNA(245, "Wallis and Futuna"),       
    	WESTERN_SAHARA(246, "Western Sahara"),       
    	YEMEN(247, "Yemen"),       
    	ZAMBIA(248, "Zambia"),       
    	/**
    	 * The last constant; a new one needs an ID not used above, since a repeated ID would
    	 * replace the earlier entry in the ID lookup.
    	 */
    	ZIMBABWE(249, "Zimbabwe")     

        ;

        private final int countryId;
        private final String displayName;

        /**
         * Static maps filled from every constant; they are initialized after the constants, so
         * they do not exist yet while the constructors run, which is why the static block below
         * fills them rather than the constructor.
         */
        private static Map<Integer, Country> lookupById = new HashMap<>();
        private static Map<String, Country> lookupByName = new HashMap<>();

        static {
            // Keys the name map by the upper-cased display name, so lookups ignore case; if two
            // names upper-cased to the same key, the later constant would overwrite the earlier
            // one.
            for (Country country : Country.values()) {
                lookupById.put(country.countryId, country);
                lookupByName.put(country.displayName.toUpperCase(), country);
            }
        }

        /**
         * No checks here; uniqueness of IDs and names rests on the constant list above.
         */
        Country(int countryId, String displayName) {
            this.countryId = countryId;
            this.displayName = displayName;

        }

        public int getCountryId() {
            return countryId;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Returns null for an ID with no constant, such as 0 or 250; getById(103) returns INDIA.
         */
        public static Country getById(int id) {
            return lookupById.get(id);
        }

        /**
         * Upper-cases the argument to match the stored keys: getByName("india") gives INDIA,
         * "South Korea" gives null, and a null name throws NullPointerException. Both sides use
         * the default locale's toUpperCase, so they agree as long as the locale does not change
         * between class loading and the lookup.
         */
        public static Country getByName(String name) {
            return lookupByName.get(name.toUpperCase());
        }
    }
	/**
	 * Has no initializer, so it starts false like any boolean field.
	 */
	public static volatile boolean isPreviousUpgradeLoaded;
    
    /**
     * Declared before the paths below that read it, since a static initializer cannot refer by
     * simple name to a static field declared later; if the property is unset it is null and those
     * paths start with "null".
     */
    public static final String ROOT_DIR = System.getProperty("webnms.rootdir");
    /**
     * With root /opt/app this is /opt/app/../EmergencyPatch, beside the root like
     * DELTA_PATCHES_DIR.
     */
    public static final String EP_DIR = new StringBuilder()
            .append(ROOT_DIR)
            .append(File.separator).append("..")
            .append(File.separator).append("EmergencyPatch").toString();
    public static final String QPM_DIR = new StringBuilder()
            .append(ROOT_DIR)
            .append(File.separator)
            .append("quickfixes").toString();
    /**
     * Lies inside the root (/opt/app/patches), while PATCHES_DIR below lies beside it
     * (/opt/app/../patches); the two share a last name but are different directories.
     */
    public static final String PPM_DIR = new StringBuilder()
            .append(ROOT_DIR)
            .append(File.separator)
            .append("patches").toString();
    public static final String PATCHES_DIR = new StringBuilder()
            .append(System.getProperty("webnms.rootdir"))
            .append(File.separator).append("..")
            .append(File.separator).append("patches").toString();
    /**
     * Starts at 5 with no unit fixed here; volatile so a change is seen by the next reader.
     */
    public static volatile long initDelay = 5;
    /**
     * Both start null and stay so until assigned, so readers must handle null.
     */
    public static volatile PatchStatus patchStatus = null;
    public static volatile String instantNotificationMessage = null;
}
