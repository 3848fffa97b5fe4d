/*
 * Starts the program in child JVMs and checks only their output and the files they leave.
 * startTwice runs two children from a fresh install against one cloud server; the print-cache test
 * runs a third one after that server has been stopped. Each child runs main, which gets past the
 * skin check and registers only when the registration pane shows. It then captures the database
 * connection, the cloud worker and the thread pool, adds a shutdown hook that reports their state,
 * and presses 关闭 and 确定. runProgram returns the child's combined output and requires exit value 0.
 */
package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientWorker;

import io.ixdenor.pc.cashdesk.controller.LoginController;
import io.ixdenor.pc.cashdesk.controller.RegisteredController_1;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.cloud.CloudServer;

/**
 * The same install started twice. exit() ends in System.exit, so each start is a JVM of its own
 * (this class's main) that registers when it has to, leaves through the login pane's close button and reports
 * what it saw and what its exit closed. One more start finds a stray entry in the print cache.
 */
public class CashdeskRestartTest {
    private static String firstStart;
    private static String secondStart;

    @BeforeClass
    public static void startTwice() throws Exception {
        reset();
        CloudServer cloud = startCloud();
        try {
            // The first run registers, which writes the local database the second run finds.
            firstStart = runProgram();
            secondStart = runProgram();
        } finally {
            // Stopped in finally, so a failed run does not leave its ports bound.
            cloud.stop();
        }
    }

    @Test
    public void aSecondStartGoesStraightToLogin() {
        // The output is passed as the message, so a failure shows the child's log.
        assertTrue(firstStart, firstStart.contains("start: RegisteredController_1"));
        assertTrue(secondStart, secondStart.contains("start: LoginController"));
    }

    @Test
    public void exitClosesTheSocketsTheDatabaseAndTheThreads() {
        // This line is printed by the shutdown hook in main.
        assertTrue(secondStart, secondStart.contains("exit: lan closed, cloud closed, database closed, threads stopped"));
        assertFalse(new File("db/db.lck").exists());
    }

    @Test
    public void aStartGoesToLoginPastAPrintCacheEntryNotNamedByADate() throws Exception {
        // Windows leaves a desktop.ini in a folder it has shown
        File entry = new File("data/cache/print/desktop.ini");
        // reset deleted data/cache, so the folder is made again.
        entry.getParentFile().mkdirs();
        entry.createNewFile();
        String start;
        try {
            start = runProgram();
        } finally {
            // Removed even if the run fails, so later starts see a normal cache.
            entry.delete();
        }
        assertTrue(start, start.contains("start: LoginController"));
    }

    private static String runProgram() throws Exception {
        // Output goes to a file rather than a pipe, so the child never blocks on a full pipe
        // buffer.
        File log = File.createTempFile("cashdesk", ".log");
        // The same java binary and class path, with this class's main as the entry point.
        Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), CashdeskRestartTest.class.getName())
                .redirectErrorStream(true).redirectOutput(log).start();
        if (!program.waitFor(3, TimeUnit.MINUTES)) {
            program.destroyForcibly();
        }
        String output = new String(Files.readAllBytes(log.toPath()), UTF_8);
        log.delete();
        assertEquals(output, 0, program.exitValue());
        return output;
    }

    /** One start of the program in this install. */
    public static void main(String[] args) throws Exception {
        startBehindSkinCheck();
        waitFor("login or registration", () -> MXAppManager.getRootController() instanceof LoginController
                || MXAppManager.getRootController() instanceof RegisteredController_1);
        MXController start = MXAppManager.getRootController();
        System.out.println("start: " + start.getClass().getSimpleName());
        if (start instanceof RegisteredController_1) {
            toRegistrationCode();
            enterCode(CODE);
            waitForRoot(LoginController.class);
        }
        // Captured before exit so the hook can check them after the program has closed them.
        Connection database = CateAppManager.getInstance().getCateTableManager().getConnection();
        MixunClientWorker cloud = MixunSocketMain.getInstance().getClient("server").getWorker();
        ExecutorService threads = MXThreadManager.cachedPool;
        // Shutdown hooks run on System.exit, so the report comes after the program's own exit
        // steps.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // a socket closed under a blocked accept() frees its port once that thread has woken
            for (int i = 0; i < 20 && !isFree(ApplicationConfig.ANDROID_SERVER_PORT); i++) {
                sleep(100);
            }
            // Binding the LAN port proves the server socket was closed; a failure prints the
            // exception instead of "lan closed".
            try (ServerSocket lan = new ServerSocket(ApplicationConfig.ANDROID_SERVER_PORT)) {
                System.out.printf("exit: lan closed, cloud %s, database %s, threads %s%n", cloud.isRunning() ? "open" : "closed",
                        database.isClosed() ? "closed" : "open", threads.isShutdown() ? "stopped" : "running");
            } catch (Exception e) {
                System.out.println("exit: " + e);
            }
        }));
        click(mainRoot(), "关闭");
        click(waitForDialog(ConfirmController.class).getRoot(), "确定");
        // Keeps main alive while the exit path, which ends in System.exit, runs.
        Thread.sleep(60_000);
    }

    private static boolean isFree(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the hook's loop can see it.
            Thread.currentThread().interrupt();
        }
    }
}
