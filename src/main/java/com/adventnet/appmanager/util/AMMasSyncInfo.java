/*
 * Holds the values recorded about one sync run for one server as a mutable bean: identifiers, the
 * stamps for each stage (the request to the managed server, query execution, post-query work and
 * the whole sync), status, retries, the SQL file and free-text notes. Numeric fields start at -1
 * until set, except queryExitCode, which starts at 0. String fields start either as null or as an
 * empty string. Values arrive either all at once through the full constructor or one at a time
 * through the setters, and toString prints every field.
 */
package com.adventnet.appmanager.util;

public class AMMasSyncInfo {
	
	
	/**
	 * Defaults to -1, like every numeric field except queryExitCode, so a stored -1 cannot be told
	 * apart from never set.
	 */
	private int serverId = -1;
	/**
	 * Starts as null, unlike loadFactor, comments and queryFailureMessage, which start empty, so
	 * code that prints or compares these strings must allow for null.
	 */
	private String serverName;
	
	private String syncType;
	
	/**
	 * Each stage has a start stamp, an end stamp and an int total. Nothing here derives the total
	 * from the stamps, so the caller sets all three and they can disagree.
	 */
	private long syncStartTime = -1;
	/**
	 * Copied in and out unchanged. The class imposes no unit or clock on any long stamp.
	 */
	private long managedServerRequestSendTime= -1;
	private long managedServerResponseTime= -1;
	/**
	 * Held as int while the stamps are long, so the caller narrows whatever it computes.
	 */
	private int managedServerResponseExecutionTimeSec=-1;
	
	private long queryExecutionStartTime= -1;
	private long queryExecutionEndTime= -1;
	private int queryTotalExecutionTimeSec=-1;
	
	private long postQueryExecutionStartTime= -1;
	private long postQueryExecutionEndTime= -1;
	private int postQueryTotalExecutionTimeSec= -1;
	
	private long syncEndTime = -1;
	
	/**
	 * Free text kept beside the numeric syncStatusCode. The class does not keep the two
	 * consistent.
	 */
	private String syncStatus;	
	
	/**
	 * A zero code is kept as -1; see setSyncStatusCode.
	 */
	private int syncStatusCode = -1;
	
	private int retryAttempts = -1;
	
	/**
	 * Only the name is stored. The class never opens or checks the file, and sqlFileSize and
	 * totalNoOfQueryInSqlFile are set independently of it.
	 */
	private String sqlFileName;
	
	/**
	 * An int, so a size above Integer.MAX_VALUE cannot be held.
	 */
	private int sqlFileSize = -1;
	
	private String syncResultMessage;
	
	/**
	 * Set separately from syncStartTime and syncEndTime; nothing ties it to them.
	 */
	private long collectionTime = -1;

	/**
	 * A String, not a number. The class neither parses nor formats it.
	 */
	private String loadFactor = "";
	private int totalNoOfQueryInSqlFile = -1;
	private String comments = "";
	/**
	 * The only numeric field that defaults to 0 instead of -1, so a fresh object already reads as
	 * a zero exit code.
	 */
	private int queryExitCode = 0;
	private String queryFailureMessage = "";


	/**
	 * Leaves every field at its declared default.
	 */
	public AMMasSyncInfo() {
		super();
		
	}


	/**
	 * Assigns each argument directly and bypasses the zero mapping in setSyncStatusCode, so
	 * passing 0 here stores 0. Many neighbouring parameters share a type, such as the runs of long
	 * stamps, so swapped arguments still compile.
	 */
	public AMMasSyncInfo(int serverId, String serverName, String syncType, long syncStartTime,
			long managedServerRequestSendTime, long managedServerResponseTime,
			int managedServerResponseExecutionTimeSec, long queryExecutionStartTime, long queryExecutionEndTime,
			int queryTotalExecutionTimeSec, long postQueryExecutionStartTime, long postQueryExecutionEndTime,
			int postQueryTotalExecutionTimeSec, long syncEndTime, String syncStatus, int syncStatusCode,
			int retryAttempts, String sqlFileName, int sqlFileSize, String syncResultMessage, long collectionTime,
			String loadFactor, int totalNoOfQueryInSqlFile, String comments, int queryExitCode,
			String queryFailureMessage) {
		super();
		this.serverId = serverId;
		this.serverName = serverName;
		this.syncType = syncType;
		this.syncStartTime = syncStartTime;
		this.managedServerRequestSendTime = managedServerRequestSendTime;
		this.managedServerResponseTime = managedServerResponseTime;
		this.managedServerResponseExecutionTimeSec = managedServerResponseExecutionTimeSec;
		this.queryExecutionStartTime = queryExecutionStartTime;
		this.queryExecutionEndTime = queryExecutionEndTime;
		this.queryTotalExecutionTimeSec = queryTotalExecutionTimeSec;
		this.postQueryExecutionStartTime = postQueryExecutionStartTime;
		this.postQueryExecutionEndTime = postQueryExecutionEndTime;
		this.postQueryTotalExecutionTimeSec = postQueryTotalExecutionTimeSec;
		this.syncEndTime = syncEndTime;
		this.syncStatus = syncStatus;
		this.syncStatusCode = syncStatusCode;
		this.retryAttempts = retryAttempts;
		this.sqlFileName = sqlFileName;
		this.sqlFileSize = sqlFileSize;
		this.syncResultMessage = syncResultMessage;
		this.collectionTime = collectionTime;
		this.loadFactor = loadFactor;
		this.totalNoOfQueryInSqlFile = totalNoOfQueryInSqlFile;
		this.comments = comments;
		this.queryExitCode = queryExitCode;
		this.queryFailureMessage = queryFailureMessage;
	}

	
	

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}


	public String getServerName() {
		return serverName;
	}


	public void setServerName(String serverName) {
		this.serverName = serverName;
	}


	public String getSyncType() {
		return syncType;
	}


	public void setSyncType(String syncType) {
		this.syncType = syncType;
	}


	public long getSyncStartTime() {
		return syncStartTime;
	}


	public void setSyncStartTime(long syncStartTime) {
		this.syncStartTime = syncStartTime;
	}


	public long getManagedServerRequestSendTime() {
		return managedServerRequestSendTime;
	}


	public void setManagedServerRequestSendTime(long managedServerRequestSendTime) {
		this.managedServerRequestSendTime = managedServerRequestSendTime;
	}


	public long getManagedServerResponseTime() {
		return managedServerResponseTime;
	}


	public void setManagedServerResponseTime(long managedServerResponseTime) {
		this.managedServerResponseTime = managedServerResponseTime;
	}


	public int getManagedServerResponseExecutionTimeSec() {
		return managedServerResponseExecutionTimeSec;
	}


	public void setManagedServerResponseExecutionTimeSec(int managedServerResponseExecutionTimeSec) {
		this.managedServerResponseExecutionTimeSec = managedServerResponseExecutionTimeSec;
	}


	public long getQueryExecutionStartTime() {
		return queryExecutionStartTime;
	}


	public void setQueryExecutionStartTime(long queryExecutionStartTime) {
		this.queryExecutionStartTime = queryExecutionStartTime;
	}


	public long getQueryExecutionEndTime() {
		return queryExecutionEndTime;
	}


	public void setQueryExecutionEndTime(long queryExecutionEndTime) {
		this.queryExecutionEndTime = queryExecutionEndTime;
	}


	public int getQueryTotalExecutionTimeSec() {
		return queryTotalExecutionTimeSec;
	}


	public void setQueryTotalExecutionTimeSec(int queryTotalExecutionTimeSec) {
		this.queryTotalExecutionTimeSec = queryTotalExecutionTimeSec;
	}


	public long getPostQueryExecutionStartTime() {
		return postQueryExecutionStartTime;
	}


	public void setPostQueryExecutionStartTime(long postQueryExecutionStartTime) {
		this.postQueryExecutionStartTime = postQueryExecutionStartTime;
	}


	public long getPostQueryExecutionEndTime() {
		return postQueryExecutionEndTime;
	}


	public void setPostQueryExecutionEndTime(long postQueryExecutionEndTime) {
		this.postQueryExecutionEndTime = postQueryExecutionEndTime;
	}


	public int getPostQueryTotalExecutionTimeSec() {
		return postQueryTotalExecutionTimeSec;
	}


	public void setPostQueryTotalExecutionTimeSec(int postQueryTotalExecutionTimeSec) {
		this.postQueryTotalExecutionTimeSec = postQueryTotalExecutionTimeSec;
	}


	public long getSyncEndTime() {
		return syncEndTime;
	}


	public void setSyncEndTime(long syncEndTime) {
		this.syncEndTime = syncEndTime;
	}


	public String getSyncStatus() {
		return syncStatus;
	}


	public void setSyncStatus(String syncStatus) {
		this.syncStatus = syncStatus;
	}


	public int getSyncStatusCode() {
		return syncStatusCode;
	}


	public void setSyncStatusCode(int syncStatusCode) {
		// A zero code is stored as -1, the same as the default: setSyncStatusCode(0) makes
		// getSyncStatusCode() return -1, while setSyncStatusCode(5) returns 5. No other setter
		// alters its argument.
		if (syncStatusCode == 0)
			syncStatusCode = -1;
		this.syncStatusCode = syncStatusCode;
	}


	public int getRetryAttempts() {
		return retryAttempts;
	}


	public void setRetryAttempts(int retryAttempts) {
		this.retryAttempts = retryAttempts;
	}


	public String getSqlFileName() {
		return sqlFileName;
	}


	public void setSqlFileName(String sqlFileName) {
		this.sqlFileName = sqlFileName;
	}


	public int getSqlFileSize() {
		return sqlFileSize;
	}


	public void setSqlFileSize(int sqlFileSize) {
		this.sqlFileSize = sqlFileSize;
	}


	public String getSyncResultMessage() {
		return syncResultMessage;
	}


	public void setSyncResultMessage(String syncResultMessage) {
		this.syncResultMessage = syncResultMessage;
	}


	public long getCollectionTime() {
		return collectionTime;
	}


	public void setCollectionTime(long collectionTime) {
		this.collectionTime = collectionTime;
	}

	/**
	 * Stores the count unchecked, like the other setters. It is not derived from the SQL file.
	 */
	public void setTotalNoOfQueryInSqlFile(int totalNoOfQueryInSqlFile) {
		this.totalNoOfQueryInSqlFile = totalNoOfQueryInSqlFile;
	}

	public int getTotalNoOfQueryInSqlFile() {
		return totalNoOfQueryInSqlFile;
	}

	public String getLoadFactor() {
		return loadFactor;
	}

	/**
	 * Accepts null, which replaces the empty-string default.
	 */
	public void setLoadFactor(String loadFactor) {
		this.loadFactor = loadFactor;
	}

	public String getComments() {
		return comments;
	}

	/**
	 * Accepts null, which replaces the empty-string default.
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}

	public int getQueryExitCode() {
		return queryExitCode;
	}

	/**
	 * Overwrites the 0 default. Nothing links it to syncStatusCode or queryFailureMessage.
	 */
	public void setQueryExitCode(int queryExitCode) {
		this.queryExitCode = queryExitCode;
	}

	public String getQueryFailureMessage() {
		return queryFailureMessage;
	}

	/**
	 * Accepts null, which replaces the empty-string default.
	 */
	public void setQueryFailureMessage(String queryFailureMessage) {
		this.queryFailureMessage = queryFailureMessage;
	}


	@Override
	public String toString() {
		// Concatenates every field. A null string prints as "null" and an unset number prints as
		// -1, so both stay distinguishable from empty values in the output.
		return "AMMasSyncInfo [serverId=" + serverId + ", serverName=" + serverName + ", syncType=" + syncType
				+ ", syncStartTime=" + syncStartTime + ", managedServerRequestSendTime="
				+ managedServerRequestSendTime + ", managedServerResponseTime=" + managedServerResponseTime
				+ ", managedServerResponseExecutionTimeSec=" + managedServerResponseExecutionTimeSec
				+ ", queryExecutionStartTime=" + queryExecutionStartTime + ", queryExecutionEndTime="
				+ queryExecutionEndTime + ", queryTotalExecutionTimeSec=" + queryTotalExecutionTimeSec
				+ ", postQueryExecutionStartTime=" + postQueryExecutionStartTime + ", postQueryExecutionEndTime="
				+ postQueryExecutionEndTime + ", postQueryTotalExecutionTimeSec=" + postQueryTotalExecutionTimeSec
				+ ", syncEndTime=" + syncEndTime + ", syncStatus=" + syncStatus + ", syncStatusCode=" + syncStatusCode
				+ ", retryAttempts=" + retryAttempts + ", sqlFileName=" + sqlFileName + ", sqlFileSize=" + sqlFileSize
				+ ", syncResultMessage=" + syncResultMessage + ", collectionTime=" + collectionTime + ", loadFactor="
				+ loadFactor + ", totalNoOfQueryInSqlFile=" + totalNoOfQueryInSqlFile + ", comments=" + comments
				+ ", queryExitCode=" + queryExitCode + ", queryFailureMessage=" + queryFailureMessage + "]";
	}

}
