/*
 * Runs the tool through ToolRun and checks its exit code and printed usage: -h ends with 0, no
 * argument or the unknown -x ends with 1, and -u with two files under an Interix uname ends with
 * 0. Each check also expects "-test" in the output and passes that output as the failure message.
 */
package com.ibm.sam.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UsageTest {

    @Test
    public void helpPrintsUsageAndEndsWithZero() throws Exception {
        ToolRun t = new ToolRun().run(null, "-h");
        assertEquals(t.out, 0, t.rc);
        assertTrue(t.out, t.out.contains("-test"));
    }

    @Test
    public void unameAloneOrUnknownOptionPrintsUsageAndEndsWithOne() throws Exception {
        ToolRun t = new ToolRun().run(null);
        assertEquals(t.out, 1, t.rc);
        assertTrue(t.out, t.out.contains("-test"));
        t.run(null, "-x");
        assertEquals(t.out, 1, t.rc);
        assertTrue(t.out, t.out.contains("-test"));
    }

    @Test
    public void underInterixAUsageErrorOfUpdateReturnsToTheCaller() throws Exception {
        ToolRun t = new ToolRun();
        // Set before run, so the run sees this Interix system name instead of the default one.
        t.uname = "Interix node01 3.5 SP-9.0.3790.2075 x86";
        // main returns instead of ending the JVM (main_int then hands back 1), so the JVM ends with 0
        t.run(null, "-u", "a.xml", "b.xml");
        assertEquals(t.out, 0, t.rc);
        assertTrue(t.out, t.out.contains("-test"));
    }
}
