// Stand-in for the maker's EUM library (com.calvodex.eum): a multipart form part (a field name and the file it sends).
package com.calvodex.eum.url.httpclient;

import java.io.File;

public class MultipartNVPair {
	private final String name;
	private final File file;
	private final String contentType;

	public MultipartNVPair(String name, File file, String contentType) {
		this.name = name;
		this.file = file;
		this.contentType = contentType;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}

	public String getContentType() {
		return contentType;
	}
}
