/*
 * Validates a SAM policy's resource-group membership and reorders its groups so that every nested
 * group comes before the groups that contain it. evaluate first calls sortGroups, which writes
 * either a sorted or the original group list back into the policy. It then walks every group's
 * members to reject duplicates, nesting that runs 50 levels deep and disallowed resource
 * references. Last, it rejects equivalency members and relationship sources that clash with, or
 * are missing from, the collected member set. Each failure appends an EEZMessage to a shared error
 * list that callers read through getErrorList, and any failure turns the boolean result false
 * without stopping the remaining checks.
 */
package com.ibm.sam.policy;

import com.ibm.eez.policy.EEZPolicy;
import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.policy.EEZPolicyRule;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.policy.resources.SAMPolicyEquivalency;
import com.ibm.sam.policy.resources.SAMPolicyRelationship;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroup;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroupMember;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Used through the EEZPolicyRule interface; one instance keeps its errors across calls, because
 * nothing in this class ever clears ivErrorList.
 */
public class SAMPolicyResourceGroupMemberRule implements EEZPolicyRule
{
  private static String THISCLASS = "SAMPolicyResourceGroupMemberRule";
  
  /**
   * Never null after construction, since a null constructor argument is replaced by the
   * SAMPolicyLogger logger.
   */
  private EEZLogger ivLogger; 
  
  /**
   * Collects EEZMessage errors from evaluate, sortGroups and checkNestingLevel in the order they
   * are found; repeated evaluate calls on one instance add to the earlier entries.
   */
  private ArrayList ivErrorList = new ArrayList();
  
  /**
   * The Constructor
	 */
	public SAMPolicyResourceGroupMemberRule(EEZLogger logger)
	{		
		String THISMETHOD = "Constructor";
		if (logger == null)
		{
		  ivLogger = SAMPolicyLogger.getLogger();
		}
		else
		{
		  ivLogger = logger;
		}
    if (ivLogger.isLoggable(EEZLevel.FINER)) {
      ivLogger.entering(THISCLASS,THISMETHOD);
      ivLogger.exiting(THISCLASS,THISMETHOD);
    }
	}
 	
  /**
   * This method evaluates the resource group members
   * @see com.ibm.eez.policy.EEZPolicyRule#evaluate(com.ibm.eez.policy.EEZPolicy)
   **/
  public boolean evaluate(EEZPolicy policy)
  {
    String THISMETHOD = "evaluate";
    boolean returnValue = true;
    // The cast requires a SAMPolicy; any other EEZPolicy fails here with a ClassCastException
    // before any check runs.
    SAMPolicy myPolicy = (SAMPolicy) policy;
    if (ivLogger.isLoggable(EEZLevel.FINER)) {
      ivLogger.entering(THISCLASS,THISMETHOD);
    }
    
    /* Loop over all resource group members. They must not have duplicates */
    ArrayList groupMemberList = new ArrayList();
    
    /* First sort the groups so that nested groups come before the groups containing them */
    returnValue = sortGroups(myPolicy);
    
    // sortGroups has already run, so on success this list holds nested groups before their
    // containers; a false result from it is kept, because every later step only ever sets
    // returnValue to false.
    ArrayList resourceGroupList = myPolicy.getResourceGroupList();
    Iterator groupIterator = resourceGroupList.iterator();
    while (groupIterator.hasNext()) {
      SAMPolicyResourceGroup currentGroup = (SAMPolicyResourceGroup) groupIterator.next();
      Vector currentGroupMemberList = currentGroup.getMemberList();
      if (currentGroupMemberList != null) {
        Iterator currentGroupMemberIterator = currentGroupMemberList.iterator();
          while (currentGroupMemberIterator.hasNext()) {
            SAMPolicyResourceGroupMember currentGroupCurrentMember = (SAMPolicyResourceGroupMember) currentGroupMemberIterator.next();
            /* Check if current member was already seen in the group member list */
            EEZResourceKey currentKey = currentGroupCurrentMember.getMember();
            // Duplicates are found with ArrayList.contains, so two keys count as one member when
            // EEZResourceKey.equals says so, whether they sit in one group or in two different
            // groups; the first occurrence is recorded and each later one yields SAMP0011E.
            if (groupMemberList.contains(currentKey)) {
              EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0011E",new String[]{currentKey.getResourceName(),currentKey.getResourceClass()});
              ivErrorList.add(message);
              if (ivLogger.isLoggable(EEZLevel.FINE)) {
                ivLogger.fine(THISCLASS,THISMETHOD, message.getText());
              }
              // An error does not stop the scan, so later members and the nesting and reference
              // checks below still run for this member.
              returnValue = false;
            } else {
              /* Add it */
              groupMemberList.add(currentKey);
            }
            /* Check the nesting depth of nested resource groups */
            if (currentKey.getResourceClass() != null && currentKey.getResourceClass().equals("IBM.ResourceGroup")) {
              /* Valid sub-resource group */
              boolean nestingOk = checkNestingLevel(myPolicy, currentKey, currentGroup.getResourceName(), 1);
              // checkNestingLevel starts at level 1 for a direct sub-group and reports the
              // containing group's name if the limit of 50 is reached.
              if (!nestingOk) {
                returnValue = false;
              }
              if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                ivLogger.finest(THISCLASS,THISMETHOD,("checkNestingLevel returned: ")+ nestingOk);
              }
            }
            
            
            /* Now check if its a reference resource */
            if ((currentKey != null) && (currentKey.getResourceClass() != null) && (currentKey.getResourceClass().equals(""))) {
              /* Could be a reference resource */
              EEZPolicyResourceReference resReference = null;
              // Reached only for members whose resource class is the empty string;
              // getResourceFromKey is called once for the type test and again for the cast, and a
              // result of any other type leaves resReference null so no reference check runs.
              if ((Object) myPolicy.getResourceFromKey(currentKey) instanceof EEZPolicyResourceReference) {
                resReference = (EEZPolicyResourceReference) (Object) myPolicy.getResourceFromKey(currentKey);
              }
              if (resReference != null) {
                /* It is an EEZPolicyResourceReference */
                String resourceClass = "";
                EEZResourceKey referredResource = resReference.getReferencedResourceKey();
                resourceClass = referredResource.getResourceClass();                
                // Only references that point at IBM.AgFileSystem resources are accepted; any other
                // referenced class yields SAMP0019E naming that class and the containing group.
                if (!resourceClass.equals("IBM.AgFileSystem")) {
                  /* Not acceptable, give an error */
                  EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0019E", new String[]
                          {THISCLASS, THISMETHOD, ("Resource references for the class ") + resourceClass + (" are not allowed as members of resource group ") + currentGroup.getResourceName()});
                  ivErrorList.add(message);
                  if (ivLogger.isLoggable(EEZLevel.FINE)) {
                    ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
                  }
                  returnValue = false;
                }
              }
            }
          }
      }
    }
    /* Check equivalencies, they also must not be present as members of a resource group */
    ArrayList equivalencyList = myPolicy.getEquivalencyList();
    // Each equivalency member is compared against all group members gathered above, and every
    // match produces its own SAMP0012E.
    Iterator equivalencyIterator = equivalencyList.iterator();
    while (equivalencyIterator.hasNext()) {
      SAMPolicyEquivalency currentEquivalency = (SAMPolicyEquivalency) equivalencyIterator.next();
      EEZResourceKeyList currentEquivalencyMemberList = currentEquivalency.getMemberList();
      if (currentEquivalencyMemberList != null) {
        Iterator currentEquivalencyMemberIterator = currentEquivalencyMemberList.iterator();
        while (currentEquivalencyMemberIterator.hasNext()) {
          EEZResourceKey currentKey = (EEZResourceKey) currentEquivalencyMemberIterator.next();
          if (groupMemberList.contains(currentKey)) {
            EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0012E",new String[]{currentKey.getResourceName(),currentKey.getResourceClass()});
            ivErrorList.add(message);
            if (ivLogger.isLoggable(EEZLevel.FINE)) {
              ivLogger.fine(THISCLASS,THISMETHOD, message.getText());
            }
            returnValue = false;
          }
        }
      }
    }
    /* Finally check if all members used in relationships are part of resource group member lists*/
    ArrayList relationList = myPolicy.getRelationList();
    Iterator relationIterator = relationList.iterator();
    while (relationIterator.hasNext()) {
      SAMPolicyRelationship currentRelationship = (SAMPolicyRelationship) relationIterator.next();
      EEZResourceKey sourceKey = currentRelationship.getSource();
      // Only the source of each relationship is checked, not its target; sources of class
      // IBM.ResourceGroup or with a null class are skipped, and any other source must be a member
      // of some group or SAMP0018E is raised.
      if (sourceKey != null &&
          sourceKey.getResourceClass() != null &&
          !sourceKey.getResourceClass().equals("IBM.ResourceGroup") &&
          !groupMemberList.contains(sourceKey)) {
        EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0018E",new String[]{sourceKey.getResourceName(),sourceKey.getResourceClass()});
        ivErrorList.add(message);
        if (ivLogger.isLoggable(EEZLevel.FINE)) {
          ivLogger.fine(THISCLASS,THISMETHOD, message.getText());
        }
        returnValue = false;
      }
    }
    if (ivLogger.isLoggable(EEZLevel.FINER)) {
      ivLogger.exiting(THISCLASS,THISMETHOD, Boolean.valueOf(returnValue));
    }
    // True only when sortGroups and every check above passed.
    return returnValue;
  }
  
  /**
   * This method sorts the resource groups so that they are in a defined order 
   * for later processing in the resource group helper routines.
   */
  public boolean sortGroups(SAMPolicy policy)
  {
    String THISMETHOD = "sortGroups";
    if (ivLogger.isLoggable(EEZLevel.FINER)) {
      ivLogger.entering(THISCLASS,THISMETHOD);
    }
    // Holds the original order so that it can be written back through setResourceGroupList if
    // sorting fails.
    ArrayList saveRGList = new ArrayList();
    
    // Groups are removed from checkedGroups as they are placed, so at the end it holds only the
    // groups that could not be placed.
    ArrayList checkedGroups = policy.getResourceGroupList();
    ArrayList sortedGroups = new ArrayList();
    boolean continueWithNextGroup = false;
    
    /* First backup the original list in case sorting has to be aborted */
    Iterator iter = checkedGroups.iterator();
    while (iter.hasNext()) {
      saveRGList.add(iter.next());
    }
    
    /* Now remove all resource groups that do not have nested resource groups as members */
    Iterator groupIter = checkedGroups.iterator();
    // First pass: a group with no member list, or with no member of class IBM.ResourceGroup, needs
    // nothing before it and goes straight into sortedGroups in its original order.
    while (groupIter.hasNext()) {
      SAMPolicyResourceGroup currentGroup = (SAMPolicyResourceGroup) groupIter.next();
      Vector currentGroupMemberList = currentGroup.getMemberList();
      if (currentGroupMemberList != null) {
        Iterator currentGroupMemberIterator = currentGroupMemberList.iterator();
        while (currentGroupMemberIterator.hasNext() && !continueWithNextGroup) {
          SAMPolicyResourceGroupMember currentGroupCurrentMember = (SAMPolicyResourceGroupMember) currentGroupMemberIterator.next();
          if (currentGroupCurrentMember != null &&
              currentGroupCurrentMember.getMember() != null &&
              currentGroupCurrentMember.getMember().getResourceClass() != null &&
              currentGroupCurrentMember.getMember().getResourceClass().equals("IBM.ResourceGroup")) {
            // Stops the member scan at the first nested group, because one such member is enough
            // to defer this group to the second pass.
            continueWithNextGroup = true;
          }
        }
        if (!continueWithNextGroup) {
          /* This is a "plain" resource group without sub-groups */
          sortedGroups.add(currentGroup);
          if (ivLogger.isLoggable(EEZLevel.FINEST)) {
            ivLogger.finest(THISCLASS,THISMETHOD,("added Group to sorted list:")+ currentGroup.resourceKey());
          }
        }
      } else {
        /* empty resource group */
        sortedGroups.add(currentGroup);
        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
          ivLogger.finest(THISCLASS,THISMETHOD,("added empty Group to sorted list:")+ currentGroup.resourceKey());
        }
      }
      // Reset so that the member scan of the next group is not skipped.
      continueWithNextGroup = false;
    }
    if (ivLogger.isLoggable(EEZLevel.FINEST)) {
      ivLogger.finest(THISCLASS,THISMETHOD,("resource groups after first sort-loop") + sortedGroups);
    }
    /* Remove the first batch of groups from groups to be checked */
    iter = sortedGroups.iterator();
    // Placed groups are removed only after the first pass has finished, because removing them
    // while groupIter still walked checkedGroups would make that iterator throw
    // ConcurrentModificationException.
    while (iter.hasNext()) {
      checkedGroups.remove(iter.next());
    }
   
    continueWithNextGroup = false;
    boolean foundGroup = true;
    boolean returnValue = true;
    boolean done = false;
    boolean reinit = true;
    
    /* This is a long running loop that must finish at some point.
     * The condition is that groups do not have loops within their definitions.
     * The sortedGroups list is our accumulator where we put the "already found" groups */
    while (!done) {
      /* Start/continue with the groups not yet found */
      if (ivLogger.isLoggable(EEZLevel.FINEST)) {
        ivLogger.finest(THISCLASS,THISMETHOD,("remaining groups:") + checkedGroups);
      }
      // A fresh iterator is needed after a removal, since advancing an ArrayList iterator after
      // the list was changed directly would throw ConcurrentModificationException.
      if (reinit) {
        /* We need to reinit the iterator from the beginning of the list if in the last round
         * we removed something from our checked groups list.
         *  */
        groupIter = checkedGroups.iterator();
      }
      reinit = true;
      // Each round examines one group. If all its nested-group members are already in
      // sortedGroups, it is placed and removed, and the next round restarts from the head of the
      // shrunk list; otherwise reinit stays false and the same iterator moves on. Example: A is
      // plain and the remaining list is [C contains B, B contains A]; C is skipped, B is placed,
      // the restart finds C placeable, and the next restart finds the list empty.
      if (groupIter.hasNext()) {
          foundGroup = false;
          SAMPolicyResourceGroup currentGroup = (SAMPolicyResourceGroup) groupIter.next();
          Vector currentGroupMemberList = currentGroup.getMemberList();
          if (currentGroupMemberList != null) {
            Iterator currentGroupMemberIterator = currentGroupMemberList.iterator();
            while(currentGroupMemberIterator.hasNext() && !continueWithNextGroup) {
              SAMPolicyResourceGroupMember currentGroupCurrentMember = (SAMPolicyResourceGroupMember) currentGroupMemberIterator.next();
              
              // Members here must have a non-null key and resource class; only nested-group
              // members are looked up in sortedGroups, by key equality in keyIsContained.
              if (currentGroupCurrentMember.getMember().getResourceClass().equals("IBM.ResourceGroup")) {
                  if (!keyIsContained(sortedGroups, currentGroupCurrentMember.getMember())) {
                    continueWithNextGroup = true;
                    reinit = false;
                  }
              }
            }
            if (!continueWithNextGroup) {
              sortedGroups.add(currentGroup);
              checkedGroups.remove(currentGroup);
              foundGroup = true;
              if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                ivLogger.finest(THISCLASS,THISMETHOD,("added Group to sorted list:")+ currentGroup.resourceKey());
              }
            }
          } else {
            /* Empty resource group */
            sortedGroups.add(currentGroup);
            checkedGroups.remove(currentGroup);
            foundGroup = true;
            if (ivLogger.isLoggable(EEZLevel.FINEST)) {
              ivLogger.finest(THISCLASS,THISMETHOD,("added empty Group to sorted list:")+ currentGroup.resourceKey());
            }
          }
          continueWithNextGroup = false;
      } else {
        done = true;
      }
    }

    /* If foundGroup is not true we could not place all remaining groups, so they are defined in a loop */
    if (!foundGroup) {
      EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0019E",new String[]{THISCLASS,THISMETHOD,": Resource groups are defined in a loop"});
      ivErrorList.add(message);
      if (ivLogger.isLoggable(EEZLevel.FINE)) {
        ivLogger.fine(THISCLASS,THISMETHOD, message.getText());
      }
      returnValue = false;
    }    
    if (ivLogger.isLoggable(EEZLevel.FINEST)) {
      ivLogger.finest(THISCLASS,THISMETHOD,("resource groups sorted:") + sortedGroups);
    }
    /* Write the sorted list on success, otherwise restore the original list */
    if (returnValue) {
      policy.setResourceGroupList(sortedGroups);
    } else {
      policy.setResourceGroupList(saveRGList);
    }
    
    if (ivLogger.isLoggable(EEZLevel.FINER)) {
      ivLogger.exiting(THISCLASS,THISMETHOD, Boolean.valueOf(returnValue));
    }
    return returnValue;
  }
  
  /**
   * This method does a search of the given list for the given key instance
   * @param sortedGroups : The sortedGroups list
   * @param member : The resource key instance to search
   * @return true : if the key was found <br>
   *         false: Otherwise
   */
  public boolean keyIsContained(ArrayList sortedGroups, EEZResourceKey member)
  {
    String THISMETHOD = "keyIsContained";
    Iterator iter = sortedGroups.iterator();
    while (iter.hasNext()) {
      SAMPolicyResourceGroup currentGroup = (SAMPolicyResourceGroup) iter.next();
      // Compares each group's own key with the given key, so the list must hold
      // SAMPolicyResourceGroup objects rather than keys; the search returns at the first match.
      if (currentGroup.resourceKey().equals(member)){
        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
          ivLogger.finest(THISCLASS,THISMETHOD,("found key in list:")+member);
        }
        return true;
      }
    }
    if (ivLogger.isLoggable(EEZLevel.FINEST)) {
      ivLogger.finest(THISCLASS,THISMETHOD,("did NOT find key in list:")+member);
    }
    return false;
  }
  
  /**
   * This method does a search of the given list for the given key instance
   * @param groups : The list of resource groups
   * @param member : The resource key instance to search
   * @return The SAMPolicyResourceGroup if the key was found <br>
   *         null: Otherwise
   */
  public SAMPolicyResourceGroup getGroupForKey(ArrayList groups, EEZResourceKey member)
  {
    String THISMETHOD = "getGroupForKey";
    Iterator iter = groups.iterator();
    while (iter.hasNext()) {
      SAMPolicyResourceGroup currentGroup = (SAMPolicyResourceGroup) iter.next();
      // Same linear search as keyIsContained, but it returns the first matching group; nothing in
      // this class calls it.
      if (currentGroup.resourceKey().equals(member)) {
        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
          ivLogger.finest(THISCLASS,THISMETHOD,("found key in list:")+member);
        }
        return currentGroup;
      }
    }
    if (ivLogger.isLoggable(EEZLevel.FINEST)) {
      ivLogger.finest(THISCLASS,THISMETHOD,("did NOT find key in list:")+member);
    }
    return null;
  }
  
  /**
   * This method counts the nesting level of resource group members
   * @param myPolicy : The policy to check for
   * @param currentKey : The key of the current member
   * @param startingGroupName : The resource group name where the nesting check was started.
   * @param nestingLevel : The current nesting level.<br> 
   * @return true : The nesting is ok <br> 
   *         false: Otherwise
   **/
  private boolean checkNestingLevel(SAMPolicy myPolicy, EEZResourceKey currentKey, String startingGroupName, int nestingLevel)
  {
    String THISMETHOD = "checkNestingLevel";
    /* Recursive method to check for nesting loops */
    if (nestingLevel >= 50) {
      // With evaluate starting at 1, the limit is reached after 49 nested steps below the starting
      // group; a cycle along the followed path, such as P contains Q contains P, also ends here,
      // because the recursion keeps following it until the level reaches 50.
      EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0015E",new String[]{startingGroupName});
      ivErrorList.add(message);
      if (ivLogger.isLoggable(EEZLevel.FINE)) {
        ivLogger.fine(THISCLASS,THISMETHOD, message.getText());
      }
      return false;
    } else {
      // The key is looked up in the policy and cast to SAMPolicyResourceGroup; a key that resolves
      // to nothing gives null, and the nesting then counts as fine.
      SAMPolicyResourceGroup group = (SAMPolicyResourceGroup) myPolicy.getResourceFromKey(currentKey);
      if (group != null) {
        Vector groupMembers = group.getMemberList();
        if (groupMembers != null) {
          Iterator groupMembersIterator = groupMembers.iterator();
          while (groupMembersIterator.hasNext()) {
            SAMPolicyResourceGroupMember currentMember = (SAMPolicyResourceGroupMember) groupMembersIterator.next();
            if (currentMember.getMember().getResourceClass().equals("IBM.ResourceGroup")) {
              if (!checkNestingLevel(myPolicy, currentMember.getMember(), startingGroupName, nestingLevel + 1)) {
                return false;
              }
            }
          }
        }
      }
    }
    // Reached when the key is no group or none of its nested-group members reaches the limit.
    return true;
  }
  
  /**
   * This method returns the list of errors
   * @return ivErrorList
   */
  public ArrayList getErrorList()
  {
    // Returns the field itself, so callers see later additions and any change they make affects
    // this rule.
    return ivErrorList;
  }
}
