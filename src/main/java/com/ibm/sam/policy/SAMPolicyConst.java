/*
 * Holds only compile-time string constants for the policy code and its command-line tools. They
 * cover JAXP schema-validation settings and the pieces of a jar location for the schema files, and
 * raw text markers for spotting the XML declaration and the root element. They also cover option
 * flags, XML escape forms, the message bundle's name, element and attribute names of the policy
 * XML, version strings, default save directories and allowed values. Java inlines static final
 * String constants into the classes that use them, so changing a value here only takes effect once
 * those classes are recompiled too.
 */
package com.ibm.sam.policy;

/**
 * This class is used to store constants used by the SAM policy class
 * and the SAM policy tools.
 */
public class SAMPolicyConst
{

    // Constants used by SAMPolicy and SAMPolicyTasks

    static final String cvCopyright = "\nLicensed Materials - Property of IBM\n" +
  	"5724-M00, 5724-S92, 5698-B07\n" +
  	"© Copyright IBM Corp. 2005, 2008. All Rights Reserved\n" +
  	"US Government Users Restricted Rights - Use, duplication, or disclosure\n" +
  	"restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    
  	/**
  	 * Standard JAXP property name; setting it to P_SCHEMA_LANG_VAL on a parser factory switches
  	 * validation to W3C XML Schema, and P_SCHEMA_SOURCE then names the property that supplies the
  	 * schema to validate against.
  	 */
  	public static final String P_SCHEMA_LANG = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	public static final String P_SCHEMA_LANG_VAL = "http://www.w3.org/2001/XMLSchema";	
	public static final String P_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
	/**
	 * The "jar:" URL scheme puts the archive path first and then the entry path after "!/". The
	 * leading slash of P_XSD_JAR and the trailing slash of P_XSD_PATH fit the order prefix,
	 * directory, P_XSD_JAR, P_XSD_PATH, schema file name.
	 */
	public static final String P_XSD_URL = "jar:file:///";
	public static final String P_XSD_PATH = "!/com/ibm/sam/policy/";
	public static final String P_XSD_JAR = "/sampolicy.jar";
	/**
	 * A key name to look a directory up by, not a directory itself.
	 */
	public static final String P_XSD_PROP = "policy.xsd.dir";
	
	public static final String P_XSD_FILE  = "SAMPolicy.xsd";
	public static final String P_XSD_TEMPLATE_FILE    = "SAMPolicyTemplate.xsd";
	public static final String TEMPORARY_FILE_EXTENSION_TEMPLATE  = ".complete.tmp";
    /**
     * Raw text markers matched against the file's characters, not parsed XML.
     */
    public static final String P_TAG_IDENTIFIER_XML  			= "<?xml";
    /**
     * The "=" right after "xmlns" keeps this marker from matching "xmlns:xsi=", which has its own
     * constant below.
     */
    public static final String P_TAG_ATTR_IDENITIFIER_XMLNS 	= "xmlns=";
	public static final String P_TAG_ATTR_IDENITIFIER_XMLNS_XSI = "xmlns:xsi=";
	public static final String P_TAG_ATTR_IDENITIFIER_XSI 		= "xsi:schemaLocation=";
    /**
     * "<AutomationPolicy" is also a prefix of "<AutomationPolicyTemplate", so a prefix or
     * substring test with it matches a template root as well; test for the template marker first
     * to tell the two apart.
     */
    public static final String P_TAG_IDENTIFIER_START_AUTOMATION_POLICY  = "<AutomationPolicy";
    /**
     * With no closing '>', this marker also matches the end tag of an AutomationPolicyTemplate
     * root.
     */
    public static final String P_TAG_IDENTIFIER_END_AUTOMATION_POLICY    = "</AutomationPolicy";
	public static final String P_TAG_IDENTIFIER_AUTOMATION_POLICY_TEMPLATE  = "<AutomationPolicyTemplate";
	
	/**
	 * Flags are case-sensitive and must be compared whole: "-T" and "-t", and "-d" and "-D", are
	 * different options, and a prefix test for "-c" would also accept "-cf".
	 */
	public static final String trace_param           = "-T";
	public static final String verbose_param         = "-V";
	public static final String activate_param        = "-a";
	public static final String deactivate_param      = "-d";
	public static final String removePolicy_param    = "-D";
	public static final String save_param            = "-s";
	public static final String check_param           = "-c";
	public static final String info_param            = "-i";
	public static final String help_param            = "-h";
	public static final String configfile_param      = "-cf";
	public static final String test_param            = "-test";
	public static final String quiet_param           = "-q";
	public static final String update_param          = "-u";
	public static final String updateRemove_param    = "-r";
	public static final String template_param        = "-t";       
	
	/**
	 * XML entity forms. When encoding, replace '&' first, or the '&' of an already produced "&lt;"
	 * turns into "&amp;lt;". When decoding, handle "&amp;" last for the same reason.
	 */
	public static final String ampersand_coding      = "&amp;";                      
	/**
	 * In XML, '<' is written as "&lt;" and '>' as "&gt;".
	 */
	public static final String lowerThan_coding      = "&lt;";                      
	public static final String greaterThan_coding    = "&gt;";
	
	/**
	 * Package and class name are kept apart, and neither holds the dot that would join them into
	 * one bundle name.
	 */
	public static final String MESSAGE_CLASS = "SAMPolicyMessages";
	public static final String MESSAGE_PACKAGE = "com.ibm.sam.policy.nls";


	// Constants for different tags in a SAM Policy file
	
	// AutomationPolicy
	public static final String P_TAG_AUTOMATION_POLICY = "AutomationPolicy";
	/**
	 * Attribute of the root element; its value can be compared with the version strings further
	 * down.
	 */
	public static final String P_TAG_ATTR_VERSION = "version";
	
	// Policy information
	public static final String P_TAG_POLICY_INFORMATION = "PolicyInformation";
	public static final String P_TAG_POLICY_NAME = "PolicyName";
	public static final String P_TAG_AUTOMATION_DOMAIN_NAME = "AutomationDomainName";
	public static final String P_TAG_POLICY_TOKEN = "PolicyToken";
	public static final String P_TAG_POLICY_AUTHOR = "PolicyAuthor";
	public static final String P_TAG_POLICY_DESCRIPTION = "PolicyDescription";


	// Control information
	public static final String P_TAG_CONTROL_INFORMATION = "ControlInformation";
	public static final String P_TAG_TIMEOUT = "Timeout";
	public static final String P_TAG_RETRY_COUNT = "RetryCount";
	public static final String P_TAG_RESOURCE_RESTART_TIMEOUT = "ResourceRestartTimeout";
	public static final String P_TAG_EXCLUDED_NODE = "ExcludedNode";
	public static final String P_TAG_ENABLE_PUBLISHER = "EnablePublisher";
	// Resource
	
	public static final String P_TAG_RESOURCE = "Resource";
	public static final String P_TAG_CLASS_ATTRIBUTES_REFERENCE = "ClassAttributesReference";
	/**
	 * XML names are case-sensitive: the attributes "name", "class" and "node" are distinct from
	 * the elements "Name", "Class" and "Node" defined under ResourceReference.
	 */
	public static final String P_TAG_ATTR_NAME = "name";
	public static final String P_TAG_ATTR_CLASS = "class";
	public static final String P_TAG_ATTR_NODE = "node";
	public static final String P_TAG_CONSTITUENT_RESOURCE = "ConstituentResource";

	// ResourceGroup
	public static final String P_TAG_RESOURCE_GROUP = "ResourceGroup";
	public static final String P_TAG_MEMBERS = "Members";
	public static final String P_TAG_MEMBER_LOCATION = "MemberLocation";
	public static final String P_TAG_PRIORITY = "Priority";
	public static final String P_TAG_ALLOWED_NODE = "AllowedNode";
	
	// ConsumerList
	public static final String P_TAG_CONSUMER_LIST = "Consumerlist";
	public static final String P_TAG_ATTR_MANDATORY = "mandatory"; 
	/**
	 * An attribute spelled with a lowercase "s", distinct from the element "SelectFromPolicy"
	 * defined under Equivalency.
	 */
	public static final String P_TAG_ATTR_SELECT_FROM_POLICY = "selectFromPolicy";
	public static final String P_TAG_CONSUMER = "Consumer";
	public static final String P_TAG_ATTR_FAMILY = "family";
	public static final String P_TAG_ATTR_FILTER = "filter";
	
	// MoveGroup
	public static final String P_TAG_MOVE_GROUP = "MoveGroup";

	// Relationship
	public static final String P_TAG_RELATIONSHIP = "Relationship";
	public static final String P_TAG_SOURCE = "Source";
	public static final String P_TAG_TARGET = "Target";
	public static final String P_TAG_TYPE = "Type";
	public static final String P_TAG_CONDITION = "Condition";
	public static final String P_TAG_SOURCE_CLASS = "SourceClass";
	public static final String P_TAG_SOURCE_SELECT_STRING = "SourceSelectString";
	public static final String P_TAG_TARGET_CLASS = "TargetClass";
	public static final String P_TAG_TARGET_SELECT_STRING = "TargetSelectString";

	// Equivalency
	public static final String P_TAG_EQUIVALENCY = "Equivalency";
	public static final String P_TAG_SELECT_FROM_POLICY = "SelectFromPolicy";
	public static final String P_TAG_MINIMUM_NECESSARY = "MinimumNecessary";
	public static final String P_TAG_MEMBER_CLASS = "MemberClass";
	public static final String P_TAG_DYNAMIC_SELECT_STRING = "DynamicSelectString";
	public static final String P_TAG_STATIC_SELECT_STRING = "StaticSelectString";

	// ResourceReference
	public static final String P_TAG_RESOURCE_REFERENCE = "ResourceReference";
	public static final String P_TAG_REFERENCED_RESOURCE = "ReferencedResource";
	public static final String P_TAG_NAME = "Name";
	public static final String P_TAG_CLASS = "Class";
	public static final String P_TAG_NODE = "Node";

	// Resource attributes (Top level in XML document)
	public static final String P_TAG_IBM_APPLICATION_ATTRIBUTES = "IBM.ApplicationAttributes";
	/**
	 * Child elements of the "IBM.ApplicationAttributes" block. That block's name is the resource
	 * class "IBM.Application" with "Attributes" appended.
	 */
	public static final String P_TAG_START_COMMAND = "StartCommand";
	public static final String P_TAG_STOP_COMMAND = "StopCommand";
	public static final String P_TAG_MONITOR_COMMAND = "MonitorCommand";
	public static final String P_TAG_USER_NAME = "UserName";
	public static final String P_TAG_START_COMMAND_TIMEOUT = "StartCommandTimeout";
	public static final String P_TAG_STOP_COMMAND_TIMEOUT = "StopCommandTimeout";
	public static final String P_TAG_MONITOR_COMMAND_TIMEOUT = "MonitorCommandTimeout";
	public static final String P_TAG_MONITOR_COMMAND_PERIOD = "MonitorCommandPeriod";
	public static final String P_TAG_RUN_COMMANDS_SYNC = "RunCommandsSync";
	public static final String P_TAG_PROTECTION_MODE = "ProtectionMode";

	/**
	 * Follows the same pattern as the application block: "IBM.AgFileSystem" plus "Attributes".
	 */
	public static final String P_TAG_IBM_AGFILESYSTEM_ATTRIBUTES = "IBM.AgFileSystemAttributes";
	public static final String P_TAG_MOUNT_POINT = "MountPoint";
	public static final String P_TAG_VFS = "Vfs";
	
	public static final String P_TAG_PRE_ONLINE_METHOD = "PreOnlineMethod";
	public static final String P_TAG_DEVICE_NAME = "DeviceName";

	/**
	 * "IBM.ServiceIP" plus "Attributes".
	 */
	public static final String P_TAG_IBM_SERVICE_IP_ATTRIBUTES = "IBM.ServiceIPAttributes";
	public static final String P_TAG_IP_ADDRESS="IPAddress";
	public static final String P_TAG_NET_MASK="NetMask";
	public static final String P_TAG_NET_PREFIX="NetPrefix";

	public static final String P_TAG_IBM_TEST_ATTRIBUTES = "IBM.TestAttributes";
	public static final String P_TAG_FORCE_OP_STATE = "ForceOpState";
	public static final String P_TAG_TIME_TO_START = "TimeToStart";
	public static final String P_TAG_TIME_TO_STOP = "TimeToStop";
	public static final String P_TAG_WRITE_TO_SYSLOG = "WriteToSyslog";

	/**
	 * Unlike the other attribute blocks, this name has no "Attributes" suffix and holds exactly
	 * the same text as IBM_TIEBREAKER below.
	 */
	public static final String P_TAG_IBM_TIE_BREAKER = "IBM.TieBreaker";
	public static final String P_TAG_ACTIVE = "Active";
	public static final String P_TAG_PRE_RESERVE_WAIT_TIME = "PreReserveWaitTime";
	public static final String P_TAG_POST_RESERVE_WAIT_TIME = "PostReserveWaitTime";
	public static final String P_TAG_RELEASE_RETRY_PERIOD = "ReleaseRetryPeriod";
	public static final String P_TAG_HEARTBEAT_PERIOD = "HeartbeatPeriod";
	public static final String P_TAG_DEVICE_INFO = "DeviceInfo";
	public static final String P_TAG_REPROBE_DATA = "ReprobeData";
	public static final String P_TAG_NODE_INFO_LIST = "NodeInfoList";
	public static final String P_TAG_NODE_INFO = "NodeInfo";
	public static final String P_TAG_ADDRESS = "Address";
	public static final String P_TAG_LOG = "Log";
	public static final String P_TAG_RETRY = "Retry";
	public static final String P_TAG_ATTR_INFO = "info";
	public static final String P_TAG_DESCRIPTION = "Description";
	public static final String P_TAG_OWNER = "Owner";
	public static final String P_TAG_INFO_LINK = "InfoLink";

	public static final String P_TAG_DESIRED_STATE = "DesiredState";

	// Template-specific tags:
	public static final String P_TAG_AUTOMATION_POLICY_TEMPLATE = "AutomationPolicyTemplate";
	/**
	 * Element and attribute names used only in template files, whose root is
	 * AutomationPolicyTemplate.
	 */
	public static final String P_TAG_VARIABLE = "var";
	public static final String P_TAG_INCLUDE ="include";
	public static final String P_TAG_ATTR_VALUE = "value";

	/**
	 * A single line feed, not the platform line separator.
	 */
	public static final String NEW_LINE = "\n";


	/**
	 * Numbers held as text, so they must be compared with equals, not ==.
	 */
	public static final String ZERO = "0";
	public static final String ONE = "1";
	public static final String TSA_MP_VERSION_2_1_0 = "2.1.0";
	public static final String TSA_MP_VERSION_2_2_0 = "2.2.0";
	public static final String TSA_MP_VERSION_2_2_0_1 = "2.2.0.1";
	public static final String TSA_MP_VERSION_2_3 = "2.3";
	public static final String TSA_MP_VERSION = "3.1";

	// Default saving directories
	public static final String SAVE_OUTPUT_DIR_1="/var/ct/";
	/**
	 * Both directory pieces begin and end with "/". Joining them directly gives "/var/ct//cfg/",
	 * so anything placed between them should carry no slashes of its own.
	 */
	public static final String SAVE_OUTPUT_DIR_2="/cfg/";


	// Valid values for nodes tags
	public static final String ZLINUX		= "zLinux";
	/**
	 * Allowed values are matched exactly, including the mixed case of "zLinux", "AIX" and
	 * "Interix".
	 */
	public static final String XLINUX		= "xLinux";
	public static final String ILINUX		= "iLinux";
	public static final String PLINUX		= "pLinux";
	public static final String AIX			= "AIX";
	public static final String Interix		= "Interix";

	// Valid values for resources tags
	public static final String IBM_APPLICATION      	= "IBM.Application";
	/**
	 * Resource class names. Each has a matching attributes block whose tag name is built from it,
	 * as noted above.
	 */
	public static final String IBM_AG_FILE_SYSTEM       = "IBM.AgFileSystem";
	public static final String IBM_SERVICE_IP           = "IBM.ServiceIP";
	public static final String IBM_TEST           		= "IBM.Test";
	public static final String IBM_RESOURCEGROUP        = "IBM.ResourceGroup";
	public static final String IBM_TIEBREAKER           = "IBM.TieBreaker";

	/**
	 * Two characters long, so code that skips past a found marker must advance by its length, not
	 * by one.
	 */
	public static final String PLACEHOLDER_DETERMINATOR = "%%";

	// Valid values for DesiredState tag
	public static final String P_TAG_ATTR_VALUE_ONLINE = "Online";
	/**
	 * Lowercase "true"; an equals comparison rejects "True", even though Boolean.parseBoolean
	 * would accept it.
	 */
	public static final String P_TAG_ATTR_VALUE_TRUE = "true";
	// Valid values for  Type tags inside Relationship
	public static final String P_TAG_ATTR_VALUE_START_AFTER   = "StartAfter";
	/**
	 * Relationship type values, matched case-sensitively.
	 */
	public static final String P_TAG_ATTR_VALUE_STOP_AFTER    = "StopAfter";
	public static final String P_TAG_ATTR_VALUE_FORCED_DOWN_BY= "ForcedDownBy";
	public static final String P_TAG_ATTR_VALUE_COLLOCATED    = "Collocated";
	public static final String P_TAG_ATTR_VALUE_ANTI_COLLOCATED="AntiCollocated";
	public static final String P_TAG_ATTR_VALUE_AFFINITY      = "Affinity";
	public static final String P_TAG_ATTR_VALUE_ANTI_AFFINITY = "AntiAffinity";
	public static final String P_TAG_ATTR_VALUE_IS_STARTABLE  = "IsStartable";
	public static final String P_TAG_ATTR_VALUE_DEPENDS_ON    = "DependsOn";
	/**
	 * "DependsOnAny" begins with "DependsOn", so a prefix test for DependsOn would also accept it;
	 * compare whole strings.
	 */
	public static final String P_TAG_ATTR_VALUE_DEPENDS_ON_ANY    = "DependsOnAny";
	public static final String P_TAG_ATTR_VALUE_IFPOSSIBLE    = "IfPossible";
	public static final String P_TAG_ATTR_VALUE_NONE                 = "None";
	// Valid values for  Equivalency
	public static final String P_TAG_ATTR_VALUE_ALL                  = "All";
	/**
	 * Together with "All" above, these are values for equivalency elements.
	 */
	public static final String P_TAG_ATTR_VALUE_ORDERED              = "Ordered";
	// Valid values for ConsumerList
	public static final String P_TAG_ATTR_VALUE_ANY     = "Any";
	// Valid values for RunCommandsSync
	public static final String P_TAG_ATTR_VALUE_OPERATOR = "Operator";
	// Valid values for ProtectionMode
	public static final String P_TAG_ATTR_VALUE_FAIL = "Fail";
    /**
     * All uppercase, unlike the mixed-case values above, so a case-sensitive comparison must use
     * exactly these spellings.
     */
    public static final String P_TAG_ATTR_VALUE_ECKD = "ECKD";
    public static final String P_TAG_ATTR_VALUE_SCSI = "SCSI";
    public static final String P_TAG_ATTR_VALUE_DISK= "DISK";
    public static final String P_TAG_ATTR_VALUE_EXEC= "EXEC";

}
