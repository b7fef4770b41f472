/*
 * Runs the policy tool in a child JVM through ToolRun and checks the exit code and the message
 * codes in its output. A policy that passes gives 0 with SAMP1001I; one that fails gives 2 with a
 * code for the fault and SAMP0002E. Faulty policies are copies of the stock ones made by
 * ToolRun.variant in a fresh temporary folder, so each differs from a known-good file in one
 * place. The last test calls loadPolicy in this JVM instead, so it sets policy.xsd.dir itself,
 * which the child runs get on their command line.
 */
package com.ibm.sam.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** -c, -i, -c -t, -test and the API's loadPolicy, and the rules that decide a policy's validity. */
public class CheckTest {

    @Test
    public void validPolicyPasses() throws Exception {
        // Nothing is sent on stdin; ToolRun puts its uname argument first, so the tool gets uname,
        // -c, valid.xml.
        ToolRun t = new ToolRun().run(null, "-c", "valid.xml");
        assertEquals(t.out, 0, t.rc);
        assertTrue(t.out, t.out.contains("SAMP1001I"));
    }

    @Test
    public void faultsFoundByTheRulesMakeThePolicyInvalid() throws Exception {
        // One ToolRun serves every case: each run overwrites rc and out, and the variants are
        // written under their own names in the same folder.
        ToolRun t = new ToolRun();
        // Each row pairs a policy with the code its fault must produce; variant throws an
        // AssertionError when the text to replace is absent, so an edit to small.xml or valid.xml
        // fails here instead of checking an unchanged copy.
        String[][] cases = {
            {"invalid-relationship.xml", "SAMP0017E"},
            {"invalid-domain.xml", "SAMP0028E"},
            {"invalid-mandatory.xml", "SAMP0003E"},
            {t.variant("small.xml", "node03.xml", "node=\"node02\"", "node=\"node03\""), "SAMP0027E"},
            {t.variant("small.xml", "nonode.xml", "<ResourceGroup name", "<ControlInformation><ExcludedNode>node09</ExcludedNode>"
                    + "</ControlInformation>\n<ResourceGroup name"), "SAMP0026E"},
            // the tie breaker's type is checked against the OS of the uname argument (x86_64: xLinux)
            {t.variant("valid.xml", "disk.xml", "<Type>EXEC</Type>", "<Type>DISK</Type>"), "SAMP0043E"},
            {t.variant("valid.xml", "prefix.xml", "<NetMask>", "<NetPrefix>24</NetPrefix><NetMask>"), "SAMP0075E"},
            {t.variant("valid.xml", "select.xml", "Name like 'eth%'", "Name like"), "SAMP0041E"},
            {t.variant("small.xml", "member2.xml", "</AutomationPolicy>",
                    "<ResourceGroup name=\"rg2\" class=\"IBM.ResourceGroup\"><Members>"
                    + "<Resource name=\"dbsrv\" class=\"IBM.Application\" node=\"node01\"/></Members></ResourceGroup>"
                    + "</AutomationPolicy>"), "SAMP0011E"},
        };
        for (String[] c : cases) {
            t.run(null, "-c", c[0]);
            // The file name leads each message because the loop stops at the first failed
            // assertion.
            assertEquals(c[0] + t.out, 2, t.rc);
            assertTrue(c[0] + t.out, t.out.contains(c[1]));
            // SAMP0002E must appear together with every rule-specific code.
            assertTrue(c[0] + t.out, t.out.contains("SAMP0002E"));
        }
        // A name with no file in the folder gives 2 and SAMP0006E, not a rule code.
        t.run(null, "-c", "missing.xml");
        assertEquals(t.out, 2, t.rc);
        assertTrue(t.out, t.out.contains("SAMP0006E"));
    }

    @Test
    public void anElementWithoutAMandatoryValueIsReportedAndTheCheckGoesOn() throws Exception {
        ToolRun t = new ToolRun();
        String end = "</AutomationPolicy>";
        // each element lacks a value the builder needs (in turn: Resource node, ConstituentResource
        // name, ResourceGroup name without and with Members, MoveGroup class, MoveGroup name with
        // Members, Relationship Type, Equivalency name, ReferencedResource, UserName, Vfs, IPAddress,
        // TestAttributes name, TieBreaker Type); the builder reports it and the check goes on
        String[][] cases = {
            {"small.xml", "<Resource name=\"dbsrv\" class=\"IBM.Application\" node=\"node01\">",
                    "<Resource name=\"dbsrv\" class=\"IBM.Application\">"},
            {"small.xml", end, "<ConstituentResource class=\"IBM.Application\" node=\"node01\"/>" + end},
            {"small.xml", end, "<ResourceGroup class=\"IBM.ResourceGroup\"><DesiredState>Online</DesiredState></ResourceGroup>" + end},
            {"small.xml", "<ResourceGroup name=\"web_rg\"", "<ResourceGroup"},
            {"small.xml", end, "<MoveGroup name=\"mg\"/>" + end},
            {"small.xml", end, "<MoveGroup class=\"IBM.Application\"><Members>"
                    + "<ConstituentResource name=\"mg\" class=\"IBM.Application\" node=\"node01\"/></Members></MoveGroup>" + end},
            {"small.xml", "<Type>StartAfter</Type>", ""},
            {"valid.xml", "<Equivalency name=\"net_equ\" class=\"IBM.Equivalency\">", "<Equivalency class=\"IBM.Equivalency\">"},
            {"small.xml", end, "<ResourceReference name=\"ref\"><DesiredState>Online</DesiredState></ResourceReference>" + end},
            {"small.xml", "<UserName>root</UserName>", ""},
            {"small.xml", end, "<IBM.AgFileSystemAttributes name=\"fs\"><DeviceName>/dev/sdb1</DeviceName></IBM.AgFileSystemAttributes>" + end},
            {"valid.xml", "<IPAddress>192.168.10.50</IPAddress>", ""},
            {"small.xml", end, "<IBM.TestAttributes><ForceOpState>1</ForceOpState></IBM.TestAttributes>" + end},
            {"valid.xml", "<Type>EXEC</Type>", ""},
        };
        for (int i = 0; i < cases.length; i++) {
            // The index gives each case its own file name, mandatory0.xml up to mandatory13.xml;
            // an empty replacement deletes the element, e.g. case 6 drops <Type>StartAfter</Type>
            // so the relationship has no type.
            String policy = t.variant(cases[i][0], "mandatory" + i + ".xml", cases[i][1], cases[i][2]);
            t.run(null, "-c", policy);
            assertEquals(policy + t.out, 2, t.rc);
            assertTrue(policy + t.out, t.out.contains("SAMP0003E"));
            // SAMP0016E must be absent in every case, so each missing value is reported only
            // through SAMP0003E.
            assertTrue(policy + t.out, !t.out.contains("SAMP0016E"));
        }
    }

    @Test
    public void infoShowsThePolicyInformation() throws Exception {
        ToolRun t = new ToolRun().run(null, "-i", "valid.xml");
        assertEquals(t.out, 0, t.rc);
        assertTrue(t.out, t.out.contains("SAMP1002I"));
        // Each value is text from valid.xml that -i must print; contains keeps the test
        // independent of the output's layout.
        for (String value : new String[] {"SapPolicy", "sapdomain", "1.0", "ops", "floating application and service IP"}) {
            assertTrue(value + t.out, t.out.contains(value));
        }
    }

    @Test
    public void templateIsAssembledChecked() throws Exception {
        // With -t, template.xml is assembled from its includes before it is checked.
        ToolRun t = new ToolRun().run(null, "-c", "-t", "template.xml");
        assertEquals(t.out, 0, t.rc);
        assertTrue(t.out, t.out.contains("SAMP1001I"));
        // -test on the same template must also exit with 0; its output is not checked.
        t.run(null, "-test", "template.xml");
        assertEquals(t.out, 0, t.rc);
    }

    @Test
    public void loadPolicyReturnsTheAssembledPolicy() throws Exception {
        ToolRun t = new ToolRun();
        // This call does not run in t.dir as the child runs do, so the copy abs.xml names
        // include.xml by its full path in the run's folder.
        String template = t.variant("template.xml", "abs.xml", "<include>include.xml</include>",
                "<include>" + new File(t.dir, "include.xml").getPath() + "</include>");
        // Set in this JVM, the property stays set for the tests that run after this one.
        System.setProperty("policy.xsd.dir", ToolRun.XSD_DIR);
        String xml = new XMLPolicyLoadController(0).loadPolicy(new File(t.dir, template).getPath(), 0);
        assertTrue(xml, xml.contains("<AutomationPolicy"));
        assertTrue(xml, xml.contains("</AutomationPolicy>"));
        // Together these checks require one whole policy, with content from the include (node02)
        // and no %% text left.
        assertTrue(xml, !xml.contains("%%"));
        assertTrue(xml, xml.contains("node02"));
        // the include file is closed once it is read
        File[] fds = new File("/proc/self/fd").listFiles();
        // /proc/self/fd lists this JVM's open descriptors on Linux; where it does not exist
        // listFiles returns null and the loop checks nothing, and getCanonicalPath follows each
        // descriptor link to its file.
        for (int i = 0; fds != null && i < fds.length; i++) {
            assertTrue(!fds[i].getCanonicalPath().endsWith("include.xml"));
        }
    }
}
