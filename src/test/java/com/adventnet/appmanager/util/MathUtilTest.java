package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MathUtilTest {

    @Test
    void roundsUpToNextTenAndCapsOverflow() {
        assertEquals(20, MathUtil.roundOffNextNearestTen(12));
        assertEquals(30, MathUtil.roundOffNextNearestTen(20));
        assertEquals(0, MathUtil.roundOffNextNearestTen(-5));
        assertEquals(Integer.MAX_VALUE, MathUtil.roundOffNextNearestTen(Integer.MAX_VALUE - 2));
    }
}
