/*
 * Turns a batch of forecast results into stored recommendations. generateRecommendations loads the
 * rule-to-template map once, then hands each rule and result pair with its template to
 * buildRecommendationDetails. That method asks the template's Recommendation strategy for impact,
 * recommendation and title, fills gaps from the template and packs arguments into JSON text. All
 * surviving rows go to RecommendationDao.insertRecommendations in a single call, made only after
 * the loop.
 */
package com.me.apm.recommendation.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.forecastalert.model.ForecastAlertRule;
import com.me.apm.forecastalert.model.ForecastResult;
import com.me.apm.recommendation.dao.RecommendationDao;
import com.me.apm.recommendation.implementations.Recommendation;
import com.me.apm.recommendation.model.ImpactResult;
import com.me.apm.recommendation.model.RecommendationDetails;
import com.me.apm.recommendation.model.RecommendationResult;
import com.me.apm.recommendation.model.RecommendationTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class RecommendationManager {

	public void generateRecommendations(Map<ForecastAlertRule, ForecastResult> forecastRulesVsResults) {
		// Returns before any DAO work when the input map fails SecurityUtil.isValid.
		if (!SecurityUtil.isValid(forecastRulesVsResults)) {
			AMLog.debug("RecommendationManager :: generateRecommendations() :: No forecast results available to generate recommendations.");
			return;
		}
		// Templates are keyed by rule id, so one load serves every entry of the batch.
		Map<Long, RecommendationTemplate> ruleIdVsRecommendationTemplate = RecommendationDao.getForecastRulesVsRecommendations();
		if (!SecurityUtil.isValid(ruleIdVsRecommendationTemplate)) {
			AMLog.debug("RecommendationManager :: generateRecommendations() :: No recommendation templates are mapped to forecast alert rules.");
			return;
		}
		List<RecommendationDetails> recommendations = new ArrayList<>();
		for (Map.Entry<ForecastAlertRule, ForecastResult> entry : forecastRulesVsResults.entrySet()) {
			// Each entry has its own try block, so an exception from one strategy or lookup is
			// logged with its rule, resource and attribute ids while the remaining entries are
			// still processed.
			try {
				ForecastAlertRule rule = entry.getKey();
				RecommendationTemplate template = rule != null ? ruleIdVsRecommendationTemplate.get(rule.getRuleId()) : null;
				RecommendationDetails recommendationDetails = buildRecommendationDetails(rule, entry.getValue(), template);
				// Null means the entry was skipped on purpose: missing data, Clear severity, no
				// template, or missing mandatory text.
				if (recommendationDetails != null) {
					recommendations.add(recommendationDetails);
				}
			} catch (Exception ex) {
				ForecastAlertRule rule = entry.getKey();
				ForecastResult result = entry.getValue();
				AMLog.debug("RecommendationManager :: generateRecommendations() :: Exception occurred while generating recommendation for RuleId: "
						+ (rule != null ? rule.getRuleId() : null) + " :: ResourceId: " + (result != null ? result.getResourceId() : null) + " :: AttributeId: "
						+ (result != null ? result.getAttributeId() : null) + " :: Error Message: " + ex.getMessage());
			}
		}
		if (!SecurityUtil.isValid(recommendations)) {
			AMLog.debug("RecommendationManager :: generateRecommendations() :: No recommendations generated for current forecast results.");
			return;
		}
		// Nothing is written when every entry was skipped; otherwise the whole list goes in one
		// call and only the outcome is logged.
		boolean status = RecommendationDao.insertRecommendations(recommendations);
		if (status) {
			AMLog.debug("RecommendationManager :: generateRecommendations() :: Successfully inserted recommendations. Total Recommendations: " + recommendations.size());
		} else {
			AMLog.debug("RecommendationManager :: generateRecommendations() :: Error while inserting recommendations.");
		}
	}

	private RecommendationDetails buildRecommendationDetails(ForecastAlertRule rule, ForecastResult forecastResult, RecommendationTemplate template) {
		// Severity 5, which RecommendationUtil.getSeverityText names Clear, gets no
		// recommendation. The resource and attribute ids are required because they form the alert
		// source and entity.
		if (rule == null || forecastResult == null || forecastResult.getSeverity() == null || forecastResult.getResourceId() == null || forecastResult.getAttributeId() == null
				|| forecastResult.getSeverity().equals(5)) {
			return null;
		}
		if (template == null || template.getRecommendationObject() == null) {
			AMLog.debug("RecommendationManager :: buildRecommendationDetails() :: Recommendation template is not configured for RuleId: " + rule.getRuleId());
			return null;
		}
		Recommendation recommendation = template.getRecommendationObject();
		// Each strategy may return null for either result; the lines below cover that case.
		ImpactResult impactResult = recommendation.getImpactMessage(rule, forecastResult, template);
		RecommendationResult recommendationResult = recommendation.getRecommendationMessage(rule, forecastResult, template);
		String title = recommendation.getTitle(template);
		// A null result, or a message failing SecurityUtil.isValid, falls back to the template's
		// own text, for example when DiskUtilizationRecommendation gets a non-positive resource
		// id.
		String impactMessage = impactResult != null && SecurityUtil.isValid(impactResult.getMessage()) ? impactResult.getMessage() : template.getImpactMessage();
		String recommendationMessage = recommendationResult != null && SecurityUtil.isValid(recommendationResult.getMessage()) ? recommendationResult.getMessage() : template.getRecommendationMessage();
		// Title, impact and recommendation are all mandatory; if any one fails the check, the
		// entry is dropped here.
		if (!SecurityUtil.isValid(title) || !SecurityUtil.isValid(impactMessage) || !SecurityUtil.isValid(recommendationMessage)) {
			AMLog.debug("RecommendationManager :: buildRecommendationDetails() :: Mandatory recommendation content is missing for RuleId: " + rule.getRuleId());
			return null;
		}
		// Arguments come only from the strategy results, serialized as a JSON array string such as
		// ["11.67","7"], the form RecommendationUtil.getFormattedMessage parses back; without
		// props an empty string is stored.
		String impactMessageProps = impactResult != null && impactResult.getMessageProps() != null ? new JSONArray(Arrays.asList(impactResult.getMessageProps())).toString() : "";
		String recommendationMessageProps = recommendationResult != null && recommendationResult.getMessageProps() != null ? new JSONArray(Arrays.asList(recommendationResult.getMessageProps())).toString() : "";
		RecommendationDetails recommendationDetails = new RecommendationDetails();
		recommendationDetails.setTitle(title);
		recommendationDetails.setImpactMessage(impactMessage);
		recommendationDetails.setImpactMessageParams(impactMessageProps);
		recommendationDetails.setRecommendationMessage(recommendationMessage);
		recommendationDetails.setRecommendationMessageParams(recommendationMessageProps);
		recommendationDetails.setAlertSource(forecastResult.getResourceId());
		recommendationDetails.setAlertEntity(forecastResult.getResourceId() + "_" + forecastResult.getAttributeId());
		return recommendationDetails;
	}
}
