package com.adventnet.appmanager.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import com.adventnet.iam.security.SecurityUtil;

/**
 * Helpers of the migration and upgrade checks.
 */
public class APMMigrationUtil {

	/** A builder of XML documents that reads no external entity. */
	public static DocumentBuilder getDocumentBuilder() {
		return SecurityUtil.getDocumentBuilder();
	}

	/**
	 * The first line "bin/postgres --version" of the PostgreSQL folder prints (such as
	 * "postgres (PostgreSQL) 17.11"); null when it cannot be run.
	 */
	public static String getPgVersion(String pgsqlPath, Logger logger) {
		// A missing os.name reads as "" and so counts as not Windows; only on Windows does the
		// binary carry the .exe suffix.
		boolean windows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");
		File postgres = new File(pgsqlPath, "bin" + File.separator + (windows ? "postgres.exe" : "postgres"));
		try {
			// Standard error is merged into standard output, so the one line read is whatever the
			// binary printed first, whether version text or an error message.
			Process process = new ProcessBuilder(postgres.getAbsolutePath(), "--version").redirectErrorStream(true).start();
			String line;
			try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				line = out.readLine();
			}
			// The wait is capped at 30 seconds and its result is ignored, so the line already read
			// is returned even if the process has not ended.
			process.waitFor(30, TimeUnit.SECONDS);
			return line;
		} catch (Exception e) {
			logger.log(Level.WARNING, "APMMigrationUtil :: cannot read the PostgreSQL version of " + postgres + " : " + e.getMessage());
			return null;
		}
	}
}
