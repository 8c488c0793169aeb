package com.calvodex.apminsight.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;

import com.calvodex.apminsight.common.logging.APMInsightLogger;

/**
 * File helpers of APM Insight (traces, thread dumps, agent configuration files): text files are
 * UTF-8; failures are logged and reported by the return value.
 */
public class FileUtil {

	private static final FileUtil INSTANCE = new FileUtil();

	public static FileUtil getInstance() {
		return INSTANCE;
	}

	/** Creates the directory and its parents; true when it exists afterwards. */
	public boolean createDirectory(String dirName) {
		File dir = new File(dirName);
		// false when a plain file of that name exists or mkdirs fails.
		return dir.isDirectory() || dir.mkdirs();
	}

	public boolean writeCharacterFile(String fileName, String content) {
		return writeCharacterFile(new File(fileName), content);
	}

	public boolean writeCharacterFile(File file, String content) {
		try {
			// A bare file name has no parent. A failed mkdirs is not checked here; the write then
			// fails and reports false.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// null content writes an empty file; an existing file is truncated and overwritten.
			Files.write(file.toPath(), (content != null ? content : "").getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			APMInsightLogger.getLogger().log(Level.WARNING, "FileUtil :: writeCharacterFile :: " + file + " :: " + e.getMessage());
			return false;
		}
	}

	/** The file's text (UTF-8). */
	public String readCharacterFile(String fileName) throws IOException {
		// Unlike the other helpers this throws IOException instead of logging it.
		return new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
	}

	/** Deletes the file or the directory with all it holds. */
	public static boolean deleteDirectory(File file) {
		// A missing file counts as deleted.
		if (file == null || !file.exists()) {
			return true;
		}
		// listFiles is null for a plain file, so only directories recurse. A child left behind
		// makes the directory's delete, and so the result, false.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDirectory(child);
			}
		}
		return file.delete();
	}

	/** Deletes the file or folder tree; throws when something could not be deleted. */
	public static boolean deleteDirectory(String path) throws IOException {
		if (!deleteDirectory(new File(path))) {
			throw new IOException("Unable to delete " + path); //NO I18N
		}
		return true;
	}

	public static boolean fileCopy(File source, File target) {
		try {
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			// An existing target is replaced; a missing source gives false.
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			APMInsightLogger.getLogger().log(Level.WARNING, "FileUtil :: fileCopy :: " + source + " -> " + target + " :: " + e.getMessage());
			return false;
		}
	}
}
