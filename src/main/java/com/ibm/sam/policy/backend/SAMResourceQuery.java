/*
 * Answers questions about the live domain through three collaborators taken from the extension at
 * construction. The extension handles filter-based enumerations, the resource modifier resolves
 * keys to ids, and the client looks up classes and resources directly. The enumeration helpers
 * build filter criteria lists and pass them to enumerateResources or enumerateRelations; both node
 * checks reuse one name-plus-type query. queryControlInformation reads class attributes and turns
 * them into a control information object, falling back to empty lists and null strings when the
 * remote lookup fails. Entry and exit are logged only when FINER logging is enabled.
 */
package com.ibm.sam.policy.backend;

import com.ibm.eez.sdk.EEZDomain;
import com.ibm.eez.sdk.EEZFilterCriteria;
import com.ibm.eez.sdk.EEZFilterCriteriaList;
import com.ibm.eez.sdk.EEZRelationList;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.sdk.EEZResourceList;
import com.ibm.eez.sdk.exceptions.EEZAdapterException;
import com.ibm.eez.sdk.exceptions.EEZApplicationException;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtRsrcHandle;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtUint32;
import com.ibm.sam.eezplugin.SAMConnection;
import com.ibm.sam.eezplugin.SAMRMCClient;
import com.ibm.sam.policy.SAMPolicyLogger;
import com.ibm.sam.policy.resources.SAMPolicyControlInformation;
import com.ibm.sam.rmci.RMCResId;
import com.ibm.sam.rmci.RMCResource;
import com.ibm.sam.rmci.RMCResourceClass;
import com.ibm.sam.util.CtUtil;

import java.rmi.RemoteException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class provides query functionality of available 
 * resources.
 */
public class SAMResourceQuery {
		static final String cvCopyright =
			"\nLicensed Materials - Property of Example Corp.\n5724-M00, 5724-S92, 5698-B07\n\u00a9 Copyright Example Corp. 2005, 2008. All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication, or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";
	
	/**
	 * Source of enumerations, the health check and the connection used to turn remote resources
	 * into keys.
	 */
	private SAMFLAExtension ivExtension;
	/**
	 * Resolves resource keys to resource ids when validating references.
	 */
	private SAMResourceModifier ivModifier;
	private EEZLogger ivLogger;
	/**
	 * Client for direct lookups of resource classes and of resources by name or id.
	 */
	private SAMRMCClient ivClient;
	/**
	 * Class name passed to every entering, exiting and exception log call.
	 */
	private static String THISCLASS = SAMResourceQuery.class.getSimpleName();

	/**
	 * Creates the query object. It allows
	 * querying information from the FLA.
	 * 
	 * @param extension
	 */	
	public SAMResourceQuery(SAMFLAExtension extension) {
		String method = "ctor";
		// The logger is fetched first because the logging calls that follow depend on it.
		ivLogger = SAMPolicyLogger.getLogger();
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, method);
		}

		this.ivExtension = extension;
		// A null extension throws here. The client and modifier are read once and kept for the
		// whole life of this object.
		this.ivClient = extension.getRMCClient();
		this.ivModifier = extension.getResourceModifier();
		
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, method);
		}

	}

	/**
	 * Queries for node information.
	 * 
	 * @param nodeName Node to be queried for.
	 * @return Node resource if query succeeds, null otherwise.
	 * @throws RemoteException 
	 */
	private EEZResource queryNode(String nodeName) 
		throws RemoteException, EEZApplicationException {

		String method = "queryNode";
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, method, new Object[] {nodeName});
		}
		EEZResource returnResource = null;
		// issue a resource enumeration
		EEZFilterCriteria nameFilter = new EEZFilterCriteria();
		// The name and type criteria are sent together in one list, so the enumeration can limit
		// results to a node with this exact name.
		nameFilter.setName("filterResourceName"); //$NON-NLS-1$
		nameFilter.setOperation("="); //$NON-NLS-1$
		nameFilter.setValues(new String[] { nodeName });

		EEZFilterCriteria typeFilter = new EEZFilterCriteria();
		typeFilter.setName("filterResourceType"); //$NON-NLS-1$
		typeFilter.setOperation("="); //$NON-NLS-1$
		typeFilter.setValues(new String[] { "typeNode" }); //$NON-NLS-1$

		EEZFilterCriteriaList list = new EEZFilterCriteriaList();
		list.add(nameFilter);
		list.add(typeFilter);

		EEZResourceList resources = ivExtension.enumerateResources(list);
		if (!resources.isEmpty()) {
			// Only the first returned resource is used; any further matches are ignored.
			returnResource = (EEZResource) resources.get(0);
		}
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, method, returnResource);
		}

		return returnResource;
	}

	/**
	 * Queries for existance of a resource.
	 * 
	 * @param resourceKey ResourceKey of the Resource 
	 * @return True if a Resource can be found.
	 * @throws EEZAdapterException 
	 */
	protected boolean isResourceReferenceValid(EEZResourceKey resourceKey)
			throws EEZAdapterException {
		String method = "isResourceReferenceValid";
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, method, new Object[] { resourceKey});
		}
		boolean valid = false;
		// A reference counts as valid only if the modifier can map the key to an id; the
		// resource's state and type are not checked.
		RMCResId id = ivModifier.getResourceIdFromKey(resourceKey);
		// if id is not null then ref is valid.
		if (id != null) {
			valid = true;
		}
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, method, Boolean.valueOf(valid));
		}
		return valid;
	}

	/**
	 * Queries for existence of a node.
	 * 
	 * @param nodeName NodeName of the node to be queried
	 * @return True if a Resource can be found.
	 * @throws RemoteException 
	 */
	protected boolean isNodeValid(String nodeName) 
		throws RemoteException, EEZApplicationException {
		String method = "isNodeValid"; 
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, method, new Object[] {nodeName});
		}
		
		boolean valid = false;
		// A node counts as valid whenever the name-and-type enumeration returns at least one
		// resource.
		EEZResource res = queryNode(nodeName);
		if (res != null) {
			valid = true;
		}
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, method, Boolean.valueOf(valid));
		}
		return valid;
	}

	/**
	 * Determines wheather a certain node is online or not.
	 * @param nodeName NodeName of the node to be queried
	 * @return True of false whether a node is online or not.
	 * @throws RemoteException 
	 */
	protected boolean isNodeOnline(String nodeName) 
		throws RemoteException, EEZApplicationException {
		String method = "isNodeOnline";
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, method, new Object[] {nodeName});
		}
		
		boolean online = false;
		EEZResource res = queryNode(nodeName);
		if (res != null) {
			// Only the exact observed state string Online counts as online, so any other value, or
			// a different capitalisation, yields false. A null observed state would throw here.
			if (res.getObservedState().equals("Online")) { 
				online = true;
			}
		}
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, method, Boolean.valueOf(online));
		}
		return online;
	}
	
	/**
	 * Determines the name of the domain.
	 * @return Name of the domain or null if not found.
	 * @throws RemoteException 
	 */
	protected String getDomainName() 
		throws RemoteException, EEZApplicationException {
		String method = "getDomainName";
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, method);
		}
		
		//This is already implemented in SAMFLAExtension. Reuse it...
		EEZDomain dom = ivExtension.checkHealth(); 
		// A null domain from the health check leaves the name null instead of throwing.
		String domName = null;
		if (dom != null) {
			domName = dom.getDomainName();
		}
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, method, domName);
		}
		return domName;
	}
	
	/**
	 * Gets the equivalency members of an equivalency aka expected start location
	 * @param name Equivalency's name
	 * @return List of equivalency members or null
	 * @throws RemoteException 
	 */
	protected EEZResourceKeyList getEquivalencyMembers(String name) 
		throws RemoteException {
		String method = "getEquivalencyMembers";
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, method, new Object[] {name});
		}
		EEZResourceKeyList list = null;
		// Returns null, not an empty list, when no equivalency has this name. An existing
		// equivalency with no members yields an empty list, so callers can tell the two cases
		// apart.
		RMCResource equ = ivClient.lookupResource("IBM.Equivalency", name); //$NON-NLS-1$
		if (equ != null) {
			list = new EEZResourceKeyList();
			RMCResource[] members = ivClient.getEquivalentResources(equ.getId());
			// The connection converts each remote member into a resource key.
			SAMConnection connection = ivExtension.getConnection();
			for (int i=0; i<members.length; i++){
				RMCResource res = members[i];
				// Null member entries are skipped, so the list can be shorter than the member
				// array.
				if (res != null) {
					EEZResourceKey member = connection.makeKeyFromRMCResource(res);
					list.add(member);
				}
			}
		}
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, method, list);
		}
		return list;
	}
	
	/**
	 * Queries ResourceManager for current information about
	 * control information,
	 * which is returned in an object of type SAMPolicyControlInformation.
	 * @return Control information object
	 */
	protected SAMPolicyControlInformation queryControlInformation() {
		String method = "queryControlInformation";

		String timeout = null;
		String retryCount = null;
		String resourceRestartTimeout = null;
		// Both vectors start empty and are always handed to the result, so its lists are never
		// null even when the query fails; the string fields stay null unless set.
		Vector excludedNodes = new Vector();
		Vector enabledPublishers = new Vector();
		
		try {
			// Every remote read below sits in one try block. A RemoteException at any step stops
			// further reads but keeps the values already collected, and the exception is only
			// logged, never rethrown.
			RMCResourceClass resClass = ivClient
					.lookupResourceClass("IBM.CHARMControl");
			
			McAttribute[] arAtts = resClass.getPersistentClAttributes();
			

			//TimeOut
			String stringTimeout = getStringfromAttribute("TimeOut", arAtts); //$NON-NLS-1$
			// Empty strings count as unset, which leaves timeout null.
			if (stringProperlySet(stringTimeout)) timeout = stringTimeout;
			
			//RetryCount
			String stringRetryCount = getStringfromAttribute("RetryCount", arAtts); //$NON-NLS-1$
			// Same rule as for the timeout: a missing or empty value leaves retryCount null.
			if (stringProperlySet(stringRetryCount)) retryCount = stringRetryCount;
			
			//ResourceRestartTimeout 
			String stringRestartTimeout = getStringfromAttribute(
					"ResourceRestartTimeOut", arAtts); //$NON-NLS-1$
			if (stringProperlySet(stringRestartTimeout)) resourceRestartTimeout = stringRestartTimeout; 

			//enabledPublishers
			String stringEnabledPublishers = getStringfromAttribute(
					"EnablePublisher", arAtts); //$NON-NLS-1$
			// The publisher value is split on whitespace; for example, "A B" adds two entries, A
			// and B, and an empty value adds none.
			if (stringProperlySet(stringEnabledPublishers)) {
				StringTokenizer tokenizer = new StringTokenizer(stringEnabledPublishers);
				while (tokenizer.hasMoreTokens()) {
					enabledPublishers.add(tokenizer.nextToken());
				}
			}
			
			//ExcludedNodes
			SAMConnection connection = ivExtension.getConnection();
			//this attribute could not be found without iterating over the array.
			McAttribute mExcludedNodes = getAttributeByName("ExcludedNodes", arAtts);  //$NON-NLS-1$
			// Excluded nodes are stored as resource handles rather than text. Each handle becomes
			// an id, is looked up, and is converted to a key, and only the key's resource name is
			// kept.
			if (mExcludedNodes != null) {
				CtRsrcHandle[] handles = CtUtil.getHandles(mExcludedNodes);
				for (int i=0; i<handles.length; i++) {
					CtRsrcHandle handle = handles[i];
					if (handle != null) {
						RMCResId id = new RMCResId(handle);
						if (id != null) {
							// Handles that no longer resolve to a resource are dropped without any
							// log entry.
							RMCResource res = ivClient.lookupResource(id);
							if (res != null) {
								EEZResourceKey key = connection.makeKeyFromRMCResource(res);
								if (key != null) {
									excludedNodes.add(key.getResourceName());
								}
							}
						}
					}
				}				
			}
		} catch (RemoteException e) {
			if (ivLogger.isLoggable(EEZLevel.FINER)) {
				ivLogger.exception(THISCLASS, method, e);
			}
		}
		
		// Built after the try block, so a result is still returned when the remote lookup failed
		// partway.
		SAMPolicyControlInformation controlInfo = new SAMPolicyControlInformation(null);
		controlInfo.setTimeout(timeout);
		controlInfo.setRetryCount(retryCount);
		controlInfo.setResourceRestartTimeout(resourceRestartTimeout);
		controlInfo.setEnabledPublishers(enabledPublishers);
		controlInfo.setExcludedNodes(excludedNodes);
		
		return controlInfo;
	}
	
	/**
	 * Returns the current tie breaker the RSCT system is using. 
	 * 
	 * @return Name of the tie breaker which is currently active
	 * @throws RemoteException 
	 */
	protected String getActiveTieBreaker() 
		throws RemoteException {
		String method = "getActiveTieBreaker"; //$NON-NLS-1$
		String retString = null;
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, method);
		}

		// Unlike queryControlInformation, remote failures here propagate to the caller instead of
		// being logged and swallowed.
		RMCResourceClass peerNode = ivClient
				.lookupResourceClass("IBM.PeerNode");
		McAttribute[] atts = null;
		atts = peerNode.getPersistentClAttributes();
		for (int i = 0; i < atts.length; i++) {
			McAttribute att = atts[i];
			// The first attribute with this name wins, and its value is rendered with toString
			// whatever its type. Null is returned when no such attribute exists.
			if (att.getName().equals("OpQuorumTieBreaker")) { //$NON-NLS-1$
				retString = att.getValue().toString();
				break;
			}
		}
		
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, method, retString);
		}
		return retString;
	}
	
	/**
	 * Looks for an attribute in an array of attributes.
	 * This method iterates over a list of attributes to find an attribute with the
	 * given name.
	 * @param name Name of the desired attribute.
	 * @param ar Array of attributes
	 * @return Attribute with the given name belonging to the array, null if the attribute does not exist.
	 */
	private McAttribute getAttributeByName(String name, McAttribute[] ar) {
		McAttribute att = null;
		// A null array returns null rather than throwing, but a null element would throw on
		// getName.
		if (ar != null) {
			for (int i = 0; i < ar.length; i++) {
				McAttribute current = ar[i];
				if (current.getName().equals(name)) {
					return current;
				}
			}
		}
		return att;		
	}
	
	/**
	 * Renders a string property from the McAttribute array. 
	 * 
	 * @param attributeName Name of the attribute to be queried
	 * @param arAttributes Array of attributes for the current resource
	 * @return String representation of attribute of the resource or null
	 */
	private String getStringfromAttribute(String attributeName,
			McAttribute[] arAttributes) {

		String value = null;
		// Unlike getAttributeByName, a null array throws here, while null elements and null names
		// are skipped.
		for (int i = 0; i < arAttributes.length; i++) {
			McAttribute att = arAttributes[i];
			if (att != null) {
				String name = att.getName();
				if (name != null && name.equals(attributeName)) {
					CtDataType data = att.getValue();
					if (data != null) {
						// Only CtUint32 values (converted with toString) and CtString values
						// (converted with getData) are read. Any other type leaves value null but
						// still ends the search, because the break follows both checks.
						if (data instanceof CtUint32) {
							value = data.toString();
						} else if (data instanceof CtString) {
							value = ((CtString) data).getData();
						}
						// The break happens only when data is non-null, so an attribute with a
						// null value lets the loop go on to a later attribute of the same name.
						break;
					}
				}
				
			}
		}
		return value;
	}
	
	/**
	 * Gets all resources of the policy
	 * @throws EEZApplicationException 
	 * 
	 * @return List of all resources in domain
	 */
	protected EEZResourceList getAllResources() throws RemoteException, EEZApplicationException {
		//issue a resource enumeration
		EEZFilterCriteria filter = new EEZFilterCriteria();
		filter.setName("filterResourceType");
		filter.setOperation("=");
		// The wildcard value asks for every resource type in a single enumeration.
		filter.setValues(new String [] {"*"});
		
		EEZFilterCriteriaList list = new EEZFilterCriteriaList();
		list.add(filter);
		
		return ivExtension.enumerateResources(list);
	}
	
	/**
	 * Get all relationships of the policy
	 * @throws EEZApplicationException 
	 * @return EEZRelationList all forward relations
	 */
	protected EEZRelationList getAllRelations() throws RemoteException, EEZApplicationException {
		
		EEZFilterCriteriaList list = new EEZFilterCriteriaList();
		EEZFilterCriteria filter = new EEZFilterCriteria();
		filter.setName("filterRelationName");
		filter.setOperation("=");
		filter.setValues(new String [] {"*"});
		list.add(filter);
		filter = new EEZFilterCriteria();
		filter.setName("filterRelationDirection");
		filter.setOperation("=");
		// Limits the result to forward relations; the wildcard name criterion above admits every
		// relation name.
		filter.setValues(new String [] {"filterValueDirectionForward"});
		list.add(filter);
		
		return ivExtension.enumerateRelations(list);
	}
	
	/**
	 * Get all resource to resource relationships of the policy
	 * @throws EEZApplicationException 
	 * @return EEZRelationList all relations
	 */
	protected EEZRelationList getAllResToResRelations() throws RemoteException, EEZApplicationException {
		
		EEZFilterCriteriaList list = new EEZFilterCriteriaList();
		EEZFilterCriteria filter = new EEZFilterCriteria();
		filter.setName("filterRelationName");
		filter.setOperation("=");
		filter.setValues(new String [] {"*"});
		list.add(filter);
		filter = new EEZFilterCriteria();
		filter.setName("filterRelationDirection");
		filter.setOperation("=");
		filter.setValues(new String [] {"filterValueDirectionForward"});
		list.add(filter);
		filter = new EEZFilterCriteria();
		filter.setName("filterRelationType");
		filter.setOperation("=");
		// Adds a third criterion on top of the two used in getAllRelations, keeping only
		// resource-to-resource relations.
		filter.setValues(new String [] {"typeResourceToResource"});
		list.add(filter);
		
		return ivExtension.enumerateRelations(list);
	}
	
	/**
	 * Gets all fix resources of the policy
	 * @throws EEZApplicationException 
	 * 
	 * @return List of fixed resources in domain
	 */
	protected EEZResourceList getAllFixedResources() throws RemoteException, EEZApplicationException {
		//issue a resource enumeration
		EEZFilterCriteria filter = new EEZFilterCriteria();
		filter.setName("filterResourceType");
		filter.setOperation("=");
		// Narrows the enumeration to the plain resource type, so resource groups are not returned.
		filter.setValues(new String [] {"typeResource"});
		
		EEZFilterCriteriaList list = new EEZFilterCriteriaList();
		list.add(filter);
		
		return ivExtension.enumerateResources(list);
	}
	
	/**
	 * Returns all resource groups of the policy
	 * @throws EEZApplicationException 
	 * 
	 * @return List of resource groups in domain
	 */
	protected EEZResourceList getAllResourceGroups() throws RemoteException, EEZApplicationException {
		//issue a resource enumeration
		EEZFilterCriteria filter = new EEZFilterCriteria();
		filter.setName("filterResourceType");
		filter.setOperation("=");
		// Narrows the enumeration to the resource group type only.
		filter.setValues(new String [] {"typeResourceGroup"});
		
		EEZFilterCriteriaList list = new EEZFilterCriteriaList();
		list.add(filter);
		
		return ivExtension.enumerateResources(list);
	}
	
	/**
	 * Gets all non automated resources from RM. This list of 
	 * resources could be empty
	 * 
	 * @return All non-automated resources.
	 * @throws EEZApplicationException 
	 */
	protected EEZResourceList getAllNonAutomatedResources() throws RemoteException, EEZApplicationException {
		// Uses a predefined criterion from the filter criteria class instead of building one; the
		// returned list may be empty.
		EEZFilterCriteria filter = EEZFilterCriteria.QUERY_NON_AUTOMATED_RESOURCES_CRITERIA;
		EEZFilterCriteriaList list = new EEZFilterCriteriaList();
		list.add(filter);
		
		return ivExtension.enumerateResources(list);
	}
	
	/**
	 * Gets all resources of the policy from RM.
	 * This has been implemented for convenience.
	 * 
	 * @return All policy resources.
	 * @throws EEZApplicationException 
	 */
	protected EEZResourceList getAllPolicyResources() throws RemoteException, EEZApplicationException {
		// Delegates directly, so the result is exactly what the wildcard enumeration in
		// getAllResources returns.
		return getAllResources();
	}
	
	/**
	 * Checks whether a String is filled correctly
	 * @param s The string to be checked
	 * @return True if set properly otherwise false
	 */
	private boolean stringProperlySet(String s) {
		// Treats null and the empty string alike as unset; a string of only spaces still counts as
		// set.
		if (s == null) return false;
		if (s.equals("")) return false; //$NON-NLS-1$
		return true;
	}
	
	/**
	 * Verifies the SELECT string for RM
	 * 
	 * @param className The classname of the class against to verify the select string
	 * @param selectString The select string to be validated
	 * @return Amount of resources matching the SELECT string (0 if no results)
	 * @throws RemoteException If the query fails.
	 */
	protected int verifySelectString(String className, String selectString) 
		throws RemoteException {
		String method = "verifySelectString";

		RMCResource[] resources = null;
		int amount = 0;
		
		try {
			// On failure the exception is logged when FINER is on and then rethrown unchanged, so
			// callers see the query failure.
			resources = ivClient.getResources(new String[] {className}, selectString);
		} catch (RemoteException e) {
			if (ivLogger.isLoggable(EEZLevel.FINER)) {
				ivLogger.exception(THISCLASS, method, e);
			}
			throw e;
		}
		
		// A null array counts as zero matches, the same as an empty one; for example, three
		// matching resources return 3.
		if (resources != null) {
			amount = resources.length;
		}
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, method, Integer.valueOf(amount));
		}

		return amount;
	}	

}
