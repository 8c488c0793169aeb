/*
 * Maps each license kind to the label it carries in a license file and keeps a mutable evaluation
 * end time per constant, which stays -1 until set.
 */
package com.calvodex.apminsight.server.license;

public enum ApmInsightLicenseType{
	ALL("APM-Insight"),
	JAVA("APM-Insight-Java"),
	DOTNET("APM-Insight-Dotnet"),
    RUBY("APM-Insight-Ruby"),
    PHP("APM-Insight-PHP"),
    NODEJS("APM-Insight-Nodejs"),
    PYTHON("APM-Insight-Python"),
    OTEL("APM-Insight-OpenTelemetry"),
    NONE("none");
	
	final String licenseTypeInLicenseFile;
	long evaluationEndTime = -1;

	private ApmInsightLicenseType(String licenseTypeInLincenseFile){
		this.licenseTypeInLicenseFile = licenseTypeInLincenseFile;
	}
	
	public void setEvaluationEndTime(long installTime){
			// Adds 30 days (2,592,000,000 ms) to the install time; the long literals keep the
			// product from overflowing int.
			this.evaluationEndTime = installTime + (1000l * 60l * 60l * 24L * 30L);
	}
	
	public String getLicenseTypeInLincenseFile(){
		return licenseTypeInLicenseFile;
	}
	
	public long getEvaluationEndTime(){
		return this.evaluationEndTime;
	}
}
