/*
 * Enables Logger and logs an exception under a tag, then reads Robolectric's captured log for that
 * tag to check that the message starts with the caller's location as (LoggerTest.java:line) and
 * that the same throwable object is attached.
 */
package com.elroza.andlib.x.log;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void aThrowableReachesTheLogWithTheCallersLocation() {
        // Logging is switched on explicitly before the call whose output is checked.
        Logger.setEnabled(true);
        IllegalStateException failure = new IllegalStateException("boom");
        Logger.error("LoggerTest", "failed", failure);
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("LoggerTest").get(0);
        assertTrue(item.msg.startsWith("(LoggerTest.java:"));
        assertSame(failure, item.throwable);
    }
}
