import com.ibm.eez.sdk.EEZProperty;
import com.ibm.eez.sdk.EEZPropertyList;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.sdk.EEZResourceList;
import com.ibm.sam.eezplugin.SAMPolicyTasks;
import com.ibm.sam.policy.SAMPolicy;
import com.ibm.sam.policy.SAMPolicyLogger;
import com.ibm.sam.policy.XMLPolicyLoadController;
import com.ibm.sam.policy.backend.SAMFLAExtension;
import com.ibm.sam.policy.backend.SAMFLAProvider;
import com.ibm.sam.policy.backend.SAMOperationBackend;
import com.ibm.sam.policy.backend.SAMPolicyError;
import com.ibm.sam.policy.backend.SAMPolicyErrorList;
import com.ibm.sam.policy.resources.SAMPolicyResource;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroup;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroupMember;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The adapter's part of the API. Through SAMPolicyTasks it checks and activates the policy file
 * given as the argument; through SAMFLAProvider / SAMFLAExtension it defines one more application
 * (a copy of the policy's first application, with another name, in a group of its own), changes it
 * while its group is locked, and deletes it; through SAMOperationBackend it asks for the state of a
 * node and the domain's name.
 *
 * java -Dpolicy.xsd.dir=target -Dsam.domain.store=FILE -cp target/sampolicy.jar
 *      examples/AdapterExample.java POLICY
 */
@SuppressWarnings("unchecked")
public class AdapterExample {

  public static void main(String[] args) throws Exception {
    String policyFile = args[0];

    // the policy jobs, through the interface the adapter calls; mode 0 asks no questions
    SAMPolicyTasks tasks = new XMLPolicyLoadController(0);
    SAMPolicy policy = (SAMPolicy) tasks.checkPolicy(policyFile, "empty", 0);
    System.out.println("checkPolicy: rc " + tasks.getReturnCode());
    tasks.activatePolicy(policyFile, 0);
    System.out.println("activatePolicy: rc " + tasks.getReturnCode());

    // single resources, through the backend; activate hands it the policy that holds the attributes
    SAMFLAExtension ext = SAMFLAProvider.getInstance("empty", SAMPolicyLogger.getLogger());
    ext.activate(policy);

    ArrayList applications = new ArrayList();
    ArrayList resources = policy.getResourceList();
    for (int i = 0; i < resources.size(); i++) {
      SAMPolicyResource r = (SAMPolicyResource) resources.get(i);
      if (r.getResourceClass().equals("IBM.Application")) {
        applications.add(r);
      }
    }
    SAMPolicyResource model = (SAMPolicyResource) applications.get(0);
    String domain = policy.getPolicyInformation().getAutomationDomainName();

    SAMPolicyResource app = new SAMPolicyResource(domain, model.getNodeName(),
        model.getResourceName() + "2", "IBM.Application", model.getClassAttributesReference());
    SAMPolicyResourceGroup group = new SAMPolicyResourceGroup(domain, app.getResourceName() + "_rg");
    Vector members = new Vector();
    members.add(new SAMPolicyResourceGroupMember(domain, app.resourceKey()));
    group.setMemberList(members);

    EEZResourceList define = new EEZResourceList();
    define.add(app);
    define.add(group);
    print("defineResources " + app.getResourceName() + ", " + group.getResourceName(), ext.defineResources(define));
    System.out.println("isManagedResource " + app.getResourceName() + ": " + ext.isManagedResource(app));
    System.out.println("UserName of " + app.getResourceName() + ": " + property(ext, app, "UserName"));

    // the group is locked while its member changes; the change takes the last application's attributes
    EEZResource top = ext.getTopLevelGroup(app);
    System.out.println("getTopLevelGroup " + app.getResourceName() + ": " + top.getResourceName());
    print("lockResource " + top.getResourceName(), ext.lockResource(top.resourceKey()));
    System.out.println("state of " + top.getResourceName() + ": " + ext.getTopLevelGroup(app).getOperationalState()[0]);

    app.setClassAttributesReference(((SAMPolicyResource) applications.get(applications.size() - 1))
        .getClassAttributesReference());
    EEZResourceList change = new EEZResourceList();
    change.add(app);
    print("changeResources " + app.getResourceName(), ext.changeResources(change));
    System.out.println("UserName of " + app.getResourceName() + ": " + property(ext, app, "UserName"));

    print("unlockResource " + top.getResourceName(), ext.unlockResource(top.resourceKey()));
    System.out.println("state of " + top.getResourceName() + ": " + ext.getTopLevelGroup(app).getOperationalState()[0]);

    EEZResourceKeyList delete = new EEZResourceKeyList();
    delete.add(group.resourceKey());
    delete.add(app.resourceKey());
    print("deleteResources " + group.getResourceName() + ", " + app.getResourceName(), ext.deleteResources(delete));
    System.out.println("isManagedResource " + app.getResourceName() + ": " + ext.isManagedResource(app));

    // live queries
    SAMOperationBackend backend = new SAMOperationBackend("empty");
    System.out.println("isNodeOnline " + model.getNodeName() + ": " + backend.isNodeOnline(model.getNodeName()));
    System.out.println("getDomainName: " + backend.getDomainName());
    backend.terminateConnection();
  }

  /** Prints "ok" for an empty error list, else each error's message. */
  static void print(String call, SAMPolicyErrorList errors) {
    if (errors.isEmpty()) {
      System.out.println(call + ": ok");
    }
    for (int i = 0; i < errors.getPolicyErrors().size(); i++) {
      SAMPolicyError error = (SAMPolicyError) errors.getPolicyErrors().get(i);
      System.out.println(call + ": " + error.getEEZMessage().getText());
    }
  }

  /** A property of the resource as the domain shows it now. */
  static String property(SAMFLAExtension ext, EEZResource res, String name) throws Exception {
    EEZResourceKeyList keys = new EEZResourceKeyList();
    keys.add(res.resourceKey());
    EEZPropertyList props = ((EEZResource) ext.enumerateResources(keys).get(0)).getProperties();
    for (int i = 0; props != null && i < props.size(); i++) {
      EEZProperty p = (EEZProperty) props.get(i);
      if (p.getName().equals(name)) {
        return p.getValue();
      }
    }
    return null;
  }
}
