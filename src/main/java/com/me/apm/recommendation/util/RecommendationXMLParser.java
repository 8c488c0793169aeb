/*
 * Loads recommendation templates and their mappings from conf/Recommendations.xml under the
 * webnms.rootdir system property into the database through RecommendationDao, once per XML VERSION
 * value. parseRecommendationXML is the entry point: it compares the root VERSION attribute with
 * the version stored under the global config key am.recommendation.xml.version. Only when no
 * version is stored or the two differ does it run the template pass, then the mapping pass, then
 * record the new version. Each pass inserts only elements whose ID is not already stored, so a
 * rerun after a partial load adds only what is still missing.
 */
package com.me.apm.recommendation.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.recommendation.dao.RecommendationDao;
import com.me.apm.recommendation.model.RecommendationTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RecommendationXMLParser {

    /**
     * Every exception, including the RuntimeException either pass throws, is caught and logged
     * here, so callers never see a failure. A missing file returns with nothing loaded and no
     * version recorded.
     */
    public static void parseRecommendationXML() {
        try {
            File xmlFile = new File(System.getProperty("webnms.rootdir") + File.separator + "conf"
                    + File.separator + "Recommendations.xml");
            if (!xmlFile.exists()) {
                AMLog.debug("RecommendationXMLParser :: parseRecommendationXML() :: Recommendations XML file is not present.");
                return;
            }

            DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, false, false, false);
            Document doc = builder.parse(xmlFile);
            doc.getDocumentElement().normalize();

            // A root element without VERSION yields an empty string under DOM rules, which is then
            // compared and stored like any other version.
            String xmlVersion = doc.getDocumentElement().getAttribute("VERSION");
            boolean isXMLParsingNeeded = isRecommendationXMLParsingNeeded(xmlVersion);
            if (!isXMLParsingNeeded) {
                AMLog.debug("RecommendationXMLParser :: parseRecommendationXML() :: XML parsing is not needed, since there is no difference in XML Version.");
                return;
            }

            // Templates go in before mappings; the version is recorded only after both calls
            // return normally, so a failed load leaves the version unrecorded for the next run.
            parseRecommendationTemplates(doc);
            parseRecommendationMappings(doc);
            DBUtil.insertOrUpdateGlobalConfigValue("am.recommendation.xml.version", xmlVersion);
        } catch (Exception e) {
            AMLog.debug("RecommendationXMLParser :: parseRecommendationXML() :: Exception occurred while Parsing the Recommendations XML file. Error message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Collects each RECOMMENDATION_TEMPLATE element anywhere in the document whose ID is not yet
     * stored, then inserts them as one batch through
     * RecommendationDao.insertRecommendationTemplates. A bad element is logged and skipped. A DAO
     * lookup failure or a false insert result is rethrown as RuntimeException, so the caller stops
     * before the mappings and the version are written.
     */
    private static void parseRecommendationTemplates(final Document doc) {
        try {
            final NodeList recommendationTemplateNodes = doc.getElementsByTagName("RECOMMENDATION_TEMPLATE");
            final int recommendationTemplateLength = recommendationTemplateNodes.getLength();
            if (recommendationTemplateLength == 0) {
                AMLog.debug("RecommendationXMLParser :: parseRecommendationTemplates() :: No Recommendation Template found");
                return;
            }

            // Stored IDs are read once into a HashSet, so each element's check is a constant-time
            // lookup instead of a database call.
            final Set<Long> recommendationTemplateIds = new HashSet<>(RecommendationDao.getAvailableRecommendationTemplateIds());
            final List<RecommendationTemplate> recommendationTemplatesToInsert = new ArrayList<>();

            for (int i=0;i<recommendationTemplateLength;i++)
            {
                try {
                    final Element recommendationTemplateElement = (Element) recommendationTemplateNodes.item(i);
                    // A missing or non-numeric ID makes Long.parseLong throw; the per-element
                    // catch logs it and the loop moves on to the next element.
                    final long id = Long.parseLong(recommendationTemplateElement.getAttribute("ID"));

                    if (recommendationTemplateIds.contains(id)) {
                        AMLog.debug("RecommendationXMLParser :: parseRecommendationTemplates() :: Recommendation Template Id: " + id + " is already exist.");
                        continue;
                    }
                    
                    final RecommendationTemplate recommendationTemplate = new RecommendationTemplate();
                    recommendationTemplate.setId(id);
                    // The remaining attributes are copied as read, and any that are absent become
                    // empty strings rather than null.
                    recommendationTemplate.setTitle(recommendationTemplateElement.getAttribute("RECOMMENDATION_TITLE"));
                    recommendationTemplate.setClassName(recommendationTemplateElement.getAttribute("CLASS_NAME"));
                    recommendationTemplate.setImpactMessage(recommendationTemplateElement.getAttribute("IMPACT_MESSAGE"));
                    recommendationTemplate.setRecommendationMessage(recommendationTemplateElement.getAttribute("RECOMMENDATION_MESSAGE"));
                    recommendationTemplate.setForecastRecommendationMessage(recommendationTemplateElement.getAttribute("FORECAST_RECOMMENDATION_MESSAGE"));

                    recommendationTemplatesToInsert.add(recommendationTemplate);
                }
                catch (Exception ex) {
                    AMLog.debug("RecommendationXMLParser :: parseRecommendationTemplates() :: Exception occurred while Parsing the individual Recommendation Template. Error message: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }

            // When nothing is new, for example every ID is already stored or every element failed
            // to parse, the method returns normally, so the version still gets recorded.
            if (recommendationTemplatesToInsert.isEmpty()) {
                AMLog.debug("RecommendationXMLParser :: parseRecommendationTemplates() :: No new Recommendation Template to insert.");
                return;
            }

            // A false return is turned into an exception so that it takes the same rethrow path as
            // an error thrown by the DAO.
            if (!RecommendationDao.insertRecommendationTemplates(recommendationTemplatesToInsert)) {
                throw new Exception("The Recommendation Templates were not inserted.");
            }
        }
        catch (Exception e) {
            AMLog.debug("RecommendationXMLParser :: parseRecommendationTemplates() :: Exception occurred while Parsing the Recommendation Templates. Error message: " + e.getMessage());
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Follows the same flow as the template pass for RECOMMENDATION_MAPPING elements, except that
     * each mapping is kept as a three-long array rather than as a model object.
     */
    private static void parseRecommendationMappings(final Document doc) {
        try {
            final NodeList recommendationMappingNodes = doc.getElementsByTagName("RECOMMENDATION_MAPPING");
            final int recommendationMappingLength = recommendationMappingNodes.getLength();
            if (recommendationMappingLength == 0) {
                AMLog.debug("RecommendationXMLParser :: parseRecommendationMappings() :: No Recommendation Mapping found");
                return;
            }

            final Set<Long> recommendationMappingIds = new HashSet<>(RecommendationDao.getAvailableRecommendationMappingIds());
            final List<long[]> recommendationMappingsToInsert = new ArrayList<>();

            for (int i=0;i<recommendationMappingLength;i++)
            {
                try {
                    final Element recommendationMappingElement = (Element) recommendationMappingNodes.item(i);
                    final long id = Long.parseLong(recommendationMappingElement.getAttribute("ID"));

                    if (recommendationMappingIds.contains(id)) {
                        AMLog.debug("RecommendationXMLParser :: parseRecommendationMappings() :: Recommendation Mapping Id: " + id + " is already exist.");
                        continue;
                    }
                    
                    // Both references must also parse as longs; if either fails, the whole element
                    // is skipped even though its ID was new.
                    final long recommendationId = Long.parseLong(recommendationMappingElement.getAttribute("RECOMMENDATION_ID"));
                    final long forecastRuleId = Long.parseLong(recommendationMappingElement.getAttribute("FORECAST_RULE_ID"));

                    // Array order is ID, RECOMMENDATION_ID, FORECAST_RULE_ID, the order
                    // insertRecommendationMappings receives: an element with ID 5,
                    // RECOMMENDATION_ID 2 and FORECAST_RULE_ID 7 becomes {5, 2, 7}.
                    recommendationMappingsToInsert.add(new long[]{id, recommendationId, forecastRuleId});
                }
                catch (Exception ex) {
                    AMLog.debug("RecommendationXMLParser :: parseRecommendationMappings() :: Exception occurred while Parsing the individual Recommendation Mapping. Error message: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }

            if (recommendationMappingsToInsert.isEmpty()) {
                AMLog.debug("RecommendationXMLParser :: parseRecommendationMappings() :: No new Recommendation Mapping to insert.");
                return;
            }

            if (!RecommendationDao.insertRecommendationMappings(recommendationMappingsToInsert)) {
                throw new Exception("The Recommendation Mappings were not inserted.");
            }
        }
        catch (Exception e) {
            AMLog.debug("RecommendationXMLParser :: parseRecommendationMappings() :: Exception occurred while Parsing the Recommendation Mappings. Error message: " + e.getMessage());
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true when no version is stored yet or the stored one differs by String.equals. For
     * example, stored "2" with file "3" gives true, while stored "3" with file "3" gives false and
     * the whole load is skipped. The match is exact, so "3" and "3.0" count as different.
     */
    private static boolean isRecommendationXMLParsingNeeded(final String xmlVersion) {
        boolean isXMLParsingNeeded = true;
        if (DBUtil.hasGlobalConfigValue("am.recommendation.xml.version")) {
            final String xmlDBVersion = DBUtil.getGlobalConfigValue("am.recommendation.xml.version");
            isXMLParsingNeeded = !xmlDBVersion.equals(xmlVersion);
        }

        return isXMLParsingNeeded;
    }
}
