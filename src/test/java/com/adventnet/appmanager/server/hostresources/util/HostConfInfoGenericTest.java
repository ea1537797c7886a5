/*
 * Checks restart detection for resource 7 at a poll time of 100 days in milliseconds.
 */
package com.adventnet.appmanager.server.hostresources.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HostConfInfoGenericTest {
    @Test
    void aHostIsRestartedWhenItsBootTimeMovesOn() {
        long poll = 100L * 86400000L;
        assertFalse(HostConfInfoGeneric.isSystemRestarted(7, "2 days, 3:22", poll));
        // Five minutes later the uptime is five minutes longer, so the boot time stays the same.
        assertFalse(HostConfInfoGeneric.isSystemRestarted(7, "2 days, 3:27", poll + 300000L));
        // Ten minutes on, an uptime of 4 mins means the host booted again.
        assertTrue(HostConfInfoGeneric.isSystemRestarted(7, "4 mins", poll + 600000L));
        assertTrue(HostConfInfoGeneric.isResourceRestarted(7, 20L, 500L, poll));
    }
}
