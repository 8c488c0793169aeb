/*
 * Holds the attributes of one TPIServiceMapping element: the product name, three class names, two
 * logger names and the build and edition bit masks. The constructor keeps the default logger names
 * when null is passed, and supportsBuild and supportsEdition test one flag against the masks with
 * bitwise AND.
 */
package com.adventnet.appmanager.server.framework.itomtpi;

public class TPIServiceMapping {
	
	private String productName;
	private String serviceClassName;
	private String handlerClassName;
	private String dbHandlerClassName;
	private String loggerOut = "com.adventnet.opmanager.tpilogout";
	private String loggerErr = "com.adventnet.opmanager.tpilogerr";
	private int buildType;
	private int edition;
	

	public TPIServiceMapping(String productName, String serviceClassName,
			String handlerClassName, String dbHandlerClassName, int buildType,
			int edition, String loggerOut, String loggerErr) {

		this.productName = productName;
		this.serviceClassName = serviceClassName;
		this.handlerClassName = handlerClassName;
		this.dbHandlerClassName = dbHandlerClassName;
		this.buildType = buildType;
		this.edition = edition;
		// Null falls back to the field's initial default, so getLoggerOut and getLoggerErr stay
		// non-null unless a setter later passes null.
		this.loggerOut = loggerOut == null ? this.loggerOut : loggerOut;
		this.loggerErr = loggerErr == null ? this.loggerErr : loggerErr;
	}

	
	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getServiceClassName() {
		return serviceClassName;
	}

	public void setServiceClassName(String serviceClassName) {
		this.serviceClassName = serviceClassName;
	}

	public String getHandlerClassName() {
		return handlerClassName;
	}

	public void setHandlerClassName(String handlerClassName) {
		this.handlerClassName = handlerClassName;
	}

	public String getDbHandlerClassName() {
		return dbHandlerClassName;
	}

	public void setDbHandlerClassName(String dbHandlerClassName) {
		this.dbHandlerClassName = dbHandlerClassName;
	}
	

	public String getLoggerOut() {
		return loggerOut;
	}


	public void setLoggerOut(String loggerOut) {
		this.loggerOut = loggerOut;
	}


	public String getLoggerErr() {
		return loggerErr;
	}


	public void setLoggerErr(String loggerErr) {
		this.loggerErr = loggerErr;
	}


	/**
	 * True when any bit is shared, e.g. mask 2 with build 1 gives 0 and is rejected; a mask of 0
	 * rejects every build.
	 */
	public boolean supportsBuild(int build) {
		return (buildType & build )!=0;
	}
	
	public boolean supportsEdition(int editionType) {
		return (edition & editionType) != 0 ;
	}
}
