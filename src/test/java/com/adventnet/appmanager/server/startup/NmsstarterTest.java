/*
 * Starts the framework from a temporary home that holds a process list and database parameters. It
 * then checks the database URL, the main scheduler, the modules flag and the arguments passed to a
 * listed process. Waiting spins until Flagging has run, so if the listed processes ran one by one
 * in list order, main would hang and the 20 second limit would fail the test. The saved
 * NmsUtil.relapi is put back right after its check.
 */
package com.adventnet.appmanager.server.startup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.RunProcessInterface;

class NmsstarterTest {
    /** Like AMServerFramework waiting for MonitorsAdder: initializes only once the process listed after it ran. */
    public static class Waiting implements RunProcessInterface {
        volatile boolean initialized;
        /**
         * Static so the test can read it without the instance Nmsstarter creates.
         */
        static volatile boolean shutDown;

        public void callMain(String[] args) {
            // Spins until Flagging.callMain has run, and that class comes after this one in the
            // list.
            while (!Flagging.ran) {
                Thread.onSpinWait();
            }
            initialized = true;
        }

        public boolean isInitialized() {
            return initialized;
        }

        public void shutDown() {
            shutDown = true;
        }
    }

    public static class Flagging implements RunProcessInterface {
        static volatile boolean ran;
        /**
         * Static so the test can read the arguments Nmsstarter passed to its own instance.
         */
        static String[] args;

        public void callMain(String[] a) {
            args = a;
            ran = true;
        }

        public boolean isInitialized() {
            return ran;
        }

        public void shutDown() {
        }
    }

    @Test
    void wiresTheFrameworkStartsListedProcessesTogetherWithTheirArgumentsAndStopsThem(@TempDir Path home) throws Exception {
        File list = home.resolve(Nmsstarter.PROCESS_FILE).toFile();
        list.getParentFile().mkdirs();
        // Writes a comment line, a blank line, Waiting, a class that does not exist, and Flagging
        // with two spaces before its arguments, which reach callMain as {"1", "two"}.
        Files.writeString(list.toPath(), "# processes\n\n" + Waiting.class.getName() + "\nno.such.Process\n" + Flagging.class.getName() + "  1 two\n");
        Files.writeString(home.resolve(Nmsstarter.DB_PARAMS_FILE), "url jdbc:postgresql://127.0.0.1:5432/amdb AppModules\nusername amuser AppModules\n");

        RelationalAPI serversStore = NmsUtil.relapi;
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> Nmsstarter.main(new String[] {home.toString()}));

        assertEquals("jdbc:postgresql://127.0.0.1:5432/amdb", NmsUtil.relapi.url);
        // the other tests go on with the server's own store
        NmsUtil.relapi = serversStore;
        assertSame(Scheduler.getScheduler("main"), NmsUtil.scheduler);
        assertTrue(NmsWrapperUtil.modulesStarted);
        assertArrayEquals(new String[] {"1", "two"}, Flagging.args);
        // Waiting's shutDown sets the static flag checked next.
        Nmsstarter.stopProcesses();
        assertTrue(Waiting.shutDown);
    }
}
