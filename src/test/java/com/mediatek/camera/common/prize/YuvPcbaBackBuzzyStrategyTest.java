/*
 * Checks YuvPcbaBackBuzzyStrategy's lens-occlusion answer with its node reads shadowed, so the
 * host needs no sysfs. ShadowNodes replaces getBGFuzzyNodeValue with a lookup in VALUES and logs
 * every node name in READ; setUp clears both because they are static and shared between tests.
 * openCamera starts a wait measured by advancing the paused main looper, and isOcclusion reads the
 * value nodes again on each call, so changing VALUES between calls changes the answer.
 */
package com.mediatek.camera.common.prize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lens occlusion on the back sensors: readings of the sysfs nodes against the thresholds
 * (defaults 800 and 200), trusted 1500 ms after the camera opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = YuvPcbaBackBuzzyStrategyTest.ShadowNodes.class)
public class YuvPcbaBackBuzzyStrategyTest {
    /**
     * The value nodes of the two back sensors.
     */
    private static final String VALUE0 = "/sys/kernel/spc/spc_r/value";
    private static final String VALUE1 = "/sys/kernel/spc/spc_r_1/value";

    /** The sensors' sysfs nodes (the host has none): one line per node, and the nodes read. */
    @Implements(value = YuvPcbaBackBuzzyStrategy.class, isInAndroidSdk = false)
    public static class ShadowNodes {
        /**
         * Node path to its line; a path with no entry reads as null.
         */
        static final Map<String, String> VALUES = new HashMap<>();
        static final List<String> READ = new ArrayList<>();

        @Implementation
        protected static String getBGFuzzyNodeValue(String nodeName) {
            // Records every read, including those that return null.
            READ.add(nodeName);
            return VALUES.get(nodeName);
        }
    }

    @Before
    public void setUp() {
        ShadowNodes.VALUES.clear();
        ShadowNodes.READ.clear();
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void absentNodesReadAsNotOccluded() {
        YuvPcbaBackBuzzyStrategy strategy = new YuvPcbaBackBuzzyStrategy();
        strategy.openCamera();
        // The existence flags stay false, so neither the open nodes nor the value nodes are ever
        // read.
        idle(1500);

        assertFalse(strategy.isOcclusion());
        assertEquals(0, ShadowNodes.READ.size());
    }

    @Test
    public void readingsAboveThresholdsAreOcclusionOnceExposureIsReady() {
        YuvPcbaBackBuzzyStrategy strategy = new YuvPcbaBackBuzzyStrategy();
        // Set by reflection so the strategy acts as if both nodes existed.
        ReflectionHelpers.setField(strategy, "isBack0FileExists", true);
        ReflectionHelpers.setField(strategy, "isBack1FileExists", true);
        // 801 is one above the first threshold, 800; 0 is below the second, 200.
        ShadowNodes.VALUES.put(VALUE0, "801");
        ShadowNodes.VALUES.put(VALUE1, "0");

        strategy.openCamera();
        // openCamera reads each sensor's open node, first sensor first.
        assertEquals(Arrays.asList("/sys/kernel/spc/spc_r/open", "/sys/kernel/spc/spc_r_1/open"),
                ShadowNodes.READ);
        // At 1499 ms the readings are not used yet; at 1500 ms they are.
        idle(1499);
        assertFalse(strategy.isOcclusion());
        idle(1);
        assertTrue(strategy.isOcclusion());

        // Both values equal their thresholds, which is not occlusion: a reading must be strictly
        // greater, as 201 below is.
        ShadowNodes.VALUES.put(VALUE0, "800");
        ShadowNodes.VALUES.put(VALUE1, "200");
        assertFalse(strategy.isOcclusion());
        ShadowNodes.VALUES.put(VALUE1, "201");
        assertTrue(strategy.isOcclusion());
        // An unreadable value counts as occluded.
        ShadowNodes.VALUES.put(VALUE1, null);
        assertTrue(strategy.isOcclusion());

        ShadowNodes.READ.clear();
        // closeCamera reads the close nodes in the same order, and afterwards the answer is no
        // occlusion even with the unreadable value still set.
        strategy.closeCamera();
        assertEquals(Arrays.asList("/sys/kernel/spc/spc_r/close", "/sys/kernel/spc/spc_r_1/close"),
                ShadowNodes.READ);
        assertFalse(strategy.isOcclusion());
    }
}
