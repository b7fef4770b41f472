package com.ibm.sam.policy.backend;

import com.ibm.sam.policy.resources.SAMPolicyConsumer;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The class 
 * <code>SAMSubscriptionStringParser</code> 
 * parses a subscription string and creates
 * SAMPolicyConsumer objects. 
 */

public class SAMSubscriptionStringParser {
	
	static final String cvCopyright = 
"\nLicensed Materials - Property of IBM\n"+
"5724-M00, 5724-S92, 5698-B07\n"+
"© Copyright IBM Corp. 2005, 2008. All Rights Reserved\n"+
"US Government Users Restricted Rights - Use, duplication, or disclosure\n"+
"restricted by GSA ADP Schedule Contract with IBM Corp.\n";	
		

	private String subscriptionString = null ;
	
	private Vector subscriberList = null ;


	/**
	 * Creates a new SAMSubscriptionStringParser
	 * 
	 * @param subscription The string to be parsed.
	 */
	public SAMSubscriptionStringParser(String subscription)  {
		// Parsing runs once, in the constructor; the result is fixed after that except through the
		// vector that getConsumerList hands out.
		subscriptionString = subscription ;
		handleString() ;
	}
	
	/**
	 * Parses the subscription string into a list of consumers.
	 */
	private void handleString() {
		
		// structure of input string:
		// "{NodeName1 // IBM.FamilyName // Filter,NodeName2 // IBM.FamilyName // Filter,...}
		subscriptionString = trimBraces(subscriptionString);
		// The braces must be removed before splitting, or the first piece would keep the "{" and
		// the last the "}".
		Vector dirtyPieces = splitString();
		Vector policyConsumers = new Vector();
		for (int i=0; i<dirtyPieces.size(); i++) {
			String piece = (String)dirtyPieces.elementAt(i);
			
			//structure for each piece: NodeName1 // IBM.FamilyName // Filter
			policyConsumers.add(getPolicyConsumer(piece));
		}
		
		subscriberList = policyConsumers;
	}
	
	
	public Vector getConsumerList() {
		// This is the parser's own vector, not a copy, so changes by a caller show up here.
		return subscriberList;
	}
	
		
	private SAMPolicyConsumer getPolicyConsumer(String piece){
		SAMPolicyConsumer consumer = null;
		// StringTokenizer treats each '/' as a separate delimiter and skips empty tokens, so a
		// single slash inside a field also splits it.
		StringTokenizer tokenizer = new StringTokenizer(piece,"//");
		// A piece with no tokens leaves consumer null, and that null is added to the list.
		if (tokenizer.hasMoreElements())
			consumer = new SAMPolicyConsumer(tokenizer.nextToken().trim());
		if (tokenizer.hasMoreElements()){
			String family = tokenizer.nextToken().trim();
			// "?" marks a field as unset, so the consumer keeps its default.
			if (!family.equals("?"))
				consumer.setFamily(family);
		}
		if (tokenizer.hasMoreElements()){
			String filter = tokenizer.nextToken().trim();
			if (!filter.equals("?"))
				consumer.setFilter(filter);
		}		
		return consumer;
	}
	
	/**
	 * Method to split subscriptionString separated by comma. 
	 * Removes the comma and returns a vector of strings.
	 * 
	 * @return a vector of strings separated by comma
	 */
	private Vector splitString() {
		
		// Empty pieces between adjacent commas are dropped, and a comma inside a filter splits
		// that filter.
		StringTokenizer tokenizer = new StringTokenizer(subscriptionString,",");
		Vector pieces = new Vector();

		while (tokenizer.hasMoreTokens()) {
		    pieces.add(tokenizer.nextToken());
		}
		return pieces;
	}	


	/**
	 * Method for eliminating a comma and a bracket from the front of a string.
	 * 
	 * @param dirtyString
	 *            a string
	 * @return String a cleaned String
	 */
	String cleanFrontPart(String dirtyString) {
		if (dirtyString != null) {
			StringBuffer sb = new StringBuffer(dirtyString);

			// Both tests look at the unchanged input, so at most one prefix is removed: "[" drops
			// one character, ",[" drops two.
			if (dirtyString.startsWith("[")) {
				sb.deleteCharAt(0);
			}
			if (dirtyString.startsWith(",[")) {
				sb.delete(0, 2);
			}
			dirtyString = new String(sb);
		}

		return dirtyString;
	}
	
	private String trimBraces(String dirtyString) {
		if (dirtyString != null) {
			StringBuffer sb = new StringBuffer(dirtyString);

			if (dirtyString.startsWith("{")) {
				sb.deleteCharAt(0);
			}
			// Only one leading "{" and one trailing "}" are removed, each independently, so "{a"
			// becomes "a".
			if (dirtyString.endsWith("}")) {
				int length = sb.length();
				sb.deleteCharAt(length-1);
			}
			dirtyString = new String(sb);
		}

		return dirtyString;		
	}

}
