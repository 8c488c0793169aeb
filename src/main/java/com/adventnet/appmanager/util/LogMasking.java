package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Builds the masked copy of the logs folder that a masked support file (SIF) is zipped from.
 * The copy lies in working/temp/logmasking_temp_&lt;time&gt;/logs; every line of every file has the
 * secrets that the server's log lines can hold (API keys, tokens, passwords: the patterns of
 * FormatUtil.sensitiveKeyMap, and the password lines of the copied database_params.conf) replaced.
 * Files that cannot be read (held locked by the running server) are not copied; they are handed
 * back as fallback files for the caller to add as they are.
 */
public class LogMasking
{
	private static final String TEMP_PREFIX = "logmasking_temp_"; // No I18N
	/**
	 * Lock files are skipped outright: neither copied nor handed back as fallback files.
	 */
	private static final String LOCK_EXTENSION = ".lck"; // No I18N

	// "password <value>" lines of database_params.conf, copied into logs/debug for the SIF.
	private static final String DB_PARAMS_PASSWORD = "^(\\s*(?:ro)?password\\s+)\\S+\\s*$"; // No I18N

	/** What prepareMaskedLogs built: the masked logs folder and the live files left unmasked. */
	public static class MaskingResult
	{
		private final File maskedLogsFolder;
		private final List<File> fallbackFiles;

		MaskingResult(File maskedLogsFolder, List<File> fallbackFiles)
		{
			this.maskedLogsFolder = maskedLogsFolder;
			this.fallbackFiles = fallbackFiles;
		}

		public File getMaskedLogsFolder()
		{
			return maskedLogsFolder;
		}

		public List<File> getFallbackFiles()
		{
			return fallbackFiles;
		}
	}

	/**
	 * Copies the logs folder, masked, to AM_HOME/working/temp/logmasking_temp_&lt;time&gt;/logs.
	 * @param logsDirectory the logs folder (as in AMServer.properties' am.log.dir)
	 * @param amHome the product's home folder
	 */
	public static MaskingResult prepareMaskedLogs(String logsDirectory, String amHome) throws Exception
	{
		return prepareMaskedLogs(AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, logsDirectory, true), amHome);
	}

	private static MaskingResult prepareMaskedLogs(File logsDirectory, String amHome) throws Exception
	{
		// Patterns are compiled before any folder is made, so a bad pattern leaves nothing on
		// disk.
		Map<Pattern, String> masks = loadMasks();
		if (logsDirectory == null || !logsDirectory.isDirectory())
		{
			throw new IOException("Logs directory not found : " + logsDirectory); // No I18N
		}
		// The millisecond stamp keeps runs apart; two runs in the same millisecond share the
		// folder, and mkdirs then fails below.
		File tempRoot = new File(new File(amHome, "working"), "temp" + File.separator + TEMP_PREFIX + System.currentTimeMillis()); // No I18N
		File maskedLogsFolder = new File(tempRoot, "logs"); // No I18N
		if (!maskedLogsFolder.mkdirs())
		{
			throw new IOException("Failed to create masking temp folder : " + maskedLogsFolder.getAbsolutePath()); // No I18N
		}
		List<File> fallbackFiles = new ArrayList<File>();
		File liveRoot = logsDirectory.getCanonicalFile();
		File maskedRoot = maskedLogsFolder.getCanonicalFile();
		try
		{
			// On an IOException the whole time-stamped root, partial copies included, is removed
			// before rethrowing.
			maskFolder(liveRoot, maskedRoot, masks, fallbackFiles);
		}
		catch (IOException e)
		{
			org.apache.commons.io.FileUtils.deleteDirectory(tempRoot);
			throw new IOException("Unable to write masked temporary files : " + e.getMessage(), e); // No I18N
		}
		// The parent time-stamped root stays on disk after return.
		return new MaskingResult(maskedLogsFolder, fallbackFiles);
	}

	private static Map<Pattern, String> loadMasks() throws Exception
	{
		// Insertion order is kept: sensitiveKeyMap's entries first, the database password pattern
		// last. Each runs on the previous one's output.
		Map<Pattern, String> masks = new LinkedHashMap<Pattern, String>();
		try
		{
			for (Map.Entry<String, String> entry : FormatUtil.sensitiveKeyMap.entrySet())
			{
				masks.put(Pattern.compile(entry.getKey()), entry.getValue());
			}
			masks.put(Pattern.compile(DB_PARAMS_PASSWORD), "$1****"); // No I18N
		}
		catch (PatternSyntaxException e)
		{
			throw new Exception("Regex configuration loading failed : " + e.getMessage(), e); // No I18N
		}
		if (masks.isEmpty())
		{
			throw new Exception("No masking entries loaded"); // No I18N
		}
		return masks;
	}

	private static void maskFolder(File liveDir, File maskedDir, Map<Pattern, String> masks, List<File> fallbackFiles) throws IOException
	{
		// Null when the folder cannot be listed; that folder is skipped without error.
		File[] children = liveDir.listFiles();
		if (children == null)
		{
			return;
		}
		for (File child : children)
		{
			File target = new File(maskedDir, child.getName());
			if (child.isDirectory())
			{
				// The masked copy is itself under working/temp, never under the logs folder, so
				// the walk cannot reach its own output.
				if (!target.isDirectory() && !target.mkdirs())
				{
					throw new IOException("Failed to create masking temp folder : " + target.getAbsolutePath()); // No I18N
				}
				maskFolder(child, target, masks, fallbackFiles);
			}
			else if (!child.getName().endsWith(LOCK_EXTENSION))
			{
				Reader in;
				try
				{
					// ISO-8859-1 maps each byte to one char and back, so unmatched content is
					// copied byte for byte whatever its encoding.
					in = new InputStreamReader(new FileInputStream(child), StandardCharsets.ISO_8859_1);
				}
				catch (IOException locked)
				{
					fallbackFiles.add(child);
					continue;
				}
				try (Reader reader = in; Writer out = new OutputStreamWriter(new FileOutputStream(target), StandardCharsets.ISO_8859_1))
				{
					maskStream(reader, out, masks);
				}
				// The copy keeps the live file's modification time.
				target.setLastModified(child.lastModified());
			}
		}
	}

	/** Copies in to out line by line, each line with its end kept, masking every line. */
	static void maskStream(Reader in, Writer out, Map<Pattern, String> masks) throws IOException
	{
		StringBuilder line = new StringBuilder();
		char[] buf = new char[8192];
		int len;
		// A line split across 8192-char buffers is joined in the builder before masking; an
		// unbroken line is held whole in memory.
		while ((len = in.read(buf)) > 0)
		{
			for (int i = 0; i < len; i++)
			{
				char c = buf[i];
				if (c == '\n')
				{
					// A trailing '\r' is kept out of the masked text so "$"-anchored patterns
					// still match: "password x\r\n" masks "password x", then writes "\r\n".
					int end = line.length() > 0 && line.charAt(line.length() - 1) == '\r' ? line.length() - 1 : line.length();
					out.write(maskLine(line.substring(0, end), masks));
					out.write(line.substring(end));
					out.write('\n');
					line.setLength(0);
				}
				else
				{
					line.append(c);
				}
			}
		}
		// A last line with no '\n' is still masked, and no line end is added.
		if (line.length() > 0)
		{
			out.write(maskLine(line.toString(), masks));
		}
	}

	static String maskLine(String line, Map<Pattern, String> masks)
	{
		for (Map.Entry<Pattern, String> mask : masks.entrySet())
		{
			// Without the MULTILINE flag, "^" and "$" anchor to the whole line, as each call gets
			// one line.
			Matcher matcher = mask.getKey().matcher(line);
			if (matcher.find())
			{
				// Every match on the line is replaced, not only the first.
				line = matcher.replaceAll(mask.getValue());
			}
		}
		return line;
	}
}
