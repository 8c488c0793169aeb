package com.me.apm.forecastalert.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.forecastalert.constants.ForecastAlertConstants;
import com.me.apm.forecastalert.dao.ForecastAlertDao;
import com.me.apm.forecastalert.model.ForecastAlertRule;
import com.me.apm.forecastalert.model.ForecastResult;
import com.zlabs.ml.algo.regression.ols.OLSRegressionParameters;
import com.zlabs.ml.algo.regression.ols.OLSRegressionParameters.RegressionModel;
import com.zlabs.ml.timeseries.forecast.Forecast;
import com.zlabs.ml.timeseries.forecast.ForecastHandler;
import com.zlabs.ml.timeseries.forecast.ForecastParameters;
import com.zlabs.ml.timeseries.forecast.ForecastParameters.ForecastModel;
import com.zlabs.ml.wrapper.exception.MLException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Turns a rule's archived history into a forecast, finds the first future point crossing the
 * threshold and converts the gap into days and a severity.
 */
public class ForecastAlertManager {

	public ForecastResult getForecastResult(ForecastAlertRule forecastRule) throws Exception{

		ArrayList<Long> archivedDataTimestamps = new ArrayList<>();
		ArrayList<Double> archivedDataValues = new ArrayList<>();

		// Get the training data for forecasting
		ForecastAlertDao.getTrainingDataForForecasting(forecastRule, archivedDataTimestamps, archivedDataValues);

		// This method returns the time taken to reach the threshold in days, -1 alert should not be generated
		int timeTaken = calculateTimeToReachThreshold(forecastRule, archivedDataTimestamps, archivedDataValues);

		// Any negative value means no data, a size mismatch, too few points, no violation or an
		// exception, and in each case no result is produced.
		if(timeTaken < 0){
			AMLog.logForecastAlert("ForecastAlertManager :: getForecastResult() :: RuleId: "+forecastRule.getRuleId() +" :: ResourceId : " + forecastRule.getResourceId()+" :: " +
                    "Unable to calculate time to reach threshold. Hence, skipping the alert generation for this rule.");
			return null; // As it is not possible to calculate time to reach threshold, we will not generate alert as it could be due to any issue.
		}

		// calculate the severity based on time taken
		int severity = getSeverityForTimeTaken(forecastRule, timeTaken);

		// Forecast alert message
		String message = createForecastAlertMessage(forecastRule, timeTaken, archivedDataValues.get(archivedDataValues.size()-1), severity);

		ForecastResult result = new ForecastResult();
		result.setResourceId(forecastRule.getResourceId());
		result.setAttributeId(forecastRule.getAttributeId());
		result.setSeverity(severity);
		result.setMonitorType(forecastRule.getMonitorType());
		result.setMessage(message);
		result.setTimeTaken(timeTaken);
		result.setCurrentUsage(archivedDataValues.get(archivedDataValues.size()-1));
		result.setAlertCreatedTime(System.currentTimeMillis());
		
		return result;
	}

	/**
	 * This method will return the time taken to reach the threshold in days, or -1 if it is not reached or cannot be calculated.
	 * @param forecastRule
	 * @param archivedDataTimestamps
	 * @param archivedDataValues
	 * @return
	 */
	public int calculateTimeToReachThreshold(ForecastAlertRule forecastRule, ArrayList<Long> archivedDataTimestamps, ArrayList<Double> archivedDataValues){

		int timeTaken = -1;

		Long ruleId = forecastRule.getRuleId();
		Long resourceId = forecastRule.getResourceId();

		try 
		{
			// 1. Get the parameters based on ruleId
			// The same params will be used for all the forecasts in the evaluation season
			ForecastParameters forecastParams = getForecastParametersForRule(forecastRule);

			// Checked after building the parameters, so an algorithm or window problem is caught
			// by the outer handler even with no data.
			if(!SecurityUtil.isValid(archivedDataTimestamps) || !SecurityUtil.isValid(archivedDataValues)) {
				AMLog.logForecastAlert("ForecastAlertManager :: calculateTimeToReachThreshold() :: RuleId: "+ruleId +" :: ResourceId : " + resourceId+" :: No historical data to forecast.");
				return timeTaken;
			}

			if(archivedDataTimestamps.size() != archivedDataValues.size()) {
				AMLog.logForecastAlert("ForecastAlertManager :: calculateTimeToReachThreshold() :: RuleId: "+ruleId +" :: ResourceId : " + resourceId+" :: " +
						"Size of input dataset Time,Value is not matching. ");
				return timeTaken;
			}
			
			// Unboxes getMinimumDataPoints, so a null minimum throws NullPointerException and ends
			// in the catch, returning -1.
			if(archivedDataTimestamps.size() < forecastRule.getMinimumDataPoints()) {
				AMLog.logForecastAlert("ForecastAlertManager :: calculateTimeToReachThreshold() :: RuleId: "+forecastRule.getRuleId() +" :: ResourceId : " + forecastRule.getResourceId()+" :: " +
						"Archived Data is less than minimum datapoints.");
				return timeTaken;
			}

			// 2. Forecast the future values, for half as many points as the training data has
			forecastParams.setForecast(archivedDataTimestamps.size()/2);
			Forecast forecast = new ForecastHandler().forecast(archivedDataTimestamps, archivedDataValues, forecastParams);
			JSONObject forecastValues = forecast.getForecast();

			// Convert JSONObject to TreeMap as the default JSONObject is not sorted
			TreeMap<Long, Double> sortedForecast = new TreeMap<>();
			// Keys are parsed as epoch millis; a non-numeric key throws and the whole calculation
			// returns -1.
			for (String key : forecastValues.keySet()) {
				sortedForecast.put(Long.parseLong(key), forecastValues.getDouble(key));
			}

			// 3. Check if threshold is violated by forecasted values and calculate time taken
			Long thresholdValue = forecastRule.getThresholdValue();
			boolean thresholdViolated = false;
			Long violatedTimestamp=null;
			long currentTimeMillis = System.currentTimeMillis();
			for (Map.Entry<Long, Double> entry : sortedForecast.entrySet()) {

				// Violation is possible only if the forecast time is after the current time
				if(entry.getKey() > currentTimeMillis) 
				{
					// A zero threshold is violated when the value drops to zero or below, any other when it is reached or exceeded
					if((thresholdValue.longValue()!=0L && entry.getValue() >= thresholdValue) || 
							(thresholdValue.longValue()==0L && entry.getValue() <= thresholdValue)) 
					{
						thresholdViolated = true;
						violatedTimestamp = entry.getKey();
						break;
					}
				}
			}

			if(!thresholdViolated) {
				AMLog.logForecastAlert("ForecastAlertManager :: calculateTimeToReachThreshold() :: RuleId: "+ruleId +" :: ResourceId : " + resourceId+" :: Forecast Alerts Thresholds not violated ");
				return timeTaken;
			}
			
			// Time to reach threshold in days, at least one day
			long diffMillis = violatedTimestamp - currentTimeMillis;
			// Whole days are truncated and floored at 1, e.g. 36 hours gives 1 and 60 hours gives
			// 2.
			timeTaken = Math.max((int)(diffMillis / ForecastAlertConstants.MILLIS_PER_DAY), 1);
			AMLog.logForecastAlert("ForecastAlertManager :: calculateTimeToReachThreshold() :: RuleId: "+ruleId +" :: ResourceId : " + resourceId+" :: Forecast Alerts Thresholds violated in "+timeTaken+" day(s) from today. Violated Timestamp : "+violatedTimestamp);
		}
		catch (Exception ex) {
			AMLog.logForecastAlert("ForecastAlertManager :: calculateTimeToReachThreshold() :: RuleId: "+ruleId +" :: ResourceId : " + resourceId+" :: Exception Occurred while calculating time to reach threshold. " + 
					" Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}

		return timeTaken;
	}
	
	/**
	 * This method will return the forecast parameters based on forecast algorithm
	 * @param forecastRule
	 * @return
	 * @throws MLException
	 */
	public ForecastParameters getForecastParametersForRule(ForecastAlertRule forecastRule) throws MLException{

		ForecastParameters params = new ForecastParameters();
		params.setAsPercentage(true); // To enable the confidence range as percentage
		params.setSuppressNegatives(true); // To suppress negative values in the forecasted results
		// Math.toIntExact throws ArithmeticException on overflow, which is caught by the caller's
		// handler.
		params.setWindow(Math.toIntExact(forecastRule.getMaximumDataPoints())); // Window size for the ML model

		// forecastAlgorithm
		String forecastAlgorithm = forecastRule.getAlgorithm();

		// Only the exact, case-sensitive string "LinearRegression" selects regression; anything
		// else, null included, falls back to BLEND_2.
		if(SecurityUtil.isValid(forecastAlgorithm) && "LinearRegression".equals(forecastAlgorithm)){
			params = params.setForecastModels(new ForecastModel[] { ForecastModel.REGRESSION_MODELS }) // To enable Linear Regression
					.setRegressionParameters(new OLSRegressionParameters[] { new OLSRegressionParameters()
							.setRegressionModel(RegressionModel.LINEAR)});
		}
		else{
			// Default algorithm
			params = params.setForecastModels(new ForecastModel[] { ForecastModel.BLEND_2 });
		}

		return params;
	}

	
	/**
	 * This method will return the forecast alert message based on time taken to reach threshold and severity
	 * @param forecastRule
	 * @param timeTaken
	 * @param currentValueDouble
	 * @param severity
	 * @return
	 */
	public String createForecastAlertMessage(ForecastAlertRule forecastRule, long timeTaken, Double currentValueDouble, int severity){

		
		// stripTrailingZeros with toPlainString prints 85.0 as "85" and avoids exponent notation
		// such as "1E+2".
		String currentValue = BigDecimal.valueOf(currentValueDouble).stripTrailingZeros().toPlainString();
		
		String message = "";
		
		// The clear message omits threshold and days because it takes only three arguments.
		if(severity == ForecastAlertConstants.CLEAR){
			message = FormatUtil.getString("am.webclient.alarmmessage.forecastalert.clearmsg", new String[] {forecastRule.getAttributeName(), currentValue, "%"});
		}
		else{
			message = FormatUtil.getString("am.webclient.alarmmessage.forecastalert.alarmmsg", new String[] {forecastRule.getAttributeName(), currentValue, "%", String.valueOf(forecastRule.getThresholdValue()), String.valueOf(timeTaken)});
		}
		
		message = "Forecast Alert : "+message;
		
		return message;
	}

	/**
	 * This method will return the severity based on time taken
	 * @param forecastAlertRule
	 * @param timeTaken
	 * @return
	 */
	public int getSeverityForTimeTaken(ForecastAlertRule forecastAlertRule, long timeTaken){

		// The clear limit is tested before critical and warning, so it wins even if set lower than
		// them.
		if(timeTaken >= forecastAlertRule.getClearThresholdDays()) {
			// If time taken to reach threshold is at least the clear threshold days, then severity will be clear
			return ForecastAlertConstants.CLEAR;
		}

		if(forecastAlertRule.getCriticalThresholdDays()!=-1 && timeTaken <= forecastAlertRule.getCriticalThresholdDays()) {
			// If threshold is reached within the critical threshold days, then severity will be critical
			return ForecastAlertConstants.CRITICAL;
		}

		if(forecastAlertRule.getWarningThresholdDays()!=-1 && timeTaken <= forecastAlertRule.getWarningThresholdDays()) {
			// If threshold is reached within the warning threshold days, then severity will be warning
			return ForecastAlertConstants.WARNING;
		}

		// Times above both enabled limits but below the clear limit also fall back to CLEAR.
		return ForecastAlertConstants.CLEAR;
	}
}
