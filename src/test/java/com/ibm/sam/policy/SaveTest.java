/*
 * Tests the -s job. Each test activates a policy into the domain store of a ToolRun folder with -q
 * -a, saves it with -s, and looks for expected fragments in the saved file. flat turns the layout
 * into single spaces or nothing, so a fragment can be written on one line whatever indentation the
 * tool produces. A save, activate and save again round trip must give the same flattened text. The
 * failure cases expect exit code 2 with a message when the target is a folder or the domain store
 * cannot be read, and check the name made when no file is given.
 */
package com.ibm.sam.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;

/** -s and -s <file>: the domain's configuration saved as a policy, and the ways saving fails. */
public class SaveTest {

    /** The file's text with the layout between and inside tags taken out. */
    private static String flat(File f) throws Exception {
        // Example: "<a>\n  <b />\n</a>" collapses to "<a> <b /> </a>", loses the spaces between
        // tags to give "<a><b /></a>", then becomes "<a><b/></a>"; spaces inside text such as
        // "application and its data" stay single spaces.
        return Files.readString(f.toPath()).replaceAll("\\s+", " ").replace("> <", "><")
                .replace(" />", "/>").replace(" >", ">");
    }

    @Test
    public void savedPolicyHoldsWhatWasActivated() throws Exception {
        // As in the other tests, -q runs the job with no answer on stdin.
        ToolRun t = new ToolRun().run(null, "-q", "-a", "save.xml");
        assertEquals(t.out, 0, t.rc);
        t.run(null, "-s", "out.xml");
        assertEquals(t.out, 0, t.rc);
        assertTrue(t.out, t.out.contains("The current policy was saved in the file out.xml."));
        String saved = flat(new File(t.dir, "out.xml"));
        // Each entry must occur as a substring of the flattened file; within a fragment the order
        // of elements and attributes is checked, but not the order of fragments in the file.
        String[] expected = {
            "<AutomationDomainName>sapdomain</AutomationDomainName>",
            "<ControlInformation><Timeout>90</Timeout><RetryCount>2</RetryCount>"
                + "<ResourceRestartTimeout>7</ResourceRestartTimeout><ExcludedNode>node02</ExcludedNode></ControlInformation>",
            "<Resource name=\"app1\" class=\"IBM.Application\" node=\"node01\">",
            "<Resource name=\"tst1\" class=\"IBM.Test\" node=\"node02\">",
            "<ConstituentResource name=\"fs1\" class=\"IBM.AgFileSystem\" node=\"node02\"/>",
            "<ConstituentResource name=\"ip1\" class=\"IBM.ServiceIP\" node=\"node01\"/>",
            "<StartCommand>/opt/app/bin/start</StartCommand><StopCommand>/opt/app/bin/stop</StopCommand>"
                + "<MonitorCommand>/opt/app/bin/status</MonitorCommand><UserName>appadm</UserName>"
                + "<StartCommandTimeout>120</StartCommandTimeout><StopCommandTimeout>60</StopCommandTimeout>"
                + "<MonitorCommandTimeout>9</MonitorCommandTimeout><MonitorCommandPeriod>11</MonitorCommandPeriod>"
                + "<RunCommandsSync>1</RunCommandsSync><ProtectionMode>1</ProtectionMode>",
            "<TimeToStart>5</TimeToStart><TimeToStop>6</TimeToStop><WriteToSyslog>1</WriteToSyslog>",
            "<MountPoint>/data</MountPoint><DeviceName>/dev/sdb1</DeviceName><Vfs>ext4</Vfs>"
                + "<PreOnlineMethod>1</PreOnlineMethod><ProtectionMode>1</ProtectionMode>",
            "<IPAddress>10.0.0.50</IPAddress><NetPrefix>24</NetPrefix>",
            "<ResourceGroup name=\"inner_rg\" class=\"IBM.ResourceGroup\"><DesiredState>Offline</DesiredState>"
                + "<Members><Resource name=\"tst1\" class=\"IBM.Test\" node=\"node02\" mandatory=\"false\"/></Members>",
            "<ResourceGroup name=\"app_rg\" class=\"IBM.ResourceGroup\"><DesiredState>Online</DesiredState><Members>"
                + "<Resource name=\"app1\" class=\"IBM.Application\" node=\"node01\" mandatory=\"true\"/>"
                + "<MoveGroup name=\"fs1\" class=\"IBM.AgFileSystem\" selectFromPolicy=\"Ordered,Failback\" mandatory=\"true\"/>"
                + "<MoveGroup name=\"ip1\" class=\"IBM.ServiceIP\" selectFromPolicy=\"Ordered\" mandatory=\"false\"/>"
                + "<ResourceGroup name=\"inner_rg\" class=\"IBM.ResourceGroup\" mandatory=\"false\"/></Members>"
                + "<MemberLocation>Collocated</MemberLocation><Priority>5</Priority><AllowedNode>All</AllowedNode>"
                + "<Owner>team-a</Owner><InfoLink>http://wiki/app_rg</InfoLink>"
                + "<Description>application and its data</Description><ExcludedNode>node02</ExcludedNode>",
            "<Members><ConstituentResource name=\"fs1\" class=\"IBM.AgFileSystem\" node=\"node01\"/>"
                + "<ConstituentResource name=\"fs1\" class=\"IBM.AgFileSystem\" node=\"node02\"/></Members>",
            "<Relationship name=\"app1_on_fs1\"><Source><Resource name=\"app1\" class=\"IBM.Application\" node=\"node01\"/>"
                + "</Source><Type>DependsOn</Type><Target><MoveGroup name=\"fs1\" class=\"IBM.AgFileSystem\"/></Target>",
            "<Type>StartAfter</Type><Target><Resource name=\"tst1\" class=\"IBM.Test\" node=\"node02\"/></Target>"
                + "<Condition>IfPossible</Condition>",
            "<Source><MoveGroup name=\"ip1\" class=\"IBM.ServiceIP\"/></Source><Type>DependsOn</Type>"
                + "<Target><Equivalency name=\"net_equ\" class=\"IBM.Equivalency\"/></Target>",
            "<Name>eth0</Name><Class>IBM.NetworkInterface</Class><Node>node02</Node>",
            "<Equivalency name=\"net_equ\" class=\"IBM.Equivalency\"><MinimumNecessary>1</MinimumNecessary>"
                + "<SelectFromPolicy>Ordered</SelectFromPolicy><Members><ResourceReference name=",
            "<IBM.TieBreaker name=\"app_tb\" class=\"IBM.TieBreaker\"><Type>EXEC</Type><Active>true</Active>"
                + "<PreReserveWaitTime>2</PreReserveWaitTime><PostReserveWaitTime>3</PostReserveWaitTime>"
                + "<ReleaseRetryPeriod>30</ReleaseRetryPeriod><HeartbeatPeriod>4</HeartbeatPeriod>"
                + "<DeviceInfo>PATHNAME=/opt/tb/bin/check Address=10.0.0.1</DeviceInfo><ReprobeData>again</ReprobeData>"
                + "<NodeInfoList><NodeInfo node=\"node01\" info=\"Address=10.0.0.1\"/>"
                + "<NodeInfo node=\"node02\" info=\"Address=10.0.0.2\"/></NodeInfoList>",
        };
        for (String e : expected) {
            // On failure the message shows the fragment and the whole saved text.
            assertTrue(e + "\n" + saved, saved.contains(e));
        }
        // The saved file must itself pass the check.
        t.run(null, "-c", "out.xml");
        assertEquals(t.out, 0, t.rc);

        // the saved policy activated and saved again gives the same policy
        t.run(null, "-q", "-a", "out.xml");
        assertEquals(t.out, 0, t.rc);
        t.run(null, "-s", "again.xml");
        assertEquals(t.out, 0, t.rc);
        // The two flattened texts must match exactly, so any value lost or reordered on the round
        // trip fails here.
        assertEquals(saved, flat(new File(t.dir, "again.xml")));
    }

    @Test
    public void tieBreakerWithEmptyTypeIsSaved() throws Exception {
        ToolRun t = new ToolRun();
        // A tie breaker with an empty Type is inserted before small.xml's closing tag.
        String p = t.variant("small.xml", "tb.xml", "</AutomationPolicy>",
                "<IBM.TieBreaker name=\"my_tb\" class=\"IBM.TieBreaker\"><Type></Type>"
                + "<HeartbeatPeriod>4</HeartbeatPeriod></IBM.TieBreaker></AutomationPolicy>");
        t.run(null, "-q", "-a", p);
        assertEquals(t.out, 0, t.rc);
        t.run(null, "-s", "out.xml");
        assertEquals(t.out, 0, t.rc);
        // The saved tie breaker has no Type element, and Active false comes before
        // HeartbeatPeriod.
        assertTrue(flat(new File(t.dir, "out.xml")).contains(
                "<IBM.TieBreaker name=\"my_tb\" class=\"IBM.TieBreaker\"><Active>false</Active><HeartbeatPeriod>4</HeartbeatPeriod>"));
    }

    @Test
    public void fileThatCannotBeWrittenOrDomainThatCannotBeReadFails() throws Exception {
        ToolRun t = new ToolRun();
        // A folder with the target's name makes the file impossible to write.
        new File(t.dir, "folder").mkdir();
        t.run(null, "-s", "folder");
        assertEquals(t.out, 2, t.rc);
        assertTrue(t.out, t.out.contains("SAMP0040E: The file folder cannot be written"));

        // the stand-in cannot read its store when the store is a folder: the domain cannot be read
        assertTrue(t.store.delete() && t.store.mkdir());
        // The store is now an empty folder, so the domain cannot be read.
        t.run(null, "-s", "out.xml");
        assertEquals(t.out, 2, t.rc);
        assertTrue(t.out, t.out.contains("SAMP0010E"));
        // When the domain cannot be read, no output file is created.
        assertFalse(new File(t.dir, "out.xml").exists());
    }

    @Test
    public void withoutFileTheNameIsMadeUnderTheDomainsCfgFolder() throws Exception {
        // writes nothing to /var/ct: runs only where the domain's cfg folder does not exist
        Assume.assumeFalse(new File("/var/ct/sapdomain/cfg").exists());
        ToolRun t = new ToolRun().run(null, "-s");
        assertEquals(t.out, 2, t.rc);
        // (?s) lets .* span the output's lines; the name's numbered parts accept any digits, so
        // the test does not depend on their values.
        assertTrue(t.out, t.out.matches("(?s).*SAMP0040E: The file /var/ct/sapdomain/cfg/sampolicy-\\d+-\\d+-\\d{4}-\\d+\\.\\d+\\.\\d+\\.xml cannot be written.*"));
    }
}
