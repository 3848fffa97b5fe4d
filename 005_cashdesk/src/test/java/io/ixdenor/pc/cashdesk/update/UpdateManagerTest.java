/*
 * Checks the settings' update check end to end by running the whole cashdesk in a child JVM whose
 * main plays the user. Before each test an HTTP server on a free local port serves version files
 * from a temporary folder, and the user and launcher configs under data/xml are rewritten from
 * their copies two levels up, pointing at that server and at a launcherRun that makes a directory.
 * The child prints what it sees as tagged lines; each test checks that output and whether the
 * directory appeared, and the launcher config is copied back afterwards.
 */
package io.ixdenor.pc.cashdesk.update;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXStateManager;
import com.sun.net.httpserver.HttpServer;

import io.ixdenor.pc.cashdesk.application.MainApplication;
import io.ixdenor.pc.cashdesk.controller.dialog.FindNewVersionController;
import io.ixdenor.pc.cashdesk.controller.main.MainSettingManageController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;
import javafx.stage.Window;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.update.UpdateServer;

/**
 * The settings' update check against the update stand-in. Confirming ends the program, so the cashdesk runs in
 * a JVM of its own (main below) in target/run, with launcher.xml launcherRun = "mkdir launcher_started".
 */
public class UpdateManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A relative path, so it names launcher_started in the working directory the child inherits,
	 * the same name the launcher command is given.
	 */
	private final File started = new File("launcher_started");
	private File versions;
	private HttpServer server;

	@Before
	public void setUp() throws IOException {
		versions = tmp.newFolder("versions");
		// Port 0 lets the system pick a free port, which is then written into server_host.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(UpdateServer.PATH, new UpdateServer(versions));
		server.start();
		Properties user = load("../../data/xml/user_config.xml");
		user.setProperty("server_host", "127.0.0.1:" + server.getAddress().getPort());
		store(user, "data/xml/user_config.xml");
		Properties launcher = load("../../data/xml/launcher.xml");
		launcher.setProperty("launcherRun", "mkdir " + started);
		store(launcher, "data/xml/launcher.xml");
		// Deleted before each run, so a directory left from an earlier run can neither pass the
		// first test nor fail the second.
		started.delete();
	}

	@After
	public void tearDown() throws IOException {
		server.stop(0);
		// Only the launcher config is restored from its copy; user_config keeps this run's server
		// host until the next setUp rewrites it.
		Files.copy(new File("../../data/xml/launcher.xml").toPath(), new File("data/xml/launcher.xml").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		started.delete();
	}

	@Test
	public void newerVersionIsShownAndConfirmingStartsTheLauncher() throws Exception {
		File version = new File(versions, "pc_server_v3/2/version.properties");
		version.getParentFile().mkdirs();
		// The description holds an escaped \n, and the expected output shows it as two separate
		// LINE entries.
		Files.write(version.toPath(), "versionName=3.0.1\ndescription=修复结账\\n新增会员\nupdateLevel=1\n".getBytes(UTF_8));

		String out = runCashdesk();
		// The output must hold the version label, one LINE per info label and the close button's
		// visibility, in that order.
		assertTrue(out, out.contains("VERSION:版本号:3.0.1\nLINE:修复结账\nLINE:新增会员\nCLOSE:false\n"));
		// The launcher may finish after the child has printed, so the directory is polled up to 50
		// times 100 ms, about 5 seconds.
		for (int i = 0; i < 50 && !started.isDirectory(); i++) {
			Thread.sleep(100);
		}
		assertTrue(out, started.isDirectory());
	}

	@Test
	public void noNewerVersionSaysSo() throws Exception {
		String out = runCashdesk();
		// With no version file served, the toast must report the current version and the launcher
		// must not have run.
		assertTrue(out, out.contains("TOAST:当前已是最新版本"));
		assertFalse(started.exists());
	}

	/** Runs main below in target/run; returns what it printed once it has exited. */
	private String runCashdesk() throws Exception {
		File out = tmp.newFile("out.txt");
		// The child starts with this JVM's java and class path and this class as its main; its
		// error output is merged into the output file.
		Process cashdesk = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), UpdateManagerTest.class.getName()).redirectErrorStream(true)
				.redirectOutput(out).start();
		// Waits up to 60 seconds, kills the child either way, and only then asserts it exited,
		// with the printed output as the message.
		boolean exited = cashdesk.waitFor(60, TimeUnit.SECONDS);
		cashdesk.destroyForcibly();
		String printed = new String(Files.readAllBytes(out.toPath()), UTF_8);
		assertTrue(printed, exited);
		return printed;
	}

	/**
	 * The cashdesk's JVM: plays the user, who presses the settings' update button, reads the new version's
	 * dialog and confirms it, or reads the toast.
	 */
	public static void main(String[] args) throws Exception {
		// Polls every 50 ms until a main stage is showing, starts the update check on the JavaFX
		// thread, then queues look every 50 ms; as a daemon thread it never keeps the JVM alive.
		Thread user = new Thread(() -> {
			try {
				while (MXStateManager.findMainStage() == null || !MXStateManager.findMainStage().isShowing()) {
					Thread.sleep(50);
				}
				Platform.runLater(() -> new MainSettingManageController().checkUpdate());
				while (true) {
					Thread.sleep(50);
					Platform.runLater(UpdateManagerTest::look);
				}
			} catch (InterruptedException e) {
				return;
			}
		});
		user.setDaemon(true);
		user.start();
		// Runs the program on this thread; the process ends when look calls System.exit or the
		// program ends itself.
		MainApplication.main(args);
	}

	private static void look() {
		// Prints the new-version dialog's fields when it is open and confirms it through goUpdate.
		FindNewVersionController found = MXController.getController(FindNewVersionController.class);
		if (found != null) {
			Node root = found.getRoot();
			System.out.println("VERSION:" + ((Label) root.lookup("#lvNewVersion")).getText());
			((VBox) root.lookup("#vbInfo")).getChildren().forEach(n -> System.out.println("LINE:" + ((Label) n).getText()));
			System.out.println("CLOSE:" + root.lookup("#btnClose").isVisible());
			found.goUpdate();
		}
		for (Window window : Window.getWindows()) {
			// Any popup window is taken as the toast: its content nodes are cast to Label, printed
			// as TOAST lines, and the process exits with status 0.
			if (window instanceof Popup) {
				((Popup) window).getContent().forEach(n -> System.out.println("TOAST:" + ((Label) n).getText()));
				System.exit(0);
			}
		}
	}

	private static Properties load(String name) throws IOException {
		Properties p = new Properties();
		// Reads an XML properties file by a path relative to the working directory.
		try (InputStream in = new FileInputStream(name)) {
			p.loadFromXML(in);
		}
		return p;
	}

	private static void store(Properties p, String name) throws IOException {
		try (OutputStream out = new FileOutputStream(name)) {
			// Writes the properties back as UTF-8 XML with no comment, replacing the file.
			p.storeToXML(out, null, UTF_8);
		}
	}
}
