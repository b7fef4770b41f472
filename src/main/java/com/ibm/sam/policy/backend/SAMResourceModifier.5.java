package com.ibm.sam.policy.backend;

import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZMessageHandler;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.sdk.exceptions.EEZAdapterException;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.eezplugin.SAMRMCClient;
import com.ibm.sam.policy.resources.SAMPolicyConsumer;
import com.ibm.sam.policy.resources.SAMPolicyEquivalency;
import com.ibm.sam.policy.resources.SAMPolicyRelationship;
import com.ibm.sam.rmci.RMCResId;
import com.ibm.sam.rmci.RMCResource;
import java.util.Vector;

/**
 * Creates RMC equivalencies and managed relationships from policy resources through the RMC
 * client. Both methods return null on success and a SAMPolicyError carrying a message on failure.
 */
public class SAMResourceModifier
{
  private SAMRMCClient          ivRMCClient   = null;
  private EEZLogger            ivLogger     = null;
  private SAMPolicyUtil ivPolicyUtil = null;
  private EEZMessageHandler    ivHandler        = null;
  /**
   * Resolves every member to an RMC id before defining anything, so a member that cannot be
   * resolved means nothing is created. Then it defines the equivalency and subscribes each
   * consumer to it.
   */
  protected SAMPolicyError createEquivalency(EEZResource res)
  {
    String methodName = "createEquivalency";
    SAMPolicyError returnError = null;
    if(ivLogger.isLoggable(EEZLevel.FINER))
    {
      ivLogger.entering("SAMResourceModifier", methodName, new Object[]
      {
        res
      });
    }
    SAMPolicyEquivalency equivalency = (SAMPolicyEquivalency)res;
    String resourceName = trimQuotes(equivalency.getResourceName());
    // The "##STG-NO-CHG##" strings and -2 ints are kept when a policy attribute is absent or
    // empty. They are passed to the RMC client unchanged.
    String memberClassName = "##STG-NO-CHG##";
    RMCResId[] arMembership = null;
    String staticSelectString = "##STG-NO-CHG##";
    String dynamicSelectString = "##STG-NO-CHG##";
    int minimumNecessary = -2;
    int selectPolicy = -2;
    // get optionals if present
    String stringMemberClass = equivalency.getMemberClass();
    if (stringMemberClass != null && !stringMemberClass.equals(""))
    {
      memberClassName = trimQuotes(stringMemberClass);
    }
    String stringStaticSelectString = equivalency.getStaticSelectString();
    if (stringStaticSelectString != null && !stringStaticSelectString.equals(""))
    {
      staticSelectString = trimQuotes(stringStaticSelectString);
    }
    String stringDynamicSelectString = equivalency.getDynamicSelectString();
    if (stringDynamicSelectString != null && !stringDynamicSelectString.equals(""))
    {
      dynamicSelectString = trimQuotes(stringDynamicSelectString);
    }
    String stringMinimumNecessary = equivalency.getMinimumNecessary();
    if (stringMinimumNecessary != null && !stringMinimumNecessary.equals(""))
    {
      // A non-numeric value throws NumberFormatException here, outside any try block, so it leaves
      // this method.
      minimumNecessary = new Integer(stringMinimumNecessary).intValue();
    }
    String stringSelectPolicy = equivalency.getSelectFromPolicy();
    if (stringSelectPolicy != null && !stringSelectPolicy.equals(""))
    {
      selectPolicy = indexFromText(cvPolicyMap, stringSelectPolicy);
    }
    // Convert the memberlist of EEZResourceKeys into RMCResIds
    int size = 0;
    EEZResourceKeyList list = equivalency.getMemberList();
    if (list != null)
    {
      size = list.size();
    }
    // Sized to the member list and filled by index, so ids keep the member order. A null member
    // list gives an empty array.
    arMembership = new RMCResId[size];
    for (int i = 0; i < size; i++)
    {
      EEZResourceKey refKey = (EEZResourceKey)list.get(i);
      // if this is actually a reference to a rule or Resource
      // we need to get its real key so we know the real
      // resource class, etc.
      EEZPolicyResourceReference reference =
        ivPolicyUtil.getResourceReference(refKey.getResourceName());
      EEZResourceKey key = null;

      // A member that names a policy resource reference is replaced by the referenced key. That
      // key is changed in place: quotes are trimmed and the domain is set to the automation
      // domain.
      if (reference != null)
      {
          key = reference.getReferencedResourceKey();
          key.setResourceClass(trimQuotes(key.getResourceClass()));
          key.setNodeName(trimQuotes(key.getNodeName()));
          key.setResourceName(trimQuotes(key.getResourceName()));
          key.setDomainName(ivPolicyUtil.getAutomationDomainName());
      }
      else
      {
          key = refKey;
      }
      if(key != null)
      {
        // If we have no memberClass for the resource being modified,
        // anoint the memberclass of the first one we find
        // in the memberlist.
        if (memberClassName == null || memberClassName.equals("") || memberClassName.equals("##STG-NO-CHG##"))
        {
          memberClassName = key.getResourceClass();
        }
      	RMCResId id = null;
      	try
      	{
          id = getResourceIdFromKey(key);
      	}
      	catch (EEZAdapterException exc)
      	{
          returnError = new SAMPolicyError();
          exc.printStackTrace();
      	  ivLogger.exception("SAMResourceModifier", methodName, exc);
          EEZMessage message = ivHandler.getEEZMessage("SAMP0056E", new String[]
          {
      	    "SAMResourceModifier",
      	    methodName,
      	    res.getResourceName(),
      	    key.getResourceName(),
      	    exc.toString()
          });
          returnError.setEEZMessage(message);
      	}
        if (id == null)
        {
        returnError = new SAMPolicyError();
        EEZMessage message = ivHandler.getEEZMessage("SAMP0056E", new String[]
        {
          "SAMResourceModifier",
          methodName,
          res.getResourceName(),
          key.getResourceName(),
          null
        });
        returnError.setEEZMessage(message);
        }
        // Any resolution failure ends the method here, before defineIBMEquivalency is called.
        if (returnError != null)
        {
          if(ivLogger.isLoggable(EEZLevel.FINER))
          {
            ivLogger.exiting("SAMResourceModifier", methodName, returnError);
          }
          return returnError;
        }
        if (id != null)
        {
          arMembership[i] = id;
        }
      }
    }
  RMCResource equ = null;
    try
    {
      trace(methodName, "Trying to define Equivalency: \n" +
        "\n resourceName: " + resourceName +
        "\n memberClassName: " + memberClassName +
        "\n arMembership: " + arraytoString(arMembership) +
        "\n staticSelectString: " + staticSelectString +
        "\n dynamicSelectString: " + dynamicSelectString +
        "\n minimumNecessary: " + minimumNecessary +
        "\n selectPolicy: " + selectPolicy);
      equ = ivRMCClient.defineIBMEquivalency(resourceName, memberClassName,
                                             arMembership, staticSelectString,
                                             dynamicSelectString, minimumNecessary,
                                             selectPolicy);
      // A null result from the client counts as a failed creation, the same as an exception.
      if (equ == null)
      {
        return (returnCreationFailure(equivalency, methodName));
      }
      log(methodName, "Created: " + equivalency.resourceKey() + " rmc resource: " + equ);
    }
    catch (Exception exc)
    {
        return (returnCreationFailure(equivalency, methodName, exc));
    }

    // now process the consumerlist

    Vector consumers = equivalency.getConsumerlist();
    if(consumers != null)
    {
      int consumersize = consumers.size();
      // Each consumer is subscribed separately, with the new equivalency's id as the only resource
      // id.
      for(int i = 0; i < consumersize; i++)
      {
        SAMPolicyConsumer current_consumer = (SAMPolicyConsumer)consumers.elementAt(i);
        RMCResId[] arResIds = new RMCResId[0];
        String consumer = "##STG-NO-CHG##";
        int family = -2;
        int filter = -2;
        // Always true for every consumer in this method.
        boolean setSubscription = true;
        RMCResId id = equ.getId();
        // When the created resource has no id, that consumer is skipped without an error.
        if(id != null)
        {
          arResIds = new RMCResId[1];
          arResIds[0] = id;
          String stringConsumer = current_consumer.getName();
          if(stringConsumer != null && !stringConsumer.equals(""))
          {
            consumer = stringConsumer;
          }
          String stringFamily = current_consumer.getFamily();
          if(stringFamily != null && !stringFamily.equals(""))
          {
            // A non-numeric family or filter throws NumberFormatException out of this method.
            family = new Integer(stringFamily).intValue();
          }
          String stringFilter = current_consumer.getFilter();
          if(stringFilter != null && !stringFilter.equals(""))
          {
            filter = new Integer(stringFilter).intValue();
          }
          try
          {
            trace(methodName, "Trying to subscribe: \n ArResId[]: " +
              arraytoString(arResIds) +
              "\n consumer: " + consumer +
              "\n family: " + family +
              "\n filter: " + filter +
              "\n setSubscription: " + setSubscription);
            ivRMCClient.requestSubscribe(arResIds, consumer, family, filter, setSubscription);
          }
          catch (Exception exc)
          {
          // The equivalency is already defined at this point. Returning here leaves it, and any
          // consumers already subscribed, in place. Later consumers are not processed.
          returnError = new SAMPolicyError();
          exc.printStackTrace();
            ivLogger.exception("SAMResourceModifier", methodName, exc);
            EEZMessage message = ivHandler.getEEZMessage("SAMP0064E", new String[]
            {
              "SAMResourceModifier", methodName, equivalency.getResourceName(), consumer, exc.toString()
            });
            returnError.setEEZMessage(message);
            if(ivLogger.isLoggable(EEZLevel.FINER))
            {
              ivLogger.exiting("SAMResourceModifier", methodName, returnError);
            }
            return returnError;
          }
        }
      }
    }
    if(ivLogger.isLoggable(EEZLevel.FINER))
    {
      ivLogger.exiting("SAMResourceModifier", methodName, returnError);
    }
    // Every failure path has already returned, so this is null.
    return returnError;
  }

  /**
   * Defines a managed relationship. The source and the targets are given either as select strings
   * or as resource keys resolved to RMC ids. Keys are resolved only when the matching select
   * string is absent.
   */
  protected SAMPolicyError createRelationship(EEZResource res)
  {
    String methodName = "createRelationship";
    SAMPolicyError returnError = null;
    if(ivLogger.isLoggable(EEZLevel.FINER))
    {
      ivLogger.entering("SAMResourceModifier", methodName, new Object[]
      {
        res
      });
    }
    SAMPolicyRelationship relationship = (SAMPolicyRelationship)res;
    RMCResId source = null;
    // Unlike the other optional values, the name falls back to an empty string, not the
    // placeholder.
    String resourceName = "";
    String sourceSelectString = "##STG-NO-CHG##";
    String sourceClass = "##STG-NO-CHG##";
    RMCResId[] arTargets = null;
    String targetSelectString = "##STG-NO-CHG##";
    String targetClass = "##STG-NO-CHG##";
    int relationshipType = -2;
    int condition = -2;
    EEZResourceKey tempSourceKey = relationship.getSource();
    // A source named with the "Resource-Reference" prefix is replaced on the relationship itself
    // by the referenced key. If the reference has no key, the original source stays.
    if (tempSourceKey != null && tempSourceKey.getResourceName().startsWith("Resource-Reference"))
     { 
        EEZPolicyResourceReference ref =
            ivPolicyUtil.getResourceReference(tempSourceKey.getResourceName());
        EEZResourceKey newSourceKey = ref.getReferencedResourceKey();
        if(newSourceKey != null)
        {

            relationship.setSource(newSourceKey);
        }
    }
    // get optionals if present
    String stringResourceName = relationship.getResourceName();
    if (stringResourceName != null && !stringResourceName.equals(""))
    {
      resourceName = trimQuotes(stringResourceName);
    }
    String stringSourceClass = relationship.getSourceClass();
    if (stringSourceClass != null && !stringSourceClass.equals(""))
    {
      sourceClass = trimQuotes(stringSourceClass);
    }
    String stringSourceSelectString = relationship.getSourceSelectString();
    if (stringSourceSelectString != null && !stringSourceSelectString.equals(""))
    {
      sourceSelectString = trimQuotes(stringSourceSelectString);
    }
    String stringTargetClass = relationship.getTargetClass();
    if (stringTargetClass != null && !stringTargetClass.equals(""))
    {
      targetClass = trimQuotes(stringTargetClass);
    }
    String stringTargetSelectString = relationship.getTargetSelectString();
    if (stringTargetSelectString != null && !stringTargetSelectString.equals(""))
    {
      targetSelectString = trimQuotes(stringTargetSelectString);
    }
    String stringType = relationship.getType();
    if (stringType != null && !stringType.equals(""))
    {
      relationshipType = indexFromText(cvRelationMap, stringType);
    }
    String stringCondition = relationship.getCondition();
    if (stringCondition != null && !stringCondition.equals(""))
    {
      condition = indexFromText(cvRelationMap, stringCondition);
    }

    // no source select string given: resolve the source resource id
    if (sourceSelectString.equals("##STG-NO-CHG##"))

    {
      EEZResourceKey sourceKey = relationship.getSource();
      // This changes the relationship's own source key: its domain becomes the automation domain
      // before the lookup.
      sourceKey.setDomainName(ivPolicyUtil.getAutomationDomainName());

      try
      {
        source = getResourceIdFromKey(sourceKey);
      }
      catch (EEZAdapterException exc)
      {
        returnError = new SAMPolicyError();
        exc.printStackTrace();
        ivLogger.exception("SAMResourceModifier", methodName, exc);
        EEZMessage message = ivHandler.getEEZMessage("SAMP0056E", new String[]
        {
          "SAMResourceModifier",
          methodName,
          res.getResourceName(),
          sourceKey.getResourceName(),
          exc.toString()
        });
        returnError.setEEZMessage(message);
      }
      if (source == null)
      {
        returnError = new SAMPolicyError();
        EEZMessage message = ivHandler.getEEZMessage("SAMP0056E", new String[]
        {
          "SAMResourceModifier",
          methodName,
          res.getResourceName(),
          sourceKey.getResourceName(),
          null
        });
        returnError.setEEZMessage(message);
      }
      // The method stops before anything is defined in RMC.
      if (returnError != null)
      {
        if(ivLogger.isLoggable(EEZLevel.FINER))
        {
          ivLogger.exiting("SAMResourceModifier", methodName, returnError);
        }
        return returnError;
      }
    }

    // no target select string given: resolve the target resource ids
    if (targetSelectString.equals("##STG-NO-CHG##"))

    {
      // Convert the targetList of EEZResourceKeys into RMCResIds
      EEZResourceKeyList list = relationship.getTarget();
      // The target list must be non-null whenever no target select string is given.
      int size = list.size();
      arTargets = new RMCResId[size];
      for (int i = 0; i < size; i++)
      {
          EEZResourceKey key = (EEZResourceKey)list.get(i);
          // The domain is set before the reference check, so the getResourceFromKey lookup below
          // sees the automation domain.
          key.setDomainName(ivPolicyUtil.getAutomationDomainName());
          EEZResourceKey tempTargetKey = key;

        //check if we reference a policy resource
        if(tempTargetKey != null)
        {
          // A target is treated as a reference if its name has the prefix, or if the policy lookup
          // returns a resource reference. The reference itself is then fetched by resource name.
          if (tempTargetKey.getResourceName().startsWith("Resource-Reference")||
           ((Object)ivPolicyUtil.getResourceFromKey(tempTargetKey) instanceof EEZPolicyResourceReference))
          {
              EEZPolicyResourceReference ref =
            ivPolicyUtil.getResourceReference(tempTargetKey.getResourceName());
            EEZResourceKey newTargetKey = ref.getReferencedResourceKey();
            if(newTargetKey != null)
          {

            key = newTargetKey;
          }
          }
        }

        RMCResId id = null;
        try
        {
          id = getResourceIdFromKey(key);
        }
        catch (EEZAdapterException exc)
        {
          returnError = new SAMPolicyError();
          exc.printStackTrace();
          ivLogger.exception("SAMResourceModifier", methodName, exc);
          EEZMessage message = ivHandler.getEEZMessage("SAMP0056E", new String[]
          {
              "SAMResourceModifier",
              methodName,
              res.getResourceName(),
              key.getResourceName(),
              exc.toString()
          });
          returnError.setEEZMessage(message);
        }

        if (id == null)
        {
    returnError = new SAMPolicyError();
        EEZMessage message = ivHandler.getEEZMessage("SAMP0056E", new String[]
        {
      "SAMResourceModifier",
      methodName,
              res.getResourceName(),
              key.getResourceName(),
              null
        }
        );
        returnError.setEEZMessage(message);
        }
        // The first target that cannot be resolved ends the method. Nothing is defined for the
        // targets that were already resolved.
        if (returnError != null)
        {
          if(ivLogger.isLoggable(EEZLevel.FINER))
          {
            ivLogger.exiting("SAMResourceModifier", methodName, returnError);
          }
          return returnError;
        }

        // Targets keep the order of the target list.
        arTargets[i] = id;
      }
    }
    try
    {
        trace(methodName, "Trying to define Relationship: \n" +
          "\n resourceName: " + resourceName +
          "\n source: " + source +
          "\n sourceClass: " + sourceClass +
          "\n sourceSelectString: " + sourceSelectString +
          "\n arTargets: " + arraytoString(arTargets) +
          "\n targetClass: " + targetClass +
          "\n targetSelectString: " + targetSelectString +
          "\n relationshipType: " + relationshipType +
          "\n condition: " + condition);
        RMCResource rmcRes = ivRMCClient.defineIBMManagedRelationship(resourceName, source,
                                                       sourceClass, sourceSelectString,
                                                       arTargets, targetClass, targetSelectString,
                                                       relationshipType, condition);
        // A null result from the client counts as a failed creation, the same as an exception.
        if (rmcRes == null)
    {
      return (returnCreationFailure(relationship, methodName));
    }
        log(methodName, "Created: " + relationship.resourceKey() + "RMC: " + rmcRes);
    }
    catch (Exception exc)
    {
      return (returnCreationFailure(relationship, methodName, exc));
    }
    if(ivLogger.isLoggable(EEZLevel.FINER))
    {
      ivLogger.exiting("SAMResourceModifier", methodName, returnError);
    }
    // Every failure path has already returned, so this is null.
    return returnError;
  }
}
