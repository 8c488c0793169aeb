package com.adventnet.appmanager.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Helpers of the dashboards' queries.
 */
public class DashboardUtil {

	/** Most values in one IN list; longer lists are split into several IN lists joined by OR. */
	private static final int IN_CHUNK_SIZE = 1000;

	/**
	 * "(column IN ('v1','v2',...) OR column IN (...))" over the values, at most IN_CHUNK_SIZE a
	 * list. Quotes in a value are doubled. No value gives a condition that matches nothing.
	 */
	public static String buildChunkedInCondition(String column, Collection values) {
		List<String> chunks = new ArrayList<String>();
		StringBuilder in = null;
		int count = 0;
		for (Object value : values) {
			if (count % IN_CHUNK_SIZE == 0) {
				if (in != null) {
					chunks.add(in.append(')').toString());
				}
				in = new StringBuilder(column).append(" IN (");
			} else {
				in.append(',');
			}
			in.append('\'').append(String.valueOf(value).replace("'", "''")).append('\'');
			count++;
		}
		if (in == null) {
			return "1=0";
		}
		chunks.add(in.append(')').toString());
		return "(" + String.join(" OR ", chunks) + ")";
	}

	/**
	 * Deletes the files (paths absolute when absolute is set, else relative to the folder); a
	 * file outside the folder is left alone.
	 */
	public static void deleteFileList(List<String> files, AMSecurityUtil.AMFolders folder, boolean absolute) {
		if (files == null) {
			return;
		}
		for (String path : files) {
			try {
				File file = AMSecurityUtil.getSecureFile(folder, path, absolute);
				if (file.isFile() && !file.delete()) {
					AMLog.debug("DashboardUtil.deleteFileList : cannot delete " + file);
				}
			} catch (SecurityException e) {
				AMLog.debug("DashboardUtil.deleteFileList : not deleted : " + e.getMessage());
			}
		}
	}
}
