package com.adventnet.appmanager.server.wsm.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

/**
 * File helpers of the server: the checks and copies around the rewrite of a conf file (backup to
 * conf/backup, restore on failure), the appending of lines to a file and the listing of a folder's files,
 * and the upload of a file (a URL monitor's client certificate) to a managed server.
 */
public class FileUtil
{
	/** True when the file or folder exists and can be read. */
	public static boolean checkValidFile(File file)
	{
		return file != null && file.exists() && file.canRead();
	}

	/**
	 * Copies the file source to dest, replacing it; when dest is a folder, into it under the same
	 * name. False when the copy fails.
	 */
	public static boolean doFileCopy(String source, String dest)
	{
		try
		{
			File from = new File(source);
			File to = new File(dest);
			// When dest names an existing folder the copy lands inside it under the source's own
			// name; any other dest is taken as the target file itself.
			if (to.isDirectory())
			{
				to = new File(to, from.getName());
			}
			// Without REPLACE_EXISTING an existing dest would raise FileAlreadyExistsException,
			// and the method would return false instead of overwriting.
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (IOException e)
		{
			AMLog.debug("FileUtil :: doFileCopy(" + source + ", " + dest + ") : " + e.getMessage());
			return false;
		}
	}

	/** Writes the message at the end of the file (creating it), or in its place with overwrite. */
	public static void appendMessagesToFile(String message, String filePath, Boolean overwrite)
	{
		// Appends unless overwrite is Boolean.TRUE, so a null overwrite appends too.
		try (FileOutputStream out = new FileOutputStream(filePath, !Boolean.TRUE.equals(overwrite)))
		{
			// The message is written as given, in UTF-8; no line separator is added, so callers
			// end their lines themselves.
			out.write(message.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			AMLog.debug("FileUtil :: appendMessagesToFile(" + filePath + ") : " + e.getMessage());
		}
	}

	/**
	 * Writes the data to the file in place of what it held, creating its folders; returns the
	 * file's absolute path, or null when it cannot be written.
	 */
	public static String storeDataToFile(String data, String filePath)
	{
		File file = new File(filePath);
		try
		{
			File parent = file.getAbsoluteFile().getParentFile();
			// isDirectory is checked first because mkdirs also returns false for a folder that
			// already exists.
			if (parent != null && !parent.isDirectory() && !parent.mkdirs())
			{
				throw new IOException("cannot create folder " + parent);
			}
			// With no open options Files.write creates the file or truncates it, so the old
			// content is gone even when the new data is shorter.
			Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
			return file.getAbsolutePath();
		}
		catch (IOException e)
		{
			AMLog.debug("FileUtil :: storeDataToFile(" + filePath + ") : " + e.getMessage());
			return null;
		}
	}

	/** True when a file or folder stands at that path. */
	public static boolean doesFileExists(String path)
	{
		return path != null && new File(path).exists();
	}

	/**
	 * Adds to files the paths of the files under the folder subFolder of folder, its subfolders
	 * included, whose names end with "." + extension (every file when extension is null); with
	 * includeFolders, the subfolders' own paths too. A subfolder outside folder is refused.
	 */
	public static void listAllFiles(AMSecurityUtil.AMFolders folder, String subFolder, boolean includeFolders, String extension, Vector files)
	{
		try
		{
			listAllFiles(AMSecurityUtil.getSecureFile(folder, subFolder), includeFolders, extension, files);
		}
		catch (SecurityException e)
		{
			AMLog.debug("FileUtil :: listAllFiles(" + folder + ", " + subFolder + ") : " + e.getMessage());
		}
	}

	private static void listAllFiles(File dir, boolean includeFolders, String extension, Vector files)
	{
		File[] children = dir.listFiles();
		// listFiles gives null when dir is no folder or cannot be read; that folder then adds
		// nothing.
		if (children == null)
		{
			return;
		}
		for (File child : children)
		{
			if (child.isDirectory())
			{
				if (includeFolders)
				{
					files.add(child.getPath());
				}
				// Descends into every subfolder, at any depth, after adding the folder's own path.
				listAllFiles(child, includeFolders, extension, files);
			}
			else if (extension == null || child.getName().toLowerCase().endsWith("." + extension.toLowerCase()))
			{
				// The extension is matched without regard to case: "cert.PEM" matches extension
				// "pem".
				files.add(child.getPath());
			}
		}
	}

	/**
	 * Posts the file as a multipart form (field "uploadfile") to the managed server's
	 * /AppManager/xml/uploadFile API over https, authenticated by its API key.
	 * @return the status text for the caller's result message
	 */
	public static String uploadFile(String host, String port, String apiKey, File file)
	{
		// A missing file or a folder is reported without contacting the server; file is non-null
		// from here on, which the last return relies on.
		if (file == null || !file.isFile())
		{
			return " Client certificate file not found: " + (file == null ? null : file.getName()); // No I18N
		}
		try
		{
			// A port that is not a number throws NumberFormatException here; it is caught below
			// and reported as a failed upload.
			HTTPRequest request = new HTTPRequest(host, Integer.parseInt(port.trim()), true);
			request.setUrlpath("/AppManager/xml/uploadFile"); // No I18N
			Multimap<String, String> fields = ArrayListMultimap.create();
			fields.put("apikey", apiKey); // No I18N
			fields.put("uploadfile", file.getName()); // No I18N
			Multimap<String, File> files = ArrayListMultimap.create();
			files.put("uploadfile", file); // No I18N
			request.setFormSubmissionData("P", "application/octet-stream", fields, files); // No I18N
			request.setSensitiveParamNames(new String[] {"apikey"}); // No I18N
			HTTPResponse response = new URLDatacollectorUtil().getResponse(request);
			// Only status 200 counts as uploaded; any other code, or no response, is logged and
			// reported as a failure.
			if (response != null && response.getResponseCode() == 200)
			{
				return " Client certificate " + file.getName() + " uploaded to the managed server."; // No I18N
			}
			AMLog.debug("FileUtil.uploadFile :: " + host + ":" + port + " :: response code " + (response == null ? null : response.getResponseCode()));
		}
		catch (Exception e)
		{
			AMLog.debug("FileUtil.uploadFile :: " + host + ":" + port + " :: " + e.getMessage());
		}
		return " Client certificate " + file.getName() + " could not be uploaded to the managed server."; // No I18N
	}
}
