/*
 * Turns policy XML files into checked policy objects in three stages. First it parses the file
 * against a schema, then builds the policy elements from the resulting document, then runs rule
 * checks on them. Each stage adds its messages to the policy's error list and reports success as a
 * boolean. Template files take a separate path: processTemplate replaces %%key%% markers with
 * values from a properties file and writes a temporary file, and loadSAMPolicyTemplate validates a
 * template against its own schema and returns the document. Every load and addPolicy call records
 * its policy in the inherited policy table under the given location, replacing any earlier entry.
 */
package com.ibm.sam.policy;

import com.ibm.eez.policy.EEZPolicy;
import com.ibm.eez.policy.EEZPolicyErrorHandler;
import com.ibm.eez.policy.EEZPolicyLoader;
import com.ibm.eez.policy.EEZPolicyRuleChecker;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Loads SAM policies and policy templates, validates them against their
 * schemas and checks them against the policy rules.
 */
public class SAMPolicyLoader extends EEZPolicyLoader {

	/**
	 * Holds Copyright
	 */
	static final String cvCopyright = "\nLicensed Materials - Property of Example Vendor\n5724-M00, 5724-S92, 5698-B07\n\u00a9 Copyright Example Vendor Inc. 2005, 2008. All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication, or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Inc.\n";

	/**
	 * Holds class name
	 */
	private static String THISCLASS = "SAMPolicyLoader";
    
    /**
     * Holds whether a warning occurred while building the policy
     */
    private boolean ivWarningOccured = false;
    
 
    /**
     * Holds properties for template
     */
    private Properties cvTemplateProperties;
    
    /**
     * Standalone mode given to the first constructor; used to create the policy when there is no
     * logger, and passed on to SAMPolicyObjectBuilder. It stays false when the logger constructor
     * is used.
     */
    private boolean ivStandalone = false;
    
    /**
     * Constructor. Creates the actual SAMPolicy object, using the logger
     * if one is available, otherwise the standalone flag.
     */
    public SAMPolicyLoader(boolean standalone) {
        // ivLogger is inherited, so whether the superclass sets it here decides which SAMPolicy
        // constructor runs below.
        super(standalone);
        ivStandalone = standalone;
        // A logger-backed policy is preferred; the standalone flag is used only when no logger
        // exists.
        if (ivLogger != null){
        	ivActualPolicy = new SAMPolicy(ivLogger);
        }else{
        	ivActualPolicy = new SAMPolicy(standalone);
        }
    }
    
    /**
     * Constructor. Creates the loader with the given logger.
     *
     */
    public SAMPolicyLoader(EEZLogger logger) {
        super(logger);
        ivActualPolicy = new SAMPolicy(ivLogger);
    }

    /**
     * This method loads the Policy specified by the filename
     * @param policyFileURL the path of the policy file
     * @param filenameForMessages the policy filename used in our messages
     * @param rulesList the list of rulechecker which will check your policy
     * @return true if no errors were found during loading
     * @throws IOException
     */
    public boolean loadSAMPolicy(String policyFileURL, String filenameForMessages, ArrayList rulesList) throws IOException {
    	//set loaded successfully true
        boolean returnValue = true;
        // Starts as the raw argument and is replaced by the canonical path once the file is known
        // not to be a directory; the object builder receives it with the document.
        String absolutePath = "";
        String THISMETHOD = "loadSAMPolicy(String, ArrayList)";
        
        if (ivLogger.isLoggable(EEZLevel.FINER)) {
        	ivLogger.entering(THISCLASS, THISMETHOD);
        }
        
        absolutePath = policyFileURL;
        // Both constructors create the policy; this is a fallback should it be unset.
        if (ivActualPolicy == null) {
            if (ivLogger != null) {
                ivActualPolicy = new SAMPolicy(ivLogger);
            }else{
                ivActualPolicy = new SAMPolicy(ivStandalone);
            }
            ivActualPolicy = new SAMPolicy (ivLogger);
          
        }
        
        //set the static logger to create EEZMessage objects
        SAMPolicyLogger.setLogger(ivLogger);
        
        //Create policyFile object from policyFileURL
        File policyFile = new File(policyFileURL);
        
        try {
        	if (ivLogger.isLoggable(EEZLevel.FINE)) {
        		ivLogger.fine(THISCLASS, THISMETHOD, "Loading policy from file location: " +
        				                              policyFileURL);
        	}
        	
            //create file object
            policyFile = new File(policyFileURL);
            
            // The IOException goes through the generic catch below, which rethrows it unchanged,
            // so the caller gets an exception here rather than a false result.
            if (policyFile.isDirectory()) {
                //file is no file object --> let Exception handling do the work
                IOException ioe = new IOException(policyFileURL
                        + " is a directory, not a file");
                ivLogger.exception(THISCLASS, THISMETHOD, ioe);
                throw ioe;
            }
            
            //Create the canonical path name of the file system path
            absolutePath = policyFile.getCanonicalPath();                 
                        
            //create new document builder facotry
            javax.xml.parsers.DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            
            //set parsing to validating means with schema
            factory.setValidating(true);
            
            //set parser as namespace aware
            factory.setNamespaceAware(true);
            
            //do not resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Only entity resolution inside the policy is turned off; the schema itself is still
            // read from the schemaSource set below.
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            
            //set parser attributes for schema language 
            factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
                                    "http://www.w3.org/2001/XMLSchema");
            
            //set parser attribute name
            String xsdPath = System.getProperty("policy.xsd.dir");
            String xsdPathFileName = null;
            // An unset or empty policy.xsd.dir falls back to the current directory.
            if (xsdPath != null && xsdPath.length() != 0) {
            	// Nothing to do!
            } else {
            	xsdPath = ".";
            }
            File xsdPathFile = new File(xsdPath+"/sampolicy.jar");
            // A readable sampolicy.jar in that directory wins. For example, with policy.xsd.dir
            // set to /opt/x, the schema is read as SAMPolicy.xsd inside /opt/x/sampolicy.jar
            // through a jar: URL. Only when the jar cannot be read is a loose SAMPolicy.xsd in the
            // same directory used.
            if (xsdPathFile.canRead()){
            	xsdPathFileName = "jar:file:///" + xsdPathFile.getCanonicalPath() + "!" + "/com/ibm/sam/policy/" + "SAMPolicy.xsd";                	
            } else {
            	xsdPathFile = new File( xsdPath + "/" + "SAMPolicy.xsd");
            	xsdPathFileName = "file:///"+ xsdPathFile.getCanonicalPath();
            }
            
           
            factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource",
                                    xsdPathFileName);	

            if (ivLogger.isLoggable(EEZLevel.FINE)) {
            	ivLogger.fine(THISCLASS, THISMETHOD, "xsd path : " + xsdPathFileName);            	
            }
            
            //create new DocumentBuilder
            DocumentBuilder builder = factory.newDocumentBuilder();
            
            //set an error handler
            EEZPolicyErrorHandler errorHandler = new EEZPolicyErrorHandler(true, ivActualPolicy, ivLogger);
            // Validation problems go to this handler, which also holds the policy, so parse errors
            // are collected with the policy instead of being lost.
            builder.setErrorHandler(errorHandler);
            
            //Add the policy to the policy list and the policylocation to the location list
            if (ivPolicyTable.containsKey(policyFileURL)) {
                // Registered before parsing, so the location has a table entry even when parsing
                // or checking fails below.
                ivPolicyTable.remove(policyFileURL);
                ivPolicyTable.put(policyFileURL, ivActualPolicy);
            } else {
                ivPolicyTable.put(policyFileURL, ivActualPolicy);
            }
            
            
            //LOG
            if (ivLogger.isLoggable(EEZLevel.FINEST)) {
            	ivLogger.finest(THISCLASS, THISMETHOD, "Start to parse policy...");
            }
            
            //parse document
            Document document = builder.parse(policyFileURL);
            
            // The handler's flag carries the validation result. The document is still turned into
            // objects and rule-checked when this is false, so every stage can add its own errors.
            returnValue = errorHandler.isNoErrorOccured();
            
            //Log
            if (ivLogger.isLoggable(EEZLevel.FINE)) {
            	ivLogger.fine(THISCLASS, THISMETHOD, "Syntax check returns - NoErrorOccured: " + returnValue);
            }
                                
            
            if (ivLogger.isLoggable(EEZLevel.FINEST)) {
            	ivLogger.finest(THISCLASS, THISMETHOD, "Loading policy elements...");
            }
            
            //Create an objectbuilder
            SAMPolicyObjectBuilder objectBuilder = new SAMPolicyObjectBuilder(ivStandalone, (SAMPolicy) ivActualPolicy, ivLogger); 

            //create the policy elements from the dom document object
            ivActualPolicy = objectBuilder.loadSAMPolicyElements(document, absolutePath);
            
            //Syntax check at creation of the policy elements
            boolean noError = objectBuilder.isNoErrorOccured();
            
            // Builder warnings do not affect the return value; they only set the loader-wide flag
            // read by isWarningOccured.
            boolean builderWarningOccured = objectBuilder.isWarningOccured();
            
            if (builderWarningOccured) {
            	// Only ever set to true, never cleared in this class, so one warning stays visible
            	// across later loads on the same loader.
            	ivWarningOccured = true;
            }
            
            if (returnValue) {
                // Results are ANDed across stages. For example, parse false and builder true
                // leaves false, while parse true and builder false gives false.
                returnValue = noError;
            }
            
            if (ivLogger.isLoggable(EEZLevel.FINE)) {
            	ivLogger.fine(THISCLASS, THISMETHOD,"Policy build returns: " + noError);
            }
			
			//LOG
            if (ivLogger.isLoggable(EEZLevel.FINEST)) {
            	// The policy is serialised only when FINEST logging is on, because toXML builds
            	// the whole policy as a string.
            	SAMPolicy policy = (SAMPolicy)ivActualPolicy;
            	ivLogger.finest(THISCLASS, THISMETHOD,"\n XML looks like: " + policy.toXML());
            }
            
            //Build the hashTables
            ivActualPolicy.buildHashTables();
            
            
            //Check policy against rules
            EEZPolicyRuleChecker ruleChecker = new SAMPolicyRuleChecker((SAMPolicy) ivActualPolicy, rulesList, ivLogger);
            
            if (ivLogger.isLoggable(EEZLevel.FINE)) {
            	// Reading the policy name needs policy information built by the object builder
            	// above.
            	ivLogger.fine(THISCLASS, THISMETHOD,"Check rules against policy with name: " + ivActualPolicy.getPolicyInformation().getPolicyName());
            }
            
            //Check rules
            noError = ruleChecker.checkAllRules();
            
            if (returnValue) {
               // Same AND rule as after the builder: a failed rule check can only turn true into
               // false.
               returnValue = noError;
            }
            
            if (ivLogger.isLoggable(EEZLevel.FINE)) {
            	ivLogger.fine(THISCLASS, THISMETHOD,"Rule checker returns: " + noError);
            }
                                    
            // Rule checker errors are stored in the policy information, so callers read all load
            // problems from the policy returned by getActualPolicy.
            ivActualPolicy.getPolicyInformation().addPolicyCheckerErrors(ruleChecker.getErrors());
                     
            
            
        } catch (ParserConfigurationException e) {
        	// Parser configuration failures become a policy error and a false result, not an
        	// exception.
        	EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0007E", new String[] {e.getMessage()});
            
            if (ivLogger.isLoggable(EEZLevel.FINE)) {            	
            	ivLogger.exception(THISCLASS, THISMETHOD, e);
            }
            
            //add messages to errorList in policyInformation
            ivActualPolicy.getPolicyInformation().getPolicyErrors().add(message);
            
            //set return value
            returnValue = false;

        } catch(UTFDataFormatException ue) {
            if (ivLogger.isLoggable(EEZLevel.FINE)) {
            	ivLogger.exception(THISCLASS, THISMETHOD, ue);
            }
            
            // UTFDataFormatException is an IOException, so it must be caught before the generic
            // clause; otherwise it would be rethrown instead of reported as policy error
            // SAMP0021E.
            EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0021E", new String[]{THISCLASS, THISMETHOD, ue.getLocalizedMessage()});
            ivActualPolicy.getPolicyInformation().getPolicyErrors().add(message);
            returnValue = false;     
        } catch (Exception exp) {
        	
        	if (ivLogger.isLoggable(EEZLevel.FINE)) {
        		ivLogger.exception(THISCLASS, THISMETHOD, exp);
        	}
            
            // Any other IOException, such as the directory case or an unreadable file, goes back
            // to the caller. The exiting log and the return below are then skipped.
            if (exp instanceof IOException) {
                throw (IOException)exp;
            } else {
                // Other exceptions, for example SAX parse failures, become SAMP0016E with the
                // caller's display filename added to the exception text.
                EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0016E", new String[]{THISCLASS, THISMETHOD, exp.getMessage() + " Filename: " + filenameForMessages});
                
                // Each link is checked because the failure may have happened before the policy and
                // its information existed; the message is then only logged.
                if (ivActualPolicy != null &&
            			ivActualPolicy.getPolicyInformation() != null &&
            			ivActualPolicy.getPolicyInformation().getPolicyErrors() != null) {
                   ivActualPolicy.getPolicyInformation().getPolicyErrors().add(message);
                } else {
                   ivLogger.fine(THISCLASS, THISMETHOD, "unable to externalize error message " + message);	
                }
                //set return value
                returnValue = false;
            }
        }
        
        if (ivLogger.isLoggable(EEZLevel.FINER)) {
        	// The boolean is logged only when FINER is on and no exception escaped.
        	ivLogger.exiting(THISCLASS, THISMETHOD, Boolean.valueOf(returnValue));	
        }
        
        return returnValue;
    }
    
    /**
     * This method loads the policy and validates its contents by using the SAMPolicyTemplate.xsd schema
     * If the policy is in proper shape construct a dom document and return it 
     * If the policy is not in proper shape return null
     * @param policyFileURL
     * @param filenameForMessages
     * @return
     * @throws IOException
     */
    public Document loadSAMPolicyTemplate(String policyFileURL, String filenameForMessages) throws IOException {
        // Stays null unless parsing succeeds with no validation errors, so callers cannot tell an
        // invalid template from a failed one by the return value alone; they see the difference in
        // the policy errors or an exception.
        Document returnDocument = null;
        String THISMETHOD = "loadSAMPolicyTemplate(String)";
        
        if (ivLogger.isLoggable(EEZLevel.FINER)) {
        	ivLogger.entering(THISCLASS, THISMETHOD, new String[]{policyFileURL, filenameForMessages});
        }
        
        try {
            //create file object
            File policyFile = new File(policyFileURL);
            
            if (policyFile.isDirectory()) {
                //file is no file object --> let Exception handling do the work
                IOException ioe = new IOException(policyFileURL
                        + " is a directory, not a file");
                ivLogger.exception(THISCLASS, THISMETHOD, ioe);
                // Like the check below, this goes through the generic catch, which replaces it
                // with an IOException carrying only filenameForMessages.
                throw ioe;
            }
                     
            // Unlike loadSAMPolicy, a missing or non-regular file is refused here before any
            // parser is made.
            if (!policyFile.isFile()) {
                throw new IOException(filenameForMessages);                
            }
            
            //create new document builder facotry
            javax.xml.parsers.DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            
            //set parsing to validating means with schema
            factory.setValidating(true);
            
            //set parser as namespace aware
            factory.setNamespaceAware(true);
            
            //do not resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            
            //set parser attributes for schema language 
            factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
                                    "http://www.w3.org/2001/XMLSchema");
            
            //set parser attribute name
            String xsdPath = System.getProperty("policy.xsd.dir");
            String xsdPathFileName = null;
            if (xsdPath != null && xsdPath.length() != 0) {
            	// Nothing to do!
            } else {
            	xsdPath = ".";
            }
            File xsdPathFile = new File(xsdPath+"/sampolicy.jar");
            if (xsdPathFile.canRead()){
            	// Same lookup order as for the policy schema, but it selects SAMPolicyTemplate.xsd
            	// from the jar or directory.
            	xsdPathFileName = "jar:file:///" + xsdPathFile.getCanonicalPath() + "!" + "/com/ibm/sam/policy/" + "SAMPolicyTemplate.xsd";                	
            } else {
            	xsdPathFile = new File( xsdPath + "/" + "SAMPolicyTemplate.xsd");
            	xsdPathFileName = "file:///"+ xsdPathFile.getCanonicalPath();
            }
            
            factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource",
                                    xsdPathFileName);	
            
            if (ivLogger.isLoggable(EEZLevel.FINE)) {
            	ivLogger.fine(THISCLASS, THISMETHOD,"xsd path : " + xsdPathFileName);
            }
            
            //create new DocumentBuilder
            DocumentBuilder builder = factory.newDocumentBuilder();
            
            //set an error handler
            EEZPolicyErrorHandler errorHandler = new EEZPolicyErrorHandler(true, ivActualPolicy, ivLogger);
            // Validation errors are recorded against the loader's current policy, the same one the
            // catch blocks below add messages to.
            builder.setErrorHandler(errorHandler);
            
            //Add the policy to the policy list and the policylocation to the location list
            if (ivPolicyTable.containsKey(policyFileURL)) {
                ivPolicyTable.remove(policyFileURL);
                // The template location is registered with the loader's current policy before
                // parsing, even though no policy object is built from a template.
                ivPolicyTable.put(policyFileURL, ivActualPolicy);
            } else {
                ivPolicyTable.put(policyFileURL, ivActualPolicy);
            }
            
            
            //LOG
            if (ivLogger.isLoggable(EEZLevel.FINEST)) {
            	ivLogger.finest(THISCLASS, THISMETHOD, "Start to parse policy...");
            }
            
            //parse document
            returnDocument = builder.parse(policyFileURL);
            
            boolean noErrorOccured = errorHandler.isNoErrorOccured();
            
            //Log
            if (ivLogger.isLoggable(EEZLevel.FINE)) {
            	ivLogger.fine(THISCLASS, THISMETHOD,"Syntax check returns - NoErrorOccured:" + noErrorOccured);
            }
            
            // Any validation error discards the parsed document, so a document is returned only
            // for a fully valid template.
            if (!noErrorOccured) {
            	returnDocument = null;
            }        
                                              
        } catch (ParserConfigurationException e) {
        	EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0007E", new String[] {e.getMessage()});
            
            if (ivLogger.isLoggable(EEZLevel.FINE)) {
            	ivLogger.exception(THISCLASS, THISMETHOD, e);
            }
            
            //add messages to errorList in policyInformation
            ivActualPolicy.getPolicyInformation().getPolicyErrors().add(message);
            // Configuration failures are reported as a policy error and a null result.
            returnDocument = null;

        } catch(UTFDataFormatException ue) {
        	if (ivLogger.isLoggable(EEZLevel.FINE)) {
        		ivLogger.exception(THISCLASS, THISMETHOD, ue);
        	}
        
        	// Caught ahead of the generic clause for the same reason as in loadSAMPolicy:
        	// otherwise this IOException subclass would be rethrown.
        	EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0021E", new String[]{THISCLASS, THISMETHOD, ue.getLocalizedMessage()});
        	ivActualPolicy.getPolicyInformation().getPolicyErrors().add(message);
        	returnDocument = null;
        	
        }catch (Exception exp) {
                
                if (ivLogger.isLoggable(EEZLevel.FINE)) {
                	ivLogger.exception(THISCLASS, THISMETHOD, exp);
                }
                
                // Every other IOException is rethrown with just the display filename, so the
                // original message only appears in the FINE log.
                if (exp instanceof IOException) {
                    //rethrow as an IOException naming the file
                    throw new IOException(filenameForMessages);
                } else {
                    // Non-IO failures, such as SAX parse errors, become SAMP0016E; unlike
                    // loadSAMPolicy, the filename is not added to the text.
                    EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0016E", new String[]{THISCLASS, THISMETHOD, exp.getMessage()});
                    ivActualPolicy.getPolicyInformation().getPolicyErrors().add(message);                    
                    //set return value
                    returnDocument = null;
                }
                
        }
        
        if (ivLogger.isLoggable(EEZLevel.FINER)) {
        	// Logs whether a document is returned, not the document itself.
        	ivLogger.exiting(THISCLASS, THISMETHOD, Boolean.valueOf(returnDocument != null));
        }
        
        return returnDocument;
    }
    
    /**
    *
    * This method processes a template file, substituting the values between
    * %% markers with the values of the config file, and writes the result to
    * a temporary file. If there are errors it adds the appropriate messages to
    * the policy errors and returns an empty filename.
    *
    */
   public String processTemplate(String filename, String filenameForMessages,
   							 String config_filename, String configFilenameForMessages) throws IOException {
       
       // The output goes next to the template with .tmp appended. For example, p.xml becomes
       // p.xml.tmp, and FileWriter overwrites any existing file of that name.
       String tempFilename = filename + ".tmp";
       String THISMETHOD = "processTemplate()";
       
       if (ivLogger.isLoggable(EEZLevel.FINER)) {
       	  ivLogger.entering(THISCLASS, THISMETHOD, new String[]{filename, filenameForMessages, config_filename, configFilenameForMessages});
       }
              
       // Check existence of policy template file
       File policyFile = new File(filename);
       // Both inputs are checked before any file is opened, so a missing file throws before the
       // temp file is created.
       if (!policyFile.isFile()) {
           throw new IOException("-- cannot open file " + filename);
       }
       
       File configFile = new File(config_filename);
       if (!configFile.isFile()) {
           throw new IOException("-- cannot open file " + config_filename);
       }
       
       //OPEN FILE TO READ PROPERTIES
       BufferedInputStream bis = new BufferedInputStream(new FileInputStream(config_filename));
       
       // create properties and load the substitution values
       cvTemplateProperties = new Properties();
       // Loads key=value pairs. The text between two %% markers is looked up as an exact key in
       // these properties, which are kept in a field for substituteValue.
       cvTemplateProperties.load(bis);
       
       // Open template file
       BufferedReader ivTemplateFile = new BufferedReader(new FileReader(filename) );
       
       // Open output file for writing ( will write the xml policy here)
       BufferedWriter ivOutputFile = new BufferedWriter(new FileWriter(tempFilename));
     
       // Lines are processed one at a time, so a marker can never span a line break.
       String currentLine;
      
       //read first line
       currentLine = ivTemplateFile.readLine();
       
       //Add the policy to the policy list and the policylocation to the location list
       if (ivPolicyTable.containsKey(filename)) {
           ivPolicyTable.remove(filename);
           // The template location is registered with the current policy before any line is read.
           ivPolicyTable.put(filename, ivActualPolicy);
       } else {
           ivPolicyTable.put(filename, ivActualPolicy);
       }
       
       // As long as there is something to read from the templateFile...
       while (currentLine != null) {
           
           // Starts as the whole line, so a line without markers is copied unchanged.
           String substitutedLine = currentLine;
           // Reset for each line, so a line without markers gets nothing extra appended.
           String remainingPart = "";
           // Start of the text not yet copied into substitutedLine; it moves past each closing %%
           // as markers are consumed.
           int startIndexSubstitutedLine = 0;
           // Lets the output be cleared only on the first marker of a line, so text already built
           // for earlier markers on the same line is kept.
           boolean alreadyFoundConfigInLine = false;
           
           
           if (ivLogger.isLoggable(EEZLevel.FINEST)) {
           	   ivLogger.finest(THISCLASS, THISMETHOD, "current line:" + currentLine);
           }
           //begin processing the current line
           //look for the opening config determinator
           int determinatorIndex = currentLine.indexOf("%%");
                                    
           // Trace for a%%X%%b%%Y%%c with X=1 and Y=2. The first pass copies a and appends 1. The
           // second pass starts at index 6, copies b and appends 2. The leftover c is appended
           // after the loop, giving a1b2c.
           while ( determinatorIndex != -1 ) {
               //we've found the beginning of a substitution
               if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                   	ivLogger.finest(THISCLASS, THISMETHOD, "found config-determinator");
               }
               
               // From the first marker on, the line is rebuilt piece by piece from firstPart, the
               // values and the final remainingPart.
               if (!alreadyFoundConfigInLine) {
                   //we shouldn't copy the current line as it is
                   substitutedLine = "";                   
               }
                              
               alreadyFoundConfigInLine = true;
               //check if current line is long enough to contain a string to substitute
               if ( currentLine.length() < determinatorIndex+5 ) {
                   if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                       ivLogger.fine(THISCLASS, THISMETHOD, "incorrect syntax in line:" + currentLine);
                   }
                   EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0019E", new String[]{THISCLASS, THISMETHOD, "-- Incorrect syntax in template file. The line is " + currentLine});
                   ivActualPolicy.getPolicyInformation().getPolicyErrors().add(message);
                   tempFilename = "";
                   // Stops scanning this line only; the part built so far plus any earlier
                   // remainder is still written, and later lines are still processed. The empty
                   // tempFilename reports the failure.
                   break;
               }
               
               // Text between the end of the previous marker, or the line start, and this opening
               // %%.
               String firstPart = currentLine.substring(startIndexSubstitutedLine, determinatorIndex);
               //look for the closing determinator
               int endDeterminatorIndex = currentLine.indexOf("%%", determinatorIndex+2);
               if (endDeterminatorIndex != -1)  {
                   //we've found a correct string to substitute
                   String currentValue = currentLine.substring(determinatorIndex+2, endDeterminatorIndex);
                   //get the substituted value
                   String substitutedValue = substituteValue(currentValue);
                   
                   // substituteValue returns an empty string both for a missing key and for a key
                   // set to an empty value, so both count as errors. Processing continues and the
                   // marker is replaced by nothing.
                   if (substitutedValue.equals("")) {
                       //there was no substitution value found in config file
                       EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0019E", new String[]{THISCLASS, THISMETHOD, "-- No substitution value found in config file. The line is " + currentLine});
                       ivActualPolicy.getPolicyInformation().getPolicyErrors().add(message);
                       tempFilename = "";
                   }
                   
                   //append the part of the current line up to %%
                   substitutedLine = substitutedLine.concat(firstPart);
                   
                   // Overwritten on each pass; only the text after the last closing marker is
                   // appended after the loop, because text before later markers is copied through
                   // firstPart.
                   remainingPart = currentLine.substring(endDeterminatorIndex+2);
                   
                   //append the substituted value
                   substitutedLine = substitutedLine.concat(substitutedValue);
                   if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                       ivLogger.finest(THISCLASS, THISMETHOD, "substituted line:" + substitutedLine);
                   }
                   // Moves the copy start past the closing %%, so the next firstPart begins right
                   // after this marker.
                   startIndexSubstitutedLine = endDeterminatorIndex+2;
                   //look for the next opening determinator
                   determinatorIndex = currentLine.indexOf("%%", endDeterminatorIndex+2);
                   			
               } else {
                   // An opening %% without a closing one, as in a%%b, is a syntax error for the
                   // whole template.
                   if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                       ivLogger.fine(THISCLASS, THISMETHOD, "incorrect syntax in line:" + currentLine);
                   }
                   EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0019E", new String[]{THISCLASS, THISMETHOD, "-- Incorrect syntax in template file. The line is " + currentLine});
                   ivActualPolicy.getPolicyInformation().getPolicyErrors().add(message);
                   tempFilename = "";
                   break;
               }
               
           }
           
           //add remainingPart and line break, write to output file
           substitutedLine = substitutedLine.concat(remainingPart);
           if (ivLogger.isLoggable(EEZLevel.FINEST)) {
           	   ivLogger.finest(THISCLASS, THISMETHOD, "going to write line:" + substitutedLine);
           }
           // Lines end with the platform line separator from newLine, not the template's original
           // line endings.
           ivOutputFile.write(substitutedLine);
           ivOutputFile.newLine();
           
           //read next line
           currentLine = ivTemplateFile.readLine();
           
       }
      
       //flush output buffer
       ivOutputFile.flush();
       
       //close templateFile, outputFile, config.properties file
       ivOutputFile.close();
       // The properties stream stays open until the whole template has been read; the properties
       // were loaded at the start.
       bis.close();
       ivTemplateFile.close();           
       
       if (ivLogger.isLoggable(EEZLevel.FINER)) {
       	   ivLogger.exiting(THISCLASS, THISMETHOD, tempFilename);
       }
       
       // An empty string means at least one substitution or syntax error was added to the policy
       // errors; the temp file is still written and left in place.
       return tempFilename;
   }
   
   /**
    * This method substitutes a value between two %% symbols with the corresponding
    * value specified in the config file
    * @param inputValue
    * @return the substituted value or "" if no corresponding value is found
    * 
    */
   public String substituteValue(String inputValue) {
       
       String THISMETHOD = "substituteValue()";
       
       if (ivLogger.isLoggable(EEZLevel.FINER)) {
           ivLogger.entering(THISCLASS, THISMETHOD, new String[]{inputValue});
       }
       
       // cvTemplateProperties is assigned only in processTemplate, so this lookup requires that
       // method to have loaded a config file first.
       String substitutedValue = cvTemplateProperties.getProperty(inputValue);
       
       if (substitutedValue == null) {
           if (ivLogger.isLoggable(EEZLevel.FINEST)) {
               ivLogger.fine(THISCLASS, THISMETHOD, "no value found for:" + inputValue);
           }
           // Missing keys are turned into an empty string so callers compare against empty rather
           // than null.
           substitutedValue = "";
       }
       
       if (ivLogger.isLoggable(EEZLevel.FINER)) {
           ivLogger.exiting(THISCLASS, THISMETHOD, substitutedValue);
       }
       
       return substitutedValue;
   }
   
   /**
    * Add a policy to the policy table under the given location
    * @param policyToAdd
    * @param policyFileURL
    */
   public void addPolicy(EEZPolicy policyToAdd, String policyFileURL) {
       
       String THISMETHOD = "addPolicy()";
       
       if (ivLogger.isLoggable(EEZLevel.FINER)) {
           ivLogger.entering(THISCLASS, THISMETHOD, new String[]{policyFileURL});
       }
       
       // Any earlier policy at this location is replaced, so the table holds at most one policy
       // per location string.
       if (ivPolicyTable.containsKey(policyFileURL)) {
    	   ivPolicyTable.remove(policyFileURL);
           ivPolicyTable.put(policyFileURL, policyToAdd);
       } else {
           ivPolicyTable.put(policyFileURL, policyToAdd);
       }
             
       if (ivLogger.isLoggable(EEZLevel.FINER)) {
           ivLogger.exiting(THISCLASS, THISMETHOD);
       }
   }

   /**
    * Returns actual policy
    */
   public SAMPolicy getActualPolicy() {
       // The inherited field is cast to SAMPolicy; this class only creates SAMPolicy objects for
       // it.
       return (SAMPolicy)ivActualPolicy;
   }

   /**
    * @return Returns the warningOccured.
    */
   public boolean isWarningOccured() {
       // Set by any loadSAMPolicy call whose object builder reported a warning, and never reset in
       // this class.
       return ivWarningOccured;
   }
}
