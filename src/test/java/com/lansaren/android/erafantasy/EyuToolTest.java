/*
 * Checks EyuTool.sign: the insertion order of entries does not change the hash, since sign sorts
 * the keys; a changed value changes it; a null value counts as absent; and the result is 32 hex
 * characters.
 */
package com.lansaren.android.erafantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.solmetor.eyu.solmetor.EyuTool;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class EyuToolTest {
    @Test
    public void signCoversEveryValueInKeyOrderAndLeavesNullsOut() {
        Map<String, String> forward = new LinkedHashMap<>();
        forward.put("a", "1");
        forward.put("b", "2");
        Map<String, String> backward = new LinkedHashMap<>();
        backward.put("b", "2");
        backward.put("a", "1");
        assertEquals(EyuTool.sign(forward), EyuTool.sign(backward));
        Map<String, String> changed = new HashMap<>(forward);
        changed.put("b", "3");
        assertNotEquals(EyuTool.sign(forward), EyuTool.sign(changed));
        Map<String, String> withNull = new HashMap<>(forward);
        // The null entry is skipped, so both maps sign the same text "a=1&b=2&key=" followed by
        // the sign key.
        withNull.put("c", null);
        assertEquals(EyuTool.sign(forward), EyuTool.sign(withNull));
        // MD5 gives 16 bytes, each printed as two hex digits: 16 × 2 = 32.
        assertEquals(32, EyuTool.sign(forward).length());
    }
}
