/*
 * Runs the policy tool with -a, -a -t, -a -cf and -d through ToolRun and then reads the domain
 * back through ToolRun.resource and storeText to check which resources, attributes and domain
 * settings are left. Each test starts from a new ToolRun, and one ToolRun can run the tool several
 * times, so a later run sees what the earlier ones did. The two strings below add a file system
 * and its attributes to policy copies made by variant.
 */
package com.ibm.sam.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

/** -a, -a -t, -a -cf and -d against the cluster's stand-in. */
public class ActivateTest {
    /**
     * A file system resource on node01 that names fs1_attrs as its attributes; it is put in front
     * of the first ResourceGroup, so it becomes one more resource of the policy.
     */
    static final String FILE_SYSTEM = "  <Resource name=\"fs1\" class=\"IBM.AgFileSystem\" node=\"node01\">"
            + "<ClassAttributesReference><IBM.AgFileSystemAttributes name=\"fs1_attrs\"/></ClassAttributesReference></Resource>";
    /**
     * Ends with the closing AutomationPolicy tag because it takes that tag's place: the attributes
     * land at the end of the policy and the document is still closed.
     */
    static final String FILE_SYSTEM_ATTRIBUTES = "<IBM.AgFileSystemAttributes name=\"fs1_attrs\"><MountPoint>/data</MountPoint>"
            + "<DeviceName>/dev/sdb1</DeviceName><Vfs>ext4</Vfs></IBM.AgFileSystemAttributes></AutomationPolicy>";

    @Test
    public void activationDefinesEveryResourceOfThePolicy() throws Exception {
        ToolRun t = new ToolRun();
        // The copy of valid.xml, saved as fs.xml, adds EEZ as a second publisher, the file system,
        // an empty move group before the relationship, and the file system's attributes with
        // PreOnlineMethod 1; the assertions below check each of these.
        String policy = t.variant("valid.xml", "fs.xml", "<EnablePublisher>RMC</EnablePublisher>",
                "<EnablePublisher>RMC</EnablePublisher><EnablePublisher>EEZ</EnablePublisher>",
                "  <ResourceGroup name", FILE_SYSTEM + "\n  <ResourceGroup name",
                "  <Relationship name=\"websrv_after_dbsrv\">", "  <MoveGroup name=\"spare\" class=\"IBM.Application\">"
                        + "<ClassAttributesReference><IBM.ApplicationAttributes name=\"sapapp_attrs\"/></ClassAttributesReference>"
                        + "</MoveGroup>\n  <Relationship name=\"websrv_after_dbsrv\">",
                "</AutomationPolicy>", FILE_SYSTEM_ATTRIBUTES.replace("</Vfs>", "</Vfs><PreOnlineMethod>1</PreOnlineMethod>"));
        // "y" answers the confirmation that a run without -q asks for.
        t.run("y", "-a", policy);
        assertEquals(t.out, 0, t.rc);
        assertTrue(t.out, t.out.contains("SAMP1003I"));
        // The group's id is kept because each member names its group by that id in memberOf.
        String group = t.resource("IBM.ResourceGroup", "sap_rg", "id");
        assertNotNull(t.storeText(), group);
        assertEquals("0", t.resource("IBM.ResourceGroup", "sap_rg", "attr.NominalState"));
        assertEquals(group, t.resource("IBM.Application", "dbsrv", "memberOf"));
        assertEquals("dbadm", t.resource("IBM.Application", "dbsrv", "attr.UserName"));
        assertEquals("10", t.resource("IBM.Application", "dbsrv", "attr.MonitorCommandPeriod"));
        assertEquals(group, t.resource("IBM.Application", "sapapp", "memberOf"));
        assertEquals("node01,node02", t.resource("IBM.Application", "sapapp", "attr.NodeNameList"));
        assertEquals("192.168.10.50", t.resource("IBM.ServiceIP", "sapip", "attr.IPAddress"));
        assertEquals("Name like 'eth%'", t.resource("IBM.Equivalency", "net_equ", "attr.SelectString"));
        assertNotNull(t.resource("IBM.ManagedRelationship", "websrv_after_dbsrv", "id"));
        assertNotNull(t.resource("IBM.TieBreaker", "net_tb", "id"));
        assertEquals("1", t.resource("IBM.AgFileSystem", "fs1", "attr.PreOnlineMethod"));
        // a move group without members
        assertEquals("", t.resource("IBM.Application", "spare", "attr.NodeNameList"));
        // Settings of the domain itself are not held by any single resource, so they are read from
        // the whole store text.
        String domain = t.storeText();
        assertTrue(domain, domain.contains("class.IBM.PeerNode.OpQuorumTieBreaker=str:net_tb"));
        // Excluded nodes are stored as handles, so the expected text is built from node02's id in
        // the same store.
        assertTrue(domain, domain.contains("class.IBM.CHARMControl.ExcludedNodes=handles:"
                + t.resource("IBM.PeerNode", "node02", "id")));
        // The two EnablePublisher elements become one value, joined by a blank.
        assertTrue(domain, domain.contains("class.IBM.CHARMControl.EnablePublisher=str:RMC EEZ"));
        assertTrue(domain, domain.contains("fs.xml"));
    }

    @Test
    public void declinedOrInvalidActivationChangesNothing() throws Exception {
        // "n" declines the activation: rc stays 0, but the message differs from the one for a done
        // activation.
        ToolRun t = new ToolRun().run("n", "-a", "small.xml");
        assertEquals(t.out, 0, t.rc);
        assertTrue(t.out, t.out.contains("SAMP1004I"));
        // With -q no answer is read; the invalid domain gives rc 2.
        t.run(null, "-q", "-a", "invalid-domain.xml");
        assertEquals(t.out, 2, t.rc);
        assertTrue(t.out, t.out.contains("SAMP1005I"));
        // Neither run may have defined dbsrv.
        assertNull(t.resource("IBM.Application", "dbsrv", "id"));
    }

    @Test
    public void templateAndConfigFormsReplaceTheActivePolicy() throws Exception {
        ToolRun t = new ToolRun().run(null, "-q", "-a", "-t", "template.xml");
        assertEquals(t.out, 0, t.rc);
        assertTrue(t.out, t.out.contains("SAMP1003I"));
        assertEquals("node02", t.resource("IBM.Application", "websrv", "node"));
        // The id from the template activation is kept so it can be compared with the id after the
        // next activation.
        String first = t.resource("IBM.Application", "websrv", "id");

        t.run(null, "-q", "-a", "cfgpolicy.xml", "-cf", "cfgpolicy.cfg");
        assertEquals(t.out, 0, t.rc);
        assertTrue(t.out, t.out.contains("SAMP1003I"));
        String second = t.resource("IBM.Application", "websrv", "id");
        assertNotNull(second);
        // A new id shows that websrv was defined again by the second activation, not kept from the
        // first.
        assertTrue(first + " " + second, !first.equals(second));
        // With -cf, the store names a cfgpolicy.xml.tmp file rather than cfgpolicy.xml itself.
        assertTrue(t.storeText().contains("cfgpolicy.xml.tmp"));
    }

    @Test
    public void deactivationLeavesOnlyTheDomainsOwnResources() throws Exception {
        ToolRun t = new ToolRun().run(null, "-q", "-a", "small.xml");
        assertEquals(t.out, 0, t.rc);
        // -d with "y" confirms the deactivation.
        t.run("y", "-d");
        assertEquals(t.out, 0, t.rc);
        assertTrue(t.out, t.out.contains("SAMP1007I"));
        assertNull(t.resource("IBM.Application", "dbsrv", "id"));
        assertNull(t.resource("IBM.ResourceGroup", "web_rg", "id"));
        assertNull(t.resource("IBM.ManagedRelationship", "websrv_after_dbsrv", "id"));
        // The node and the Operator tie breaker belong to the domain, so they stay after
        // deactivation.
        assertNotNull(t.resource("IBM.PeerNode", "node01", "id"));
        assertNotNull(t.resource("IBM.TieBreaker", "Operator", "id"));
    }

    @Test
    public void aDefineTheDomainRefusesIsTheJobsError() throws Exception {
        ToolRun t = new ToolRun();
        // the domain already holds file system fs1 on node01, and deactivation keeps it
        Files.writeString(t.dir.toPath().resolve("fs.cfg"),
                "domain=sapdomain\nnodes=node01,node02\noffline=\nfilesystems=fs1@node01\n");
        // The run is pointed at fs.cfg through a JVM option.
        t.jvmOptions.add("-Dsam.domain.config=" + t.dir + "/fs.cfg");
        String policy = t.variant("small.xml", "fs.xml", "  <ResourceGroup name", FILE_SYSTEM + "\n  <ResourceGroup name",
                "</AutomationPolicy>", FILE_SYSTEM_ATTRIBUTES);
        t.run(null, "-q", "-a", policy);
        // The define of fs1 is refused, so the job ends with rc 2 and reports SAMP0050E, the key
        // whose text ApiTest shows to contain "already exists", along with SAMP0005E.
        assertEquals(t.out, 2, t.rc);
        assertTrue(t.out, t.out.contains("SAMP0005E"));
        assertTrue(t.out, t.out.contains("SAMP0050E"));
    }
}
