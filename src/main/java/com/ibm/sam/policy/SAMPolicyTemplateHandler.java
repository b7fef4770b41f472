/*
 * Turns a parsed policy template into a complete automation policy in two calls.
 * assembleAutomationPolicy walks the first AutomationPolicyTemplate element. It copies
 * PolicyInformation and ControlInformation into the inherited policy object, and it gathers var
 * name/value pairs into ivVariables and include paths into ivIncludes. writeCompletePolicy must
 * run afterwards: it serializes the policy without its closing tag, replaces %%name%% markers
 * using the gathered variables, appends each include file with the same substitution and closes
 * the root element, then returns the text or writes it to a temporary file. Problems in the input
 * are recorded as messages in the policy errors and clear ivNoErrorOccured instead of being thrown
 * to the caller.
 */
package com.ibm.sam.policy;

import com.ibm.eez.policy.EEZPolicy;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZPolicyInfo;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.sam.policy.resources.SAMPolicyControlInformation;
import com.ibm.sam.policy.utils.SAMPolicyUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SAMPolicyTemplateHandler extends SAMPolicyObjectBuilder
{

	static final String cvCopyright = "\n" +
  		"Licensed Materials - Property of IBM\n" +
  		"5724-M00, 5724-S92, 5698-B07\n" +
  		"\u00a9 Copyright IBM Corp. 2005, 2008. All Rights Reserved\n" +
  		"US Government Users Restricted Rights - Use, duplication, or disclosure\n" +
  		"restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	private static String THISCLASS = "SAMPolicyTemplateHandler";

	//private variables	
	private Document ivDocument;
	/**
	 * Maps each var name to its trimmed value; a later var with the same name replaces the earlier
	 * one because Hashtable.put overwrites. It is read only through substituteValue.
	 */
	private Hashtable ivVariables = new Hashtable();
	/**
	 * Include paths in the order their include elements appear; writeCompletePolicy appends the
	 * files in this same order.
	 */
	private Vector ivIncludes = new Vector();
	/**
	 * Used as the policy's file name, as the file named in placeholder errors for the main policy,
	 * and as the base of the .complete.tmp output name.
	 */
	private String ivTemplateFilename;
	
	/**
	 * Static, so each constructor call replaces the value for every instance; readInclude checks
	 * it for "Interix" to decide whether to try a Windows path.
	 */
	private static String ivUnameOutput = "";
	
	//public methods
	public SAMPolicyTemplateHandler(SAMPolicy actualPolicy, Document templateDocument, String templateFileName, String unameOutput)
	{
		super(true, actualPolicy, null);
		String THISMETHOD = "Constructor";

		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering(THISCLASS,THISMETHOD, new String[] {templateFileName});

		ivDocument = templateDocument;
		
		ivTemplateFilename = templateFileName;
		
		ivUnameOutput = unameOutput;
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.exiting(THISCLASS,THISMETHOD);
		return;	
	}
	/**
	 * Fills the policy from the template and gathers vars and includes. It must run before
	 * writeCompletePolicy, because substitution only sees variables gathered here and reports its
	 * errors into ivActualPolicy, which is assigned at the end. Substitution happens later on the
	 * whole output, so a var may appear after the text that uses it.
	 */
	public void assembleAutomationPolicy()
	{
		String THISMETHOD = "assembleAutomationPolicy";

		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering(THISCLASS, THISMETHOD);

		//coming from PolicyInformation
		String policyVersion = "";
		// Records whether a ControlInformation section was already taken, so only the first one is
		// used.
		boolean controlInfoFound = false;
		
		String policyName= "";
		String automationDomainName= "";
		String policyToken= "";  
		String policyAuthor= "";
		String policyDescription= "";
				
		// Only the first AutomationPolicyTemplate element is read; the document must contain one,
		// since item(0) yields null otherwise and getAttributes below could not be called.
		NodeList automationList = ivDocument.getElementsByTagName("AutomationPolicyTemplate");
		//loop only over the first top level tag
		Node eAutomationNode = automationList.item(0);
		
		//get all attributes for eAutomationNode:
		NamedNodeMap attrs = eAutomationNode.getAttributes();
		if (attrs != null)
		{
			int length = attrs.getLength();
			Node attr;
			for (int i = 0; i < length; i++)
			{
				attr = attrs.item(i);
				// The version is read before the children so it is available when
				// PolicyInformation is stored; without the attribute it stays empty.
				if (attr.getNodeName().equals("version"))
				{
						policyVersion = attr.getNodeValue().trim();
				}
			}
		}
			
		NodeList children = eAutomationNode.getChildNodes();
		int length = children.getLength();
		Node child;
		short childtype;
			
		// Only element children are handled; text, comments and unknown element names fall through
		// and are ignored.
		for (int i = 0; i < length; i++)
		{
		
			child = children.item(i);
			childtype = child.getNodeType();
			switch (childtype)
			{
				case Node.ELEMENT_NODE:
					//expected children: PolicyInformation, ControlInformation, var and include
					//subelements for PolicyInformation:
					//PolicyName
					//AutomationDomainName
					//PolicyToken
					//PolicyAuthor
					//PolicyDescription
					if (child.getNodeName().equals("PolicyInformation"))
					{
						if (ivLogger.isLoggable(EEZLevel.FINEST))
							ivLogger.finest(THISCLASS,THISMETHOD, "PolicyInformation");

						//get child elements of PolicyInformation
						NodeList informationElements = child.getChildNodes();
						int childLength = informationElements.getLength();
						short elementType;
						Node element;
						for (int j = 0; j < childLength; j++)
						{
							element = informationElements.item(j);
							elementType = element.getNodeType();
							switch (elementType)
							{
								case Node.ELEMENT_NODE:
									// Sub-elements that are absent leave their value empty, and a
									// repeated sub-element overwrites the earlier value.
									if (element.getNodeName().equals("PolicyName"))
										policyName = getValue(element).trim();
									else if (element.getNodeName().equals("AutomationDomainName"))
										automationDomainName = getValue(element).trim();
									else if (element.getNodeName().equals("PolicyToken"))
										policyToken = getValue(element).trim();
									else if (element.getNodeName().equals("PolicyAuthor"))
										policyAuthor = getValue(element).trim();
									else if (element.getNodeName().equals("PolicyDescription"))
										policyDescription = getValue(element).trim();
									break;
								default:
							}
						}
						//add policy information to EEZPolicy
						EEZPolicyInfo policyInfo = ivPolicy.getPolicyInformation();
						policyInfo.setAutomationDomainName(automationDomainName);
						policyInfo.setFilename(ivTemplateFilename);
						policyInfo.setPolicyAuthor(policyAuthor);
						policyInfo.setPolicyDescription(policyDescription);
						policyInfo.setPolicyName(policyName);
						policyInfo.setPolicyToken(policyToken);
						policyInfo.setSafeVersion(policyVersion);
						ivPolicy.setPolicyInformation(policyInfo);
					}
					else if (child.getNodeName().equals("ControlInformation"))
					{
						if (ivLogger.isLoggable(EEZLevel.FINEST))
							ivLogger.finest(THISCLASS,THISMETHOD, "ControlInformation");
						// A second ControlInformation is reported as SAMP0030E and skipped; the
						// break leaves only the switch, so the remaining children are still
						// processed and the first control information is kept.
						if (controlInfoFound)
						{
							//Error: more than one ControlInformation section in policy
							EEZMessage errMsg = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0030E", new String[] {"ControlInformation"});
							ivPolicy.getPolicyInformation().getPolicyErrors().add(errMsg);
							ivNoErrorOccured = false;
							break;
						}
						SAMPolicyControlInformation controlInfo = createControlInformation(child);
						ivPolicy.setControlInformation(controlInfo);
						controlInfoFound = true;
					}
					//for includes and var:
					//collect them here, then read and complete the policy in a following step...
					else if (child.getNodeName().equals("var"))
					{
						if (ivLogger.isLoggable(EEZLevel.FINEST))
							ivLogger.finest(THISCLASS,THISMETHOD, "var");

						addVariable(child);
					}
					else if (child.getNodeName().equals("include"))
					{
						// Only the path is stored here; the file is read in writeCompletePolicy,
						// after all vars are known.
						String includeValue = getNullValue(child).trim();
						ivIncludes.add(includeValue);
						if (ivLogger.isLoggable(EEZLevel.FINEST))
							ivLogger.finest(THISCLASS,THISMETHOD, "include added: " + includeValue);

					}
			}
		}
		// Makes the assembled policy the one replacePlaceholders records its errors in.
		ivActualPolicy = ivPolicy;
		// Errors recorded so far, including those from addVariable, mark the policy invalid;
		// errors found later in writeCompletePolicy only clear ivNoErrorOccured and do not call
		// setValid.
		if (!ivNoErrorOccured)
			ivPolicy.setValid(false);
		if (ivLogger.isLoggable(EEZLevel.FINEST))
		{
			Enumeration enumVariables = ivVariables.keys();
		  	String currentVariable;
		  	ivLogger.finest(THISCLASS, THISMETHOD, "Variables found: ");
			while (enumVariables.hasMoreElements())
			{
		  		currentVariable = (String) enumVariables.nextElement();
		  		ivLogger.finest(THISCLASS, THISMETHOD, "\n name: " + currentVariable);
		  		ivLogger.finest(THISCLASS, THISMETHOD, "\n value: " + ivVariables.get(currentVariable).toString());
		  	}

		}
		if (ivLogger.isLoggable(EEZLevel.FINEST))
		{
			Enumeration enumIncludes = ivIncludes.elements();
		  	String currentInclude;
		  	ivLogger.finest(THISCLASS, THISMETHOD, "Includes found: ");
		  	while (enumIncludes.hasMoreElements())
		  	{
		  		currentInclude = (String) enumIncludes.nextElement();
		  		ivLogger.finest(THISCLASS, THISMETHOD, "\n " + currentInclude);
		  	}
		}
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.exiting(THISCLASS, THISMETHOD, ivPolicy);			
	}
		
	/**
	 * Returns the temporary file name when writeToFile is true, the complete policy text
	 * otherwise, or an empty string when there is no policy. The file name is returned even if
	 * writing fails, so a failed write shows only in the printed message and the cleared
	 * ivNoErrorOccured.
	 */
	public String writeCompletePolicy(boolean writeToFile)
	{
		String THISMETHOD = "writeCompletePolicy";
		
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering(THISCLASS, THISMETHOD, new String [] {String.valueOf(writeToFile)} );
		String returnString = "";
		SAMPolicy policy;
		String outputXML = "";
		String filename = "";
		StringBuffer outputBuffer;
		Enumeration enumIncludes;
		String currentFile;
		String currentIncludePolicy;
		policy = ivPolicy;
		if (policy != null) 
			{
				
			policy.verifySpecialCharacters();
			
			//first, we print out the complete policy without end tag
			policy.setPrintEndTag(false);
			outputXML = policy.toXML();
			// Substitution runs on the serialized XML, so markers anywhere in the output are
			// replaced with the gathered variables.
			outputXML = replacePlaceholders(outputXML, ivTemplateFilename);
	        outputBuffer = new StringBuffer(outputXML);
	        
	        if (ivLogger.isLoggable(EEZLevel.FINEST))
	    		ivLogger.finest(THISCLASS,"writeCompletePolicy", "XML: " + outputXML);			
	    	
	        //then, append includes to XML
	        enumIncludes = ivIncludes.elements();
	        while (enumIncludes.hasMoreElements())
	        {
	        	currentFile = (String) enumIncludes.nextElement();
	        	if (ivLogger.isLoggable(EEZLevel.FINEST))
	    			ivLogger.finest(THISCLASS,"writeCompletePolicy", "include: " + currentFile);			
	        	// Reset so that a failed read appends nothing for this include while the remaining
	        	// includes are still processed.
	        	currentIncludePolicy = "";
	        	try
				{
	        		currentIncludePolicy = this.readInclude(currentFile);
	        		//all substitutions in includes must be done individually
	        		currentIncludePolicy = replacePlaceholders(currentIncludePolicy, currentFile);
				}
				catch	(IOException ioe)
				{
					if (ivLogger.isLoggable(EEZLevel.FINE))
						ivLogger.fine(THISCLASS, "writeCompletePolicy", "caught IOException:" + ioe.getMessage());
					// A missing or unreadable include becomes SAMP0045E in the policy errors
					// instead of stopping the whole assembly.
					EEZMessage errMsg = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0045E", new String[] {currentFile, ioe.getLocalizedMessage()});
					ivPolicy.getPolicyInformation().getPolicyErrors().add(errMsg);
					ivNoErrorOccured = false;
				}
	        	outputBuffer.append(currentIncludePolicy);
	        }
	        //second, we append the typical end tag.
	        outputBuffer.append("\n</AutomationPolicy>" + " ");
	        outputXML = new String(outputBuffer);
	        //third, we either write the result to a temporary file or return it
        
	        if (writeToFile)
	        {
        	    // For a template named policy.xml the result goes to policy.xml.complete.tmp, and
        	    // FileWriter overwrites any existing file of that name.
        	    filename = ivTemplateFilename + ".complete.tmp";
	
	    		if (ivLogger.isLoggable(EEZLevel.FINEST))
	    			ivLogger.finest(THISCLASS,"writeCompletePolicy", "filename: " + filename);			
        			 
                try
				{
        			BufferedWriter outFile = new BufferedWriter(new FileWriter(filename));
        			outFile.write(outputXML);
        
        			outFile.close();
        
        			if (ivLogger.isLoggable(EEZLevel.FINEST))
        				ivLogger.finest(THISCLASS,"writeCompletePolicy", "wrote temp-policy to file: " + filename);			
        			
				}	
                catch	(IOException ioe)
				{
					if (ivLogger.isLoggable(EEZLevel.FINE))
						ivLogger.fine(THISCLASS, "writeCompletePolicy", "caught IOException:" + ioe.getMessage());
					// Write failures are only printed, not added to the policy errors, and
					// filename is still returned below.
					EEZMessage errMsg = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0040E", new String[] {filename, ioe.getLocalizedMessage()});
					//for the moment, we just log the error
					SAMPolicyLogger.printMessageToStdOut(errMsg);
					ivNoErrorOccured = false;
				}
				returnString = filename;
        	}
	        else
	        {
	    		if (ivLogger.isLoggable(EEZLevel.FINEST))
	    			ivLogger.finest(THISCLASS,"writeCompletePolicy", "just returning the content...");
	    	    returnString = outputXML;
	        }
		}
		else 
		{
			if (ivLogger.isLoggable(EEZLevel.FINEST))
				ivLogger.finest(THISCLASS,"writeCompletePolicy", "received null policy...");

			// Reached when ivPolicy is null; the message is printed and an empty string is
			// returned.
			EEZMessage errMsg = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0019E", new String[] {THISCLASS, "writeCompletePolicy", "Policy initialization failed"});
			SAMPolicyLogger.printMessageToStdOut(errMsg);
			ivNoErrorOccured = false;
		}
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.exiting(THISCLASS, "writeCompletePolicy", returnString);			
		
		return returnString;
	}

	//reads the contents of an include file, skipping the XML header and root element lines
	private String readInclude(String filename) throws IOException
	{

	    BufferedReader ivIncludeFile;
		String THISMETHOD = "readInclude";
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering(THISCLASS, "readInclude", new String[] {filename});			
		StringBuffer contentsBuffer = new StringBuffer();
		//first test: can Java read file with original name?
		File includeFile = new File(filename);
		// A path readable as given is used unchanged; otherwise, only on Interix, it is converted
		// with SAMPolicyUtils.getWinFilePath and that name is used if it is readable.
		if (includeFile.canRead())
		{
			if (ivLogger.isLoggable(EEZLevel.FINEST))
				ivLogger.finest(THISCLASS, "readInclude", "file can be read: " + filename);			
		}
		else
		{	
			if (ivLogger.isLoggable(EEZLevel.FINE))
				ivLogger.fine(THISCLASS, "readInclude", "file can't be read: " + filename);
		
			//on Interix, try the Windows/DOS path
			if (ivUnameOutput.indexOf("Interix") != -1)
			{
				try
				{
				String winPath = SAMPolicyUtils.getWinFilePath(filename);
					if (ivLogger.isLoggable(EEZLevel.FINE))
						ivLogger.fine(THISCLASS, "readInclude", "win file path: " + winPath);			
					includeFile = new File (winPath);
				if (includeFile.canRead())
				{
					if (ivLogger.isLoggable(EEZLevel.FINEST))
						ivLogger.finest(THISCLASS, "readInclude", "file can be read: " + winPath);			
					//file can be read from windows path
					//overwrite original name with real name
					filename = winPath;
				}
				else
				{
					if (ivLogger.isLoggable(EEZLevel.FINE))
						ivLogger.fine(THISCLASS, "readInclude", "file can't be read: " + winPath);			
				}	
			}
			catch (Exception winfilepathexp)
			{
				// Conversion errors are swallowed so that the original name is still tried below.
				if (ivLogger.isLoggable(EEZLevel.FINE))
					ivLogger.fine(THISCLASS, "readInclude", "caught exception: " + winfilepathexp);
				//ignore the exception
			}
			}
				
		}
	    // Opens the converted name if it proved readable, else the original; if it cannot be
	    // opened the IOException reaches writeCompletePolicy, which records SAMP0045E.
	    ivIncludeFile = new BufferedReader(new FileReader(filename));
	    try {
	    String currentLine;
	    currentLine = ivIncludeFile.readLine();
        while (currentLine != null)
        {
		    if (ivLogger.isLoggable(EEZLevel.FINEST))
	        	ivLogger.finest(THISCLASS, "readInclude", "read line: " + currentLine);			
	        // Filtering works on whole lines: any line containing one of these substrings is
	        // dropped entirely, so policy content must sit on lines apart from the XML header and
	        // root tags to be kept. Kept lines end with a newline, so the result can be appended
	        // directly before the closing tag.
	        if (currentLine.indexOf("xmlns=") == -1 && 
	        	currentLine.indexOf("xmlns:xsi=") == -1 && 
				currentLine.indexOf("xsi:schemaLocation=") == -1  &&
				currentLine.indexOf("<AutomationPolicy") == -1 && 
				currentLine.indexOf("</AutomationPolicy") == -1 && 
				currentLine.indexOf("<?xml") == -1)
	        {
				contentsBuffer.append(currentLine);
	        	contentsBuffer.append("\n");
	        }
		    currentLine = ivIncludeFile.readLine();
        }
	    } finally {
	    	// Closed in finally so the reader is released even when a read fails.
	    	ivIncludeFile.close();
	    }
        if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.exiting(THISCLASS, "readInclude");			
		return new String(contentsBuffer);		
	}
	
	/**
	 * Records one var element; both the name and value attributes are required, and any other
	 * attributes are ignored.
	 */
	private void addVariable(Node node)
	{
		String THISMETHOD = "addVariable";

		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering(THISCLASS, THISMETHOD);			
		String name = null;
		String value = null;
		NamedNodeMap attrs = node.getAttributes();
		if (attrs != null)
		{
			int length = attrs.getLength();
			Node attr;
			for (int i = 0; i < length; i++)
			{
				attr = attrs.item(i);
				if (attr.getNodeName().equals("name"))
					name = attr.getNodeValue().trim();
				if (attr.getNodeName().equals("value"))
					value = attr.getNodeValue().trim();
					
			}
		}
		// A var missing either attribute is reported as SAMP0003E and not stored. A value that is
		// empty after trimming is stored, but replacePlaceholders then treats it as unresolved,
		// because substituteValue's empty result is its test for a missing name.
		if (name == null || value == null)
		{
			EEZMessage errMsg = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0003E", new String[] {node.getNodeName(), "var"});
			ivPolicy.getPolicyInformation().getPolicyErrors().add(errMsg);
			ivNoErrorOccured = false;
		}
		else
		{
			ivVariables.put(name, value);
			if (ivLogger.isLoggable(EEZLevel.FINEST))
				ivLogger.finest(THISCLASS, THISMETHOD, "added variable:"+ name);			
					
		}
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.exiting(THISCLASS, THISMETHOD);			
		
	}
	//takes in an xml with placeholders and changes them to real values
	public String replacePlaceholders(String inputPolicy, String filename)
	{
		String currentLine;
		String INDETERMINATOR = "%%";
		String substitutedLine;
		String remainingPart;
		int startIndexSubstitutedLine;
		int determinatorIndex;
		int endDeterminatorIndex;
		String firstPart;
		String currentValue;
		String substitutedValue;
		StringBuffer outputBuffer = new StringBuffer();
		boolean alreadyFoundConfigInLine;
		String THISMETHOD = "replacePlaceholder()";
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering(THISCLASS, THISMETHOD, new String[] {filename});			
		BufferedReader ivTemplateFile = new BufferedReader(new StringReader(inputPolicy));
		try
		{
			currentLine = ivTemplateFile.readLine();
			while (currentLine != null)
			{
				// Lines without %% are copied unchanged; once a marker is found, substitutedLine
				// is rebuilt from the pieces between markers.
				substitutedLine = currentLine;
				remainingPart = "";
				startIndexSubstitutedLine = 0;
				alreadyFoundConfigInLine = false;
	    		//search first for starting %% 
	    		determinatorIndex = currentLine.indexOf(INDETERMINATOR);
	    		while (determinatorIndex != -1)
	    		{
	    		    if (!alreadyFoundConfigInLine)
	    		    	substitutedLine = "";
	    		    alreadyFoundConfigInLine = true;
	    		    // A marker needs at least five characters from the opening %%, as in %%a%%; a
	    		    // shorter tail, or a missing closing %% below, is reported as SAMP0046E and
	    		    // ends processing of this line.
	    		    if (currentLine.length() < determinatorIndex+5)
	    		    {
				    	if (ivLogger.isLoggable(EEZLevel.FINEST))
				    		ivLogger.fine(THISCLASS, THISMETHOD, "incorrect syntax in line:"+currentLine);					    	
						EEZMessage errMsg = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0046E", new String[] {filename, currentLine});
						ivActualPolicy.getPolicyInformation().getPolicyErrors().add(errMsg);
						ivNoErrorOccured = false;
						break;
	    		    }
	    		    // firstPart is the literal text since the last closing marker. For
	    		    // <a>%%host%%:%%port%%</a> with host=h1 and port=80, the first pass takes <a>
	    		    // and key host, leaving :%%port%%</a> as remainingPart with start 11. The
	    		    // second pass takes : and key port, leaving </a>, so the line becomes
	    		    // <a>h1:80</a>.
	    		    firstPart = currentLine.substring(startIndexSubstitutedLine, determinatorIndex);
	    		    endDeterminatorIndex = currentLine.indexOf(INDETERMINATOR, determinatorIndex + 2);
	    		    //we found the identifier:
	    		    if (endDeterminatorIndex != -1)
	    		    {
	    		        //extract possible key-word
	    		        currentValue = currentLine.substring(determinatorIndex + 2, endDeterminatorIndex);
		        		//search variable for substitution
		        		substitutedValue = substituteValue(currentValue);
		        		//if nothing found, report error
						if (substitutedValue.equals(""))
						{
							// Recorded in ivActualPolicy, while the IOException below goes to
							// ivPolicy; assembleAutomationPolicy makes both the same object.
							EEZMessage errMsg = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0047E", new String[] {currentLine, filename});
							ivActualPolicy.getPolicyInformation().getPolicyErrors().add(errMsg);
							ivNoErrorOccured = false;
							//the placeholder is replaced by the empty value below
						}
						substitutedLine = substitutedLine.concat(firstPart);
						remainingPart = currentLine.substring(endDeterminatorIndex +2);
						substitutedLine = substitutedLine.concat(substitutedValue);
						//continue search after the closing %%
						startIndexSubstitutedLine = endDeterminatorIndex+2;
						determinatorIndex = currentLine.indexOf(INDETERMINATOR, endDeterminatorIndex+2);
	    		    }
	    		    else
	    		    {
				    	if (ivLogger.isLoggable(EEZLevel.FINEST))
				    		ivLogger.fine(THISCLASS, THISMETHOD, "incorrect syntax in line:"+currentLine);					    	
						EEZMessage errMsg = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0046E", new String[] {filename, currentLine});
						ivActualPolicy.getPolicyInformation().getPolicyErrors().add(errMsg);
						ivNoErrorOccured = false;
						break;
	    		    }
				} //while (determinatorIndex != -1)
	    		// After a malformed marker the line keeps what was already built plus
	    		// remainingPart, the text after the last well-formed marker, which is empty if the
	    		// first marker on the line was malformed.
	    		substitutedLine = substitutedLine.concat(remainingPart);
		    
			    if (ivLogger.isLoggable(EEZLevel.FINEST))
			    	ivLogger.finest(THISCLASS, THISMETHOD, "going to write line:"+substitutedLine);					    	
				// Every line, including the last, gets a newline, so the output ends with one even
				// if the input did not.
				outputBuffer.append(substitutedLine);
		    	outputBuffer.append("\n");
			    //read next line
				currentLine = ivTemplateFile.readLine();		
									
			}//end while
			ivTemplateFile.close();
	   	} //end try
	    catch	(IOException ioe)
		{
			if (ivLogger.isLoggable(EEZLevel.FINE))
				ivLogger.fine(THISCLASS, THISMETHOD, "caught IOException:" + ioe.getMessage());
			EEZMessage errMsg = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0001E", new String[] {THISCLASS, THISMETHOD, ioe.getLocalizedMessage()});
			ivPolicy.getPolicyInformation().getPolicyErrors().add(errMsg);
			ivNoErrorOccured = false;
		}
 		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.exiting(THISCLASS, THISMETHOD);			
 		
 		return new String(outputBuffer);
	}
	/**
	 * Looks up a name gathered by addVariable and returns an empty string when there is none,
	 * which is how replacePlaceholders detects unresolved names.
	 */
	public String substituteValue(String inputKey)
	{
		String substitutedValue;
		String THISMETHOD = "substituteValue()";
 		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering(THISCLASS, THISMETHOD, new String[]{inputKey});			
		substitutedValue = (String) ivVariables.get(inputKey);
		if (substitutedValue == null)
		{
			if (ivLogger.isLoggable(EEZLevel.FINE))
				ivLogger.fine(THISCLASS, THISMETHOD, "no value found for:"+inputKey);			
			substitutedValue = "";
		}
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.exiting(THISCLASS, THISMETHOD, substitutedValue);			
		return substitutedValue;
	}

	//Getters and Setters
	EEZPolicy getActualPolicy()
	{
		// Set to the assembled policy by assembleAutomationPolicy.
		return ivActualPolicy;
	}
	
	public Vector getIncludes()
	{
		// Returns the field itself, so changes made by a caller affect which includes
		// writeCompletePolicy appends.
		return ivIncludes;
	}
	
}
