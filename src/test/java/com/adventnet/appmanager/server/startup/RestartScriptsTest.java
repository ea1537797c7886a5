/*
 * Copies the home's start and shutdown scripts into a temporary home and puts a fake java first on
 * PATH that sleeps until it gets TERM. The test starts the server, then runs RestartServer from
 * the working folder with the built classes. It checks that logs/server.pid moves to a new
 * process, the old one is gone, and one EE_ReStart_ log is named within 30 seconds of the restart.
 * It also checks that shutdown ends the new process, and a forced shutdown in finally stops
 * anything left.
 */
package com.adventnet.appmanager.server.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The home's start and shutdown scripts, and RestartServer run from the working folder as the server runs it. */
class RestartScriptsTest {
    /**
     * PATH for every script run, with the fake java's folder first.
     */
    private String path;

    @Test
    void restartStopsTheRecordedServerAndStartsANewOne(@TempDir Path root) throws Exception {
        Path home = root.resolve("home");
        Files.createDirectories(home.resolve("bin"));
        Files.createDirectories(home.resolve("working"));
        for (String f : new String[] {"startApplicationsManager.sh", "shutdownApplicationsManager.sh", "bin/startServer.sh", "bin/initdb.sh"}) {
            Files.copy(Path.of("home", f), home.resolve(f));
        }
        Files.createDirectories(root.resolve("target"));
        // Left empty, since the fake java ignores its classpath.
        Files.writeString(root.resolve("target/classpath.txt"), "");
        // startServer.sh's java: a server that runs until it is stopped
        Path bin = Files.createDirectories(root.resolve("jdk"));
        // Sleeping in the background and waiting lets the TERM trap run at once; the trap kills
        // the sleep and exits 0.
        Files.writeString(bin.resolve("java"), "#!/bin/sh\ntrap 'kill $!; exit 0' TERM\nsleep 300 & wait\n");
        assertTrue(bin.resolve("java").toFile().setExecutable(true));
        path = bin + File.pathSeparator + System.getenv("PATH");

        run(home, "sh", "startApplicationsManager.sh");
        long first = awaitServer(home, -1);
        // Rounded down to whole seconds, because the log name has no milliseconds: 12:00:05.700
        // becomes 12:00:05.000.
        long restartedAt = System.currentTimeMillis() / 1000 * 1000;
        try {
            run(home.resolve("working"), System.getProperty("java.home") + "/bin/java", "-cp", new File("target/classes").getAbsolutePath(),
                    RestartServer.class.getName(), "0");
            long second = awaitServer(home, first);
            assertFalse(ProcessHandle.of(first).isPresent());
            String[] logs = home.resolve("logs").toFile().list((d, n) -> n.startsWith("EE_ReStart_"));
            assertEquals(1, logs.length);
            // EE_ReStart_ takes 11 characters, so characters 11 to 28 hold the 17 characters of
            // yyyyMMdd_HH_mm_ss.
            long named = new SimpleDateFormat("yyyyMMdd_HH_mm_ss").parse(logs[0].substring(11, 28)).getTime();
            assertTrue(named >= restartedAt && named - restartedAt < 30000, logs[0]);
            run(home, "sh", "shutdownApplicationsManager.sh");
            assertFalse(ProcessHandle.of(second).isPresent());
        } finally {
            run(home, "sh", "shutdownApplicationsManager.sh", "-force");
        }
    }

    private void run(Path dir, String... command) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD);
        pb.environment().put("PATH", path);
        // Every script and command must exit with 0.
        assertEquals(0, pb.start().waitFor());
    }

    /** The pid recorded in logs/server.pid once it is another than before and runs StartServer. */
    private static long awaitServer(Path home, long before) throws Exception {
        Path pidFile = home.resolve("logs/server.pid");
        // Up to 300 reads 100 ms apart, about 30 seconds.
        for (int i = 0; i < 300; i++) {
            // the script may have made the file and not yet written the pid
            String text = Files.exists(pidFile) ? Files.readString(pidFile).trim() : "";
            if (!text.isEmpty()) {
                long pid = Long.parseLong(text);
                Optional<String> cmd = ProcessHandle.of(pid).flatMap(p -> p.info().commandLine());
                // Accepts a pid other than before whose command line names StartServer; the first
                // call passes -1.
                if (pid != before && cmd.orElse("").contains("StartServer")) {
                    return pid;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no server started");
    }
}
