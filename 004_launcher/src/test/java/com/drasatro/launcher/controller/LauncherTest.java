/*
 * Starts the launcher in a separate JVM whose main method, in this class, runs a daemon thread
 * that acts as the user while the real Main runs. setUp builds the install folder, rewrites
 * launcher.xml and user_config.xml in it and creates version 1 of the served package tree. Each
 * test then registers its own handler on UpdateServer.PATH and starts the local HttpServer before
 * calling runLauncher. The child reports through prefixed lines (TITLE:, LINE:, CLOSE:, PERCENT:,
 * DOTS:) on its merged output, and the parent checks those lines together with the files and
 * properties left in the install folder.
 */
package com.drasatro.launcher.controller;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drasatro.launcher.Main;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.control.Label;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.update.UpdateServer;

/**
 * Runs the launcher as a shop does (its own JVM, working directory = a temp install folder holding a copy of
 * 005_cashdesk/data) against the update stand-in, with launcher.javaRun = "mkdir started%s".
 */
public class LauncherTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File install;
	private File versions;
	private HttpServer server;

	@Before
	public void setUp() throws IOException {
		// install becomes the child's working directory, so every relative path the launcher uses
		// (data/xml, downloaded zips, unpacked files) lands here.
		install = tmp.newFolder("run");
		// versions is the root the update handler serves from, laid out as
		// pc_server_v3/<versionCode>/files plus an optional version.properties.
		versions = tmp.newFolder("versions");
		// This path is relative to the test's own working directory, so the tests expect to run
		// from a module folder that sits beside 005_cashdesk.
		Path data = new File("../005_cashdesk/data").toPath();
		try (Stream<Path> files = Files.walk(data)) {
			// Files.walk also returns the root and every directory. Directories are skipped and
			// each file's parent is created on demand, so empty source folders are not copied.
			for (Path p : (Iterable<Path>) files::iterator) {
				// The relative path is appended under install/data, e.g.
				// ../005_cashdesk/data/xml/launcher.xml becomes <install>/data/xml/launcher.xml.
				Path to = install.toPath().resolve("data").resolve(data.relativize(p).toString());
				if (!Files.isDirectory(p)) {
					Files.createDirectories(to.getParent());
					Files.copy(p, to);
				}
			}
		}
		Properties launcher = load("data/xml/launcher.xml");
		// The launch command becomes a mkdir in the install folder, so runLauncher can tell the
		// cashdesk was started by finding a started directory.
		launcher.setProperty("javaRun", "mkdir started%s");
		store(launcher, "data/xml/launcher.xml");
		// Port 0 lets the system pick a free port; the chosen port is read back from the server's
		// address two lines down.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		Properties user = new Properties();
		user.setProperty("server_host", "127.0.0.1:" + server.getAddress().getPort());
		// This replaces the copied user_config.xml outright, so server_host is its only entry and
		// the launcher asks the local server for updates.
		store(user, "data/xml/user_config.xml");
		write(new File(versions, "pc_server_v3/1/files/keep.txt"), "1");
		write(new File(versions, "pc_server_v3/1/files/old.txt"), "old");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void newerVersionIsShownDownloadedUnpackedAndStarted() throws Exception {
		// Version 2 changes keep.txt, adds lib/new.txt and no longer has old.txt. That lets the
		// assertions check replacement, addition and removal in one run.
		write(new File(versions, "pc_server_v3/2/files/keep.txt"), "2");
		write(new File(versions, "pc_server_v3/2/files/lib/new.txt"), "new");
		// The text holds a backslash followed by n, which Properties reads as a newline, so the
		// description becomes two lines and later two LINE: entries.
		write(new File(versions, "pc_server_v3/2/version.properties"), "versionName=3.0.1\ndescription=修复结账\\n新增会员\nupdateLevel=1\n");
		write(new File(install, "keep.txt"), "1");
		write(new File(install, "old.txt"), "old");
		server.createContext(UpdateServer.PATH, new UpdateServer(versions));
		server.start();

		String out = runLauncher();
		assertTrue(out, out.contains("TITLE:发现新版本：V3.0.0 → V3.0.1"));
		// The version line, one LINE per description line and then the close button's visibility
		// must appear in this order, with nothing between them.
		assertTrue(out, out.contains("LINE:V3.0.1:\nLINE:修复结账\nLINE:新增会员\nCLOSE:false"));
		assertTrue(out, out.contains("PERCENT:100"));
		assertEquals("2", new String(Files.readAllBytes(new File(install, "keep.txt").toPath()), UTF_8));
		assertTrue(new File(install, "lib/new.txt").exists());
		assertFalse(new File(install, "old.txt").exists());
		// update.xml and the downloaded zip are expected to be gone once the package is unpacked.
		assertFalse(new File(install, "update.xml").exists());
		assertFalse(new File(install, "pc_server_v3_2.zip").exists());
		Properties app = load("data/xml/app_config.xml");
		assertEquals("2", app.getProperty("versionCode"));
		assertEquals("3.0.1", app.getProperty("versionName"));
		// app_config.xml keeps the real newline from the description, not the escaped form.
		assertEquals("修复结账\n新增会员", app.getProperty("updateLog"));
	}

	@Test
	public void noNewerVersionStartsAtOnce() throws Exception {
		server.createContext(UpdateServer.PATH, new UpdateServer(versions));
		server.start();

		String out = runLauncher();
		// No TITLE line means the update dialog was never reached.
		assertFalse(out, out.contains("TITLE:"));
		assertEquals("1", load("data/xml/app_config.xml").getProperty("versionCode"));
	}

	@Test
	public void firstPackageGoneBeforeTheUpdateKeepsTheInstalledVersion() throws Exception {
		write(new File(versions, "pc_server_v3/2/version.properties"), "versionName=3.0.1\n");
		write(new File(versions, "pc_server_v3/3/version.properties"), "versionName=3.0.2\n");
		UpdateServer update = new UpdateServer(versions);
		server.createContext(UpdateServer.PATH, exchange -> {
			// The assertions below require that losing the first package leaves the installed
			// version at 1 and 3.0.0, with no partial upgrade.
			if (exchange.getRequestURI().getPath().endsWith("/3.zip")) {
				new File(install, "pc_server_v3_2.zip").delete(); // the first package is gone before it is applied
			}
			update.handle(exchange);
		});
		server.start();

		runLauncher();
		Properties app = load("data/xml/app_config.xml");
		assertEquals("1", app.getProperty("versionCode"));
		assertEquals("3.0.0", app.getProperty("versionName"));
	}

	@Test
	public void silentServerIsAskedThreeTimesThenTheCashdeskStarts() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		server.createContext(UpdateServer.PATH, exchange -> {
			asked.incrementAndGet();
			// A 200 reply with length -1 sends no body; the test expects exactly three such
			// requests before the cashdesk is started.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();

		runLauncher();
		assertEquals(3, asked.get());
	}

	@Test
	public void theWaitingDotsAreDrawnOnTheFxThread() throws Exception {
		UpdateServer update = new UpdateServer(versions);
		server.createContext(UpdateServer.PATH, exchange -> {
			try {
				Thread.sleep(1600); // a slow answer: the dots tick a few times meanwhile
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			update.handle(exchange);
		});
		server.start();

		String out = runLauncher();
		assertTrue(out, out.contains("DOTS:"));
		// Every change of the waiting message must happen on the FX thread; a single change
		// elsewhere prints the other prefix and fails here.
		assertFalse(out, out.contains("DOTS OFF THE FX THREAD:"));
	}

	/** Starts the launcher in the install folder; returns what it printed once it has started the cashdesk. */
	private String runLauncher() throws Exception {
		File out = new File(tmp.getRoot(), "out.txt");
		// The child uses the same java executable and class path with this class as its main
		// class, so it runs main below; stderr is merged into out.txt.
		Process launcher = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), LauncherTest.class.getName()).directory(install)
				.redirectErrorStream(true).redirectOutput(out).start();
		// The child is expected to end by itself within 60 seconds after handing over to the
		// cashdesk.
		assertTrue("launcher did not exit", launcher.waitFor(60, TimeUnit.SECONDS));
		// The started directory may appear a little after the launcher exits, so this polls up to
		// 50 times 100 ms, about 5 seconds.
		for (int i = 0; i < 50 && !new File(install, "started").isDirectory(); i++) {
			Thread.sleep(100);
		}
		String printed = new String(Files.readAllBytes(out.toPath()), UTF_8);
		assertTrue(printed, new File(install, "started").isDirectory());
		return printed;
	}

	/** The launcher's JVM: plays the user, who reads the update dialog and clicks the update button. */
	public static void main(String[] args) throws Exception {
		Thread user = new Thread(() -> {
			// Blocks until the launcher's controller is registered, since a listener cannot be
			// added to its label before that.
			waitFor(LauncherController.class);
			// The listener is added from the FX thread, and each later text change reports which
			// thread made it.
			Platform.runLater(() -> MixunController.getController(LauncherController.class).message.textProperty()
					.addListener((o, old, text) -> System.out.println(
							(Platform.isFxApplicationThread() ? "DOTS:" : "DOTS OFF THE FX THREAD:") + text)));
			waitFor(UpdateInfoController.class);
			Platform.runLater(() -> {
				UpdateInfoController info = MixunController.getController(UpdateInfoController.class);
				System.out.println("TITLE:" + info.title.getText());
				// Only Label children of the content are printed, one LINE: each, in their order
				// in the dialog.
				info.content.getChildren().stream().filter(n -> n instanceof Label)
						.forEach(n -> System.out.println("LINE:" + ((Label) n).getText()));
				System.out.println("CLOSE:" + info.getMixunDialog().getScene().lookup("#btnClose").isVisible());
				// The percent listener is attached in the same FX task, right after goUpdate, so
				// percent text set on the FX thread after this task is printed.
				info.goUpdate();
				MixunController.getController(DownloadController.class).downloadPercent.textProperty()
						.addListener((o, old, percent) -> System.out.println("PERCENT:" + percent));
			});
		});
		// A daemon thread does not keep the child JVM alive once the launcher is done.
		user.setDaemon(true);
		user.start();
		Main.main(args);
	}

	private static void waitFor(Class<? extends MixunController> controllerClass) {
		// Polls every 50 ms with no limit of its own; the parent's 60-second wait bounds the run.
		while (MixunController.getController(controllerClass) == null) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private Properties load(String name) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(install, name))) {
			p.loadFromXML(in);
		}
		return p;
	}

	private void store(Properties p, String name) throws IOException {
		try (OutputStream out = new FileOutputStream(new File(install, name))) {
			// The file is written as UTF-8, so the Chinese text in the properties keeps its
			// characters.
			p.storeToXML(out, null, UTF_8);
		}
	}

	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(UTF_8));
	}
}
