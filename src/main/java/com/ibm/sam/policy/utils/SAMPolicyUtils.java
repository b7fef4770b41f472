package com.ibm.sam.policy.utils;

import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceList;
import com.ibm.eez.utils.plugin.util.SysUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class provides several utilities for SAMPoilcyGenerator
 */
public class SAMPolicyUtils
{
	static final String cvCopyright = "\nLicensed Materials - Property of IBM\n5724-M00, 5724-S92, 5698-B07\n© Copyright IBM Corp. 2005, 2008. All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication, or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n" ;
	
	/**
	 * The trimQuotes method is used to remove the double quotes from a string, if
	 * any.
	 *
	 * @param 	dirtyString				The String which may contain double quotes
	 * @return	dirtyString_noQ			A String which does not contain double quotes
	 */
	public static String trimQuotes(String dirtyString)	
	{
		// A trailing quote is removed only when there is also a leading one. For example,
		// "\"abc\"" and "\"abc" both give abc, while "abc\"" stays unchanged. Null is returned as
		// null.
		if (dirtyString != null)
		{
			if (dirtyString.startsWith("\""))
			{
				StringBuffer sb = new StringBuffer(dirtyString);
				
				sb.deleteCharAt(0);
				if (dirtyString.endsWith("\"") && sb.length() > 0)
				{
					int length = sb.length();
					sb.deleteCharAt(length-1);				
				}
				dirtyString = new String(sb);
			}
		}
		return dirtyString;
	} //trimQuotes
	
	
	/** 
	 * This method checks if a given file is an automation policy template file.
	 * @param filename
	 * @return boolean
	 * 
	 */
	public static boolean isAutomationPolicyTemplate(String filename) 
	throws IOException
	{
	   boolean isTemplate = false;
	   String currentLine = "";
	   
	   File policyFile = new File(filename);
	   // A missing path and a directory both fail here, before any reader is opened.
	   if (!policyFile.isFile()) throw new IOException ("file does not exist: " + filename);
	   
	   BufferedReader theFile = new BufferedReader(new FileReader(filename));
	   
	   try {
	   	//Search for the first line that contains the string <AutomationPolicyTemplate
	   	
	   	currentLine = theFile.readLine();
	   	
	   	// This is a plain substring test per line, so the tag counts anywhere in a line. The file
	   	// is closed in every case, including when readLine throws.
	   	while(currentLine != null){
	   		if (currentLine.indexOf("<AutomationPolicyTemplate") != -1){
	   			isTemplate = true;
	   			break;
	   		}//if
	   		currentLine = theFile.readLine();
	   	}//while
	   } finally {
	   	theFile.close();
	   }
	   
	   return isTemplate;
	} //isAutomationPolicyTemplate
	

	/**
	 * This method checks if a given ip is a IPv6.
	 * @param ipAddress
	 * @return boolean
	 * 
	 */
	public static boolean isIPv6(String ipAddress)  
	{
	   boolean isIPv6 = false;
	   // Any colon at all classifies the address as IPv6, because dotted IPv4 text has none. Null
	   // input throws.
	   if (ipAddress.indexOf(":") != -1){
	   	isIPv6 = true;
	   }
	   
	   
	   return isIPv6;
	} //isIPv6
	
	
	
	/**
	 * This method replaces all non allowed characters for an XML string by their substitution strings.
	 * Specifically: 
	 * <,>,& will be replaced by &lt;, &gt;, &amp;
	 * 
	 * @param dirtyString				The String which may contain illegal characters
	 * @return	dirtyString				A String which does not contain characters
	 * which are not allowed for an XML string.
	 */
	public static String replaceNonXMLChars(String dirtyString)	
	{
		if (dirtyString != null)
		{
			StringBuffer sb = new StringBuffer(dirtyString);
			int  end = sb.length();
			
			// end is re-read after each replacement because the buffer grows. The inserted
			// entity's only special character is its leading '&' at position i, which the loop has
			// already passed, so nothing is escaped twice. For example, a<b&c becomes
			// a&lt;b&amp;c. Quotes are left unchanged.
			for (int i=0; i < end; i++)
			{
				if (sb.charAt(i) == '&'){
					sb.replace(i, i+1, "&amp;");
					end = sb.length();
				}else if (sb.charAt(i) == '<'){
					sb.replace(i, i+1, "&lt;");
					end = sb.length();
				}else if (sb.charAt(i) == '>'){
					sb.replace(i, i+1, "&gt;");
					end = sb.length();
				}
			}//for

			dirtyString = new String(sb);
		}//if
		return dirtyString;
	} //replaceNonXMLChars
	
	/**
	 * This function returns the Windows file path as required in the header of a policy file.
	 * 
	 * @param 	unixFilePath			The path of the included file 
	 * @return	winFilePath				A String which contains the included file name with Windows path.
	 */
	public static String getWinFilePath( String unixFilePath) throws Exception
	{
	
		String winFilePath = "";

		if(unixFilePath != null){
		    
			// A path readable as given is returned unchanged, and a path with backslashes is taken
			// as already in Windows form. Only the remaining paths are converted by the external
			// command. Null input gives "".
			File includeFile = new File(unixFilePath);
			boolean canRead  = includeFile.canRead();
			if (!canRead){
				//check if the file path contains already backslashes (Microsoft path separator)
				if (unixFilePath.contains("\\")){
					winFilePath = unixFilePath;
				}else{
					String[] arResults = null;
					String  rc = "",
						output = "",
						errorOutput = "";
			
					//---------------------------------------------------------------------
					// run unixpath2win, the result should look like: P:/path\filename
					//---------------------------------------------------------------------
					arResults = SysUtil.executeCmd( "posix.exe /u /c /bin/ksh -c \"unixpath2win " + quoteShellArgument(unixFilePath) + "\"" );
					rc = arResults[ 0 ];
					output = arResults[ 1 ];
					errorOutput = arResults[ 2 ];
		    
					// rc is compared as text, so only the exact string "0" counts as success.
					if(!rc.equals( "0" ))
					{
						Exception e = new Exception("Bad rc returned from command unixpath2win - error-output:" + errorOutput);
						throw e;
					}else{
						// The last two characters of the command output are removed. Output
						// shorter than two characters makes substring throw.
						output = output.substring(0, output.length() -2);
						winFilePath = output;
					}//else
				}//else
			}else{
				winFilePath = unixFilePath;
			}//else

		}//if
 		
		return winFilePath ;
	} //getWinFilePath
	
	/**
	 * Wraps a value in single quotes so that the shell passes it as one literal argument.
	 * @param value
	 * @return the quoted value
	 */
	private static String quoteShellArgument(String value)
	{
		// An inner single quote becomes '\'' (close, escaped quote, reopen). For example, it's
		// becomes 'it'\''s'. Double quotes are escaped because the whole ksh script sits inside
		// double quotes in the outer command line.
		return "'" + value.replace("'", "'\\''").replace("\"", "\\\"") + "'";
	} //quoteShellArgument
	
	
	
	/**
	 * This method changes all backslash characters to slash characters.
	 * @param filePath
	 */
	public static String changeSlashes ( String filePath)
	{
		String outFilePath = "";
		
		//handle backslash character, there might be two because of escape characters
		char backSlash = 92; 		//backslash
		char forwSlash = 47; 		//forward slash
		
		// Null input gives "" rather than null.
		if (filePath != null){
			outFilePath = filePath.replace(backSlash, forwSlash); 
		}//if
		
		return outFilePath;
	} //changeSlashes
	
	
	/**
	 * completeList itself is changed and returned; no copy is made. Presence is tested with
	 * contains, and each add is checked against the growing list, so items repeated in addList are
	 * added once.
	 */
	public static EEZResourceList addAllNotContained(
							EEZResourceList completeList,  
							ArrayList 		addList)
	{  
		//add all resources of the addlist to the completeList that are not already conatined 
		EEZResourceList resultingList = completeList;
		Object   currentRes = null; 
		
		for (int i = 0; i < addList.size(); i++){
			currentRes = addList.get(i);
			if (!resultingList.contains(currentRes)){
				resultingList.add(currentRes);
			}//if
		}//for
		
		return resultingList;
	} //addAllNotContained
	
	
	/**
	 * This matches only on resourceKey, with a nested scan costing addList size times list size.
	 * completeList is changed in place, and repeated keys within addList are added once.
	 */
	public static EEZResourceList addAllKeyNotContained(
			EEZResourceList completeList,  
			ArrayList 		addList)
	{  
		//add all resources of the addlist to the completeList that are not already conatined.
		//In order to determine this, we only use the resourcekey and not the whole resource. 
		EEZResourceList resultingList = completeList;
		EEZResource   currentAddRes = null; 
		EEZResource   currentListRes = null; 
		
		for (int i = 0; i < addList.size(); i++){
			boolean found = false;
			currentAddRes = (EEZResource)addList.get(i);
			
			for (int j = 0; j < resultingList.size(); j++){
				currentListRes = (EEZResource)resultingList.get(j);
				if (currentAddRes.resourceKey().equals(currentListRes.resourceKey())){
					//the resource is already contained in the target list 
					found = true;
					break;
				}//if
			}//for
			
			if (!found){
				resultingList.add(currentAddRes);
			}//if
		}//for
		
		return resultingList;
	} //addAllKeyNotContained
	

	/**
	 * This method specifies a java vector with all node names contained
	 * in the nodeNameList.
	 * @param nodeNameList implicit
	 * @return
	 */
	public static Vector getNodeNamesAsVector(String nodeNameList)
	{
		Vector resultingList = new Vector(); 
		
	//parsing of a given ordered node name list that has the following syntax:
	//
	// {node1,node2,node3,nodeN}
		
		StringTokenizer token = new StringTokenizer(nodeNameList, "{}," );
		String currentNode = "";
		
		while (token.hasMoreElements()){ 
			currentNode = token.nextToken();
			//add node to list
			resultingList.add(currentNode);
		}//while
	
		return resultingList;
	}//getNodeNamesAsVector

	
	/**
	 * This method compares two node names. It accepts short node names (without a 
	 * domain name extension) as well as node names with a domain name extension. 
	 * The compare will succeed even if one of the node name does not have a domain 
	 * name, but the other does.  
	 * @return
	 */
	public static boolean compareNodeNames(String nodeName,
										   String orderedNodeName)
	{
		// After an exact match fails, only the text before the first dot is compared. For example,
		// node1.dom.com matches node1, and node1.a.com also matches node1.b.com. Names made only
		// of dots, or empty names, return false.
		if (nodeName.equals(orderedNodeName)){
			return true;
		}//if
		
		//if one of the node names does not have a domain name extension, 
		//we have to compare only the first part of the node name: 
		
		StringTokenizer tokenOrdered = new StringTokenizer(orderedNodeName, "." );
		StringTokenizer token = new StringTokenizer(nodeName, "." );
		
		if ((!token.hasMoreElements()) || (!tokenOrdered.hasMoreElements())){
			return false;
		}
			
		String firstPart      = token.nextToken();
		String firstPartOrdered = tokenOrdered.nextToken();
		
		if (firstPart.equals(firstPartOrdered)){
			return true;
		}//if
		
		return false;
	}//compareNodeNames
	
}
