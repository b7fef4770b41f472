/*
 * Turns a parsed automation policy DOM into policy objects. loadSAMPolicyElements walks the
 * children of the first AutomationPolicy element in document order and hands each known element to
 * a private create method. That method reads the element's attributes and child elements, builds
 * the matching object, and the walk adds it to the policy and, for keyed objects, to the resource
 * key table. All create methods share the builder's state: ivPolicy receives every object and
 * every message, and ivDomainName stamps the domain onto new objects and keys. The inherited
 * ivNoErrorOccured flag and ivWarningOccured record whether any error or warning was added. A
 * missing mandatory value or a conflicting combination adds a message and clears a flag rather
 * than throwing, so one bad element does not stop the walk; the policy is marked invalid at the
 * end.
 */
package com.ibm.sam.policy;

import com.ibm.eez.policy.EEZPolicyObjectBuilder;
import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZPolicyInfo;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.policy.resources.SAMPolicyConstituentResource;
import com.ibm.sam.policy.resources.SAMPolicyConsumer;
import com.ibm.sam.policy.resources.SAMPolicyControlInformation;
import com.ibm.sam.policy.resources.SAMPolicyEquivalency;
import com.ibm.sam.policy.resources.SAMPolicyIBMAgFileSystemAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMApplicationAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMServiceIPAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMTestAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMTieBreaker;
import com.ibm.sam.policy.resources.SAMPolicyMoveGroup;
import com.ibm.sam.policy.resources.SAMPolicyNodeInfo;
import com.ibm.sam.policy.resources.SAMPolicyRelationship;
import com.ibm.sam.policy.resources.SAMPolicyResource;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroup;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroupMember;
import com.ibm.sam.policy.utils.SAMPolicyUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**********************************************************************
 * 
 * Description:
 * 
 * This class processes the XML Document Object Model of a parsed
 * SAM policy XML file and performs the following functions:
 * 
 *   -- creates all the corresponding resource objects for the DOM nodes
 *   -- fills the resource key table of the policy
 *   -- Checks for some errors like duplicate resources, relationships
 *      etc. and add entries to the policy error array list
 *      
 * This is a subclass of the generic EEZPolicyObjectBuilder class.
 * 
 */
public class SAMPolicyObjectBuilder extends EEZPolicyObjectBuilder
{
	/** Copyright notice                                               */
	static final String cvCopyright = "\n" +
	"Licensed Materials - Property of Sample Vendor\n" +
	"5724-M00, 5724-S92, 5698-B07\n" +
	"\u00a9 Copyright Sample Vendor 2005, 2008. All Rights Reserved\n" +
	"US Government Users Restricted Rights - Use, duplication, or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with Sample Vendor.\n";
	
	/** Name of this class, for logging and problem handling.          */
	private static String THISCLASS = "SAMPolicyObjectBuilder";
	
	/**
	 * SAM-specific policy that is created as a result of the parsing
	 */
	SAMPolicy ivPolicy = null;
	
	/** Set flag to true if a warning occurs during parsing. */
	private boolean ivWarningOccured = false;
	
	/** The domain name for the policy */
	private String ivDomainName = "";
	
	/**
	 * Creates a SAMPolicyObjectBuilder instance
	 * 
	 * @param standalone the standalone flag passed to the base builder
	 * @param actualPolicy the policy being built
	 * @param logger a EEZLogger instance    
	 */      
	public SAMPolicyObjectBuilder(boolean standalone, SAMPolicy actualPolicy, EEZLogger logger) 
	{
		// The base constructor must run first, because ivPolicy is read from the inherited
		// ivActualPolicy and cast to the SAM-specific type. Every create method then reaches the
		// policy's lists, key table and policy information through ivPolicy without casting again.
		super(standalone, actualPolicy, logger);
		ivPolicy = (SAMPolicy) ivActualPolicy;  
	}
    
	/************************************************************************************
	 * **********************************************************************************
	 * This method builds all the policy elements
	 *  
	 * @param policyDocument the DOM document
	 * @param policyFileURL the URL of the policy
	 * @return the SAM policy built
	 ************************************************************************************/
	public SAMPolicy loadSAMPolicyElements(Document policyDocument, String policyFileURL) 
	{ 	
		final String THISMETHOD = "loadSAMPolicyElements";
        // Entry and exit tracing is guarded by level checks, so the trace calls and their string
        // arguments cost nothing unless FINER or FINEST is enabled; the same guard pattern repeats
        // in every method below.
        if (ivLogger.isLoggable(EEZLevel.FINER))
        {
            ivLogger.entering(THISCLASS, THISMETHOD);
        }
        
        // Remembers whether a ControlInformation element was already taken. The first one wins,
        // and each later one only adds an error, so the policy keeps the first block's values.
        boolean controlInfoFound = false;

		/*
		 * Values of the policy information elements, used to fill the
		 * policy information of the policy object
		 */
        String policyName        ="";
        // Each PolicyInformation value defaults to an empty string. A missing child element
        // therefore leaves an empty value in the policy information rather than null, and the
        // setters below always receive a non-null string.
        String automationDomainName="";
        String policyToken       ="";
        String policyAuthor      ="";
        String policyDescription ="";
        String policyVersion     ="";
		
		
		Node eAutomationNode = null;
		Node eChild          = null;
		
        NodeList nlList;
        NodeList nlChilds;

        // Only the first AutomationPolicy element is used, and any further matches are ignored.
        // The caller must supply a policy document: if none exists, item(0) returns null and the
        // attribute lookup on the next line fails.
        nlList = policyDocument.getElementsByTagName("AutomationPolicy");
        eAutomationNode = nlList.item(0);
        
        // Only the version attribute of the root element is read, and it later becomes the safe
        // version of the policy information. It stays an empty string when the attribute is
        // absent; every other root attribute is ignored.
        NamedNodeMap attrs = eAutomationNode.getAttributes();
        if (attrs != null) 
        {   
            int length = attrs.getLength();
            for (int i=0;i<length;i++)
            {
                Node attr=attrs.item(i);
                if (attr.getNodeName().equals("version"))
                {
                    policyVersion = attr.getNodeValue().trim();
                }            
            }
        }
        
		// Children are walked in document order, and that order matters. ivDomainName is only
		// filled once the PolicyInformation element has been processed, so any resource, group or
		// reference placed before it is created with the initial empty domain name. Text, comment
		// and other non-element nodes have no case in the switch and are skipped.
		nlChilds = eAutomationNode.getChildNodes();
		int length = nlChilds.getLength();
		for (int i=0;i<length;i++)
		{
			eChild = nlChilds.item(i);
			
			
			short childtype = eChild.getNodeType();
			
			switch (childtype)
			{
			   case Node.ELEMENT_NODE:
			
				   // Policy Information
				   if (eChild.getNodeName().equals("PolicyInformation"))
				   {
					   if (ivLogger.isLoggable(EEZLevel.FINEST))
                       {
                           ivLogger.finest(THISCLASS,
                                        THISMETHOD, "PolicyInformation");
                       }
                       
					   // get the values from the PolicyInformation nodes
					   Node eElement;
					   
					   // Only the five named children are read. Unknown children are skipped
					   // without error, and a repeated child overwrites the earlier value, so the
					   // last occurrence wins for each field.
					   NodeList nlElements = eChild.getChildNodes();
					   int childLength = nlElements.getLength();
					   for (int j=0;j<childLength;j++)
					   {
						   eElement = nlElements.item(j);
						   short elementType = eElement.getNodeType();
						   switch (elementType)
						   {     
						   case Node.ELEMENT_NODE:
						   	
							   if (eElement.getNodeName().equals("PolicyName"))
							   {
								   policyName = getValue (eElement).trim();
							   }
							   else if (eElement.getNodeName().equals("AutomationDomainName"))
							   {
								   automationDomainName  = getValue (eElement).trim();
								   // The domain is also stored in the field so that every create
								   // method called later in the walk can pass it to new objects
								   // and resource keys. Changing this assignment changes the
								   // domain of everything parsed after it.
								   ivDomainName = automationDomainName;
							   }
							   else if (eElement.getNodeName().equals("PolicyToken"))
							   {
							   	   policyToken  = getValue (eElement).trim();
							   }
							   else if (eElement.getNodeName().equals("PolicyAuthor"))
							   {
							   	   policyAuthor = getValue (eElement).trim();
							   }
							   else if (eElement.getNodeName().equals("PolicyDescription"))
							   {
								   policyDescription = getValue (eElement).trim();
							   }
						   }
					   }

					   // The existing policy information object is filled and set back. The file
					   // name comes from the caller's URL argument, not from the document, and the
					   // safe version comes from the root attribute read earlier rather than from
					   // PolicyInformation.
					   EEZPolicyInfo policyInfo = ivPolicy.getPolicyInformation();
				   		
					   policyInfo.setAutomationDomainName(automationDomainName);
					   policyInfo.setFilename(policyFileURL);
					   policyInfo.setPolicyAuthor(policyAuthor);
					   policyInfo.setPolicyDescription(policyDescription);
					   policyInfo.setPolicyName(policyName);
					   policyInfo.setPolicyToken(policyToken);
					   policyInfo.setSafeVersion(policyVersion);
				   
					   ivPolicy.setPolicyInformation(policyInfo); 
					   
				   }
				   else if (eChild.getNodeName().equals("ControlInformation"))
				   {
					   if (ivLogger.isLoggable(EEZLevel.FINEST))
                       {
                           ivLogger.finest(THISCLASS,
                                        THISMETHOD, "ControlInformation");
                       }
                       
					   // A second ControlInformation block is not parsed at all. Only an error is
					   // recorded and ivNoErrorOccured is cleared, so its values never reach the
					   // policy and the first block's values stay in place.
					   if (controlInfoFound)
					   {
						   EEZMessage message =
                               SAMPolicyLogger.getMsgHandler().getEEZMessage(
                                       "SAMP0030E",
	                               new String [] {"ControlInformation"});
						   ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
						   ivNoErrorOccured = false;
					   }
					   else
					   {					   
						   SAMPolicyControlInformation controlInfo = createControlInformation(eChild);
						   ivPolicy.setControlInformation(controlInfo);
						   controlInfoFound = true;
					   }
				   }
				   else if (eChild.getNodeName().equals("Resource"))
				   {
					   if (ivLogger.isLoggable(EEZLevel.FINEST))
                       {
                           ivLogger.finest(THISCLASS,
                                        THISMETHOD, "Resource");
                       }
                       
					   // createResource returns null when a mandatory value is missing, after
					   // recording the error itself, and a null is skipped. The object is added to
					   // the policy first and then registered in the resource key table.
					   SAMPolicyResource resource =createResource(eChild);
					   if (resource != null)
					   {
					       ivPolicy.addResource(resource);

					       // add resource to the resource key table
					       if (!ivPolicy.getResourceKeyTable().containsKey(resource.resourceKey()))
					       {
					       	    ivPolicy.getResourceKeyTable().put(resource.resourceKey(), resource);
					       }
					   }

				   }
				   else if (eChild.getNodeName().equals("ConstituentResource"))
				   {
					   if (ivLogger.isLoggable(EEZLevel.FINEST))
                       {
                           ivLogger.finest(THISCLASS,
                                        THISMETHOD, "ConstituentResource");
                       }
                       
					   // Constituent resources share the key table with resources, groups,
					   // equivalencies, references and the attribute elements. A key clash with
					   // any of these leaves the earlier entry in place, whichever kind it is.
					   SAMPolicyConstituentResource constituentResource = createConstituentResource(eChild);
					   if (constituentResource != null)
					   {
					       ivPolicy.addConstituentResource(constituentResource);

					       // add constituentResource to the resource key table
					       if (!ivPolicy.getResourceKeyTable().containsKey(constituentResource.resourceKey()))
					       {
					       	    ivPolicy.getResourceKeyTable().put(constituentResource.resourceKey(), constituentResource);
					       }
					   }

				   }
				   else if (eChild.getNodeName().equals("ResourceGroup"))
				   {
					   if (ivLogger.isLoggable(EEZLevel.FINEST))
                       {
                           ivLogger.finest(THISCLASS,
                                        THISMETHOD, "ResourceGroup");
                       }
                       
					   // Duplicate members inside the group were already reported while parsing
					   // it; the group's own key is only compared against the table here, with the
					   // same first-entry-wins rule.
					   SAMPolicyResourceGroup resourceGroup = createResourceGroup(eChild);
					   if (resourceGroup != null)
					   {
					       ivPolicy.addResourceGroup(resourceGroup);

					       // add resourceGroup to the resource key table
					       if (!ivPolicy.getResourceKeyTable().containsKey(resourceGroup.resourceKey()))
					       {
					       	    ivPolicy.getResourceKeyTable().put(resourceGroup.resourceKey(), resourceGroup);
					       }
					   }
				   }
				   else if (eChild.getNodeName().equals("MoveGroup"))
				   {
					   if (ivLogger.isLoggable(EEZLevel.FINEST))
                       {
                           ivLogger.finest(THISCLASS,
                                        THISMETHOD, "MoveGroup");
                       }
                       
					   // Move groups follow the same add-then-register sequence; their member
					   // checks, namely same name as the group and same class, ran inside
					   // createMoveGroup.
					   SAMPolicyMoveGroup moveGroup = createMoveGroup(eChild);
					   if (moveGroup != null)
					   {
					       ivPolicy.addMoveGroup(moveGroup);

					       // add moveGroup to the resource key table
					       if (!ivPolicy.getResourceKeyTable().containsKey(moveGroup.resourceKey()))
					       {
					       	    ivPolicy.getResourceKeyTable().put(moveGroup.resourceKey(), moveGroup);
					       }
					   }
				   }
				   else if (eChild.getNodeName().equals("Relationship"))
				   {
					   if (ivLogger.isLoggable(EEZLevel.FINEST))
                       {
                           ivLogger.finest(THISCLASS,
                                        THISMETHOD, "Relationship");
                       }
                       
					   // Relationships have no entry in the resource key table. createRelationship
					   // compares each new relationship with the policy's relation list, which
					   // addRelationship extends only after creation, so each relationship is
					   // checked only against those that came before it in the document.
					   SAMPolicyRelationship relationship = createRelationship(eChild);
					   if (relationship != null)
					   {
					       ivPolicy.addRelationship(relationship);
					   }
				   }
				   else if (eChild.getNodeName().equals("Equivalency"))
				   {
					   if (ivLogger.isLoggable(EEZLevel.FINEST))
                       {
                           ivLogger.finest(THISCLASS,
                                        THISMETHOD, "Equivalency");
                       }
                       
					   // Equivalencies are registered under their own key. Their member, class and
					   // select string rules were checked inside createEquivalency, and any
					   // failure there has already cleared ivNoErrorOccured.
					   SAMPolicyEquivalency equivalency = createEquivalency(eChild);
					   if (equivalency != null)
					   {
					       ivPolicy.addEquivalency(equivalency);

					       // add equivalency to the resource key table
					       if (!ivPolicy.getResourceKeyTable().containsKey(equivalency.resourceKey()))
					       {
					       	    ivPolicy.getResourceKeyTable().put(equivalency.resourceKey(), equivalency);
					       }
					   }
				   }
				   else if (eChild.getNodeName().equals("ResourceReference"))
				   {
					   if (ivLogger.isLoggable(EEZLevel.FINEST))
                       {
                           ivLogger.finest(THISCLASS,
                                        THISMETHOD, "ResourceReference");
                       }
                       
					   // The builder's domain is set on both the reference and its referenced key
					   // after creation. This replaces any domain read from the AutomationDomain
					   // child of ReferencedResource, so every referenced key ends up in the
					   // policy's own domain.
					   EEZPolicyResourceReference resourceRef = createResourceReference(eChild);
					   if (resourceRef != null)
					   {
					   	    resourceRef.setDomainName(ivDomainName);
					   	    resourceRef.getReferencedResourceKey().setDomainName(ivDomainName);
					       ivPolicy.addResourceReference(resourceRef);

					       // add resourceReference to the resource key table
					       if (!ivPolicy.getResourceKeyTable().containsKey(resourceRef.resourceKey()))
					       {
					       	    ivPolicy.getResourceKeyTable().put(resourceRef.resourceKey(), resourceRef);
					       }
					   }
				   }
				   else if (eChild.getNodeName().equals("IBM.ApplicationAttributes"))
				   {
					   if (ivLogger.isLoggable(EEZLevel.FINEST))
                       {
                           ivLogger.finest(THISCLASS,
                                        THISMETHOD, "IBM.ApplicationAttributes");
                       }
                       
					   // The application attributes element is built only when its name and the
					   // four command and user children are present; otherwise
					   // createApplicationAttributes records the error and returns null.
					   SAMPolicyIBMApplicationAttributes applicationAttributes = createApplicationAttributes(eChild);
					   if (applicationAttributes != null)
					   {
					       ivPolicy.addIBMApplicationAttributes(applicationAttributes);

					       // add applicationAttributes to the resource key table
					       if (!ivPolicy.getResourceKeyTable().containsKey(applicationAttributes.resourceKey()))
					       {
					       	    ivPolicy.getResourceKeyTable().put(applicationAttributes.resourceKey(), applicationAttributes);
					       }
					   }
				   }
				   else if (eChild.getNodeName().equals("IBM.AgFileSystemAttributes"))
				   { 
					   if (ivLogger.isLoggable(EEZLevel.FINEST))
                       {
                           ivLogger.finest(THISCLASS,
                                        THISMETHOD, "IBM.AgFileSystemAttributes");
                       }
                       
					   // The file system attributes element needs its name, DeviceName and Vfs. It
					   // is registered in the key table like a resource, under the key its own
					   // class computes.
					   SAMPolicyIBMAgFileSystemAttributes fileSystemAttributes = createFileSystemAttributes(eChild);
					   if (fileSystemAttributes != null)
					   {
					       ivPolicy.addIBMAgFileSystemAttributes(fileSystemAttributes);

					       // add fileSystemAttributes to the resource key table
					       if (!ivPolicy.getResourceKeyTable().containsKey(fileSystemAttributes.resourceKey()))
					       {
					       	    ivPolicy.getResourceKeyTable().put(fileSystemAttributes.resourceKey(), fileSystemAttributes);
					       }
					   }
				   }
				   else if (eChild.getNodeName().equals("IBM.ServiceIPAttributes"))
				   {  
					   if (ivLogger.isLoggable(EEZLevel.FINEST))
                       {
                           ivLogger.finest(THISCLASS,
                                        THISMETHOD, "IBM.ServiceIPAttributes");
                       }
                       
					   // The service IP attributes element needs its name and an IPAddress child,
					   // and it is registered in the key table like the other attribute elements.
					   SAMPolicyIBMServiceIPAttributes serviceIPAttributes = createServiceIPAttributes(eChild);
					   if (serviceIPAttributes != null)
					   {
					       ivPolicy.addIBMServiceIPAttributes(serviceIPAttributes);

					       // add serviceIPAttributes to the resource key table
					       if (!ivPolicy.getResourceKeyTable().containsKey(serviceIPAttributes.resourceKey()))
					       {
					       	    ivPolicy.getResourceKeyTable().put(serviceIPAttributes.resourceKey(), serviceIPAttributes);
					       }
					   }
				   }
				   else if (eChild.getNodeName().equals("IBM.TestAttributes"))
				   {  
					   if (ivLogger.isLoggable(EEZLevel.FINEST))
                       {
                           ivLogger.finest(THISCLASS,
                                        THISMETHOD, "IBM.TestAttributes");
                       }
                       
					   // The test attributes element needs only its name attribute; its four child
					   // values are optional.
					   SAMPolicyIBMTestAttributes testAttributes = createTestAttributes(eChild);
					   if (testAttributes != null)
					   {
					       ivPolicy.addIBMTestAttributes(testAttributes);

					       // add testAttributes to the resource key table
					       if (!ivPolicy.getResourceKeyTable().containsKey(testAttributes.resourceKey()))
					       {
					       	    ivPolicy.getResourceKeyTable().put(testAttributes.resourceKey(), testAttributes);
					       }
					   }
				   }
				   else if (eChild.getNodeName().equals("IBM.TieBreaker"))
				   {  
					   if (ivLogger.isLoggable(EEZLevel.FINEST))
                       {
                           ivLogger.finest(THISCLASS,
                                        THISMETHOD, "IBM.TieBreaker");
                       }
                       
					   // Tie breakers are added to the policy but, unlike the attribute elements,
					   // they are never put into the resource key table.
					   SAMPolicyIBMTieBreaker tieBreaker = createTieBreaker(eChild);
					   if (tieBreaker != null)
					   {
					       ivPolicy.addIBMTieBreaker(tieBreaker);
					   }
				   }
			   	  // This break ends the only case, ELEMENT_NODE. Element names that match none of
			   	  // the branches above are skipped without any message.
			   	  break;
			   }
		}		
		
		// ivActualPolicy is set back to the SAM policy so that base-class code reading the
		// inherited field sees the result of this walk.
		ivActualPolicy = ivPolicy;
        
    	// mark the policy as invalid if an error occurred
    	if (!ivNoErrorOccured)
    	{
    	    // Any create method that recorded an error cleared ivNoErrorOccured during the walk,
    	    // and that marks the whole policy invalid. Warnings only set ivWarningOccured and
    	    // leave validity untouched, even though their messages go into the same error list.
    	    ivPolicy.setValid (false);
    	}
    	
    	if (ivLogger.isLoggable(EEZLevel.FINEST))
        {
            // At FINEST level every key in the table is traced, one message per key, which shows
            // which object won each key when duplicates occurred.
            Enumeration  enumKeys = ivActualPolicy.getResourceKeyTable().keys();
            
			ivLogger.finest(THISCLASS,
            				THISMETHOD, "Resource key table contains following keys: ");
			 while (enumKeys.hasMoreElements())
			 {
			 	EEZResourceKey currentKey = (EEZResourceKey) enumKeys.nextElement();
			 	ivLogger.finest(THISCLASS,
        				THISMETHOD, "\n key: " + currentKey.toString());
			 }
        }
         
		if (ivLogger.isLoggable(EEZLevel.FINER))
        {
            ivLogger.exiting(THISCLASS, THISMETHOD,
                            ivPolicy);
        }
                            
        // The returned object is the same policy passed to the constructor, now filled; callers
        // check its validity flag and its error list rather than catching exceptions.
        return ivPolicy;
    }
	
	  /*****************************************************************************************
       *****************************************************************************************
       * This method parses the resource group member node and creates a resource group member 
       *
       * @param eNode the resource group member node
       * @return the new created resource group member object
       * 
       *****************************************************************************************/
	  private SAMPolicyResourceGroupMember createResourceGroupMember(Node eNode)
      { 
    	final String THISMETHOD = "createResourceGroupMember";
    
    	SAMPolicyResourceGroupMember groupMember = null;
    	Node eChild   = null;
        NodeList nlChilds;                                                         
    	
    	// get the attributes of the ResourceGroupMember nodes
    	String name = null;
    	String className = null;
    	String nodeName = null;
    	// mandatory and selectFromPolicy have defaults, true and Ordered, that are used when the
    	// attributes are absent. Name, class and node start as null so that their absence can be
    	// detected below.
    	String mandatory  = "true";
    	String selectFromPolicy  = "Ordered";
    	Vector consumerList = new Vector();
    	
    	// Attributes are matched by exact, case-sensitive names, and each value is trimmed.
    	// Unknown attributes are ignored without error.
    	NamedNodeMap attrs = eNode.getAttributes();
		if (attrs != null) 
		{
			   int length = attrs.getLength();
			   for (int i=0;i<length;i++)
			   {
				   Node attr=attrs.item(i);
				   if (attr.getNodeName().equals("name"))
				   {
				   	   name = attr.getNodeValue().trim();
				   }
				   if (attr.getNodeName().equals("class"))
				   {
				   	   className = attr.getNodeValue().trim();
				   }
				   if (attr.getNodeName().equals("node"))
				   {
				   	   nodeName = attr.getNodeValue().trim();
				   }
				   if (attr.getNodeName().equals("mandatory"))
				   {
				   	   mandatory = attr.getNodeValue().trim();
				   }
				   if (attr.getNodeName().equals("selectFromPolicy"))
				   {
				   	   selectFromPolicy = attr.getNodeValue().trim();
				   }
			   }
		}
		
		nlChilds = eNode.getChildNodes();
		if (nlChilds != null)
		{
			int length = nlChilds.getLength();
			for (int i=0;i<length;i++)
			{
				eChild = nlChilds.item(i);
				
				short childtype = eChild.getNodeType();
			
			    switch (childtype)
			    {
			       case Node.ELEMENT_NODE:
			        
			           // Only a child spelled Consumerlist is read. If it appears more than once,
			           // each occurrence replaces the previous list, so the last one wins.
			           if (eChild.getNodeName().equals("Consumerlist"))
			           {
					    	consumerList = createConsumerList(eChild);
			           }
			           break;
			       }
		    }
		}
		

		//create a new ResourceGroupMember object 
		//the name attribute is mandatory
		if (name != null && className != null)
		{
			// The key is built from the builder domain, an empty second field, the member name and
			// its class. A member without a class still gets a key, with an empty class, but its
			// node attribute is then ignored. For example, name=db with no class gives the key
			// (domain, "", db, ""). A member without a name gets no object and an error instead.
			EEZResourceKey resourceKey = new EEZResourceKey(ivDomainName, "", name, className);
			if (nodeName != null)
			{
			    resourceKey.setNodeName(nodeName);
			}
			groupMember = new SAMPolicyResourceGroupMember(ivDomainName, resourceKey);
		}
		else if (name != null && className == null)
		{
			EEZResourceKey resourceKey = new EEZResourceKey(ivDomainName, "", name, "");
			groupMember = new SAMPolicyResourceGroupMember(ivDomainName, resourceKey);
		}
		
		if (groupMember != null)
		{
			// setConsumerList is only called when at least one consumer was parsed; mandatory and
			// selectFromPolicy are always set, using the defaults when the attributes were absent.
			if (!consumerList.isEmpty())
			   {
			   	  groupMember.setConsumerList(consumerList);
			   }
			   groupMember.setMandatory(mandatory);
			   groupMember.setSelectFromPolicy(selectFromPolicy);
		}
		else
		{
			// The message carries the DOM node name and the type that could not be built. Every
			// create method below uses this same pattern when a mandatory value is missing.
			EEZMessage message =
                SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0003E",
                        new String [] {eNode.getNodeName(), "SAMPolicyResourceGroupMember"});
			ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
			ivNoErrorOccured = false;
		}
		
		if (ivLogger.isLoggable(EEZLevel.FINEST))
        {
        	ivLogger.finest(THISCLASS,
                        	THISMETHOD, "Created SAMPolicyResourceGroupMember object: " + groupMember);
        }
		
     	// May return null. createResourceGroupMemberList skips null members, so a nameless member
     	// never enters the group's list.
     	return groupMember;
      
    }
	
       /*****************************************************************************************
        *****************************************************************************************
        * This method parses the IBM.TieBreaker node and creates a SAMPolicyIBMTieBreaker object
        *
        * @param eNode the IBM.TieBreaker
        * @return the new created SAMPolicyIBMTieBreaker object
        * 
        *****************************************************************************************/
    private SAMPolicyIBMTieBreaker createTieBreaker(Node eNode)
      {
    	final String THISMETHOD = "createTieBreaker";
    
    	SAMPolicyIBMTieBreaker tieBreaker = null;
    	Node eChild   = null;
                                                          
    	// Tie Breaker
    	
    	String name                = null;
    	String type		           = null;
        String preReserveWaitTime  = null;
        String postReserveWaitTime = null;
        String releaseRetryPeriod  = null;
        String heartbeatPeriod     = null;
        String deviceInfo          = null;
        String reprobeData         = null;
        // nodeInfoList starts as an empty vector so that setNodeInfoList always receives a
        // non-null vector, even when no NodeInfoList child exists.
        Vector nodeInfoList        = new Vector();
        String active			   = null;
        String owner  			   = null;
        String infoLink            = null;
        String description         = null;
    	
    	// get the attributes of the IBM.TieBreaker node and create a new TieBreaker
		
		NamedNodeMap attrs = eNode.getAttributes();
		if (attrs != null) 
		{
			   int length = attrs.getLength();
			   for (int i=0; i<length; i++)
			   {
				   Node attr=attrs.item(i);
				  
				   // Only the name attribute is read from the tie breaker element itself; all
				   // other values come from child elements.
				   if (attr.getNodeName().equals("name"))
				   {
				   	   name = attr.getNodeValue().trim();
				   } 
			   }		  
		    }
		
		
		// IBM.TieBreaker children nodes
 	    NodeList nlChilds;
 	    nlChilds = eNode.getChildNodes();
  	    if (nlChilds != null)
  	    {
  		    int length = nlChilds.getLength();
		    for (int i = 0; i < length; i++)
		    {
 			    eChild = nlChilds.item(i);
 				
 				short childtype = eChild.getNodeType();
			
			    switch (childtype)
			    {
			        case Node.ELEMENT_NODE:
		 			    // Each child value comes from getNullValue and is trimmed. DeviceInfo and
		 			    // ReprobeData are also passed through SAMPolicyUtils.trimQuotes. A
		 			    // repeated child overwrites the earlier value, so the last one wins.
		 			    if (eChild.getNodeName().equals("Type"))
		 			    {
					    	type = getNullValue (eChild).trim();
		 			    }
		 			    else if (eChild.getNodeName().equals("PreReserveWaitTime"))
		 			    {
					    	preReserveWaitTime = getNullValue (eChild).trim();
		 			    }
		 			    else if (eChild.getNodeName().equals("PostReserveWaitTime"))
		 			    {
					    	postReserveWaitTime = getNullValue (eChild).trim();
		 			    }
		 			    else if (eChild.getNodeName().equals("ReleaseRetryPeriod"))
		 			    {
					    	releaseRetryPeriod = getNullValue (eChild).trim();
		 			    }
		 			    else if (eChild.getNodeName().equals("HeartbeatPeriod"))
		 			    {
					    	heartbeatPeriod = getNullValue (eChild).trim();
		 			    }
		 			    else if (eChild.getNodeName().equals("DeviceInfo"))
		 			    {
					    	deviceInfo = 
					    		SAMPolicyUtils.trimQuotes (getNullValue (eChild).trim());
		 			    }
		 			    else if (eChild.getNodeName().equals("ReprobeData"))
		 			    {
					    	reprobeData = 
					    		SAMPolicyUtils.trimQuotes (getNullValue (eChild).trim());
		 			    }
		 			    else if (eChild.getNodeName().equals("Owner"))
		 			    {
					    	owner = getNullValue (eChild).trim();
		 			    }
		 			    else if (eChild.getNodeName().equals("InfoLink"))
		 			    {
					    	infoLink = getNullValue (eChild).trim();
		 			    }
		 			    else if (eChild.getNodeName().equals("Description"))
		 			    {
					    	description = getNullValue (eChild).trim();
		 			    }
		 			    else if (eChild.getNodeName().equals("Active"))
		 			    {
					    	active = getNullValue (eChild).trim();
		 			    }
		 			    else if (eChild.getNodeName().equals("NodeInfoList"))
		 			    {
					    	nodeInfoList = createNodeInfoList(eChild);
		 			    }
		 			    break; 			         				      
		    		}		 
            }
		}
		// A tie breaker needs both the name attribute and a Type child. All other values are
		// optional and are passed to their setters even when they are still null.
		if (name != null && type != null)
		{
		    tieBreaker = new SAMPolicyIBMTieBreaker(ivDomainName, name, type);
		}
		if (tieBreaker != null)
		{
		    tieBreaker.setNodeInfoList(nodeInfoList);
		    tieBreaker.setActive(active);
		    tieBreaker.setPreReserveWaitTime(preReserveWaitTime);
		    tieBreaker.setPostReserveWaitTime(postReserveWaitTime);
		    tieBreaker.setReleaseRetryPeriod(releaseRetryPeriod);
		    tieBreaker.setHeartbeatPeriod(heartbeatPeriod);
		    tieBreaker.setDeviceInfo(deviceInfo);
		    tieBreaker.setReprobeData(reprobeData);
		    tieBreaker.setOwner(owner);
		    tieBreaker.setInfoLink(infoLink);
		    tieBreaker.setDescription(description);
		}
		else
		{
	     	// A tie breaker missing its name or Type adds one error naming the node and the type,
	     	// and the method returns null.
	     	EEZMessage message =
	            SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0003E",
	                        new String [] {eNode.getNodeName(), "SAMPolicyIBMTieBreaker"});
		    ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
		    ivNoErrorOccured = false;
		}
		
		if (ivLogger.isLoggable(EEZLevel.FINEST))
        {
        	ivLogger.finest(THISCLASS,
                        	THISMETHOD, "Created SAMPolicyIBMTieBreaker object: " + tieBreaker);
        }
		
     	// The result may be null; loadSAMPolicyElements then adds no tie breaker.
     	return tieBreaker;
      
   }
    
     /******************************************************************************************
      *****************************************************************************************
      * This method parses the NodeInfoList node to create a NodeInfoList 
      *
      * @param eNode the NodeInfoList node
      * @return the created NodeInfoList
      *
      *****************************************************************************************/ 
     private Vector createNodeInfoList(Node eNode)
     {
    	 final String THISMETHOD = "createNodeInfoList";
         
    	 // Collects only NodeInfo children, in document order. A NodeInfo missing an attribute is
    	 // left out after createNodeInfo has recorded its error, so the list can be shorter than
    	 // the number of NodeInfo elements.
    	 Vector list = new Vector ();
    	 Node eChild   = null;
         NodeList nlChilds;
         
         nlChilds = eNode.getChildNodes();
         if (nlChilds != null)
         {
		 
		     int length = nlChilds.getLength();
			 for (int i=0;i<length;i++)
			 {
				 eChild = nlChilds.item(i);
				
				 short childtype = eChild.getNodeType();
			
			     switch (childtype)
			     {
			       case Node.ELEMENT_NODE:
			        
			    	 if (eChild.getNodeName().equals("NodeInfo"))
			    	 {
			    		 SAMPolicyNodeInfo nodeInfo = createNodeInfo(eChild);
			    		 if (nodeInfo != null)
			    		 {
			    		     list.add(nodeInfo);
			    		 }
			    	 }
			    	 break;
			    }
		    }
        }
         
        if (ivLogger.isLoggable(EEZLevel.FINEST))
        {
        	ivLogger.finest(THISCLASS,
                        	THISMETHOD, "Created NodeInfoList object: " + list);
        }
         
        // Returns an empty vector, never null, when there are no usable children.
        return list;
     }
     
	/******************************************************************************************
	 *****************************************************************************************
     * This method parses the NodeInfo node to create a SAMPolicyNodeInfo object
     *
     * @param eNode the NodeInfo node
     * @return the created NodeInfo
     *
     *****************************************************************************************/
    private SAMPolicyNodeInfo createNodeInfo(Node eNode)
    {
   	  final String THISMETHOD = "createNodeInfo";
   	  
   	  SAMPolicyNodeInfo nodeInfo = null;  	       	  
      String nodeName    = null;
      String info        = null;
	   
      // get the attributes of NodeInfo Node
	  NamedNodeMap attrs = eNode.getAttributes();
	  if (attrs != null) 
	  {  
		  int length = attrs.getLength();
		  for (int i=0;i<length;i++)
		  {
			  Node attr=attrs.item(i);
			 
			  // Both the node and info attributes are required, and they are trimmed. If either is
			  // missing, the method returns null and adds an error.
			  if (attr.getNodeName().equals("node"))
			  {
				  nodeName = attr.getNodeValue().trim();
			  }
			  if (attr.getNodeName().equals("info"))
			  {
				  info = attr.getNodeValue().trim();
			  }
		  }				  
	 }
	 
	 if (nodeName != null && info != null)
	 {
	     // create a new NodeInfo object 
	   
         nodeInfo =  new SAMPolicyNodeInfo(nodeName, info);
         
	 }	
	 else
	 {
     	EEZMessage message =
            SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0003E",
                        new String [] {eNode.getNodeName(), "SAMPolicyNodeInfo"});
	    ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
	    ivNoErrorOccured = false;
	    if (ivLogger.isLoggable(EEZLevel.FINEST))
        {
        	ivLogger.finest(THISCLASS,
                        	THISMETHOD, "creation of NodeInfo failed !!!!");
        }
	 }
	   
     return nodeInfo;
    }
     
   /******************************************************************************************
    *****************************************************************************************
    * This method parses the ConsumerList node to create a ConsumerList 
    *
    * @param eNode the ConsumerList node
    * @return the created ConsumerList
    *
    *****************************************************************************************/ 
   private Vector createConsumerList(Node eNode)
   {
   	final String THISMETHOD = "createConsumerList";

   	// Built fresh for each Consumerlist element; callers replace their whole list with it rather
   	// than merging.
   	Vector list = new Vector ();
   	Node eChild   = null;
   	
   	NodeList nlChilds;
    nlChilds = eNode.getChildNodes();
	if (nlChilds != null)
    {
		int length = nlChilds.getLength();
		for (int i=0;i<length;i++)
		{
			eChild = nlChilds.item(i);
			
			short childtype = eChild.getNodeType();
		
		    switch (childtype)
		    {
		        case Node.ELEMENT_NODE:        
			        // Only Consumer children count. Other elements inside the list are ignored
			        // without error, and consumers that fail to build are left out.
			        if (eChild.getNodeName().equals("Consumer"))
			        {
			    	    SAMPolicyConsumer consumer = createConsumer(eChild);
			    	    if (consumer != null)
			    	    {
			    	        list.add(consumer);
			    	    }
			        }
			        break;
		        }
		 }
    }
   	
    if (ivLogger.isLoggable(EEZLevel.FINEST))
    {
    	ivLogger.finest(THISCLASS,
                    	THISMETHOD, "Created ConsumerList object: " + list);
    }
   	return list;
   }
  
    /******************************************************************************************
     *****************************************************************************************
     * This method parses the Consumer node to create a SAMPolicyConsumer object
     *
     * @param eNode the Consumer node
     * @return the created Consumer
     *
     *****************************************************************************************/
      private SAMPolicyConsumer createConsumer(Node eNode)
      {
    	 final String THISMETHOD = "createConsumer";
    	  
    	 SAMPolicyConsumer consumer = null;  	       	  
         String consumerName   = null;
         String family         = null;
         String filter         = null;
    	   
         // get the attributes of Consumer node
   	     NamedNodeMap attrs = eNode.getAttributes();
   	     if (attrs != null) 
   	     {   
   		     int length = attrs.getLength();
   		     for (int i=0;i<length;i++)
   		     {
   		    	 Node attr=attrs.item(i);
   			 
   		    	 if (attr.getNodeName().equals("name"))
   			     {
   		    		 consumerName = attr.getNodeValue().trim();
   			     }
   			     if (attr.getNodeName().equals("family"))
   			     {
   			    	 family = attr.getNodeValue().trim();
   			     }
   			     if (attr.getNodeName().equals("filter"))
   			     {
   			    	 filter = attr.getNodeValue().trim();
   			     }
   		     }				  
   	      }
   	 
   	      // Only the name attribute is required. Family and filter are set only when present, so
   	      // absent ones never reach their setters.
   	      if (consumerName != null)
   	      {
   	    	 // create a new Consumer object 
   	   
   	    	 consumer =  new SAMPolicyConsumer(consumerName);
   	    	 if (family != null)
   	    	 {
   	    	     consumer.setFamily(family);
   	    	 }
   	    	 if (filter != null)
   	    	 {
   	    	     consumer.setFilter(filter);
   	    	 }
   	    	 
   	      }
   	      else
   	      {
      	    	EEZMessage message =
                    SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0003E",
                                new String [] {eNode.getNodeName(), "SAMPolicyConsumer"});
    	    	ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
    	    	ivNoErrorOccured = false;
    	    	if (ivLogger.isLoggable(EEZLevel.FINEST))
    	        {
    	        	ivLogger.finest(THISCLASS,
    	                        	THISMETHOD, "creation of Consumer failed !!!!");
    	        }
    	   }
    	   
    	   return consumer;
   }
      
  /**
   * Reads the name attribute and four optional child values, ForceOpState, TimeToStart, TimeToStop
   * and WriteToSyslog, each trimmed and taken from the last occurrence. Only the name is required,
   * and a missing name adds an error and returns null.
   */
  private SAMPolicyIBMTestAttributes createTestAttributes(Node eNode)
  { 
        // This method parses the IBM.TestAttributes node and creates a
        // TestAttributes object

	final String THISMETHOD = "createTestAttributes";

	SAMPolicyIBMTestAttributes testAttributes = null;

	Node eChild = null;
	String name = null;
	String forceOpState = null;
	String timeToStart = null;
	String timeToStop = null;
	String writeToSyslog = null;

	// get the attributes of IBM.TestAttributes node and create a new
	// TestAttributes

	NamedNodeMap attrs = eNode.getAttributes();
	if (attrs != null) 
	{   
			int length = attrs.getLength();
			for (int i = 0; i < length; i++) 
			{
					Node attr = attrs.item(i);
	
					if (attr.getNodeName().equals("name")) 
					{
							name = attr.getNodeValue().trim();
					}   
			}		  
	}		   
	
	// IBM.TestAttributes children nodes
	
	NodeList nlChilds;
	nlChilds = eNode.getChildNodes();
	if (nlChilds != null)
	{
			int length = nlChilds.getLength();
			for (int i = 0; i < length; i++)
			{
					eChild = nlChilds.item(i);
	
					short childtype = eChild.getNodeType();
				
					switch (childtype) 
					{
				    // This switch has no break, but since ELEMENT_NODE is its only case the effect
				    // is the same as in the other methods: non-element nodes are skipped.
				    case Node.ELEMENT_NODE:
							if (eChild.getNodeName().equals("ForceOpState"))
							{
									forceOpState = getNullValue(eChild).trim();
							}
							else if (eChild.getNodeName()
											.equals("TimeToStart")) 
							{
									timeToStart = getNullValue(eChild).trim();
							}
							else if (eChild.getNodeName()
											.equals("TimeToStop")) 
							{
									timeToStop = getNullValue(eChild).trim();
							}
							else if (eChild.getNodeName()
											.equals("WriteToSyslog")) 
							{
									writeToSyslog = getNullValue(eChild).trim();
							}
					}
			}
	}
	// create a new TestAttributes
	if (name != null) 
	{
			testAttributes = new SAMPolicyIBMTestAttributes(ivDomainName, name);
	}
	if (testAttributes != null) 
	{
			testAttributes.setForceOpState(forceOpState);
			testAttributes.setTimeToStart(timeToStart);
			testAttributes.setTimeToStop(timeToStop);
			testAttributes.setWriteToSyslog(writeToSyslog);
	}
	else
	{
	  	EEZMessage message =
	        SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0003E",
	                    new String [] {eNode.getNodeName(), "SAMPolicyIBMTestAttributes"});
	    ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
	    ivNoErrorOccured = false;
	}
	
	if (ivLogger.isLoggable(EEZLevel.FINEST))
    {
    	ivLogger.finest(THISCLASS,
                    	THISMETHOD, "Created SAMPolicyIBMTestAttributes object: " + testAttributes);
    }
	
	return testAttributes;
}

  
  /******************************************************************************************
   *****************************************************************************************
   * This method parses the IBM.ServiceIPAttributes node and creates a 
   * ServiceIPAttributes 
   *
   * @param eNode the IBM.ServiceIPAttributes node
   * @return the ServiceIPAttributes object
   *
   *****************************************************************************************/
  private SAMPolicyIBMServiceIPAttributes createServiceIPAttributes(Node eNode)
  { 
  	 final String THISMETHOD = "createServiceIPAttributes";
   
  	 SAMPolicyIBMServiceIPAttributes serviceIPAttributes = null;
  	 Node eChild   = null;                                                       
   
   	 // ServiceIPAttributes
   	
  	 String name               	= null;
  	 String iPAddress		    	= null;
     String netMask          	    = null;
     String netPrefix         	= null;
     String protectionMode       	= null;
   	
     // get the attributes of the IBM.ServiceIPAttributes node and create a new ServiceIPAttributes
		
	 NamedNodeMap attrs = eNode.getAttributes();
	 if (attrs != null) 
	 {
		   int length = attrs.getLength();
		   for (int i=0; i<length; i++)
		   {
			   Node attr=attrs.item(i);
			  
			   if (attr.getNodeName().equals("name"))
			   {
			   	   name = attr.getNodeValue().trim();
			   } 
		   }		  
	 }
		
		
		// IBM.ServiceIPAttributes children nodes
 	 
	 NodeList nlChilds;
 	 nlChilds = eNode.getChildNodes();
  	 if (nlChilds != null)
  	 {
  		 int length = nlChilds.getLength();
		 for (int i = 0; i < length; i++)
		 {
 			 eChild = nlChilds.item(i);
 				
 			 short childtype = eChild.getNodeType();
			
			 switch (childtype)
			 {
			    case Node.ELEMENT_NODE:
				 // Values here are only trimmed of whitespace; unlike the command fields of the
				 // application attributes, they do not go through trimQuotes.
				 if (eChild.getNodeName().equals("IPAddress"))
		 		 {
					 iPAddress = getNullValue (eChild).trim();
		 		 }
		 	     else if (eChild.getNodeName().equals("NetMask"))
		 	     {
					 netMask = getNullValue (eChild).trim();
		 		 }
		         else if (eChild.getNodeName().equals("NetPrefix"))
		 		 {
					 netPrefix = getNullValue (eChild).trim();
		 		 }
		 		 else if (eChild.getNodeName().equals("ProtectionMode"))
		 		 {
					 protectionMode = getNullValue (eChild).trim();
		 		 }
				 break;
		    }		 
         }
	 }		 
	 
     // The name attribute and an IPAddress child are required. NetMask, NetPrefix and
     // ProtectionMode are optional and passed to their setters even when null.
     if (name != null &&
		 iPAddress != null)
     {
		 serviceIPAttributes = new SAMPolicyIBMServiceIPAttributes(ivDomainName, name, iPAddress);
     }
	 if (serviceIPAttributes != null)
	 {
		 serviceIPAttributes.setNetMask(netMask);
		 serviceIPAttributes.setNetPrefix(netPrefix);
		 serviceIPAttributes.setProtectionMode(protectionMode);
	 }
	 else
	 {
	     EEZMessage message =
	 	    SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0003E",
	 	                	new String [] {eNode.getNodeName(), "SAMPolicyIBMServiceIPAttributes"});
	 	 ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
	 	 ivNoErrorOccured = false;
	 }
	 
	 if (ivLogger.isLoggable(EEZLevel.FINEST))
	 {
	     ivLogger.finest(THISCLASS,
	                 	THISMETHOD, "Created SAMPolicyIBMServivceIPAttributes object: " + serviceIPAttributes);
	 }
	 
     return serviceIPAttributes;
  }
  
  /******************************************************************************************
   *****************************************************************************************
   * This method parses the IBM.AgFileSystemAttributes node and creates a 
   * AgFileSystemAttributes 
   *
   * @param eNode the IBM.AgFileSystemAttributes node
   * @return the AgFileSystemAttributes object
   *
   *****************************************************************************************/
  private SAMPolicyIBMAgFileSystemAttributes createFileSystemAttributes(Node eNode)
  { 
  	 final String THISMETHOD = "createFileSystemAttributes";
   
  	 SAMPolicyIBMAgFileSystemAttributes fileSystemAttributes = null;
  	 Node eChild   = null;                                                       
   
   	 // FileSystemAttributes
   	
  	 String mountPoint           = null;
  	 String deviceName		    = null;
     String vfs          	    = null;
     String preOnlineMethod      = null;
     String protectionMode       = null;
   	 String name      	    	= null;
     
     // get the attributes of the IBM.AgFileSystemAttributes node and create a new AgFileSystemAttributes
		
	 NamedNodeMap attrs = eNode.getAttributes();
	 if (attrs != null) 
	 {
		   int length = attrs.getLength();
		   for (int i=0; i<length; i++)
		   {
			   Node attr=attrs.item(i);
			  
			   if (attr.getNodeName().equals("name"))
			   {
			   	   name = attr.getNodeValue().trim();
			   } 
		   }		  
	 }
		
		
	 // IBM.AgFileSystemAttributes children nodes
  	 
	 NodeList nlChilds;
 	 nlChilds = eNode.getChildNodes();
  	 if (nlChilds != null)
  	 {
  		 int length = nlChilds.getLength();
		 for (int i = 0; i < length; i++)
		 {
 			 eChild = nlChilds.item(i);
 				
 			 short childtype = eChild.getNodeType();
			
			 switch (childtype)
			 {
			     case Node.ELEMENT_NODE:
				 // MountPoint, DeviceName, Vfs and PreOnlineMethod go through trimQuotes after the
				 // whitespace trim; ProtectionMode is only trimmed.
				 if (eChild.getNodeName().equals("MountPoint"))
		 		 {
					 mountPoint = SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());
		 		 }
		 	     else if (eChild.getNodeName().equals("DeviceName"))
		 	     {
					 deviceName = SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());
		 		 }
		         else if (eChild.getNodeName().equals("Vfs"))
		 		 {
					 vfs = SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());
		 		 }
		         else if (eChild.getNodeName().equals("PreOnlineMethod"))
		 		 {
					 preOnlineMethod = SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());
		 		 }
		 		 else if (eChild.getNodeName().equals("ProtectionMode"))
		 		 {
					 protectionMode = getNullValue (eChild).trim();
		 		 }
				 break;
		    }		 
         }
	 }		 
	 
     // Name, DeviceName and Vfs are required and passed to the constructor. MountPoint,
     // PreOnlineMethod and ProtectionMode are optional and set afterwards, even when null.
     if (name != null &&
		 deviceName != null &&
		 vfs != null)
     {
		 fileSystemAttributes = new SAMPolicyIBMAgFileSystemAttributes(ivDomainName, name, deviceName, vfs);
     }
	 if (fileSystemAttributes != null)
	 {
		 fileSystemAttributes.setMountPoint(mountPoint);
		 fileSystemAttributes.setPreOnlineMethod(preOnlineMethod);
		 fileSystemAttributes.setProtectionMode(protectionMode);
	 }
	 else
	 {
	 	EEZMessage message =
	        SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0003E",
	                    new String [] {eNode.getNodeName(), "SAMPolicyIBMAgFileSystemAttributes"});
	    ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
	    ivNoErrorOccured = false;
	 }
	 
	 if (ivLogger.isLoggable(EEZLevel.FINEST))
	 {
	 	 ivLogger.finest(THISCLASS,
	                 THISMETHOD, "Created SAMPolicyAgFileSystemAttributes object: " + fileSystemAttributes);
	 }
	 
     return fileSystemAttributes;
  }
  /******************************************************************************************
   *****************************************************************************************
   * This method parses the IBM.ApplicationAttributes node and creates a 
   * SAMPolicyApplicationAttributes 
   *
   * @param eNode the IBM.ApplicationAttributes node
   * @return the ApplicationAttributes object
   *
   *****************************************************************************************/
  private SAMPolicyIBMApplicationAttributes createApplicationAttributes(Node eNode)
  { 
  	 final String THISMETHOD = "createApplicationAttributes";
   
  	 SAMPolicyIBMApplicationAttributes applicationAttributes = null;
  	 Node eChild   = null;                                                       
   
   	 // Application Attributes
   	
  	  String name                 = null;
  	  String startCommand		  = null;
      String stopCommand          = null;
      String monitorCommand       = null;
      String userName       	  = null;
      String startCommandTimeout  = null;
      String stopCommandTimeout	  = null;
   	  String monitorCommandTimeout = null;
   	  String monitorCommandPeriod = null;
   	  String runCommandsSync	  = null;
   	  String protectionMode       = null;
   	
   	  // get the attributes of the IBM.ApplicationAttributes node and create a new ApplicationAttributes
		
	  NamedNodeMap attrs = eNode.getAttributes();
	  if (attrs != null) 
	  {
		   int length = attrs.getLength();
		   for (int i=0; i<length; i++)
		   {
			   Node attr=attrs.item(i);
			  
			   if (attr.getNodeName().equals("name"))
			   {
			   	   name = attr.getNodeValue().trim();
			   } 
		   }		  
	  }
		
		  // IBM.ApplicationAttributes children nodes
 	 
	  NodeList nlChilds;
 	  nlChilds = eNode.getChildNodes();
  	  if (nlChilds != null)
  	  {
  		 int length = nlChilds.getLength();
		 for (int i = 0; i < length; i++)
		 {
 			 eChild = nlChilds.item(i);
 				
 			 short childtype = eChild.getNodeType();
			
			 switch (childtype)
			 {
			    case Node.ELEMENT_NODE:
				 // StartCommand, StopCommand, MonitorCommand and UserName go through trimQuotes.
				 // The timeouts, period, sync flag and protection mode are only trimmed and kept
				 // as text, so no numeric check happens here.
				 if (eChild.getNodeName().equals("StartCommand"))
		 		 {
					 startCommand = 
						 SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());
		 			 
		 		 }
		 	     else if (eChild.getNodeName().equals("StopCommand"))
		 	     {
					 stopCommand = 
						 SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());
		 		 }
		         else if (eChild.getNodeName().equals("MonitorCommand"))
		 		 {
					 monitorCommand = 
						 SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());
		 		 }
		         else if (eChild.getNodeName().equals("UserName"))
		 		 {
					 userName = 
						 SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());
		 		 }
		 		 else if (eChild.getNodeName().equals("StartCommandTimeout"))
		 		 {
					 startCommandTimeout = getNullValue (eChild).trim();
		 		 }
    	         else if (eChild.getNodeName().equals("StopCommandTimeout"))
	 		     {
	 			     stopCommandTimeout = getNullValue (eChild).trim();
				 }   
			     else if (eChild.getNodeName().equals("MonitorCommandTimeout"))
				 {
					 monitorCommandTimeout = getNullValue (eChild).trim();
				 } 
			     else if (eChild.getNodeName().equals("MonitorCommandPeriod"))
				 {
					 monitorCommandPeriod = getNullValue (eChild).trim();
				 } 
			     else if (eChild.getNodeName().equals("RunCommandsSync"))
				 {
					 runCommandsSync = getNullValue (eChild).trim();
				 } 
			     else if (eChild.getNodeName().equals("ProtectionMode"))
			 	 {
				 	 protectionMode = getNullValue (eChild).trim();
			 	 }    
				 break;
		    }		 
         }
	 }		 
	 
     // Five values are required: the name attribute and the StartCommand, StopCommand,
     // MonitorCommand and UserName children. If any one is missing, the method adds one error
     // naming the type and returns null.
     if (name != null &&
		 startCommand != null &&
		 stopCommand != null &&
		 monitorCommand != null &&
         userName != null)
     {
		 applicationAttributes = new SAMPolicyIBMApplicationAttributes(ivDomainName, name, startCommand,
				 stopCommand, monitorCommand, userName);
     }
	 if (applicationAttributes != null) 
	 {
		  applicationAttributes.setStartCommandTimeout(startCommandTimeout);
		  applicationAttributes.setStopCommandTimeout(stopCommandTimeout);
		  applicationAttributes.setMonitorCommandTimeout(monitorCommandTimeout);
		  applicationAttributes.setMonitorCommandPeriod(monitorCommandPeriod);
		  applicationAttributes.setRunCommandsSync(runCommandsSync);
		  applicationAttributes.setProtectionMode(protectionMode);
	 }
	 else
	 {
	     EEZMessage message =
	         SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0003E",
	                    new String [] {eNode.getNodeName(), "SAMPolicyIBMApplicationAttributes"});
	     ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
	     ivNoErrorOccured = false;
	 }
	 
	 if (ivLogger.isLoggable(EEZLevel.FINEST))
	 {
	 	 ivLogger.finest(THISCLASS,
	                 THISMETHOD, "Created SAMPolicyApplicationAttributes object: " + applicationAttributes);
	 }
	 
     return applicationAttributes;
  }
      
     /*****************************************************************************************
      *****************************************************************************************
      * This method parses the equivalency node and creates an equivalency object
      *
      * @param eNode the equivalency node
      * @return the new created equivalency object
      * 
      *****************************************************************************************/
      private SAMPolicyEquivalency createEquivalency(Node eNode)
      {
      	final String THISMETHOD = "createEquivalency";
      	
      	SAMPolicyEquivalency equivalency = null;
        Node eChild   = null;                                                                                        
      	
      	String name                 = null;
      	String memberClass		    = null;
        String minimumNecessary     = null;
        String dynamicSelectString  = null;
        String selectFromPolicy     = null;
        String staticSelectString   = null;
        Vector consumerlist       = new Vector();
        // memberList starts empty. Whether it is still empty after parsing decides below between
        // the explicit-member rules and the class-based rules.
        EEZResourceKeyList memberList = new EEZResourceKeyList();
       
      	
      	/*
      	 * get the attributes of the Equivalency node and create a new
      	 * Equivalency
      	 */
      	NamedNodeMap attrs = eNode.getAttributes();
		if (attrs != null) 
		{
		   int length = attrs.getLength();
		   for (int i=0;i<length;i++)
		   {
			   Node attr=attrs.item(i);
			
			   if (attr.getNodeName().equals("name"))
			   {
			   	   name = attr.getNodeValue().trim();
			   }   
		   }
		}
      	
      
      	// Equivalency children nodes
      	NodeList nlChilds;
        nlChilds = eNode.getChildNodes();
        if (nlChilds != null)
        {
		     int length = nlChilds.getLength();
			 for (int i=0;i<length;i++)
			 {			
				eChild = nlChilds.item(i);
				
				short childtype = eChild.getNodeType();
			
			    switch (childtype)
			    {
			      case Node.ELEMENT_NODE:
			        
             		// Class and select strings go through trimQuotes, while MinimumNecessary and
             		// SelectFromPolicy are only trimmed. A repeated child overwrites the earlier
             		// value.
             		if (eChild.getNodeName().equals("MemberClass"))
            		{
            			memberClass = SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());
            		}
            		else if (eChild.getNodeName().equals("MinimumNecessary"))
            		{
            			minimumNecessary = getNullValue (eChild).trim();
            		}
                 	else if (eChild.getNodeName().equals("DynamicSelectString"))
            		{
            			dynamicSelectString = 
            				SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());
            		}
                 	else if (eChild.getNodeName().equals("SelectFromPolicy"))
            		{
            			selectFromPolicy = getNullValue (eChild).trim();
            		}
                 	else if (eChild.getNodeName().equals("StaticSelectString"))
            		{
            			staticSelectString = 
            				SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());            			
            		}
     				else if (eChild.getNodeName().equals("Consumerlist"))
            		{
     					consumerlist = createConsumerList(eChild);      			
            		}
                 	else if (eChild.getNodeName().equals("Members"))
            		{           		
                 	    // Members are parsed with group type Equivalency, which turns on the
                 	    // duplicate-member check inside createMemberList. Duplicates are reported
                 	    // but kept in the list.
                 	    memberList = createMemberList(eChild, "Equivalency", name);
            		}
            	   	break;
			    }
		    }		 
        }
       
      
      	// create a new SAMPolicyEquivalency object with the name attribute 
      	// and the attributes obtained from nodes
      	if (name != null )
      	{
        	equivalency = new SAMPolicyEquivalency(ivDomainName, name);
      	}	
      	if (equivalency != null )
      	{
            // With explicit members, each of MemberClass, DynamicSelectString and
            // StaticSelectString that is present adds its own conflict error. Without members, a
            // MemberClass is required instead.
            if (!memberList.isEmpty())
            {
        	    equivalency.setMemberList(memberList);
        	    if (memberClass != null)
        	    {
        	    	EEZMessage message =
                        SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0022E",
                            new String [] {"Equivalency", "Members", "MemberClass"});
            		ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
            		ivNoErrorOccured = false;
        	    }
        	    if (dynamicSelectString != null)
        	    {
        	    	EEZMessage message =
                        SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0022E",
                            new String [] {"Equivalency", "Members", "DynamicSelectString"});
            		ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
            		ivNoErrorOccured = false;
        	    }
        	    if (staticSelectString != null)
        	    {
        	    	EEZMessage message =
                        SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0022E",
                            new String [] {"Equivalency", "Members", "StaticSelectString"});
            		ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
            		ivNoErrorOccured = false;
        	    }
            }
            else
            {
            	if (memberClass == null)
            	{
            		EEZMessage message =
                        SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0044E",
                            new String [] {"Equivalency", "Members", "MemberClass"});
            	  ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
		          ivNoErrorOccured = false;
            	}
            }
            // Dynamic selection combined with a SelectFromPolicy value that starts with Ordered,
            // compared case-insensitively, is an error. For example, SelectFromPolicy values
            // Ordered or ORDERED together with a DynamicSelectString add one error each, while any
            // value not starting with those letters adds none.
            if ((dynamicSelectString != null) &&
            	(selectFromPolicy != null) &&	
            	selectFromPolicy.toLowerCase().startsWith("Ordered".toLowerCase()))
            {
            	EEZMessage message =
                    SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0039E",
                        new String [] {"Equivalency", selectFromPolicy, "SelectFromPolicy", 
                    		"DynamicSelectString"});
            	ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
            	ivNoErrorOccured = false;
            }
        	// All parsed values are set even when errors were recorded, so the returned object
        	// reflects the document as written and the errors live only in the policy's error
        	// list.
        	equivalency.setMemberClass(memberClass);
        	equivalency.setMinimumNecessary(minimumNecessary);
        	equivalency.setDynamicSelectString(dynamicSelectString);
        	equivalency.setSelectFromPolicy(selectFromPolicy);
        	equivalency.setStaticSelectString(staticSelectString);
        	if (!consumerlist.isEmpty())
        	{
        	    equivalency.setConsumerlist(consumerlist);
        	}
      		// Check to see if staticSelectString and dynamicSelectString
        	// are both present
        	if (staticSelectString != null &&
        		dynamicSelectString != null)
        	{
        		EEZMessage message =
                    SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0022E",
                        new String [] {"Equivalency", "DynamicSelectString", "StaticSelectString"});
        		ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
        		ivNoErrorOccured = false;
        	}
        	//Check to see if dynamicSelectString is without memberClass
        	if (memberClass == null &&
        		dynamicSelectString != null)
        	{
        		EEZMessage message =
                    SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0023E",
                        new String [] {"Equivalency", "DynamicSelectString", "MemberClass"});
        		ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
        		ivNoErrorOccured = false;
        	}
        	//Check to see if staticSelectString is without memberClass 
        	if (memberClass == null &&
        		staticSelectString != null)
        	{
        		// Several rules can fire for one element. For example, Members plus a
        		// StaticSelectString and no MemberClass adds the Members conflict error above and
        		// this missing-class error, two in total.
        		EEZMessage message =
                    SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0023E",
                        new String [] {"Equivalency", "StaticSelectString", "MemberClass"});
        		ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
        		ivNoErrorOccured = false;
        	}
        	//Check to see if member Class is specified without staticSelectString or 
        	//dynamicSelectString
        	if (memberClass != null &&
        	    staticSelectString == null &&
        	    dynamicSelectString == null)
            {
        		// MemberClass with neither select string is reported here. Because MemberClass is
        		// present, the no-members branch above stays silent, so this case adds exactly one
        		// error.
        		EEZMessage message =
                    SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0024E",
                        new String [] {"Equivalency", "MemberClass", "StaticSelectString",
        			"DynamicSelectString"});
        		ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
        		ivNoErrorOccured = false;
            }
		}
		else
		{
			EEZMessage message =
                SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0003E",
                        new String [] {eNode.getNodeName(), "SAMPolicyEquivalency"});
		    ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
		    ivNoErrorOccured = false;
		}
		
		if (ivLogger.isLoggable(EEZLevel.FINEST))
        {
        	ivLogger.finest(THISCLASS,
                        	THISMETHOD, "Created SAMPolicyEquivalency object: " + equivalency);
        }
		
        // May return null only when the name attribute is missing; otherwise it returns an object,
        // even one that failed several checks.
        return equivalency;
      }
     
     
     
     /******************************************************************************************
      *****************************************************************************************
      * This method parses the childnodes of source/resource group  to create a resource 
      * key object 
      *
      * @param eNode the source/resource group node
      * @return the created EEZResourceKey
      *
      *****************************************************************************************/
      private EEZResourceKey createChildMemberKey(Node eNode)
      {
    	  final String THISMETHOD = "createChildMemberKey";

    	  EEZResourceKey memberKey = null;
    	  Node eChild   = null;
          NodeList nlChilds;

          nlChilds = eNode.getChildNodes();
          if (nlChilds != null)
          {
		     int length = nlChilds.getLength();
			 for (int i=0;i<length;i++)
			 {
				eChild = nlChilds.item(i);
				
				short childtype = eChild.getNodeType();
			
			    switch (childtype)
			    {
			      case Node.ELEMENT_NODE:
			        
			    	// Every element child is turned into a key, whatever its tag. When several
			    	// children carry a name, the last one wins, and a child without a name still
			    	// adds its own error from createMemberKey.
			    	EEZResourceKey tempKey = createMemberKey(eChild);
			    	if (tempKey != null)
			    	{
			    	    memberKey = tempKey;
			    	}
             	    break;
			    }
		    }
          }
          // If no child produced a key, a second error naming this wrapper node is added. An empty
          // wrapper therefore reports once, and a wrapper whose only child lacks a name reports
          // twice.
          if (memberKey == null)
          {
        	  EEZMessage message =
                  SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0003E",
                              new String [] {eNode.getNodeName(), "EEZResourceKey from child"});
  		      ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
  		      ivNoErrorOccured = false;
          }
          
          if (ivLogger.isLoggable(EEZLevel.FINEST))
          {
          	ivLogger.finest(THISCLASS,
                          	THISMETHOD, "Created ResourceKey object: " + memberKey);
          }
          
          return memberKey; 
      }  
          
      /******************************************************************************************
       *****************************************************************************************
       * This method parses the Target/Member list node to create an EEZ resource key object 
       * for each member and add it to a member key list
       *
       * @param eNode the Target/Member list node
       * @param groupType the type of the group, or null to skip the member checks
       * @param groupName the name of the group
       * @return the created EEZResourceKeyList
       *
       *****************************************************************************************/
       private EEZResourceKeyList createMemberList(Node eNode, String groupType, String groupName)
       {
     	  final String THISMETHOD = "createMemberList";

     	  EEZResourceKeyList list = new EEZResourceKeyList ();
     	  Node eChild   = null;
          NodeList nlChilds;
    
          nlChilds = eNode.getChildNodes();
          if (nlChilds != null)
          {
		     int length = nlChilds.getLength();
			 for (int i=0;i<length;i++)
			 {
				eChild = nlChilds.item(i);
				
				short childtype = eChild.getNodeType();
			
			    switch (childtype)
			    {
			      case Node.ELEMENT_NODE:
			        
			    	// Every element child is treated as a member regardless of its tag name;
			    	// createMemberKey decides only by the presence of a name attribute.
			    	EEZResourceKey memberKey = createMemberKey(eChild);
			    	if (memberKey != null)
			    	{
			    		/* check to see if the list already contains the member key
			    		 * issue an error message if it's so
			    		 */
			    		if (groupType != null)
			    		{
			    	        // A duplicate is reported but still added below, so the list keeps the
			    	        // repeated key.
			    	        if (containedInList(memberKey, list))
                            {
                              	  EEZMessage message =
                                    SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0013E", new 
                                        String[] {groupType, groupName, memberKey.getResourceName() });
                                  ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
                                  ivNoErrorOccured = false;
                            }
	                        /*
	                         * for moveGroups check to see if the member has the same name
	                         * as moveGroup name
	                         */
	                        if (groupType.equals("MoveGroup"))
	                        {
	                        	if (groupName != null && !groupName.equals(memberKey.getResourceName()))
	                            {
	                               EEZMessage message =
	                                  SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0029E",
	                        		   new String[] { groupType, groupName, memberKey.getResourceName() });
	                        	   ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
                        		   ivNoErrorOccured = false;
	                            }
	                        }
			    		}
			    	    list.add(memberKey);
			    	}	
             	    break;
			    }
		    }
          }
 
    	  if (ivLogger.isLoggable(EEZLevel.FINEST))
          {
          	ivLogger.finest(THISCLASS,
                          	THISMETHOD, "Created ResourceKeyList object: " + list);
          }
         
          return list; 
       }
       
       /******************************************************************************************
        *****************************************************************************************
        * This method searches for the specified memberKey in a EEZResourceKeyList
        *
        * @param memberKey the member key to be searched for
        * @param list the list to be searched
        * @return true if the list contains the member key
        *
        *****************************************************************************************/
        private boolean containedInList(EEZResourceKey memberKey, EEZResourceKeyList list)                  
     	{
        	// Linear scan using the key's equals. Building a list of n members this way makes
        	// about n*n/2 comparisons in total.
        	Iterator listIterator         = list.iterator();
            boolean isContained           = false;
            while (listIterator.hasNext())
     		{
     			EEZResourceKey currentKey = (EEZResourceKey) listIterator.next();
     			
     			if (memberKey.equals(currentKey))
     			{
     				isContained = true;
     				break;
     			}
     		}
            return isContained;
        }
       
        /*****************************************************************************************
         *****************************************************************************************
         * This method parses the member node and creates a resource key 
         *
         * @param eNode the member node
         * @return the created resource key
         * 
         *****************************************************************************************/
       private EEZResourceKey createMemberKey(Node eNode)
       {
            final String THISMETHOD = "createMemberKey";
            
            EEZResourceKey memberKey = null;
                        
            // get the attributes of the member node
            String name                 = null;
            String className 	    = null;
            String nodeName        = null;
     
            NamedNodeMap attrs = eNode.getAttributes();
            if (attrs != null) 
            {
              	int length = attrs.getLength();
              	for (int i=0;i<length;i++)
              	{
              		Node attr=attrs.item(i);
               
              		if (attr.getNodeName().equals("name"))
              		{
              			name = attr.getNodeValue().trim();
              		}
              		if (attr.getNodeName().equals("class"))
              		{
              			className = attr.getNodeValue().trim();
              		}
                    if (attr.getNodeName().equals("node"))
                    {
                    	nodeName = attr.getNodeValue().trim();
                    }
              	}
            }
            
            if (name != null)
            {
	    	    // The key is filled field by field rather than through the four-value constructor
	    	    // used elsewhere. The class and node setters are skipped when those attributes are
	    	    // absent.
	    	    memberKey = new EEZResourceKey();
	    	    memberKey.setResourceName(name);
	    	    memberKey.setDomainName(ivDomainName);
	    	    if (className != null)
	    	    {
	    	    	memberKey.setResourceClass(className);
	    	    }
	    	    if (nodeName != null)
	    	    {
	    	        memberKey.setNodeName(nodeName);
	    	    }
            }
            else
            {
            	// A member element without a name yields no key. The error names the element, and
            	// callers skip the null result.
            	EEZMessage message =
                    SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0003E", 
                    		new String[] { eNode.getNodeName(), "EEZResourceKey from node"});
            	ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
                ivNoErrorOccured = false;
            }
            
            if (ivLogger.isLoggable(EEZLevel.FINEST))
            {
            	ivLogger.finest(THISCLASS,
                            	THISMETHOD, "Created ResourceKey object: " + memberKey);
            }
            
            return memberKey;
          
       }
     
       /*****************************************************************************************
        *****************************************************************************************
        * This method parses the relationship node and creates a relationship object 
        *
        * @param eNode the relationship node
        * @return the new created relationship object
        * 
        *****************************************************************************************/
       private SAMPolicyRelationship createRelationship(Node eNode)
       {
         	final String THISMETHOD = "createRelationship";
         	
         	SAMPolicyRelationship relationship = null;
          	Node eChild  = null;                                                                                 
          	
          	//the relationship object is only created if the type element is present
          	
          	//get the relationship name from the relationship node
          	String name                = null;
          	EEZResourceKey source      = null;
          	String type			       = null;
          	String condition           = null;
          	String sourceClass         = null;
          	String sourceSelectString  = null;
            String targetClass         = null;
             String targetSelectString  = null;
          	// target starts as an empty list and stays empty when no Target child exists, which
          	// selects the class-based target rules below.
          	EEZResourceKeyList target  = new EEZResourceKeyList();
          	         	
          	NamedNodeMap attrs = eNode.getAttributes();
               
          	if (attrs != null) 
          	{
          		int length = attrs.getLength();
          		for (int i=0;i<length;i++)
          		{
          			Node attr=attrs.item(i);
          			
          			if (attr.getNodeName().equals("name"))
          			{
          				name = attr.getNodeValue().trim();
          			}
          		}
          	}
          	
          	NodeList nlChilds;
            nlChilds = eNode.getChildNodes();
            if (nlChilds != null)
            {
		         int length = nlChilds.getLength();
		 		 for (int i=0;i<length;i++)
		 		 {
					eChild = nlChilds.item(i);
					
					short childtype = eChild.getNodeType();
			
			        switch (childtype)
			        {
			          case Node.ELEMENT_NODE:
			        
			        	 // Class and select strings go through trimQuotes, while Type and
			        	 // Condition are only trimmed; a repeated child overwrites the earlier
			        	 // value.
			        	 if (eChild.getNodeName().equals("Type"))
           			     {
               				type = getNullValue (eChild).trim();
           			     }
           			     else if (eChild.getNodeName().equals("Condition"))
           			     {
               				condition = getNullValue (eChild).trim();
           			     }
           			     else if (eChild.getNodeName().equals("SourceClass"))
           			     {
               				sourceClass = 
               					SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());
           			     }
                         else if (eChild.getNodeName().equals("TargetClass"))
                         {
               				targetClass = 
               					SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());
                         }
           			     else if (eChild.getNodeName().equals("SourceSelectString"))
           			     {
               				sourceSelectString = 
               					SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());
           			     }
                         else if (eChild.getNodeName().equals("TargetSelectString"))
                         {
               				targetSelectString = 
               					SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());
                         }
           			     else if (eChild.getNodeName().equals("Target"))
           			     {
               				// Target members are parsed with a null group type, so duplicate
               				// targets are neither reported nor removed, and the list keeps
               				// document order.
               				target = createMemberList(eChild, null, name);
           			     }
           			     else if (eChild.getNodeName().equals("Source"))
           			     {
               				// Source is taken from the element children of Source; only the last
               				// named child is kept.
               				source = createChildMemberKey(eChild);
           			     }
           			 break;
			        }
		         }
            }
           	         	
           	//create a new SAMPolicyRelationship object with the type
           	if (type != null)
           	{		   	
        	    // The Type child is the only required value. Without it, no relationship is built
        	    // and a single error is added below.
        	    relationship = new SAMPolicyRelationship(ivDomainName, type);
           	}
     		if (relationship != null)
     		{	    	
     			// Explicit targets exclude TargetClass and TargetSelectString. More than 100
     			// targets adds a warning, which sets ivWarningOccured but leaves the policy valid;
     			// exactly 100 adds nothing.
     			if (!target.isEmpty())
     			{
     			    relationship.setTarget(target);
     			    // If the size of the target list is greater than 100
    	    		// a warning message shall be issued
    	    		if (target.size() > 100)
    	    		{
                        EEZMessage message =
                            SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0505W",
                                new String [] { type });
                        ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
                        ivWarningOccured = true;
    	    		}
    	    		if (targetClass != null)
    	    		{
    	    			 EEZMessage message =
                             SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0022E",
                                 new String [] {"Relationship", "Target", "TargetClass"});
         		         ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
                         ivNoErrorOccured = false;   
    	    		}
    	    		if (targetSelectString != null)
    	    		{
    	    			EEZMessage message =
                            SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0022E",
                                new String [] {"Relationship", "Target","TargetSelectString"});
        	    		ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
        	    		ivNoErrorOccured = false;
    	    		}
     			}
     			else
     			{
     				// Without explicit targets, a TargetClass is required.
     				if (targetClass == null)
     				{
     				    EEZMessage message =
                             SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0044E",
                                 new String [] {"Relationship", "Target", "TargetClass"});
                        	        
                        ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
                        ivNoErrorOccured = false;	
     				}
     			}
     			relationship.setCondition(condition);
     			relationship.setSourceClass(sourceClass);
     			relationship.setTargetClass(targetClass);
     			relationship.setSourceSelectString(sourceSelectString);
     			relationship.setTargetSelectString(targetSelectString);
     			// The name attribute is optional and is set as the resource name even when null.
     			relationship.setResourceName(name);
     			if (source != null)
     			{
     				// An explicit source excludes SourceClass and SourceSelectString; each one
     				// present adds its own conflict error.
     				relationship.setSource(source);
     				//check to see if the source key is specified along with sourceClass
    				// or sourceSelectString
         		    if ((sourceClass != null))
     		        {
     			        EEZMessage message =
                         SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0022E",
                             new String [] {"Relationship", "Source", "SourceClass"});
         		        ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
         		        ivNoErrorOccured = false;
     		        }
     		        if ((sourceSelectString != null))
     			    {
     			        EEZMessage message =
                         SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0022E",
                             new String [] {"Relationship", "Source", "SourceSelectString"});
     			        ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
     			       ivNoErrorOccured = false;
     			    }
       		
     				//check to see if the source has been specified as target
     				Iterator targetIterator = target.iterator();
     				while (targetIterator.hasNext())
     				{
     					EEZResourceKey currentKey = (EEZResourceKey) targetIterator.next();
     					
     					if (source.equals(currentKey))
     					{
     						EEZMessage message =
                                SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0017E",
                                    new String [] {source.getResourceName(), type});
     				       ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
     				       ivNoErrorOccured = false;
     					}
     				}
     				//check for duplicate relationships among pairs of resources
     				 ArrayList relationList = ivPolicy.getRelationList();
     				 Iterator relationIterator = relationList.iterator();
     				 while (relationIterator.hasNext())
     				 {
     				 	 SAMPolicyRelationship currentRelation =
     				 	 	(SAMPolicyRelationship) relationIterator.next();
     				 	 
     				 	 if (source.equals(currentRelation.getSource()) &&
     				 	     target.equals(currentRelation.getTarget()) &&
     				 	     (!target.isEmpty()))
     				 	 {
     				 	 	 if (type.equals(currentRelation.getType()))	
     				 	 	 {
     				 	 	 	 // The message names only the first target, even when the list has
     				 	 	 	 // several.
     				 	 	 	 EEZResourceKey firstTarget = (EEZResourceKey) target.get(0);
     					         String firstTargetName = firstTarget.getResourceName();
     					         EEZMessage message =
                                    SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0020E",
                                        new String [] {type, source.getResourceName(), firstTargetName});
     					             ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
     					         ivNoErrorOccured = false;
     				 	 	 }
     				 	 	 else if (type.equals("StartAfter") && 
     				 	 			 currentRelation.getType().equals("StopAfter"))
     				 	 	 {
     				 	 		 EEZResourceKey firstTarget = (EEZResourceKey) target.get(0);
     					         String firstTargetName = firstTarget.getResourceName();
     					         EEZMessage message =
                                    SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0502W",
                                        new String [] {source.getResourceName(), firstTargetName});
     					             ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
     					             ivWarningOccured = true;  	
     				 	 		 
     				 	 	 }
     				 	 	 else if (type.equals("StopAfter") &&
     				 	 			 currentRelation.getType().equals("StartAfter"))
     				 	 	 {
     				 	 		EEZResourceKey firstTarget = (EEZResourceKey) target.get(0);
    					         String firstTargetName = firstTarget.getResourceName();
    					         EEZMessage message =
                                   SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0502W",
                                       new String [] {source.getResourceName(), firstTargetName});
    					           ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
    					           ivWarningOccured = true;
     				 	 	 }
     				 	 }
     				 	 	
     				 }
     				
     			}
     			else
     			{
					 // Without an explicit source, a SourceClass is required.
					 if (sourceClass == null)
					 {
					     EEZMessage message =
                            SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0044E",
                                new String [] {"Relationship", "Source", "SourceClass"});
        	            ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
        	            ivNoErrorOccured = false;
					 }
     			}
     			// Class and select string must come in pairs on each side. For example,
     			// TargetClass without TargetSelectString adds one error, and TargetSelectString
     			// without TargetClass adds another with the roles swapped. These checks run
     			// whether or not explicit targets or a source were given.
     			if ((targetClass != null) && (targetSelectString == null))
     		    {
     			    EEZMessage message =
                         SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0023E",
                             new String [] {"Relationship", "TargetClass", "TargetSelectString"});
       		        ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
       		        ivNoErrorOccured = false;
     		    }
     		    if ((targetClass == null) && (targetSelectString != null))
     		    {
     		    	EEZMessage message =
                        SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0023E",
                            new String [] {"Relationship", "TargetSelectString", "TargetClass"});
                    ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
                    ivNoErrorOccured = false;   
     		    }
     		    if ((sourceClass != null) && (sourceSelectString == null))
     		    {
     		     	EEZMessage message =
                        SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0023E",
                            new String [] {"Relationship", "SourceClass", "SourceSelectString"});
                    ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
                    ivNoErrorOccured = false;  
     		    }
     		    if ((sourceClass == null) && (sourceSelectString != null))
     		    {
	                EEZMessage message =
                        SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0023E",
                            new String [] {"Relationship", "SourceSelectString", "SourceClass"});
	                ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
	                ivNoErrorOccured = false; 
     		    }
     		        		
     		}
     		else
     		{
     			// Only a missing Type reaches this branch; every other problem was reported on an
     			// object that is still returned.
     			EEZMessage message =
                    SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0003E",
                        new String [] {eNode.getNodeName(), "SAMPolicyRelationship"});
    	        ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
    	        ivNoErrorOccured = false;
    	    }
     		
     		if (ivLogger.isLoggable(EEZLevel.FINEST))
            {
            	ivLogger.finest(THISCLASS,
                            	THISMETHOD, "Created SAMPolicyRelationship object: " + relationship);
            }
            
          	return relationship;
       }
       
       /*****************************************************************************************
        *****************************************************************************************
        * This method parses the moveGroup node and creates a move group object 
        *
        * @param eNode the move group node
        * @return the new created move group object
        * 
        *****************************************************************************************/
       private SAMPolicyMoveGroup createMoveGroup(Node eNode)
       {
     	final String THISMETHOD = "createMoveGroup";
     
     	SAMPolicyMoveGroup moveGroup = null;
       	Node eChild   = null;
     
     	//get the move group name and class from the move group node
     	String name                            = null;
     	String className                       = null;
     	String description                     = null;
     	String owner                           = null;
     	String infoLink                        = null;
     	EEZResourceKey classAttributesReference = null;
     	EEZResourceKeyList memberList              = new EEZResourceKeyList();
     	
     	NamedNodeMap attrs = eNode.getAttributes();
     	if (attrs != null) 
     	{
     		int length = attrs.getLength();
     		for (int i=0;i<length;i++)
     		{
    			Node attr=attrs.item(i);
     			
     			// Both the name and class attributes are read here; both are required below.
     			if (attr.getNodeName().equals("name")) 
     		    {
     				name = attr.getNodeValue().trim();
     			}
     			if (attr.getNodeName().equals("class")) 
      		    {
      				className = attr.getNodeValue().trim();
      			}
     	    }
     	}
     	
     	//MoveGroup children nodes
     	
     	NodeList nlChilds;
     	nlChilds = eNode.getChildNodes();
     	if (nlChilds != null)
     	{
		    int length = nlChilds.getLength();
			for (int i=0;i<length;i++)
			{
				eChild = nlChilds.item(i);
				
				short childtype = eChild.getNodeType();
			
			    switch (childtype)
			    {
			        case Node.ELEMENT_NODE:
	 				// Description, owner and info link are only trimmed; a repeated child
	 				// overwrites the earlier value.
	 				if (eChild.getNodeName().equals("Description"))
	    			{
	        			description = getNullValue(eChild).trim();
	    			}
	    			else if (eChild.getNodeName().equals("Owner"))
	    			{
	        			owner = getNullValue(eChild).trim();
	    			}
	    			else if (eChild.getNodeName().equals("InfoLink"))
	    			{
	    				infoLink = getNullValue(eChild).trim();
	    			}
	    			else if (eChild.getNodeName().equals("ClassAttributesReference"))
	    			{
	        			// The class attributes reference is taken from the element children of
	        			// ClassAttributesReference, and it may be null if no child had a name.
	        			classAttributesReference = createChildMemberKey(eChild); 			
	    			}
	    			else if (eChild.getNodeName().equals("Members"))
	    			{
	        			// Members are parsed with group type MoveGroup, so duplicates and members
	        			// not named like the group are reported; both kinds are still kept in the
	        			// list.
	        			memberList = createMemberList(eChild, "MoveGroup", name );
	    			}			 
			 	break;
			 	}
	    	}
			
	 	}
		
		//create a new SAMPolicyMoveGroup object with the group name, class
		//and class attributes reference
		if (name != null &&
			className != null )
		{	    	
			// The name and class attributes are required. The class attributes reference is
			// optional and is passed to the constructor as is, possibly null.
			moveGroup = new SAMPolicyMoveGroup(ivDomainName, name, className, classAttributesReference);   
		}	
		if (moveGroup != null)
		{
			if (!memberList.isEmpty())
			{
				// Iterate through the member list and see if all the members belong to the same class 
				moveGroup.setMemberList(memberList);
				// Each member that has a class must use the group's class; members whose class is
				// null pass. For example, group class X with members of class X and Y adds one
				// error, for Y.
				Iterator  memberClassIter = memberList.iterator();
				while (memberClassIter.hasNext())
				{
					EEZResourceKey currentMemberKey = (EEZResourceKey) memberClassIter.next();
					String currentMemberClass = currentMemberKey.getResourceClass();
					if (currentMemberClass != null &&
							!currentMemberClass.equals(className))
					{
						EEZMessage message =
							SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0066E",
									new String [] {"MoveGroup", name, currentMemberClass});
			            ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
			            ivNoErrorOccured = false;
					}
				}
				
			}
			// Description, owner and info link setters are only called for present values.
			if (description != null)
			{
			 	moveGroup.setDescription(description);
			}	
			if (owner != null)
			{	
				moveGroup.setOwner(owner);
			}	
			if (infoLink != null)
			{
			 	moveGroup.setInfoLink(infoLink);
			}
		}
		else
		{
			EEZMessage message =
                SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0003E",
                                new String [] {eNode.getNodeName(), "SAMPolicyMoveGroup"});
		    ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
		    ivNoErrorOccured = false;
		}
		
		if (ivLogger.isLoggable(EEZLevel.FINEST))
        {
        	ivLogger.finest(THISCLASS,
                        	THISMETHOD, "Created SAMPolicyMoveGroup object: " + moveGroup);
        }
		
       	return moveGroup;
     }
       
       
       /*****************************************************************************************
        *****************************************************************************************
        * This method parses the resource group node and creates a resource group object
        *
        * @param eNode the resource group node
        * @return the new created resource group object
        * 
        *****************************************************************************************/
       private SAMPolicyResourceGroup createResourceGroup(Node eNode)
       {
     	final String THISMETHOD = "createResourceGroup";
     	
     	// One flag per single-valued child: the first occurrence is stored, and every later one
     	// adds a duplicate error naming the element, ResourceGroup and the group name.
     	// ExcludedNode has no flag because it may repeat.
     	boolean desiredStateFound    = false;
     	boolean descriptionFound     = false;
     	boolean ownerFound           = false;
     	boolean infoLinkFound        = false;
     	boolean memberLocationFound  = false;
     	boolean priorityFound        = false;
     	boolean allowedNodeFound     = false;
     	boolean consumerlistFound    = false;
     	boolean membersFound	     = false;
     	
     	SAMPolicyResourceGroup group = null;
       	Node eChild   = null;
     
     	/*
     	 * Resource group object contains name as well as memberList
     	 * the mandatory one is name
     	 */
     	String name               = null;
     	String desiredState			   = null;
     	String description        = null;
     	String owner              = null;
     	String infoLink           = null;
     	String memberLocation     = null;
     	Vector memberList         = new Vector ();
     	String priority           = null;
     	String allowedNode        = null;
     	Vector excludedNodes      = new Vector();
     	Vector consumerlist       = new Vector();
     	
     	/*
     	 * get the attributes of the ResourceGroup node and create a new
     	 * ResourceGroup
     	 */
     	NamedNodeMap attrs = eNode.getAttributes();
     	if (attrs != null) 
     	{
     		int length = attrs.getLength();
     		for (int i=0;i<length;i++)
     		{
    			Node attr=attrs.item(i);
     			
     			if (attr.getNodeName().equals("name"))
     		    {
     				// Only the name attribute is read from the group element; every other value
     				// comes from children.
     				name = attr.getNodeValue().trim();
     			}
    			
     		 }
     	}
     	
     	
     	// ResourceGroup children nodes
    	
     	NodeList nlChilds;
     	nlChilds = eNode.getChildNodes();
     	if (nlChilds != null)
     	{
		    int length = nlChilds.getLength();
			for (int i=0;i<length;i++)
			{
				eChild = nlChilds.item(i);
				
				short childtype = eChild.getNodeType();
			
			    switch (childtype)
			    {
			       case Node.ELEMENT_NODE:
			        
	 			       if (eChild.getNodeName().equals("Description"))
	 			       {
	 			    	   if (descriptionFound)
	       			       {
	 			    		   EEZMessage message =
	 			    			   SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0032E",
	 			    					   new String [] {"Description", "ResourceGroup", name});
	      			           ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
	      			           ivNoErrorOccured = false;   
	       			       }
	       			       else
	       			       {
	       			    	   description = getNullValue (eChild).trim();
	       				       descriptionFound = true;
	       			       }
               			       	
	 			       }
	 			       else if (eChild.getNodeName().equals("Owner"))
	 			       {
	    				  if (ownerFound)
	      			      {
	    					  EEZMessage message =
	    						  SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0032E",
	    								  new String [] {"Owner", "ResourceGroup", name});
	      			          ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
	      			          ivNoErrorOccured = false;  
	      			      }
	       			      else
	       			      {
	       			    	 owner = getNullValue (eChild).trim();
	       				     ownerFound = true;
	       			      }
               			       		
	 			      }
	 			      else if (eChild.getNodeName().equals("InfoLink"))
	 			      {
	    				 if (infoLinkFound)
	      			     {
	    					 EEZMessage message =
	    						 SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0032E",
	    								 new String [] {"InfoLink", "ResourceGroup", name});
	      			         ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
	      			         ivNoErrorOccured = false; 
	      			     }
	       			    else
	       			    {
	       				    infoLink = getNullValue (eChild).trim();
	       				    infoLinkFound = true;
	       			    }
	 		 	      }
	 		 	      else if (eChild.getNodeName().equals("DesiredState"))
	 			      {
	 				     if (desiredStateFound)
	       			     {
	 				    	 EEZMessage message =
	 				    		 SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0032E",
	 				    				 new String [] {"DesiredState", "ResourceGroup", name});
	       			         ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
	       			         ivNoErrorOccured = false;   
	       			     }
	       			     else
	       			     {
	       				     desiredState = getNullValue (eChild).trim();
	       				    desiredStateFound = true;
	       			     }
               			 		 	
	 			     }
	 			     else if (eChild.getNodeName().equals("MemberLocation"))
	 			     {
	 				    if (memberLocationFound)
	       			    {
	 				    	EEZMessage message =
	 				    		SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0032E",
	 				    				new String [] {"MemberLocation", "ResourceGroup", name});
	       			        ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
	       			        ivNoErrorOccured = false;   
	       			     }
	       		     	 else
	       	    		 {	
	       			        memberLocation = getNullValue (eChild).trim();
	       		  			memberLocationFound = true;
	       	    		 }
               			    	
	 			   }
	 			   else if (eChild.getNodeName().equals("Priority"))
	 			   {
	 				  if (priorityFound)
	       			  {
	 					  EEZMessage message =
	 						  SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0032E",
	 								  new String [] {"Priority", "ResourceGroup", name});
	       			      ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
	       			      ivNoErrorOccured = false;   
	       			  }
	       		      else
	       		      {
	       			      priority = getNullValue (eChild).trim();
	       			      priorityFound = true;
	       		      }
               			
	 			  }
	 			  else if (eChild.getNodeName().equals("AllowedNode"))
	 			  {
	 				   if (allowedNodeFound)
	       			   {
	 					  EEZMessage message =
                            SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0032E",
                                    new String [] {"AllowedNode", "ResourceGroup",name});
	       			      ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
	       			      ivNoErrorOccured = false;     
	       			   }
	       			   else
	       			   {
               			    // AllowedNode goes through trimQuotes after the whitespace trim,
               			    // unlike the other single-valued children here.
               			    allowedNode = 
               			    	SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());
               			    allowedNodeFound = true;
	       			   }
               			    
	 			   }
	 			   else if (eChild.getNodeName().equals("Members"))
	 			   {
	 				     if (membersFound)
	       			     {
	 				    	 EEZMessage message =
	 				    		 SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0032E",
	 				    				 new String [] {"Members", "ResourceGroup", name});
	       			         ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
	       			         ivNoErrorOccured = false;   
	       			     }
	        			 else
	        		   	 {
               			    // Members are parsed with the group name, which
               			    // createResourceGroupMemberList needs for its duplicate and
               			    // self-membership checks.
               			    memberList = createResourceGroupMemberList(eChild, name);
               			    membersFound = true;
	        		   	 }
               			    
	 			   }
	 			   else if (eChild.getNodeName().equals("ExcludedNode"))
	 			   {
	 				  // ExcludedNode may repeat, and each value is appended in document order.
	 				  // Here it is trimmed of whitespace only, while ControlInformation also
	 				  // passes its excluded nodes through trimQuotes.
	 				  String excludedNode = getNullValue (eChild).trim();
					  excludedNodes.add(excludedNode);
	 			   }
				   else if (eChild.getNodeName().equals("Consumerlist"))
			       {
				       if (consumerlistFound)
					   {
						   EEZMessage message =
                               SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0032E",
                            		   new String [] {"Consumerlist", "ResourceGroup", name});
       			           ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
       			           ivNoErrorOccured = false; 
	       			   }
					   else
					   {
	       			       // Only the first Consumerlist counts; a later one adds a duplicate
	       			       // error and is not parsed.
	       			       consumerlist = createConsumerList(eChild);
	       			       consumerlistFound = true;
					   }
			       }
	 			      	break;
			    }
		 	}
			
	 	}
		
		//create a new ResourceGroup object with the group name
		//and set the parsed attributes and the member list
		if (name != null)
		{	    	
			// Only the name attribute is required. All other values, null or not, are set on the
			// group, except that an empty consumer list is never set.
			group = new SAMPolicyResourceGroup(ivDomainName, name);   
		}	
		if (group != null)
		{
		    group.setMemberList(memberList);
		    group.setDesiredState(desiredState);
		    group.setDescription(description);
		    group.setOwner(owner);
		    group.setInfoLink(infoLink);
		    group.setMemberLocation(memberLocation);
		    group.setPriority(priority);
		    group.setAllowedNode(allowedNode);
		    group.setExcludedNodes(excludedNodes);
		    if (!consumerlist.isEmpty())
		    {
		        group.setConsumerList(consumerlist);
		    }
		}
		else
		{
			EEZMessage message =
                SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0003E",
                                new String [] {eNode.getNodeName(), "SAMPolicyResourceGroup"});
		    ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
		    ivNoErrorOccured = false;
		}
		
		if (ivLogger.isLoggable(EEZLevel.FINEST))
        {
        	ivLogger.finest(THISCLASS,
                        	THISMETHOD, "Created SAMPolicyResourceGroup object: " + group);
        }
		
     	return group;
      }
       
       
       /*****************************************************************************************
        *****************************************************************************************
        * This method parses the resource group member list node and creates a SAM resource 
        * group member vector 
        *
        * @param eNode the resource group member list node
        * @param groupName the name of the resource group
        * @return the created resource group member vector
        * 
        *****************************************************************************************/
       private Vector createResourceGroupMemberList(Node eNode, String groupName)
       {
     	final String THISMETHOD = "createResourceGroupMemberList";
     	
     	Vector list = new Vector();
     	Node eChild   = null;
      
     	NodeList nlChilds;
     	nlChilds = eNode.getChildNodes();
     	if (nlChilds != null)
     	{
		    int length = nlChilds.getLength();
			for (int i = 0; i < length; i++)
			{
				eChild = nlChilds.item(i);
				
				short childtype = eChild.getNodeType();
			
			    switch (childtype)
			    {
			      case Node.ELEMENT_NODE:
	 		        
	 			   // Every element child is treated as a member regardless of its tag; nameless
	 			   // members come back null and are skipped.
	 			   SAMPolicyResourceGroupMember member = createResourceGroupMember(eChild);
	 			   if (member != null)
	 			   {
	 				   // Duplicates are reported and dropped here, unlike createMemberList, where
	 				   // they are kept.
	 				   if (containedInList(member, list))
                       {
                    	   EEZMessage message =
                               SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0013E",
                                   new String [] {"ResourceGroup", groupName,
                    				member.getMember().getResourceName()});
         		           ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
                           ivNoErrorOccured = false;
                       }
                       else
                      {
                    	   // A member that names the group itself with the resource group class
                    	   // string is reported and dropped. A member with the same name but
                    	   // another class, or with the empty class given when the class attribute
                    	   // is absent, is accepted.
                    	   if (member.getMember().getResourceName().equals(groupName) &&
                    			   member.getMember().getResourceClass().equals("IBM.ResourceGroup"))
                    	   {
                    		   EEZMessage message =
                                   SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0014E",
                                	   new String [] {"ResourceGroup", groupName});
           		               ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
                               ivNoErrorOccured = false;
                    	   }
                    	   else
                    	   {              		
                               list.add(member);
                    	   }
                       }
	 			   }
	 		       break;
			    }
		    }	
	 	}
		// If the size of the resource group member list is greater than 100
		// a warning message shall be issued
     	if (list.size() > 100)
     	{
     		EEZMessage message =
                SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0507W",
                    new String [] { groupName});
	        ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
	        ivWarningOccured = true;
     	}
		
		if (ivLogger.isLoggable(EEZLevel.FINEST))
        {
        	ivLogger.finest(THISCLASS,
                        	THISMETHOD, "Created ResourceGroupMemberList: " + list);
        }
		
     	return list;
      }
       
       /*****************************************************************************************
        *****************************************************************************************
        * This method searches for the specified member  in a SAM resource 
        * group member vector
        *
        * @param member the member to be searched for
        * @param list the list to be searched in
        * @return true if the list contains a member with the same key
        *
        *****************************************************************************************/
        private boolean containedInList(SAMPolicyResourceGroupMember member, Vector list)
        {
        	// Compares members by their resource keys only, so two members with the same key but
        	// different mandatory or consumer settings count as duplicates.
        	boolean isContained = false;
        	Iterator listIterator = list.iterator();
        	while (listIterator.hasNext())
        	{
        		SAMPolicyResourceGroupMember currentMember =
        			(SAMPolicyResourceGroupMember) listIterator.next();
        		EEZResourceKey currentKey = currentMember.getMember();
        		EEZResourceKey memberKey = member.getMember();
        		if (memberKey.equals(currentKey))
        		{
        			isContained = true;
        			break;
        		}
        	}
        	return isContained;
        }
       
       /*****************************************************************************************
        *****************************************************************************************
        * This method parses the Resource node and creates a SAM Resource Object 
        *
        * @param eNode the Resource node
        * @return the new created resource object
        *****************************************************************************************/
       private SAMPolicyResource createResource(Node eNode)
       {
     	  final String THISMETHOD = "createResource";
     
     	  SAMPolicyResource resource = null;
          Node eChild   = null;                                                       
    
    	  // Every resource has to have name, class and node as attributes
    	
    	  String name               = null;
    	  String nodeName		    = null;
    	  String className          = null;
    	  String description        = null;
    	  String owner              = null;
    	  String infoLink           = null;
    	  EEZResourceKey classAttributesReference = null;
    	
    	  /*
    	   * get the attributes of the Resource node
    	   */
   
    	  NamedNodeMap attrs = eNode.getAttributes();
		  if (attrs != null) 
		  {   
		      int length = attrs.getLength();
			  for (int i=0;i<length;i++)
			  {
				  Node attr=attrs.item(i);
				
				  // The name, class and node attributes are all read and trimmed; unknown
				  // attributes are ignored.
				  if (attr.getNodeName().equals("name"))
				  {
				      name = attr.getNodeValue().trim();
				  } 
				  if (attr.getNodeName().equals("class"))
			      {
			   		  className = attr.getNodeValue().trim();
				  } 
				  if (attr.getNodeName().equals("node"))
			      {
			   		  nodeName = attr.getNodeValue().trim();
				  } 
			  }            
		  }		
		
		
		// Resource children nodes
		NodeList nlChilds;
        nlChilds = eNode.getChildNodes();
        if (nlChilds != null)
        {
		     int length = nlChilds.getLength();
			 for (int i=0;i<length;i++)
			 {
				eChild = nlChilds.item(i);
				
				short childtype = eChild.getNodeType();
			
			    switch (childtype)
			    {
			      case Node.ELEMENT_NODE:
			        
			    	  if (eChild.getNodeName().equals("Description"))
 					  {
					      description = getNullValue (eChild).trim();
 					  }
				      else if (eChild.getNodeName().equals("Owner"))
				      {
				           owner = getNullValue (eChild).trim();
				      }
				      else if (eChild.getNodeName().equals("InfoLink"))
				      {
				           infoLink = getNullValue (eChild).trim();
				      }
					  else if (eChild.getNodeName().equals("ClassAttributesReference"))
					  {
						   // The class attributes reference comes from the element children of
						   // ClassAttributesReference; if none has a name, it stays null and the
						   // resource below is not built.
						   classAttributesReference = createChildMemberKey(eChild);
					  }
						        	  
             	      break;
			    }
		    }
        }
		
		
    	  // create a new resource  
    	  // the mandatory parameters are nodeName, name, class and class attributes reference
    	
    	  if (name != null &&
    		  className != null &&
    		  nodeName != null &&
    		  classAttributesReference != null)
    	  {
    		  // Name, class, node and a ClassAttributesReference are all required. Missing any of
    		  // them returns null with one error; description, owner and info link stay optional.
    		  resource = new SAMPolicyResource(ivDomainName, nodeName, name, className, classAttributesReference);
    	  }
     
    	  if (resource != null)
    	  {
       		  resource.setDescription(description);
       		  resource.setOwner(owner);
       		  resource.setInfoLink(infoLink);
    	  }
    	  else
    	  {
      		  EEZMessage message =
                  SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0003E",
                              new String [] {eNode.getNodeName(), "SAMPolicyResource"});
      	      ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
      	      ivNoErrorOccured = false;
    	  }
    	  
    	  if (ivLogger.isLoggable(EEZLevel.FINEST))
          {
          	ivLogger.finest(THISCLASS,
                          	THISMETHOD, "Created SAMPolicyResource object:" + resource);
          }
    	  
    	  return resource;
   }
       
       /*****************************************************************************************
        *****************************************************************************************
        * This method parses the ConstituentResource node and creates a 
        * SAM ConstituentResource Object 
        *
        * @param eNode the ConstituentResource node
        * @return the new created ConstituentResource object
        *****************************************************************************************/
       private SAMPolicyConstituentResource createConstituentResource(Node eNode)
       {
     	  final String THISMETHOD = "createConstituentResource";
     
     	  SAMPolicyConstituentResource constituentResource = null;
     	  Node eChild = null;
         
     	  EEZResourceKey classAttributesReference = null;
     
     	  // The element's own attributes are read through createMemberKey, so a constituent
     	  // resource needs only a name. The node name and class are taken from the key as it holds
     	  // them, so absent attributes pass through unset. A missing name adds an error there and
     	  // another one below.
     	  EEZResourceKey key = createMemberKey(eNode);
     	  if (key != null)
     	  {
     		  constituentResource = new SAMPolicyConstituentResource(ivDomainName, key.getNodeName(), 
     			  key.getResourceName(), key.getResourceClass());
     	  }	
     	  
     	  // Constituent resource children nodes
		
     	  NodeList nlChilds;
     	  nlChilds = eNode.getChildNodes();
     	  if (nlChilds != null)
     	  {
	            int length = nlChilds.getLength();
		 		for (int i=0;i<length;i++)
		 		{
				    eChild = nlChilds.item(i);
					
				    short childtype = eChild.getNodeType();
				
				    switch (childtype)
				    {
				      case Node.ELEMENT_NODE:
				        
				    	  // Only ClassAttributesReference is read. Unlike for resources, a missing
				    	  // reference is not an error here, and null is set.
				    	  if (eChild.getNodeName().equals("ClassAttributesReference"))
						  {
							   classAttributesReference = createChildMemberKey(eChild);
						  }
						        	  
	             	      break;
				    }
			    }
            } 
     	  // set the class attributes reference of the constituent resource
        	
		  if (constituentResource != null)
		  {
			  constituentResource.setClassAttributesReference(classAttributesReference);
		  }
		  else
		  {
			  EEZMessage message =
                  SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0003E",
                              new String [] {eNode.getNodeName(), "SAMPolicyConstituentResource"});
		      ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
		      ivNoErrorOccured = false;
		  }
      
     	  if (ivLogger.isLoggable(EEZLevel.FINEST))
          {
          	ivLogger.finest(THISCLASS,
                          	THISMETHOD, "Created SAMPolicyConstituentResource object: " + constituentResource);
          }
          
    	  return constituentResource;
       }
       
       /**
       * This method does the parsing of the elements contained within
       * the ControlInformation tag <p>
       * 
       * A repeated Timeout, RetryCount or ResourceRestartTimeout element
       * is reported as a policy error.
       * 
       * @param ControlInformationTag
       *                the Node with the ControlInformation info
       * 
       * @return a SAMPolicyControlInformation object
       */
      protected SAMPolicyControlInformation createControlInformation(Node ControlInformationTag) 
      {
        final String THISMETHOD = "createControlInformation"; 
        Node eChild             = null;
        boolean timeOutFound         = false;
    	boolean retryCountFound      = false;
    	boolean resourceRestartTimeoutFound = false;
    
        // Values of the control information elements
    	
    	String timeout               = null;
    	String retryCount            = null;
    	String resourceRestartTimeout = null;
    	
        Vector excludedNodes          = new Vector();
        Vector enabledPublishers      = new Vector();
           
        // The object is created up front, so this method never returns null. All setters are
        // called even when no element was found, which passes null values and empty vectors.
        SAMPolicyControlInformation controlInfo = new SAMPolicyControlInformation(ivDomainName);
        	
    
        // get the values from the control info elements
        NodeList nlAllControl = ControlInformationTag.getChildNodes();
        if (nlAllControl != null)
        {
        int length = nlAllControl.getLength();
        for (int i=0;i<length;i++)
        {
           eChild = nlAllControl.item(i);
           
           short childtype = eChild.getNodeType();
		
		   switch (childtype)
		   {
		     case Node.ELEMENT_NODE:
		        
    		   // Timeout, RetryCount and ResourceRestartTimeout are single-valued: the first
    		   // occurrence is stored, and each repeat adds an error naming the element and
    		   // ControlInformation.
    		   if (eChild.getNodeName().equals("Timeout"))
 		 		{
         			if (timeOutFound)
         			{
         				EEZMessage message =
                            SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0031E",
                                new String [] {"Timeout", "ControlInformation"});
         				ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
         				ivNoErrorOccured = false;  
         			}
         			else
         			{
         				timeout = getNullValue (eChild).trim();
         				timeOutFound = true;
         			}
         			       		
 		 		}
         		else if (eChild.getNodeName().equals("RetryCount"))
         	    {
         			if (retryCountFound)
         			{
         				EEZMessage message =
                            SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0031E",
                                new String [] {"RetryCount","ControlInformation"});
         				ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
         				ivNoErrorOccured = false; 
         			}
         			else
         			{
         				retryCount = getNullValue (eChild).trim();
         				retryCountFound = true;
         			}
         			    	        		
         		}
                else if (eChild.getNodeName().equals("ResourceRestartTimeout"))
                {
         		  if (resourceRestartTimeoutFound)
         		  {
                      EEZMessage message =
                          SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0031E",
                              new String [] {"ResourceRestartTimeout", "ControlInformation"});
                      ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
                      ivNoErrorOccured = false; 
         		  }
         		  else
         		  {
                    resourceRestartTimeout = getNullValue (eChild).trim();
                    resourceRestartTimeoutFound = true;
         		  }
                					
        		}
                else if (eChild.getNodeName().equals("ExcludedNode"))
                {			    	 
                	// ExcludedNode and EnablePublisher may repeat. Each value is trimmed, passed
                	// through trimQuotes and appended in document order.
                	String excludedNode = SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());
        			excludedNodes.add(excludedNode);
                }
           		else if (eChild.getNodeName().equals("EnablePublisher"))
            	{
                	String enabledPublisher = SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());
                	enabledPublishers.add(enabledPublisher);
            	}
    		    break;
		    }
        }
        }
        
        controlInfo.setExcludedNodes(excludedNodes);
        controlInfo.setEnabledPublishers(enabledPublishers);
        controlInfo.setTimeout(timeout);
        controlInfo.setRetryCount(retryCount);
        controlInfo.setResourceRestartTimeout(resourceRestartTimeout);
        
        if (ivLogger.isLoggable(EEZLevel.FINEST))
         {
         	ivLogger.finest(THISCLASS,
                         	THISMETHOD, "Created SAMPolicyControlInformation object: " +
                     		 controlInfo); 
         }
        return controlInfo;
    
      } // create Control Information
      
      
    /**
     * This method handles the parsing of the elements contained within the
     * ReferencedResource tag of a ResourceReference <p>
     * 
     * @param resourceTag
     *                the Node with the referenced resource info
     * 
     * @return a resource key for the referenced resource
     */
    protected EEZResourceKey createReferredResource(Node resourceTag)
    {
      String THISMETHOD = "createReferredResource";
      Node eChild;

      // All four parts default to empty strings, so a missing child gives an empty field in the
      // key rather than null.
      String name = "";
      String resourceClass = "";
      String location = "";
      String domain = "";

      NodeList nlAllControl = resourceTag.getChildNodes();
      if (nlAllControl != null)
      {
		  int length = nlAllControl.getLength();
		  for (int i=0;i<length;i++)
		  {

			  eChild = nlAllControl.item(i);
			  
		  
			  short childtype = eChild.getNodeType();
			
			  switch (childtype)
			  { 
			      case Node.ELEMENT_NODE:
			      	// Tag names are compared case-insensitively by upper-casing both sides, so
			      	// NODE, node and Node all match. The branches are separate ifs, but each tag
			      	// can match only one of them.
			      	if (eChild.getNodeName().toUpperCase().equals("Node".toUpperCase()))
			        {
				        location = 
				        	SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());
			        }
			      	if (eChild.getNodeName().toUpperCase().equals("Name".toUpperCase()))
		         	{
		        	    name = 
		        	    	SAMPolicyUtils.trimQuotes(getValue(eChild).trim());
		         	}
		         
		         	if (eChild.getNodeName().toUpperCase().equals("Class".toUpperCase()))
		         	{
		            	resourceClass = 
		            		SAMPolicyUtils.trimQuotes(getNullValue (eChild).trim());
		          	}
		         
		         	if (eChild.getNodeName().toUpperCase().equals("AutomationDomain".toUpperCase()))
		         	{
		            	domain = 
		            		SAMPolicyUtils.trimQuotes(getValue(eChild).trim());
		         	}
			         break;
			    }
		  }
      }
  
      if (ivLogger.isLoggable(EEZLevel.FINEST))
      {
      	ivLogger.finest(THISCLASS,
                      	THISMETHOD, "Created referred resource with name: " + name);
      }
		
      // The key parts are the domain, the node location, the name and the class.
      // loadSAMPolicyElements then calls setDomainName with the policy domain on the referenced
      // key it reads back from the reference.
      return (new EEZResourceKey(domain, location, name, resourceClass));
    }
    
    /**
     * This method does the parsing of the elements contained within
     * the ResourceReference tag <p>
     * 
     * @param refTag
     *                the Node with the ResourceReference info
     * 
     * @return a EEZPolicyResourceReference object
     */
    protected EEZPolicyResourceReference createResourceReference(Node refTag)
    {
      String THISMETHOD = "createResourceReference";
      Node eChild;

      String name = "";
      String desiredState = "";
      String description = "";
      String owner = "";
      String externalLink = "";

      EEZResourceKey referredRes = null;

      NamedNodeMap attrs = refTag.getAttributes();
		if (attrs != null) 
		{   

			int length = attrs.getLength();
			for (int i=0;i<length;i++)
			{
				Node attr=attrs.item(i);
			
				// The Name attribute is matched case-insensitively, and its value is taken as it
				// is, without a trim.
				if (attr.getNodeName().toUpperCase().equals("Name".toUpperCase()))
				{
					name = attr.getNodeValue();
				}
			}
		}
      
	  NodeList nlAllControl = refTag.getChildNodes();
      if (nlAllControl != null)
      {
		  int length = nlAllControl.getLength();
		  for (int i=0; i<length; i++)
		  {
			  eChild = nlAllControl.item(i);
			  
			  short childtype = eChild.getNodeType();
			
			  switch (childtype)
			  {
			      case Node.ELEMENT_NODE:
			      
					  // Child tags are matched case-insensitively, and each value is trimmed; a
					  // repeated child overwrites the earlier value.
					  if (eChild.getNodeName().toUpperCase().equals("DesiredState".toUpperCase()))
					  {
						  desiredState = getNullValue (eChild).trim();
					  }
					  if (eChild.getNodeName().toUpperCase().equals("Description".toUpperCase()))
					  {
						  description = getNullValue (eChild).trim();
					  }
					  if (eChild.getNodeName().toUpperCase().equals("ReferencedResource".toUpperCase()))
					  {
						  // A missing ReferencedResource leaves referredRes null, and no
						  // reference is built below.
						  referredRes = createReferredResource(eChild);
					  }
					  if (eChild.getNodeName().toUpperCase().equals("Owner".toUpperCase()))
					  {
						 
						  owner = getNullValue (eChild).trim();
					  }
					  if (eChild.getNodeName().toUpperCase().equals("InfoLink".toUpperCase()))
					  {
						  externalLink = getNullValue (eChild).trim();
					  }
					  
					  break;
			  }
		  }
		  if (desiredState == null)
		  {
			  desiredState = "";
		  }
      }
      
      // Without a ReferencedResource no reference is built: one error is added and null is
      // returned. Otherwise a new reference is built using the builder domain and the name
      // attribute; values for missing children stay empty strings.
      if (referredRes == null)
      {
    	  EEZMessage message =
              SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0003E",
                          new String [] {refTag.getNodeName(), "EEZPolicyResourceReference"});
          ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
          ivNoErrorOccured = false;
          return null;
      }
      EEZPolicyResourceReference resourceReference = new EEZPolicyResourceReference(ivDomainName, "", name, "", 1);
      resourceReference.setDesiredState(desiredState);
      resourceReference.setDescription(description);
      resourceReference.setOwner(owner);
      resourceReference.setInfoLink(externalLink);
      resourceReference.setReferencedResourceKey(referredRes);

      if (ivLogger.isLoggable(EEZLevel.FINEST))
      {
      	ivLogger.finest(THISCLASS,
                      	THISMETHOD, "Created resource reference with name: " + name);
      }
		
      return (resourceReference);
    }

	/**
	 * @return Returns the ivWarningOccured.
	 */
	public boolean isWarningOccured() {
		// Reports whether any warning was recorded during the walk: more than 100 relationship
		// targets, more than 100 group members, or a StartAfter and StopAfter pair on the same
		// source and targets. These warnings go into the same error list as errors but do not make
		// the policy invalid.
		return ivWarningOccured;
	}
   
}
