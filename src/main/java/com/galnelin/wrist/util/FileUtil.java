package com.galnelin.wrist.util;

import java.io.File;

public class FileUtil {

	/** Deletes every file below dir, keeping dir itself. */
	public static void deleteDirAllFile(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteDirAllFile(f);
			}
			f.delete();
		}
	}

	/** The last path segment of a URL or path. */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** The file name's extension, lower case, or "" when it has none. */
	public static String getFileType(String url) {
		String name = getFileName(url);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}
}
