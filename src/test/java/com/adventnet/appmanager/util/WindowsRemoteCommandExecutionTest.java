/*
 * Checks that when the remote-command executable reports failure, executeCommand throws an
 * IOException whose message holds the command's standard output followed by every line of its
 * error output, even when that error output is far larger than a pipe buffer. A shell script is
 * written as RemCom.exe in the classes directory, made executable, and deleted afterwards.
 */
package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class WindowsRemoteCommandExecutionTest {

    /** RemCom as the run finds it in ./classes: a command that writes its errors before its output. */
    @Test
    void errorsLongerThanThePipeAreReturned() throws Exception {
        File dir = new File("classes");
        File remcom = new File(dir, "RemCom.exe");
        // The directory is removed at the end only if this test created it.
        boolean made = dir.mkdir();
        try {
            // The script writes 3000 error lines before "done" reaches standard output; if the
            // streams were read one after the other, the script would block on a full error pipe,
            // and the 30-second preemptive timeout would fail the test.
            Files.write(remcom.toPath(), ("#!/bin/sh\necho 'Initiating Connection to Remote Service . . . ok'\n"
                    + "i=0; while [ $i -lt 3000 ]; do echo \"access denied on line $i of the remote log\" >&2; i=$((i+1)); done\n"
                    + "echo done\necho 'Remote command returned 1'\n").getBytes("UTF-8"));
            remcom.setExecutable(true);
            IOException e = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> assertThrows(IOException.class,
                    () -> new WindowsRemoteCommandExecution().executeCommand("host", "user", "pass", "type log.txt")));
            // The message must start with the standard output ("done") followed by the first error
            // line.
            assertTrue(e.getMessage().startsWith("done\naccess denied on line 0 "), e.getMessage().substring(0, 40));
            assertTrue(e.getMessage().contains("line 2999 "));
        } finally {
            remcom.delete();
            if (made) {
                dir.delete();
            }
        }
    }
}
