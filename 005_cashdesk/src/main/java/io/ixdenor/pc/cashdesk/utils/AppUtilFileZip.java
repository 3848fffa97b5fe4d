package io.ixdenor.pc.cashdesk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件压缩，用于把数据库、打印缓存打包上传
 */
public class AppUtilFileZip {

	/**
	 * Zips source, a file or a whole folder, into zipFile, replacing it. Entries are named
	 * basePath + the source's own name, so zipping folder "db" with basePath "" gives "db/...".
	 * A failure is printed and leaves no zip file behind, which callers check with exists().
	 */
	public static void zipFile(File zipFile, String basePath, File source) {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			addEntry(out, basePath, source);
		} catch (IOException e) {
			e.printStackTrace();
			zipFile.delete();
		}
	}

	private static void addEntry(ZipOutputStream out, String basePath, File file) throws IOException {
		String name = basePath + file.getName();
		if (file.isDirectory()) {
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					addEntry(out, name + "/", child);
				}
			}
		} else {
			out.putNextEntry(new ZipEntry(name));
			try (InputStream in = new FileInputStream(file)) {
				in.transferTo(out);
			}
			out.closeEntry();
		}
	}
}
