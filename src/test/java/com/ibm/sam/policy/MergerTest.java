/*
 * Tests SAMPolicyMerger in this JVM. load parses a policy from a ToolRun folder with
 * SAMPolicyLoader(true) and returns it; merge compares two such policies, the first as the
 * domain's current one and the second as the file, and fills the create, change and remove lists.
 * The lists are compared as sorted names, so the order in which the merger adds resources does not
 * matter. The edited policies come from ToolRun.variant and from UpdateTest's changedCopy and
 * without, so the edits checked here as lists are the same ones UpdateTest checks against the
 * domain.
 */
package com.ibm.sam.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceList;

/**
 * The merger's rules for -u, -r and -D: two policies loaded without runtime rules, as the update
 * loads the file, stand for the domain's current policy and the file.
 */
public class MergerTest {

    @BeforeClass
    public static void schemas() {
        // Set once for the class because every policy here is loaded in this JVM, not in a child
        // run.
        System.setProperty("policy.xsd.dir", ToolRun.XSD_DIR);
    }

    static SAMPolicy load(ToolRun t, String policy) throws Exception {
        SAMPolicyLoader loader = new SAMPolicyLoader(true);
        // The loader's boolean result is asserted with the file name as message, so a policy that
        // fails to load stops the test before any merge.
        assertTrue(policy, loader.loadSAMPolicy(new File(t.dir, policy).getPath(), policy, new ArrayList()));
        return loader.getActualPolicy();
    }

    static SAMPolicyMerger merge(ToolRun t, String current, String file) throws Exception {
        // The order counts: the first policy is the current one, the second the file.
        SAMPolicyMerger m = new SAMPolicyMerger(load(t, current), load(t, file));
        m.merge();
        return m;
    }

    /** The sorted names of the list's resources. */
    static List<String> names(EEZResourceList list) {
        List<String> n = new ArrayList<>();
        for (Object r : list) {
            n.add(((EEZResource) r).getResourceName());
        }
        // Sorting removes any dependence on list order; duplicate names are kept.
        Collections.sort(n);
        return n;
    }

    static void assertLists(SAMPolicyMerger m, List<String> create, List<String> change, List<String> remove) {
        assertEquals("create", create, names(m.getCreateResourceList()));
        assertEquals("change", change, names(m.getChangeResourceList()));
        assertEquals("remove", remove, names(m.getRemoveResourceList()));
    }

    static final List<String> NONE = Collections.emptyList();

    @Test
    public void samePolicyGivesNothingToDo() throws Exception {
        ToolRun t = new ToolRun();
        // Only the PolicyToken differs, and that alone must put nothing in any list.
        t.variant("small.xml", "copy.xml", "<PolicyToken>1.0", "<PolicyToken>1.1");
        assertLists(merge(t, "small.xml", "copy.xml"), NONE, NONE, NONE);
    }

    @Test
    public void differencesGoToTheCreateChangeAndRemoveLists() throws Exception {
        ToolRun t = new ToolRun();
        // attributes changed, a member added, the desired state changed
        assertLists(merge(t, "small.xml", UpdateTest.changedCopy(t)),
                Arrays.asList("batch"), Arrays.asList("web_rg", "websrv"), NONE);
        // a member and the relationship dropped
        String dropped = UpdateTest.without(t, "small.xml", "dropped.xml", UpdateTest.WEBSRV, UpdateTest.RELATION,
                UpdateTest.WEBSRV_ATTRS);
        // With the same name as source and target, dropped.xml is rewritten in place without
        // websrv's entry in web_rg's members.
        t.variant(dropped, dropped, UpdateTest.WEBSRV_MEMBER, UpdateTest.MEMBERS_END);
        // web_rg goes to change because its member list shrank; websrv and its relationship go to
        // remove.
        assertLists(merge(t, "small.xml", dropped), NONE, Arrays.asList("web_rg"),
                Arrays.asList("websrv", "websrv_after_dbsrv"));
        // relationships are matched by name
        String renamed = t.variant("small.xml", "renamed.xml", "websrv_after_dbsrv", "web_after_db");
        assertLists(merge(t, "small.xml", renamed), Arrays.asList("web_after_db"), NONE,
                Arrays.asList("websrv_after_dbsrv"));
        // a changed relationship type is a change
        String type = t.variant("small.xml", "type.xml", "<Type>StartAfter</Type>", "<Type>StopAfter</Type>");
        assertLists(merge(t, "small.xml", type), NONE, Arrays.asList("websrv_after_dbsrv"), NONE);
    }

    @Test
    public void relationsOfTheMembersOfARemovedGroupAreCreatedAgain() throws Exception {
        ToolRun t = new ToolRun();
        // Every web_rg becomes web2_rg: the old group is removed, the new one is created, and the
        // relationship of its members is expected in create although its own text did not change.
        String renamed = t.variant("small.xml", "group.xml", "web_rg", "web2_rg");
        assertLists(merge(t, "small.xml", renamed), Arrays.asList("web2_rg", "websrv_after_dbsrv"), NONE,
                Arrays.asList("web_rg"));
    }

    @Test
    public void removeListOfAFileHoldsTheCurrentResourcesItNames() throws Exception {
        ToolRun t = new ToolRun();
        // websrv and the relationship run, batch does not
        String listed = UpdateTest.without(t, UpdateTest.changedCopy(t), "listed.xml", UpdateTest.DBSRV,
                UpdateTest.GROUP, UpdateTest.DBSRV_ATTRS);
        // Only these two steps run instead of merge, so the remove list is built from the current
        // policy without the rest of the merge.
        SAMPolicyMerger m = new SAMPolicyMerger(load(t, "small.xml"), load(t, listed));
        m.handleCurrentPolicy();
        m.buildRemoveListWithCurrentPolicy();
        // listed.xml still names websrv and the relationship, which are in the current policy;
        // batch is only in the file, so it is not listed.
        assertEquals(Arrays.asList("websrv", "websrv_after_dbsrv"), names(m.getRemoveResourceList()));
    }
}
