/*
 * Builds and reads update packages. compareFileAndSaveZip gets a map from zip entry names to files
 * from MXCompareFileHelper, writes each file into the zip (directories recursively), and then adds
 * update.xml with one delete element per removed path. getNewFastXmlCompareFile parses such an
 * update.xml with DOCTYPE declarations disallowed and exposes tag lookup on it.
 */
package com.drasatro.javafx.xml;

import com.drasatro.frame.file.MXCompareFileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 更新包：compareFileAndSaveZip比较新旧两个目录，把新增和改变的文件连同update.xml（&lt;delete&gt;列出要删除的相对路径）
 * 打成zip；getNewFastXmlCompareFile读取解压后的update.xml
 */
public class MixunXmlCompareFile {

	public static final String UPDATE_XML = "update.xml";

	private final Document document;

	private MixunXmlCompareFile(Document document) {
		this.document = document;
	}

	/**
	 * 读取update.xml，文件不存在或无法解析时为空文档
	 */
	public static MixunXmlCompareFile getNewFastXmlCompareFile(String xmlPath) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// A document with a DOCTYPE declaration fails to parse, is caught below, and yields
			// the empty document instead.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			File file = new File(xmlPath);
			if (file.exists()) {
				try (FileInputStream in = new FileInputStream(file)) {
					return new MixunXmlCompareFile(factory.newDocumentBuilder().parse(in));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A missing file or a failed parse gives an empty document, so getElementsByTagName
			// returns an empty list rather than failing.
			return new MixunXmlCompareFile(factory.newDocumentBuilder().newDocument());
		} catch (ParserConfigurationException e) {
			// Only parser configuration errors, such as an unsupported feature, reach the caller,
			// wrapped as unchecked.
			throw new IllegalStateException(e);
		}
	}

	public NodeList getElementsByTagName(String tagName) {
		return document.getElementsByTagName(tagName);
	}

	public static void compareFileAndSaveZip(String oldDir, String newDir, String zipPath) {
		ArrayList<String> changeNames = new ArrayList<>();
		ArrayList<String> addNames = new ArrayList<>();
		ArrayList<String> deleteNames = new ArrayList<>();
		Map<String, File> files = MXCompareFileHelper.getDeferentFileRead(oldDir, newDir, changeNames, addNames,
				deleteNames);
		// Try-with-resources closes the zip stream, which finishes the archive even when an
		// exception is thrown.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				addToZip(zip, entry.getKey(), entry.getValue());
			}
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element update = document.createElement("update");
			document.appendChild(update);
			// Each deleted relative path becomes a text element, for example ["a/b.txt"] gives
			// <update><delete>a/b.txt</delete></update>.
			for (String name : deleteNames) {
				Element delete = document.createElement("delete");
				delete.setTextContent(name);
				update.appendChild(delete);
			}
			// update.xml is written as the last entry, after all file entries.
			zip.putNextEntry(new ZipEntry(UPDATE_XML));
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(zip));
			zip.closeEntry();
		} catch (IOException e) {
			// I/O failures are rethrown unchecked, with the zip path as the message.
			throw new UncheckedIOException(zipPath, e);
		} catch (ParserConfigurationException | TransformerException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Directories recurse with slash-joined names, so directory "lib" with child "x.jar" becomes
	 * entry "lib/x.jar"; an empty directory adds no entry.
	 */
	private static void addToZip(ZipOutputStream zip, String name, File file) throws IOException {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			for (File child : children) {
				addToZip(zip, name + "/" + child.getName(), child);
			}
			return;
		}
		zip.putNextEntry(new ZipEntry(name));
		// Files.copy streams the bytes into the current entry without closing the zip stream, and
		// the entry is closed right after.
		Files.copy(file.toPath(), zip);
		zip.closeEntry();
	}
}
