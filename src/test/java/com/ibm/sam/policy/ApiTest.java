/*
 * Tests the API the adapter calls. One test runs examples/AdapterExample.java in a child JVM with
 * a store of its own and checks its printed lines and its final store; the others call
 * XMLPolicyLoadController, SAMFLAExtension and SAMOperationBackend in this JVM. System properties
 * set up the domain once for the class: a store file and a config with three nodes, node03
 * offline, and two network interfaces. The tests share that store and the instance SAMFLAProvider
 * hands out, so those that define resources delete them again before they end.
 */
package com.ibm.sam.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.sdk.EEZProperty;
import com.ibm.eez.sdk.EEZPropertyList;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.sdk.EEZResourceList;
import com.ibm.sam.eezplugin.SAMPolicyTasks;
import com.ibm.sam.policy.backend.SAMFLAExtension;
import com.ibm.sam.policy.backend.SAMFLAProvider;
import com.ibm.sam.policy.backend.SAMOperationBackend;
import com.ibm.sam.policy.backend.SAMPolicyError;
import com.ibm.sam.policy.backend.SAMPolicyErrorList;
import com.ibm.sam.policy.resources.SAMPolicyResource;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroup;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroupMember;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The API the adapter calls: the README's adapter example in a child JVM, and in this JVM the
 * backend's single-resource calls and live queries on a stand-in domain of this class's own.
 */
public class ApiTest {

    /**
     * Temporary directory that holds the class's store and config, and also the child JVM's store.
     */
    static File dir;
    static File store;
    /**
     * small.xml from the tool's policy directory; each test that needs it parses it anew.
     */
    static final String SMALL = new File(ToolRun.POLICIES, "small.xml").getPath();

    @BeforeClass
    public static void domain() throws Exception {
        dir = Files.createTempDirectory("sampolicy-api").toFile();
        store = new File(dir, "domain.store");
        File config = new File(dir, "domain.properties");
        // The domain the backend sees: sapdomain with node01 to node03, node03 offline, and eth0
        // on node01 and node02; liveQueriesReadTheDomain relies on these counts.
        Files.writeString(config.toPath(), "domain=sapdomain\nnodes=node01,node02,node03\noffline=node03\n"
                + "networkinterfaces=eth0@node01,eth0@node02\n");
        System.setProperty("policy.xsd.dir", ToolRun.XSD_DIR);
        System.setProperty("sam.domain.store", store.getPath());
        System.setProperty("sam.domain.config", config.getPath());
        // an instance left by another test class would still be connected to that class's domain
        SAMFLAProvider.terminateInstance(null, null);
    }

    @AfterClass
    public static void done() {
        // Ends the instance again so a later test class does not get one still connected to this
        // domain; the two domain properties are cleared, policy.xsd.dir stays set.
        SAMFLAProvider.terminateInstance(null, null);
        System.clearProperty("sam.domain.store");
        System.clearProperty("sam.domain.config");
    }

    @Test
    public void adapterExampleOfTheReadme() throws Exception {
        File exampleStore = new File(dir, "example.store");
        // Starts java from the running JDK with the source file itself as the program and
        // target/classes as the class path; its own store keeps the example's domain apart from
        // the class's.
        List<String> cmd = Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dpolicy.xsd.dir=" + ToolRun.XSD_DIR, "-Dsam.domain.store=" + exampleStore.getPath(),
                "-cp", new File("target/classes").getAbsolutePath(),
                "examples/AdapterExample.java", "examples/adapter-policy.xml");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // With its input closed, the child gets end of input at once instead of waiting on a read.
        p.getOutputStream().close();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream o = p.getInputStream()) {
            // The output is read to the end before waitFor, so a child that writes more than the
            // pipe holds cannot block while the test waits on it.
            o.transferTo(buf);
        }
        // Waits at most 120 seconds; on a timeout the assertion fails and shows the output read so
        // far.
        assertTrue(buf.toString(), p.waitFor(120, TimeUnit.SECONDS));
        String out = buf.toString(StandardCharsets.UTF_8);
        assertEquals(out, 0, p.exitValue());
        String[] lines = {
            "checkPolicy: rc 0", "activatePolicy: rc 0",
            "defineResources shopdb2, shopdb2_rg: ok", "isManagedResource shopdb2: true", "UserName of shopdb2: shopdb",
            "getTopLevelGroup shopdb2: shopdb2_rg", "lockResource shopdb2_rg: ok", "state of shopdb2_rg: Locked",
            "changeResources shopdb2: ok", "UserName of shopdb2: shopweb",
            "unlockResource shopdb2_rg: ok", "state of shopdb2_rg: NoProblemsFound",
            "deleteResources shopdb2_rg, shopdb2: ok", "isManagedResource shopdb2: false",
            "isNodeOnline node01: true", "getDomainName: sapdomain",
        };
        for (String line : lines) {
            // Each line must be followed by a newline, so "checkPolicy: rc 0" does not match a
            // printed "checkPolicy: rc 02".
            assertTrue(line + "\n" + out, out.contains(line + "\n"));
        }
        String domain = Files.readString(exampleStore.toPath());
        // The store names the activated file by its absolute path; shop_rg from the policy stays,
        // while shopdb2 is gone after its delete.
        assertTrue(domain, domain.contains("active.policy=" + new File("examples/adapter-policy.xml").getAbsolutePath()));
        assertTrue(domain, domain.contains("name=shop_rg"));
        assertFalse(domain, domain.contains("shopdb2"));
    }

    @Test
    public void defineOfAnExistingResourceIsAnErrorInTheList() throws Exception {
        SAMPolicy policy = (SAMPolicy) new XMLPolicyLoadController(0).checkPolicy(SMALL, "empty", 0);
        SAMFLAExtension ext = extension(policy);
        SAMPolicyResource dbsrv = resource(policy, "dbsrv");
        SAMPolicyResource other = new SAMPolicyResource("sapdomain", "node02", "other", "IBM.Application",
                dbsrv.getClassAttributesReference());
        // Defining dbsrv alone succeeds, so it now exists in the domain.
        assertTrue(ext.defineResources(list(dbsrv)).isEmpty());

        // The list holds dbsrv again and then other: dbsrv gives the one error, and other is never
        // defined.
        SAMPolicyErrorList errors = ext.defineResources(list(dbsrv, other));
        assertEquals(1, errors.getPolicyErrors().size());
        SAMPolicyError error = (SAMPolicyError) errors.getPolicyErrors().get(0);
        assertEquals("SAMP0050E", error.getEEZMessage().getKey());
        assertTrue(error.getEEZMessage().getText(), error.getEEZMessage().getText().contains("already exists"));
        // the first error ends the list
        assertEquals("Unknown", view(ext, other).getObservedState());

        assertTrue(ext.deleteResources(keys(dbsrv)).isEmpty());
        // After the delete the domain no longer knows dbsrv, so its observed state reads Unknown.
        assertEquals("Unknown", view(ext, dbsrv).getObservedState());
    }

    @Test
    public void modifySetsTheGroupOnlineAndOffline() throws Exception {
        SAMPolicy policy = (SAMPolicy) new XMLPolicyLoadController(0).checkPolicy(SMALL, "empty", 0);
        SAMFLAExtension ext = extension(policy);
        SAMPolicyResource app = application(policy, "modapp");
        SAMPolicyResourceGroup group = group("mod_rg", new SAMPolicyResourceGroupMember("sapdomain", app.resourceKey()));
        assertTrue(ext.defineResources(list(app, group)).isEmpty());
        // A newly defined application starts Offline.
        assertEquals("Offline", view(ext, app).getObservedState());

        group.setDesiredState("Online");
        // modifyResources applies the group's desired state: the group's NominalState becomes
        // Online and its member follows.
        assertTrue(ext.modifyResources(list(group)).isEmpty());
        assertEquals("Online", property(view(ext, group), "NominalState"));
        assertEquals("Online", view(ext, app).getObservedState());
        group.setDesiredState("Offline");
        assertTrue(ext.modifyResources(list(group)).isEmpty());
        assertEquals("Offline", view(ext, app).getObservedState());

        // The keys list the group before its member, in the same order as the adapter example.
        assertTrue(ext.deleteResources(keys(group, app)).isEmpty());
    }

    @Test
    public void changeOfAGroupReportsAFailedMemberStepThatALaterStepFollows() throws Exception {
        SAMPolicy policy = (SAMPolicy) new XMLPolicyLoadController(0).checkPolicy(SMALL, "empty", 0);
        SAMFLAExtension ext = extension(policy);
        SAMPolicyResource app = application(policy, "chgapp");
        SAMPolicyResourceGroup current = group("chg_rg", new SAMPolicyResourceGroupMember("sapdomain", app.resourceKey()));
        assertTrue(ext.defineResources(list(app, current)).isEmpty());

        // the new member does not exist, so adding it fails; changing the other member then works
        SAMPolicyResourceGroupMember optional = new SAMPolicyResourceGroupMember("sapdomain", app.resourceKey());
        optional.setMandatory("false");
        SAMPolicyResourceGroup changed = group("chg_rg", optional, new SAMPolicyResourceGroupMember("sapdomain",
                new EEZResourceKey("sapdomain", "node01", "nosuchapp", "IBM.Application")));
        // Compared with the defined group, and with empty tables, the new member list counts as
        // changed before changeResources is called.
        assertTrue(changed.didMemberListChange(current, new Hashtable(), new Hashtable()));
        SAMPolicyErrorList errors = ext.changeResources(list(changed));
        // Only the failed add is reported, with key SAMP0054E.
        assertEquals(1, errors.getPolicyErrors().size());
        assertEquals("SAMP0054E", ((SAMPolicyError) errors.getPolicyErrors().get(0)).getEEZMessage().getKey());

        assertTrue(ext.deleteResources(keys(current, app)).isEmpty());
    }

    @Test
    public void liveQueriesReadTheDomain() throws Exception {
        // The backend reads the class's domain through the properties set in domain().
        SAMOperationBackend backend = new SAMOperationBackend("empty");
        // A configured node is valid even while offline; node09 is not in the config and is
        // invalid.
        assertTrue(backend.isNodeValid("node03"));
        assertFalse(backend.isNodeValid("node09"));
        assertTrue(backend.isNodeOnline("node01"));
        assertFalse(backend.isNodeOnline("node03"));
        assertFalse(backend.isNodeOnline("node09"));
        assertEquals("sapdomain", backend.getDomainName());
        // "Name like 'eth%'" matches eth0 on node01 and eth0 on node02, so the count is 2; no
        // interface name starts with wlan, giving 0.
        assertEquals(2, backend.verifySelectString("IBM.NetworkInterface", "Name like 'eth%'"));
        assertEquals(0, backend.verifySelectString("IBM.NetworkInterface", "Name like 'wlan%'"));
        try {
            backend.verifySelectString("IBM.NetworkInterface", "Name like");
            fail("a select string without a value is accepted");
        } catch (RemoteException e) {
            // the relationship and equivalency rules report this as SAMP0041E
        }
        // Whether the reference is valid depends on the key it points to: eth0 on node01 is in the
        // config, eth9 is not.
        EEZPolicyResourceReference ref = new EEZPolicyResourceReference("sapdomain", "", "nic", "ResourceReference", 0);
        ref.setReferencedResourceKey(new EEZResourceKey("sapdomain", "node01", "eth0", "IBM.NetworkInterface"));
        assertTrue(backend.isResourceReferenceValid(ref));
        ref.setReferencedResourceKey(new EEZResourceKey("sapdomain", "node01", "eth9", "IBM.NetworkInterface"));
        assertFalse(backend.isResourceReferenceValid(ref));
        // Ends the backend's connection once the queries are done.
        backend.terminateConnection();
    }

    @Test
    public void invalidPolicyThroughTheInterfaceGivesRcTwoAndActivatesNothing() throws Exception {
        SAMPolicyTasks tasks = new XMLPolicyLoadController(0);
        String invalid = new File(ToolRun.POLICIES, "invalid-domain.xml").getPath();
        // checkPolicy returns a result even for an invalid policy; the outcome is in the return
        // code, 2 here.
        assertNotNull(tasks.checkPolicy(invalid, "empty", 0));
        assertEquals(2, tasks.getReturnCode());
        // A valid check on the same object gives 0, so each call sets the return code anew.
        assertNotNull(tasks.checkPolicy(SMALL, "empty", 0));
        assertEquals(0, tasks.getReturnCode());
        // the API returns instead of ending the JVM, and leaves the domain as it was
        tasks.activatePolicy(invalid, 0);
        assertEquals(2, tasks.getReturnCode());
        // The store must show no dbsrv and an empty active.policy; the tests that define dbsrv
        // delete it again so this can hold.
        String domain = Files.readString(store.toPath());
        assertFalse(domain, domain.contains("name=dbsrv"));
        assertTrue(domain, domain.contains("active.policy=\n"));
    }

    @Test
    public void aFailedTemplateDoesNotSkipTheNextUpdateOfTheSameController() throws Exception {
        SAMPolicyTasks tasks = new XMLPolicyLoadController(0);
        File template = new File(dir, "bad-template.xml");
        // The template holds only a Bogus element, so its check fails.
        Files.writeString(template.toPath(), "<AutomationPolicyTemplate xmlns=\"http://www.ibm.com/TSA/Policy.xsd\">"
                + "<Bogus/></AutomationPolicyTemplate>\n");
        // Both calls go through the same controller; the update that follows the failed template
        // must still check its file.
        tasks.activatePolicy(template.getPath(), 0);
        assertEquals(2, tasks.getReturnCode());
        // the plain policy is checked, and found invalid
        tasks.updatePolicy(new File(ToolRun.POLICIES, "invalid-domain.xml").getPath(), 0, false, true);
        assertEquals(2, tasks.getReturnCode());
    }

    @Test
    public void aTickerStoppedBeforeItsThreadRunsEnds() throws Exception {
        SAMPolicyTasks tasks = new XMLPolicyLoadController(0);
        String missing = new File(dir, "missing.xml").getPath();
        // Each load of a file that does not exist fails with rc 2; ten loads give a stop more
        // chances to come before the ticker's thread runs.
        for (int i = 0; i < 10; i++) {
            tasks.loadPolicy(missing, 0);
            assertEquals(2, tasks.getReturnCode());
        }
        // After 3.5 seconds no thread may still be inside run of a class whose name ends with
        // SAMPolicyTicker.
        Thread.sleep(3500);
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                assertFalse(frame.getClassName().endsWith("SAMPolicyTicker") && frame.getMethodName().equals("run"));
            }
        }
    }

    static SAMFLAExtension extension(SAMPolicy policy) throws Exception {
        // Activating the extension with the parsed policy gives it the attributes that the
        // resources refer to.
        SAMFLAExtension ext = SAMFLAProvider.getInstance("empty", SAMPolicyLogger.getLogger());
        ext.activate(policy);
        return ext;
    }

    static SAMPolicyResource resource(SAMPolicy policy, String name) {
        ArrayList resources = policy.getResourceList();
        for (Object r : resources) {
            if (((SAMPolicyResource) r).getResourceName().equals(name)) {
                return (SAMPolicyResource) r;
            }
        }
        // A missing name fails the test at once instead of handing back null.
        throw new AssertionError("no resource " + name);
    }

    /** An application on node01 with the attributes of the policy's dbsrv. */
    static SAMPolicyResource application(SAMPolicy policy, String name) {
        return new SAMPolicyResource("sapdomain", "node01", name, "IBM.Application",
                resource(policy, "dbsrv").getClassAttributesReference());
    }

    static SAMPolicyResourceGroup group(String name, SAMPolicyResourceGroupMember... members) {
        SAMPolicyResourceGroup group = new SAMPolicyResourceGroup("sapdomain", name);
        // setMemberList takes a Vector, so the members are copied into one.
        group.setMemberList(new Vector(Arrays.asList(members)));
        return group;
    }

    static EEZResourceList list(EEZResource... resources) {
        EEZResourceList list = new EEZResourceList();
        list.addAll(Arrays.asList(resources));
        return list;
    }

    static EEZResourceKeyList keys(EEZResource... resources) {
        EEZResourceKeyList list = new EEZResourceKeyList();
        for (EEZResource r : resources) {
            list.add(r.resourceKey());
        }
        return list;
    }

    static EEZResource view(SAMFLAExtension ext, EEZResource res) throws Exception {
        // Enumerating a single key gives the resource as the domain shows it now; get(0) is its
        // only entry.
        return (EEZResource) ext.enumerateResources(keys(res)).get(0);
    }

    static String property(EEZResource res, String name) {
        EEZPropertyList props = res.getProperties();
        // A null property list is treated as empty; a name that is not found gives null.
        for (int i = 0; props != null && i < props.size(); i++) {
            EEZProperty p = (EEZProperty) props.get(i);
            if (p.getName().equals(name)) {
                return p.getValue();
            }
        }
        return null;
    }
}
