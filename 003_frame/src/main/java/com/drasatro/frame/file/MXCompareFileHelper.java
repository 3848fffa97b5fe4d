/*
 * Decides whether two files hold the same content, and diffs two directory trees into changed,
 * added and deleted names. The byte, MD5 and SHA1 checks each reject files of different length
 * before reading anything. The recursive getDeferentFile takes an MXCompareFile callback, so the
 * Read, Md5 and Sha1 entry points differ only in the check they plug in. The caller supplies the
 * three name lists and they are filled as side effects; the returned map holds the second tree's
 * File for each changed or added name.
 */
package com.drasatro.frame.file;

import com.drasatro.frame.utils.MXUtilsFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

//文件比较辅助类
public class MXCompareFileHelper {
	// 比较文件长度
	public static boolean compareFileLength(File one, File two) {
		// File.length reports 0 for a path that does not exist, so two missing files pass this
		// check.
		if (one.length() != two.length())
			return false;
		return true;
	}

	// 比较文件长度以外内容
	public static boolean compareFile(FileInputStream fis1, FileInputStream fis2) {
		int c1;
		try {
			// Reads one byte at a time from each stream and stops at the end of fis1, so equal
			// lengths must be checked first, which the File overload does.
			while ((c1 = fis1.read()) != -1)
				if (c1 != fis2.read())
					return false;
			return true;
		} catch (IOException e) {
		} finally {
			// Both streams are closed here whether the loop returned, found a difference or threw.
			try {
				fis1.close();
				fis2.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only after an IOException while reading, so a read failure counts as different.
		return false;
	}

	// 比较内容是否相等
	public static boolean compareFile(File one, File two) {
		// 先比较长度是否一致
		if (compareFileLength(one, two)) {
			try {
				// 再比较内容是否一致
				FileInputStream fis1 = new FileInputStream(one);
				// The second stream is opened inside the call argument; if that fails, the streams
				// overload never runs, so fis1 has to be closed here.
				try {
					return compareFile(fis1, new FileInputStream(two));
				} catch (FileNotFoundException e) {
					try {
						fis1.close();
					} catch (IOException ignored) {
					}
				}
			} catch (FileNotFoundException e) {
			}
		}
		// False covers both a length mismatch and a file that could not be opened.
		return false;
	}

	// 比较内容是否相等
	public static boolean compareFile(String onePath, String twoPath) {
		return compareFile(new File(onePath), new File(twoPath));
	}

	// 比较MD5是否相等
	public static boolean compareFileMd5(File one, File two) {
		// 先比较长度是否一致
		if (compareFileLength(one, two)) {
			// Hashing runs only for files of equal size, so files of different sizes are never
			// read.
			if (MXUtilsFile.getFileMD5(one).contentEquals(MXUtilsFile.getFileMD5(two))) {
				return true;
			}
		}
		return false;
	}

	// 比较SHA1是否相等
	public static boolean compareFileSha1(File one, File two) {
		// 先比较长度是否一致
		if (compareFileLength(one, two)) {
			if (MXUtilsFile.getFileSha1(one).contentEquals(MXUtilsFile.getFileSha1(two))) {
				return true;
			}
		}
		return false;
	}

	// 比较两个目录，返回不同的文件
	public static HashMap<String, File> getDeferentFile(String path, File one, File two, ArrayList<String> changeName, ArrayList<String> addName, ArrayList<String> deleteName, MXCompareFile compareFile) {
		File[] listFile1 = one.listFiles();
		File[] listFile2 = two.listFiles();

		HashMap<String, File> mapFile1 = new HashMap<>();
		HashMap<String, File> result = new HashMap<>();

		// Every name in the first tree starts as a deletion candidate and is dropped again once
		// the second tree shows it unchanged, or shows it as a directory that was descended into.
		for (File file1 : listFile1) {
			String name = path + file1.getName();
			mapFile1.put(name, file1);
			deleteName.add(name);
		}

		for (File file2 : listFile2) {
			String name = path + file2.getName();
			// 文件在源文件存在
			if (mapFile1.containsKey(name)) {
				// When both sides are directories, the walk goes down with name + "/" as the new
				// prefix. For example, "a/b.txt" comes from path "" and directory "a" holding
				// "b.txt".
				if (file2.isDirectory() && mapFile1.get(name).isDirectory()) {
					deleteName.remove(name);
					// 如果是目录就继续循环
					ArrayList<String> changeNameChild = new ArrayList<>();
					ArrayList<String> addNameChild = new ArrayList<>();
					ArrayList<String> deleteNameChild = new ArrayList<>();

					result.putAll(getDeferentFile(name + "/", mapFile1.get(name), file2, changeNameChild, addNameChild, deleteNameChild, compareFile));
					changeName.addAll(changeNameChild);
					addName.addAll(addNameChild);
					deleteName.addAll(deleteNameChild);
				} else {
					// 如果比较结果相同，就忽略该文件
					if (!file2.isDirectory() && compareFile.compareFile(mapFile1.get(name), file2)) {
						deleteName.remove(name);
					} else {
						result.put(name, file2);
						changeName.add(name);
					}
				}
			} else {
				// A name found only in the second tree is added.
				result.put(name, file2);
				addName.add(name);
			}
		}

		// Changed names were never taken out of deleteName, so they are stripped here; each name
		// then stays in only one list.
		deleteName.removeAll(changeName);
		return result;
	}

	// 比较两个目录，返回不同的文件
	public static HashMap<String, File> getDeferentFile(String path, String one, String two, ArrayList<String> changeName, ArrayList<String> addName, ArrayList<String> deleteName, MXCompareFile compareFile) {
		return getDeferentFile(path, new File(one), new File(two), changeName, addName, deleteName, compareFile);
	}

	// 比较两个目录，返回不同的文件
	public static HashMap<String, File> getDeferentFileRead(String one, String two, ArrayList<String> changeName, ArrayList<String> addName, ArrayList<String> deleteName) {
		// An empty prefix makes every key relative to the two roots.
		return getDeferentFile("", one, two, changeName, addName, deleteName, new MXCompareFile() {
			@Override
			public boolean compareFile(File one, File two) {
				return MXCompareFileHelper.compareFile(one, two);
			}
		});

	}

	// 比较两个目录，返回不同的文件
	public static HashMap<String, File> getDeferentFileMd5(String one, String two, ArrayList<String> changeName, ArrayList<String> addName, ArrayList<String> deleteName) {
		return getDeferentFile("", one, two, changeName, addName, deleteName, new MXCompareFile() {
			@Override
			public boolean compareFile(File one, File two) {
				return MXCompareFileHelper.compareFileMd5(one, two);
			}
		});

	}

	// 比较两个目录，返回不同的文件
	public static HashMap<String, File> getDeferentFileSha1(String one, String two, ArrayList<String> changeName, ArrayList<String> addName, ArrayList<String> deleteName) {
		return getDeferentFile("", one, two, changeName, addName, deleteName, new MXCompareFile() {
			@Override
			public boolean compareFile(File one, File two) {
				return MXCompareFileHelper.compareFileSha1(one, two);
			}
		});

	}

}
