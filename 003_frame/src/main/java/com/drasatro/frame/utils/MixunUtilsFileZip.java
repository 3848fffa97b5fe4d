/*
 * Extracts a zip archive into a folder and stops at the first entry whose resolved path would land
 * outside that folder.
 */
package com.drasatro.frame.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MixunUtilsFileZip {
	/**
	 * Unpacks every entry under destDir, creating folders and replacing existing files. Errors are
	 * printed.
	 */
	public static void unZipFile(File zip, String destDir) {
		try (ZipFile zipFile = new ZipFile(zip)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(destDir, entry.getName());
				// Canonical paths resolve .. segments, so an entry named ../x.txt resolves outside
				// destPath and is rejected.
				String destPath = new File(destDir).getCanonicalPath();
				String filePath = file.getCanonicalPath();
				// Appending the separator stops a sibling folder such as out2 from passing as a
				// child of out; the equality test lets the folder itself through.
				if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
					// The catch below takes this exception, so extraction stops at this entry
					// while the files written before it stay.
					throw new IOException("Entry is outside of the target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A file entry can come without a directory entry for its folder, so the parent
				// folder is created each time.
				file.getParentFile().mkdirs();
				try (InputStream in = zipFile.getInputStream(entry)) {
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
