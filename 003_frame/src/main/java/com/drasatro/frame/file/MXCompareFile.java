/*
 * Strategy that decides whether two given files count as the same.
 */
package com.drasatro.frame.file;

import java.io.File;

/**
 * 文件比较方式
 */
public interface MXCompareFile {
	boolean compareFile(File one, File two);
}
