/*
 * Builds an old and a new directory tree in a temp folder and runs compareFileAndSaveZip on them.
 * The test expects the zip to hold only the changed and added files plus an update.xml. That
 * update.xml, read back with getNewFastXmlCompareFile, must list the removed file as a delete
 * element. A path to an XML file that does not exist must give a document with no delete elements.
 */
package com.drasatro.javafx.xml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.w3c.dom.NodeList;

public class MixunXmlCompareFileTest {

	/**
	 * Parent directories are created first so that nested names such as "lib/kept.jar" can be
	 * written.
	 */
	private static void write(Path dir, String name, String text) throws Exception {
		Path file = dir.resolve(name);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}

	@Test
	public void updateZipHoldsChangedAndAddedFilesAndListsDeletedOnes() throws Exception {
		Path root = Files.createTempDirectory("compare");
		Path old = root.resolve("old");
		Path now = root.resolve("new");
		// same.txt and lib/kept.jar match in both trees and are left out. changed.txt goes from
		// "1" to "2" and is included. gone.txt exists only in the old tree and becomes a delete
		// entry. lib/added.jar and css/new.css exist only in the new tree and are included.
		write(old, "same.txt", "1");
		write(old, "changed.txt", "1");
		write(old, "gone.txt", "1");
		write(old, "lib/kept.jar", "1");
		write(now, "same.txt", "1");
		write(now, "changed.txt", "2");
		write(now, "lib/kept.jar", "1");
		write(now, "lib/added.jar", "1");
		write(now, "css/new.css", "1");
		String zipPath = root.resolve("update.zip").toString();

		MixunXmlCompareFile.compareFileAndSaveZip(old.toString(), now.toString(), zipPath);

		Set<String> entries = new TreeSet<>();
		try (ZipFile zip = new ZipFile(zipPath)) {
			zip.stream().forEach(e -> entries.add(e.getName()));
			// The entry is copied to disk because getNewFastXmlCompareFile takes a file path, not
			// a stream.
			Files.copy(zip.getInputStream(zip.getEntry("update.xml")), root.resolve("update.xml"));
		}
		// Entry names are relative to the tree root and use forward slashes.
		assertEquals(Set.of("changed.txt", "lib/added.jar", "css/new.css", "update.xml"), entries);
		NodeList deletes = MixunXmlCompareFile.getNewFastXmlCompareFile(root.resolve("update.xml").toString())
				.getElementsByTagName("delete");
		List<String> deleted = new ArrayList<>();
		for (int i = 0; i < deletes.getLength(); i++) {
			deleted.add(deletes.item(i).getTextContent());
		}
		assertEquals(List.of("gone.txt"), deleted);
		// none.xml is never created.
		assertEquals(0, MixunXmlCompareFile.getNewFastXmlCompareFile(new File(root.toFile(), "none.xml").getPath())
				.getElementsByTagName("delete").getLength());
	}
}
