/*
 * Tests the update jobs end to end. activateSmallPolicy activates small.xml once in a child run
 * and keeps the store text, and active() gives each test a new ToolRun folder whose store starts
 * as that text. Tests run -u, -r or -D on edited copies, and changes compares the store before and
 * after. It reads both as properties, ignores nextId and active.* keys, and returns the keys that
 * were added or changed (new value) or removed (null). res and removed let each test state exactly
 * which store lines may change.
 */
package com.ibm.sam.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * -u, -u -c, -r, -D, their -t forms and the API's updatePolicy, run against the stand-in domain
 * after small.xml was activated once; and the error paths these jobs rest on.
 */
public class UpdateTest {

    /**
     * These texts must match small.xml exactly, indentation included, since variant and without
     * throw an AssertionError when a text is not found.
     */
    static final String WEBSRV = "<Resource name=\"websrv\" class=\"IBM.Application\" node=\"node02\">";
    /** websrv, the last member of web_rg, and the end of the member list */
    static final String WEBSRV_MEMBER = "      <Resource name=\"websrv\" class=\"IBM.Application\" node=\"node02\"/>\n    </Members>";
    /**
     * Replacing WEBSRV_MEMBER with this removes websrv's member line and keeps the end tag.
     */
    static final String MEMBERS_END = "    </Members>";
    static final String DBSRV = "<Resource name=\"dbsrv\" class=\"IBM.Application\" node=\"node01\">";
    static final String GROUP = "<ResourceGroup name=\"web_rg\"";
    static final String RELATION = "<Relationship name=\"websrv_after_dbsrv\">";
    static final String WEBSRV_ATTRS = "<IBM.ApplicationAttributes name=\"websrv_attrs\">";
    static final String DBSRV_ATTRS = "<IBM.ApplicationAttributes name=\"dbsrv_attrs\">";

    /** The store of the stand-in domain after "-q -a small.xml". */
    static String activated;

    @BeforeClass
    public static void activateSmallPolicy() throws Exception {
        // Runs once for the class, so the tests share one activation instead of each activating
        // small.xml.
        ToolRun t = new ToolRun().run(null, "-q", "-a", "small.xml");
        assertEquals(t.out, 0, t.rc);
        activated = t.storeText();
    }

    /** A run whose domain holds the activated small.xml. */
    static ToolRun active() throws Exception {
        ToolRun t = new ToolRun();
        // The new folder has fresh copies of the policies, so only the store text carries over and
        // no test sees another test's variants.
        Files.writeString(t.store.toPath(), activated);
        return t;
    }

    /** small.xml with websrv's UserName changed, application batch added to web_rg, web_rg Offline. */
    static String changedCopy(ToolRun t) throws Exception {
        // The pairs are applied in order to the running text, and String.replace changes every
        // occurrence; batch's resource is put before the group indented by two spaces, and its
        // attributes before the closing tag.
        return t.variant("small.xml", "changed.xml",
                "<UserName>root</UserName>", "<UserName>webadm</UserName>",
                "<DesiredState>Online</DesiredState>", "<DesiredState>Offline</DesiredState>",
                WEBSRV_MEMBER, WEBSRV_MEMBER.replace(MEMBERS_END,
                        "      <Resource name=\"batch\" class=\"IBM.Application\" node=\"node01\"/>\n" + MEMBERS_END),
                "  " + GROUP, "  <Resource name=\"batch\" class=\"IBM.Application\" node=\"node01\">\n"
                        + "    <ClassAttributesReference><IBM.ApplicationAttributes name=\"batch_attrs\"/></ClassAttributesReference>\n"
                        + "  </Resource>\n\n  " + GROUP,
                "</AutomationPolicy>", "  <IBM.ApplicationAttributes name=\"batch_attrs\">\n"
                        + "    <StartCommand>/opt/batch/run start</StartCommand>\n"
                        + "    <StopCommand>/opt/batch/run stop</StopCommand>\n"
                        + "    <MonitorCommand>/opt/batch/run status</MonitorCommand>\n"
                        + "    <UserName>batch</UserName>\n"
                        + "  </IBM.ApplicationAttributes>\n</AutomationPolicy>");
    }

    /** Writes a copy of a policy without the top-level elements that begin with the given start tags. */
    static String without(ToolRun t, String policy, String name, String... startTags) throws Exception {
        String text = Files.readString(new File(t.dir, policy).toPath());
        for (String start : startTags) {
            // The two leading spaces restrict the match to a top-level element, so a nested tag
            // with the same start is skipped.
            int from = text.indexOf("  " + start);
            if (from < 0) {
                throw new AssertionError("not in " + policy + ": " + start);
            }
            // The element name is the text between '<' and the first space, so each start tag
            // needs a space after its name; e.g. GROUP gives "</ResourceGroup>\n".
            String end = "</" + start.substring(1, start.indexOf(' ')) + ">\n";
            // The search starts at the element's start, so the first matching end tag after it
            // ends the cut.
            int to = text.indexOf(end, from) + end.length();
            // One blank line after the element is also dropped, so repeated removals do not leave
            // blank lines behind.
            if (text.startsWith("\n", to)) {
                to++;
            }
            // Each removal works on the text left by the ones before, so later tags are searched
            // for in the shortened text.
            text = text.substring(0, from) + text.substring(to);
        }
        Files.writeString(new File(t.dir, name).toPath(), text);
        return name;
    }

    static Map<String, String> props(String storeText) throws Exception {
        Properties p = new Properties();
        p.load(new StringReader(storeText));
        Map<String, String> m = new HashMap<>();
        for (String k : p.stringPropertyNames()) {
            // Leaving out these keys makes changes compare only resource lines; e.g. the
            // active.policy path an update writes never counts as a change.
            if (!k.equals("nextId") && !k.startsWith("active.")) {
                m.put(k, p.getProperty(k));
            }
        }
        return m;
    }

    /** The store lines that differ: key to new value, null for a removed line. */
    static Map<String, String> changes(String before, String after) throws Exception {
        Map<String, String> b = props(before);
        Map<String, String> a = props(after);
        Map<String, String> d = new HashMap<>();
        Set<String> keys = new HashSet<>(b.keySet());
        keys.addAll(a.keySet());
        for (String k : keys) {
            // A key is kept when it is only in after, only in before (then its value is null), or
            // in both with different values; e.g. a UserName going from root to webadm gives
            // webadm.
            if (a.get(k) == null ? b.get(k) != null : !a.get(k).equals(b.get(k))) {
                d.put(k, a.get(k));
            }
        }
        return d;
    }

    /** "resource.ID." of the resource of the class with the name in the store text. */
    static String res(String storeText, String cls, String name) throws Exception {
        Map<String, String> p = props(storeText);
        for (String k : p.keySet()) {
            // Taking off four characters removes "name" and keeps the dot, e.g. resource.7.name
            // gives resource.7.
            if (k.endsWith(".name") && p.get(k).equals(name)
                    && cls.equals(p.get(k.substring(0, k.length() - 4) + "class"))) {
                return k.substring(0, k.length() - 4);
            }
        }
        // A missing resource throws instead of returning null, so the test fails at once.
        throw new AssertionError("no " + cls + " " + name + " in the store");
    }

    /** The removed lines of one resource of the store text. */
    static Map<String, String> removed(String storeText, String prefix) throws Exception {
        Map<String, String> d = new HashMap<>();
        for (String k : props(storeText).keySet()) {
            // The prefix keeps its final dot, so resource.1. does not also match the lines of
            // resource.12.
            if (k.startsWith(prefix)) {
                d.put(k, null);
            }
        }
        return d;
    }

    @Test
    public void updateMakesExactlyTheChangesOfTheCopy() throws Exception {
        ToolRun t = active();
        String changed = changedCopy(t);

        // Answering "n" to the prompt gives SAMP1010I and leaves the store as it was.
        t.run("n", "-u", changed);
        assertEquals(t.out, 0, t.rc);
        assertTrue(t.out, t.out.contains("SAMP1010I"));
        assertEquals(activated, t.storeText());

        // -u -c only checks the file; the store must stay unchanged.
        t.run(null, "-u", "-c", changed);
        assertEquals(t.out, 0, t.rc);
        assertTrue(t.out, t.out.contains("SAMP1001I"));
        assertEquals(activated, t.storeText());

        // Answering "y" applies the update.
        t.run("y", "-u", changed);
        assertEquals(t.out, 0, t.rc);
        assertTrue(t.out, t.out.contains("SAMP1009I"));
        String after = t.storeText();
        // The update records the file's path under active.policy, a key that changes leaves out.
        assertTrue(after, after.contains("active.policy=" + new File(t.dir, changed).getPath()));
        Map<String, String> d = changes(activated, after);
        String websrv = res(activated, "IBM.Application", "websrv");
        String group = res(activated, "IBM.ResourceGroup", "web_rg");
        String batch = res(after, "IBM.Application", "batch");
        // The expected lines are removed from d as they are checked, so the loop below sees only
        // what is left.
        assertEquals(d.toString(), "webadm", d.remove(websrv + "attr.UserName"));
        assertEquals(d.toString(), "1", d.remove(group + "attr.NominalState"));
        // group has the form resource.ID.; substring(9, length - 1) takes off "resource." and the
        // final dot, so resource.7. gives 7, the value memberOf must hold.
        assertEquals(d.toString(), group.substring(9, group.length() - 1), d.get(batch + "memberOf"));
        assertEquals(d.toString(), "batch", d.get(batch + "attr.UserName"));
        // Any line still left must belong to batch, the new resource; any other changed line
        // fails.
        for (String k : d.keySet()) {
            assertTrue(d.toString(), k.startsWith(batch));
        }
    }

    @Test
    public void removeDeletesWhatTheCopyNoLongerHolds() throws Exception {
        ToolRun t = active();
        String dropped = without(t, "small.xml", "dropped.xml", WEBSRV, RELATION, WEBSRV_ATTRS);
        // Rewritten in place, dropped.xml also loses websrv's member line.
        t.variant(dropped, dropped, WEBSRV_MEMBER, MEMBERS_END);
        t.run(null, "-q", "-r", dropped);
        assertEquals(t.out, 0, t.rc);
        assertTrue(t.out, t.out.contains("SAMP1009I"));
        // Every line of websrv and of the relationship must be removed, and nothing else may
        // change.
        Map<String, String> expected = removed(activated, res(activated, "IBM.Application", "websrv"));
        expected.putAll(removed(activated, res(activated, "IBM.ManagedRelationship", "websrv_after_dbsrv")));
        assertEquals(expected, changes(activated, t.storeText()));
    }

    @Test
    public void removeListedDeletesJustTheResourcesTheFileLists() throws Exception {
        ToolRun t = active();
        // listed.xml keeps websrv and the relationship, which -D must remove; dbsrv and web_rg are
        // left out of the file and must stay in the domain.
        String listed = without(t, "small.xml", "listed.xml", DBSRV, GROUP, DBSRV_ATTRS);

        t.run("n", "-D", listed);
        assertEquals(t.out, 0, t.rc);
        assertTrue(t.out, t.out.contains("SAMP1010I"));
        assertEquals(activated, t.storeText());

        // The "n" run above changed nothing; "y" now applies the removal.
        t.run("y", "-D", listed);
        assertEquals(t.out, 0, t.rc);
        assertTrue(t.out, t.out.contains("SAMP1009I"));
        Map<String, String> expected = removed(activated, res(activated, "IBM.Application", "websrv"));
        expected.putAll(removed(activated, res(activated, "IBM.ManagedRelationship", "websrv_after_dbsrv")));
        assertEquals(expected, changes(activated, t.storeText()));
    }

    @Test
    public void templateFormsDoTheSame() throws Exception {
        ToolRun t = active();
        String websrv = res(activated, "IBM.Application", "websrv");
        String relation = res(activated, "IBM.ManagedRelationship", "websrv_after_dbsrv");
        t.variant("include.xml", "inc-changed.xml", "<UserName>root</UserName>", "<UserName>webadm</UserName>");
        // Matching "include.xml<" up to the end tag's '<' changes only the include's file name in
        // the template.
        t.variant("template.xml", "t-changed.xml", "include.xml<", "inc-changed.xml<");

        // With -c the template is only checked, so the store must stay unchanged.
        t.run(null, "-u", "-c", "-t", "t-changed.xml");
        assertEquals(t.out, 0, t.rc);
        assertTrue(t.out, t.out.contains("SAMP1001I"));
        assertEquals(activated, t.storeText());

        t.run(null, "-q", "-u", "-t", "t-changed.xml");
        assertEquals(t.out, 0, t.rc);
        Map<String, String> expected = new HashMap<>();
        expected.put(websrv + "attr.UserName", "webadm");
        // Only websrv's UserName line may change.
        assertEquals(expected, changes(activated, t.storeText()));

        without(t, "inc-changed.xml", "inc-norel.xml", RELATION);
        t.variant("template.xml", "t-norel.xml", "include.xml<", "inc-norel.xml<");
        t.run(null, "-q", "-r", "-t", "t-norel.xml");
        assertEquals(t.out, 0, t.rc);
        // expected builds on the previous step because the store already has the UserName change.
        expected.putAll(removed(activated, relation));
        assertEquals(expected, changes(activated, t.storeText()));

        // The copy keeps only websrv; -D then removes websrv and the relationship already removed
        // before, so expected is rebuilt: websrv's changed UserName line is now a removed line.
        without(t, "include.xml", "inc-websrv.xml", "<Resource name=\"dbsrv\"", GROUP, RELATION, DBSRV_ATTRS);
        t.variant("template.xml", "t-websrv.xml", "include.xml<", "inc-websrv.xml<");
        t.run(null, "-q", "-D", "-t", "t-websrv.xml");
        assertEquals(t.out, 0, t.rc);
        expected = removed(activated, websrv);
        expected.putAll(removed(activated, relation));
        assertEquals(expected, changes(activated, t.storeText()));
    }

    @Test
    public void apiUpdatePolicyChangesAndRemoves() throws Exception {
        ToolRun t = active();
        String policy = without(t, "small.xml", "api.xml", RELATION);
        t.variant(policy, policy, "<UserName>root</UserName>", "<UserName>webadm</UserName>");
        System.setProperty("policy.xsd.dir", ToolRun.XSD_DIR);
        // The controller runs in this JVM, so it gets the store through the property; the finally
        // block clears it so later tests in this JVM do not use this folder's store.
        System.setProperty("sam.domain.store", t.store.getPath());
        XMLPolicyLoadController c = new XMLPolicyLoadController(0);
        try {
            c.updatePolicy(new File(t.dir, policy).getPath(), 0, true, false);
        } finally {
            System.clearProperty("sam.domain.store");
        }
        // In this JVM the result comes from getReturnCode, not from a process exit code.
        assertEquals(0, c.getReturnCode());
        Map<String, String> expected = removed(activated, res(activated, "IBM.ManagedRelationship", "websrv_after_dbsrv"));
        expected.put(res(activated, "IBM.Application", "websrv") + "attr.UserName", "webadm");
        assertEquals(expected, changes(activated, t.storeText()));
    }

    @Test
    public void faultyInputOrUsageChangesNothing() throws Exception {
        ToolRun t = active();
        String[][] cases = {
            {"invalid-relationship.xml", "-u", "SAMP1011I"},
            {"invalid-relationship.xml", "-r", "SAMP1011I"},
            {"missing.xml", "-u", "SAMP0006E"},
            {"missing.xml", "-D", "SAMP0006E"},
        };
        for (String[] c : cases) {
            // Each faulty case runs with -q and must give 2 and its code.
            t.run(null, "-q", c[1], c[0]);
            assertEquals(c[1] + c[0] + t.out, 2, t.rc);
            assertTrue(c[1] + c[0] + t.out, t.out.contains(c[2]));
        }
        t.run(null, "-q", "-u", "-t", "missing.xml");
        assertEquals(t.out, 2, t.rc);
        assertTrue(t.out, t.out.contains("SAMP0006E"));
        // Missing file arguments and an extra argument are usage faults, with exit code 1.
        String[][] usage = {{"-u"}, {"-u", "-t"}, {"-u", "-c"}, {"-r"}, {"-r", "small.xml", "x"}, {"-D"}, {"-D", "-t"}};
        for (String[] u : usage) {
            // The array is passed as the varargs, so each row is the whole argument list after
            // uname.
            t.run(null, u);
            assertEquals(String.join(" ", u) + t.out, 1, t.rc);
        }
        // After all these runs the store must still match the activated one, so no failing run
        // wrote anything.
        assertEquals(activated, t.storeText());
    }

    @Test
    public void refusedCreationIsReportedAndSkipsTheChanges() throws Exception {
        ToolRun t = active();
        // websrv moves from web_rg into a new group: the new group is created (with websrv) before
        // web_rg is changed, and the domain refuses a resource in two groups
        String moved = t.variant("small.xml", "moved.xml", WEBSRV_MEMBER, MEMBERS_END,
                "  " + RELATION, "  <ResourceGroup name=\"web2_rg\" class=\"IBM.ResourceGroup\">\n"
                        + "    <DesiredState>Online</DesiredState>\n    <Members>\n" + WEBSRV_MEMBER + "\n"
                        + "    <MemberLocation>None</MemberLocation>\n  </ResourceGroup>\n\n  " + RELATION);
        // -q runs the update with no answer on stdin.
        t.run(null, "-q", "-u", moved);
        assertEquals(t.out, 2, t.rc);
        // The domain's refusal is reported with SAMP0065E and its "already a member" text, and the
        // run exits with 2.
        assertTrue(t.out, t.out.contains("SAMP0065E"));
        assertTrue(t.out, t.out.contains("already a member"));
        String websrv = res(activated, "IBM.Application", "websrv");
        String group = res(activated, "IBM.ResourceGroup", "web_rg");
        // websrv is still a member of web_rg, so the change to web_rg was not made.
        assertEquals(group.substring(9, group.length() - 1), props(t.storeText()).get(websrv + "memberOf"));
        // After the failed update, active.policy must not name moved.xml.
        assertTrue(t.storeText(), !t.storeText().contains("active.policy=" + new File(t.dir, moved).getPath()));
    }
}
