/*
 * Checks that ExpressionEvaluator.evaluate computes arithmetic over names that are looked up in a
 * map of string numbers. It also checks that an unknown name or unbalanced brackets raise
 * IllegalArgumentException.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ExpressionEvaluatorTest {

    @Test
    void evaluatesWithPrecedenceBracketsAndValues() {
        Map values = new HashMap();
        values.put("FileSize", "104857600");
        values.put("WorkingSetSize", "52428800");
        // 104857600 / (1024*1024) = 100, and 52428800 / 1024 = 51200.
        assertEquals(100.0, ExpressionEvaluator.evaluate("(FileSize/(1024*1024))", values));
        assertEquals(51200.0, ExpressionEvaluator.evaluate("WorkingSetSize/1024", values));
        // 2*3 is taken before the addition, giving 7; the leading minus applies to the whole
        // bracket, giving -3.
        assertEquals(7.0, ExpressionEvaluator.evaluate("1 + 2 * 3", values));
        assertEquals(-3.0, ExpressionEvaluator.evaluate("-(1+2)", values));
    }

    @Test
    void rejectsUnknownNamesAndBrokenExpressions() {
        assertThrows(IllegalArgumentException.class, () -> ExpressionEvaluator.evaluate("Missing*2", new HashMap()));
        assertThrows(IllegalArgumentException.class, () -> ExpressionEvaluator.evaluate("(1+2", new HashMap()));
        assertThrows(IllegalArgumentException.class, () -> ExpressionEvaluator.evaluate("1+2)", new HashMap()));
    }
}
