/*
 * Runs the policy command-line tool and the public policy entry points. It checks XML automation
 * policies and templates, reports on them, and activates, updates, removes, deactivates or saves
 * the runtime policy. main takes the uname output plus up to six parameters, and checkParams
 * strips the leading -T, -V and -q flags and dispatches one action. File-based actions load the
 * file through SAMPolicyLoader, after expanding a template when one is given, then compare it with
 * or send it to the runtime through SAMOperationBackend, printing numbered messages along the way.
 * The outcome is kept in the static cvRC, which exitOrReturn hands to System.exit unless the uname
 * output begins with Interix; template results pass between methods through
 * ivTemplateProcessingFailed, ivTopLevelFile and ivTemplateIncludes.
 */
package com.ibm.sam.policy;

import com.ibm.eez.policy.EEZPolicy;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZPolicyInfo;
import com.ibm.eez.sdk.EEZResourceList;
import com.ibm.eez.sdk.exceptions.EEZApplicationException;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.eezplugin.SAMPolicyTasks;
import com.ibm.sam.policy.backend.SAMOperationBackend;
import com.ibm.sam.policy.backend.SAMPolicyError;
import com.ibm.sam.policy.backend.SAMPolicyErrorList;
import com.ibm.sam.policy.utils.SAMPolicyPassword;
import com.ibm.sam.policy.utils.SAMPolicyTicker;
import com.ibm.sam.policy.utils.SAMPolicyUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * One instance keeps the command-line flags and the template results between calls, while cvRC and
 * ivUnameOutput are static and so are shared by every instance in the JVM; a caller using the
 * public methods reads the outcome through getReturnCode after each call.
 */
public class XMLPolicyLoadController implements SAMPolicyTasks {

	static final String cvCopyright = "\nLicensed Materials - Property of Example Vendor\n5724-M00, 5724-S92, 5698-B07\n\u00a9 Copyright Example Vendor Corp. 2005, 2008. All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication, or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Corp.\n";

	private static String THISCLASS = "XMLPolicyLoadController";

	private static final String cvMyVersion = "2008/07/22";

	/**
	 * Set by -T; turns on the stderr progress lines and is passed to each backend through
	 * setTrace. Together with ivVerbose it also keeps the ticker from starting around backend
	 * calls, since those modes print their own progress text.
	 */
	private boolean ivTrace = false;

	/**
	 * Set by -V; prints the informational progress messages to stdout and is passed to each
	 * backend through setVerbose.
	 */
	private boolean ivVerbose = false;

	/**
	 * Set by -u -c; makes the update path stop after checking the policy, so no runtime policy is
	 * fetched, nothing is merged and nothing in the runtime changes.
	 */
	private boolean ivCheck = false;

	/**
	 * Set by -r; makes updatePolicy send the merger's remove list to the runtime before it creates
	 * and changes resources.
	 */
	private boolean ivRemove = false;

	/**
	 * Set when -t names a template on the command line. Besides selecting template expansion,
	 * buildAndCheckPolicy reads it to choose SAMP0048E over SAMP0002E when a file built from a
	 * template fails, and buildAndCheckPolicyPW passes it on as the template switch.
	 */
	private boolean ivTemplate = false;

	/**
	 * Include file names found by the last template expansion; processTemplate replaces the vector
	 * and getPolicyInfo copies its entries into the info of a template.
	 */
	private Vector ivTemplateIncludes = new Vector();

	/**
	 * Decides whether actions wait for a y answer on stdin or go ahead at once, whether warnings
	 * raise the return code to 12, and which form dumpErrorMessagesByName uses for the loader's
	 * messages.
	 */
	private int ivMode = INTERACTIVE; // interactive mode by default

	private static final int INTERACTIVE = 1;

	private static final int NON_INTERACTIVE = 0;

	/**
	 * Path of the policy being handled, written by most actions before they load a file so that it
	 * is at hand for error reporting.
	 */
	private String ivPolicyLocation = "";

	/**
	 * Template path as handed to processTemplate, before any Windows path conversion;
	 * buildAndCheckPolicy names it in SAMP0048E.
	 */
	private String ivTopLevelFile = "";

	private EEZLogger ivLogger = null;

	/**
	 * Set to true when a policy or template file can't be read; nothing in this class sets it back
	 * to false, so it stays true for the rest of the instance's life and from then on keeps
	 * getPolicyInfo from printing SAMP0004E.
	 */
	private boolean ivFileNotFound = false;

	/**
	 * processTemplate sets this on any failure, so that the operation in progress skips building
	 * the policy. activatePolicy and the six-argument updatePolicy clear it when they start.
	 */
	private boolean ivTemplateProcessingFailed = false;

	/**
	 * Return code of the last action: 0 success, 1 usage error, 2 failure, 12 warnings in
	 * non-interactive mode. It is static so main_int and getReturnCode can read it after the work
	 * is done, and a later failure in the same action overwrites 12 with 2.
	 */
	private static int cvRC = 0;

	/**
	 * Raw uname output taken from args[0] by main. It stays empty when the class is used only
	 * through its public methods and main has not run in the same JVM, so the Interix path checks
	 * then never match and parseForOS returns an empty label.
	 */
	private static String ivUnameOutput = "";

	/**
	 * Ticker started by startTicking; only the most recent one is referenced, so every start has
	 * to be matched by a stop before the next start.
	 */
	private SAMPolicyTicker ivTicker = null;

	/**
	 * Defaults to interactive mode, in which every change to the runtime waits for a y answer on
	 * stdin.
	 */
	public XMLPolicyLoadController() {
		this(INTERACTIVE);
	}

	/**
	 * Stores the mode and fetches the shared logger; the -q flag later changes only ivMode, so the
	 * logger keeps the mode passed here.
	 */
	public XMLPolicyLoadController(int mode) {
		String methodName = "ctor";

		ivMode = mode;

		// initialize logger, part of SAMPolicyLogger
		SAMPolicyLogger.setMode(ivMode);
		ivLogger = SAMPolicyLogger.getLogger();

		if (ivLogger.isLoggable(EEZLevel.FINE)) {
			ivLogger.fine(THISCLASS, "ctor", "*** Version *** "
					+ cvMyVersion);
			ivLogger
					.entering(
							THISCLASS,
							"ctor",
							new String[] {
								"Revision information: "
										+ "$Id: XMLPolicyLoadController.java,v 1.106.2.1 2008/07/24 08:34:52 developer Exp $" });

			ivLogger.fine(THISCLASS, "ctor", new StringBuffer("Mode is:")
					.append(mode).toString());
		}
	}

	/**
	 * Command-line entry: args[0] must be the uname output and args[1] onward are at most six tool
	 * parameters, copied into parm1 to parm6. Unused slots stay empty strings, so checkParams can
	 * test them with length and equals without null checks. Example: {uname, -q, -a, p.xml} gives
	 * parm1 -q, parm2 -a, parm3 p.xml and empty parm4 to parm6.
	 */
	public static void main(String[] args) {
		String THISMETHOD = "main";
		String parm1 = "";
		String parm2 = "";
		String parm3 = "";
		String parm4 = "";
		String parm5 = "";
		String parm6 = "";

		XMLPolicyLoadController controller = new XMLPolicyLoadController();

		// Fewer than two entries means there is no action at all: print usage, set return code 1
		// and leave through exitOrReturn, which exits the JVM unless the stored uname begins with
		// Interix.
		if (args.length < 2) {
			// immediately exit in case of invocation with too few arguments
			if (controller.ivLogger.isLoggable(EEZLevel.FINE)) {
				controller.ivLogger
						.fine(THISCLASS, THISMETHOD, "too few arguments");
			}

			controller.printUsageStatement();
			cvRC = 1;
			exitOrReturn(ivUnameOutput, cvRC);
			return;
		} else if (args.length == 2) {
			ivUnameOutput = args[0];
			parm1 = args[1];
		} else if (args.length == 3) {
			ivUnameOutput = args[0];
			parm1 = args[1];
			parm2 = args[2];
		} else if (args.length == 4) {
			ivUnameOutput = args[0];
			parm1 = args[1];
			parm2 = args[2];
			parm3 = args[3];
		} else if (args.length == 5) {
			ivUnameOutput = args[0];
			parm1 = args[1];
			parm2 = args[2];
			parm3 = args[3];
			parm4 = args[4];
		} else if (args.length == 6) {
			ivUnameOutput = args[0];
			parm1 = args[1];
			parm2 = args[2];
			parm3 = args[3];
			parm4 = args[4];
			parm5 = args[5];
		} else if (args.length == 7) {
			ivUnameOutput = args[0];
			parm1 = args[1];
			parm2 = args[2];
			parm3 = args[3];
			parm4 = args[4];
			parm5 = args[5];
			parm6 = args[6];
		} else {
			// More than seven entries exceed the six parameter slots and are treated as a usage
			// error with return code 1.
			if (controller.ivLogger.isLoggable(EEZLevel.FINE)) {
				controller.ivLogger.fine(THISCLASS, THISMETHOD,
						"too many arguments");
			}
			controller.printUsageStatement();
			cvRC = 1;
			exitOrReturn(ivUnameOutput, cvRC);
			return;
		}

		// checkParams may already have called exitOrReturn on a usage error; when that call
		// returned, this one repeats it with the same code.
		controller.checkParams(parm1, parm2, parm3, parm4, parm5, parm6);
		exitOrReturn(ivUnameOutput, cvRC);
	}

	/**
	 * same as main, but returns the return code
	 */
	public static int main_int(String[] args) {
		// The code can be returned only when exitOrReturn did not end the JVM, that is when
		// args[0] begins with Interix; otherwise System.exit already ran inside main.
		main(args);
		return cvRC;
	}

	/**
	 * Reads the parameters left to right: -T, -V and -q set a flag and call this method again with
	 * everything shifted one slot left, so flags must come before the action and each flag uses up
	 * one of the six slots. The first other parameter selects one action, and wrong arguments for
	 * it print usage with return code 1. Example: -T -q -d becomes -q -d, then -d with ivTrace
	 * true and ivMode NON_INTERACTIVE, and deactivatePolicy runs without a prompt.
	 */
	private void checkParams(String parm1, String parm2, String parm3,
			String parm4, String parm5, String parm6) {
		String methodName = "checkParams";

		if (ivLogger.isLoggable(EEZLevel.FINEST)) {
			ivLogger.entering(THISCLASS, "checkParams", new String[] { parm1,
					parm2, parm3, parm4, parm5, parm6 });

			ivLogger.finest(THISCLASS, "checkParams", new StringBuffer(
					"uname: ").append(ivUnameOutput).toString());
		}

		if (parm1.equals("-T")) {
			// trace is on
			ivTrace = true;
			// shift all parameters by 1 to the left
			checkParams(parm2, parm3, parm4, parm5, parm6, "");
		} else if (parm1.equals("-V")) {
			// verbose mode is on
			ivVerbose = true;
			// shift all parameters by 1 to the left
			checkParams(parm2, parm3, parm4, parm5, parm6, "");
		} else if (parm1.equals("-q")) {
			// non-interactive mode is on
			ivMode = NON_INTERACTIVE;
			// shift all parameters by 1 to the left
			checkParams(parm2, parm3, parm4, parm5, parm6, "");
		} else if (parm1.equals("-a")) {
			// activate policy
			if (parm3.equals("-cf")) {
				// if three parameters passed - the third must be -cf
				String tempfilename = "";
				// check << xmllcmd -a <policy> -cf <config> >>
				if (parm2.length() == 0 || parm4.length() == 0
						|| parm5.length() != 0) {
					// The -cf form is recognised by its place in parm3: both the policy and the
					// config file are required and nothing may follow the config file, so -a p.xml
					// -cf c.cfg x ends here with code 1.
					printUsageStatement();
					cvRC = 1;
					exitOrReturn(ivUnameOutput, cvRC);
					return;
				} else {
					// process template
					tempfilename = templateProcessing(parm4, parm2);

					// templateProcessing returns the name of the expanded file, or an empty string
					// on failure, which skips activation. ivTemplate stays false, so the expanded
					// file is activated as a plain policy.
					if (!tempfilename.equals("")) {
						activatePolicy(tempfilename, null, ivMode, ivTemplate);
					}
				}
			} else {
				// A template is accepted only as the last parameter: -a -t t.tmpl passes, while -a
				// -t t.tmpl x fails this test and then the usage test below, because parm3 is not
				// empty.
				if (parm2.equals("-t") && parm3.length() != 0
						&& parm4.length() == 0) {
					// check << xmllcmd -a -t <template> >>
					ivTemplate = true;
					activatePolicy(parm3, null, ivMode, ivTemplate);
				} else {
					// check << xmcdb -a <policy> >>
					// no -cf parameter here
					if (parm2.length() == 0 || parm3.length() != 0
							|| parm2.equals("-t")) {
						printUsageStatement();
						cvRC = 1;
						exitOrReturn(ivUnameOutput, cvRC);
						return;
					}

					// Plain -a <policy>; the test above makes sure nothing follows the file name
					// and that the file name is not -t.
					activatePolicy(parm2, null, ivMode, ivTemplate);
				}
			}
		} else if (parm1.equals("-u")) {
			// update policy
			if (parm2.equals("-t") && parm3.length() != 0 && parm4.length() == 0) {
				// check << xmllcmd -u -t <template> >>
				ivTemplate = true;
				// Update from a template: the template is expanded and the result merged with the
				// runtime policy; ivCheck is already true when -c came before -t.
				updatePolicy(parm3, null, ivMode, ivRemove, ivCheck, ivTemplate);
			} else {
				// -c after -u sets ivCheck and re-enters with -u kept in front and the rest
				// shifted, so -u -c p.xml is handled as -u p.xml in check-only mode and -u -c -t
				// t.tmpl as a check of the template.
				if (parm2.equals("-c")) {
					// check << xmllcmd -u -c <policy> >>
					ivCheck = true;
					checkParams(parm1, parm3, parm4, parm5, parm6, "");
				} else if (parm2.length() != 0 && parm3.length() == 0
						&& !parm2.equals("-t")) {
					updatePolicy(parm2, null, ivMode, ivRemove, ivCheck,
							ivTemplate);
				} else {
					printUsageStatement();
					cvRC = 1;
					exitOrReturn(ivUnameOutput, cvRC);
					return;
				}
			}
		} else if (parm1.equals("-r")) {
			// update policy, remove not needed resources
			ivRemove = true;
			// Both -r calls pass false for checkOnly, so a removal run can't be limited to a
			// check.
			if (parm2.equals("-t") && parm3.length() != 0 && parm4.length() == 0) {
				// check << xmllcmd -r -t <template> >>
				ivTemplate = true;
				updatePolicy(parm3, null, ivMode, ivRemove, false, ivTemplate);
			} else {
				// check << xmcdb -r <policy> >>
				if (parm2.length() == 0 || parm3.length() != 0
						|| parm2.equals("-t")) {
					printUsageStatement();
					cvRC = 1;
					exitOrReturn(ivUnameOutput, cvRC);
					return;
				}
				updatePolicy(parm2, null, ivMode, ivRemove, false, ivTemplate);
			}

		} else if (parm1.equals("-d")) {
			// deactivate policy
			if (parm2.length() != 0) {
				printUsageStatement();
				cvRC = 1;
				exitOrReturn(ivUnameOutput, cvRC);
				return;
			}
			// -d takes no further parameter; whether it prompts depends on ivMode.
			deactivatePolicy(ivMode);
		} else if (parm1.equals("-D")) {
			// remove inactive policy
			if (parm2.equals("-t") && parm3.length() != 0 && parm4.length() == 0) {
				// check << xmcdb -D -t <template> >>
				ivTemplate = true;
				// -D builds the given policy, compares it with the runtime policy and removes the
				// resources on the merger's remove list; -D -t uses an expanded template as the
				// source.
				removePolicy(ivMode, parm3, null, ivTemplate);
			} else if (parm2.length() == 0 || parm3.length() != 0
					|| parm2.equals("-t")) {
				printUsageStatement();
				cvRC = 1;
				exitOrReturn(ivUnameOutput, cvRC);
				return;
			} else {
				removePolicy(ivMode, parm2, null, ivTemplate);
			}
		} else if (parm1.equals("-s")) {
			// save complete runtime exchange resource policy into file
			if (parm3.length() != 0) {
				printUsageStatement();
				cvRC = 1;
				exitOrReturn(ivUnameOutput, cvRC);
				return;
			}
			// -s takes at most one file name; an empty parm2 makes savePolicy derive a file name
			// under /var/ct from the current time and the domain name.
			savePolicy(parm2);
		} else if (parm1.equals("-c")) {
			// check XML policy file validity
			if (parm2.equals("-t") && parm3.length() != 0 && parm4.length() == 0) {
				// check << xmcdb -c -t <template> >>
				ivTemplate = true;
				// ivPolicyLocation is set first so it holds the name given on the command line. A
				// caught exception only ends the check, since buildAndCheckPolicy and
				// processTemplate print their message and set cvRC before throwing.
				try {
					ivPolicyLocation = parm3;
					buildAndCheckPolicy(parm3, null, "empty", ivMode,
							ivTemplate);
				} catch (EEZApplicationException e) {
					if (ivLogger.isLoggable(EEZLevel.FINE)) {
						ivLogger.fine(THISCLASS, "checkParams", e.getMessage());
					}
				}
				// terminate connection to runtime
				SAMOperationBackend backend = new SAMOperationBackend("");
				// buildAndCheckPolicy, getPolicyInfo and loadPolicy leave the runtime connection
				// open, so the -c, -i and -test branches end it here through a new backend object,
				// as updatePolicy and removePolicy do at their own end.
				backend.terminateConnection();
			} else if (parm2.length() == 0 || parm3.length() != 0
					|| parm2.equals("-t")) {
				printUsageStatement();
				cvRC = 1;
				exitOrReturn(ivUnameOutput, cvRC);
				return;
			} else {
				try {
					ivPolicyLocation = parm2;
					buildAndCheckPolicy(parm2, null, "empty", ivMode,
							ivTemplate);
				} catch (EEZApplicationException e) {
					if (ivLogger.isLoggable(EEZLevel.FINE)) {
						ivLogger.fine(THISCLASS, "checkParams", e.getMessage());
					}
				}
				// terminate connection to runtime
				SAMOperationBackend backend = new SAMOperationBackend("");
				backend.terminateConnection();
			}
		} else if (parm1.equals("-i")) {
			// get policy information
			if (parm2.equals("-t") && parm3.length() != 0 && parm4.length() == 0) {
				// check << xmcdb -i -t <templatepath> >>
				ivTemplate = true;
				getPolicyInfo(parm3, null, ivMode, ivTemplate);
				// terminate connection to runtime
				SAMOperationBackend backend = new SAMOperationBackend("");
				backend.terminateConnection();
			} else if (parm2.length() == 0 || parm3.length() != 0
					|| parm2.equals("-t")) {
				printUsageStatement();
				cvRC = 1;
				exitOrReturn(ivUnameOutput, cvRC);
				return;
			} else {
				getPolicyInfo(parm2, null, ivMode, ivTemplate);
				// terminate connection to runtime
				SAMOperationBackend backend = new SAMOperationBackend("");
				backend.terminateConnection();
			}
		} else if (parm1.equals("-test")) {
			// -test only loads or expands the policy; the returned XML text is dropped, so the
			// outcome shows only through messages and cvRC.
			loadPolicy(parm2, ivMode);
			// terminate connection to runtime
			SAMOperationBackend backend = new SAMOperationBackend("");
			backend.terminateConnection();
		} else if (parm1.equals("-h")) {
			// -h alone prints usage and leaves cvRC at its current value; -h followed by anything
			// is a usage error with code 1.
			if (parm2.length() != 0) {
				printUsageStatement();
				cvRC = 1;
				exitOrReturn(ivUnameOutput, cvRC);
				return;
			}
			printUsageStatement();
		} else {
			// Any unknown first parameter, including the empty one left after all flags were
			// shifted away, is a usage error.
			printUsageStatement();
			cvRC = 1;
			exitOrReturn(ivUnameOutput, cvRC);
			return;
		}

		if (ivLogger.isLoggable(EEZLevel.FINEST)) {
			ivLogger.exiting(THISCLASS, "checkParams");
		}
	}

	// ////////////////////////////////////////////////////////////
	// remove policy

	private void removePolicy(int mode, String filename,
			String filenameForMessages, boolean templateProcessing) {
		// Removes from the runtime the resources that the merger lists after comparing the given
		// policy with the current runtime policy; nothing is created or changed. Order: optional
		// template expansion, buildPolicy on the file, getCurrentPolicy from the runtime, the
		// merger's remove list, confirmation, removeResources. Failures set cvRC to 2, and the
		// runtime connection is ended on the normal and the caught-error paths.
		String methodName = "removePolicy";
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, "removePolicy",
					new String[] { String.valueOf(mode), filename,
							filenameForMessages,
							String.valueOf(templateProcessing) });
		}

		// save away for error messages
		ivPolicyLocation = filename;

		String filenameToUse = filename;
		// The path is converted to Windows form only when filenameForMessages is null, that is
		// when the call comes from the command line; the public wrappers convert it themselves and
		// pass the typed name for messages. A failed conversion is logged and the path is used
		// unchanged.
		if ((filenameForMessages == null)
				&& (ivUnameOutput.indexOf("Interix") != -1)) {
			try {
				filenameToUse = SAMPolicyUtils.getWinFilePath(filename);
			} catch (Exception winfilepathexp) {
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "removePolicy", new StringBuffer(
							"caught exception: ").append(winfilepathexp)
							.toString());
				}
			}
		}

		// Messages show filenameForMessages when it is given and otherwise the path as passed in,
		// so the converted path made here never reaches a message.
		String filenameOut = filenameForMessages;
		if (filenameForMessages == null) {
			filenameOut = filename;
		}

		// if template processing is enforced
		String tempfilename = "";
		// processTemplate writes the expanded policy to a temporary file and returns its name; on
		// failure it sets ivTemplateProcessingFailed, which makes this method skip the build
		// below.
		if (templateProcessing) {
			try {
				tempfilename = processTemplate(filenameToUse, filenameOut, true);
			} catch (EEZApplicationException e) {
				cvRC = 2;
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "removePolicy", new StringBuffer(
							"caught IOException:").append(e.getMessage())
							.toString());
				}
			}
		}

		// no errors found has happened yet or template processing was not
		// enforced
		if (!ivTemplateProcessingFailed) {
			if (templateProcessing) {
				// template has been processed
				filenameToUse = tempfilename;
			}
			try {
				// buildPolicy loads the file without the extra rules that buildAndCheckPolicy
				// adds, and it doesn't print a success or failure message.
				boolean successful = true;

				// build policy object from XML
				SAMPolicy policy = buildPolicy(filenameToUse, filenameOut,
						"empty", mode);

				// get current policy out of the runtime
				SAMPolicy currentPolicy = getCurrentPolicy();

				// handle policies
				SAMPolicyMerger ivMerger = new SAMPolicyMerger(currentPolicy,
						policy);
				// Only the remove list is used here; merge is not called, unlike in updatePolicy.
				ivMerger.handleCurrentPolicy();
				ivMerger.buildRemoveListWithCurrentPolicy();

				boolean doit = false;
				// Interactive mode asks once on stdin, and only y or Y goes ahead, while end of
				// input counts as no; non-interactive mode goes ahead at once.
				if (ivMode == INTERACTIVE) {
					EEZMessage message = SAMPolicyLogger.getMsgHandler()
							.getEEZMessage("SAMP1111I", new String[] {});
					SAMPolicyLogger.printToStdOutLn(message.getText());

					BufferedReader in = new BufferedReader(
							new InputStreamReader(System.in));
					String answer = in.readLine();
					if (answer != null) {
						doit = answer.equalsIgnoreCase("y");
					}
				} else {
					doit = true;
					if (ivTrace) {
						SAMPolicyLogger
								.printToStdErrLn("Not interactive - update policy without user interaction...");
					}
				}

				// removeResources is handed the newly built policy here, whereas updatePolicy
				// hands it the current runtime policy.
				if (doit) {
					// remove resources
					successful = removeResources(policy, ivMerger
							.getRemoveResourceList());

					if (successful)
					// everything OK - update policy succeeded
					{
						EEZMessage message = SAMPolicyLogger.getMsgHandler()
								.getEEZMessage("SAMP1009I", new String[] {});
						SAMPolicyLogger.printMessageToStdOut(message);
					} else {
						// resources could not be removed
						cvRC = 2;
					}
				} else {
					EEZMessage message = SAMPolicyLogger.getMsgHandler()
							.getEEZMessage("SAMP1010I", new String[] {});
					SAMPolicyLogger.printMessageToStdOut(message);
				}
			} catch (IOException ioe) {
				// An IOException here comes from the calls in the block, such as reading the
				// answer, and is reported with SAMP0040E naming the policy.
				cvRC = 2;
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "removePolicy", new StringBuffer(
							"caught IOException:").append(ioe.getMessage())
							.toString());
				}
				EEZMessage message = SAMPolicyLogger.getMsgHandler()
						.getEEZMessage(
								"SAMP0040E",
								new String[] { filenameOut,
										ioe.getLocalizedMessage() });
				SAMPolicyLogger.printMessageToStdOut(message);
			} catch (EEZApplicationException e) {
				// buildPolicy and getCurrentPolicy print their own message before throwing, so
				// only a log entry is added.
				cvRC = 2;
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "removePolicy", e.getMessage());
				}
			}
		}

		// disconnect from the runtime
		SAMOperationBackend backend = new SAMOperationBackend("");
		// A new backend object ends the runtime connection whether or not the removal ran.
		backend.terminateConnection();

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, "removePolicy");
		}
	}

	// ////////////////////////////////////////////////////////////
	// update policy

	public void updatePolicy(String filename, String filenameForMessages,
			int mode, boolean remove, boolean checkOnly, boolean templateProcessing) {
		// Merges a policy file or template into the running policy. The file is checked with all
		// rules and the method stops there for checkOnly or an invalid policy; otherwise the file
		// is loaded again through getNewPolicy, the merger compares it with the current runtime
		// policy, and after confirmation resources are removed when remove is set, then created
		// and changed. cvRC and the template failure flag are reset first, and the runtime
		// connection is ended at the end.
		String methodName = "updatePolicy";

		cvRC = 0;
		ivTemplateProcessingFailed = false;

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, "updatePolicy", new String[] {
					filename, filenameForMessages, String.valueOf(mode),
					String.valueOf(remove), String.valueOf(checkOnly),
					String.valueOf(templateProcessing) });
		}

		// if template processing is enabled
		String tempfilename = "";
		String filenameToUse = filename;
		if ((filenameForMessages == null)
				&& (ivUnameOutput.indexOf("Interix") != -1)) {
			try {
				filenameToUse = SAMPolicyUtils.getWinFilePath(filename);
			} catch (Exception winfilepathexp) {
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "updatePolicy", new StringBuffer(
							"caught exception: ").append(winfilepathexp)
							.toString());
				}
			}
		}

		String filenameOut = filenameForMessages;
		if (filenameForMessages == null) {
			filenameOut = filename;
		}

		// Name used only in the SAMP0040E message below; for /tmp/p.xml it is
		// /tmp/p.xmlupdate.tmp, because no separator is added.
		String temporaryfilename = new StringBuffer(String
				.valueOf(filenameToUse)).append("update.tmp").toString();

		// save away for error messages
		ivPolicyLocation = filename;

		// if template processing is enforced
		if (templateProcessing) {
			try {
				tempfilename = processTemplate(filenameToUse, filenameOut, true);
			} catch (EEZApplicationException e) {
				cvRC = 2;
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "updatePolicy", new StringBuffer(
							"caught IOException:").append(e.getMessage())
							.toString());
				}
			}
		}

		if (!ivTemplateProcessingFailed)
		// if no errors occur
		{
			if (templateProcessing) {
				// now the tempfile is the new file to use
				filenameToUse = tempfilename;
			}

			// templateProcessing is passed as false because any template has already been expanded
			// into filenameToUse.
			try {

				// build policy object from XML
				SAMPolicy policy = buildAndCheckPolicy(filenameToUse,
						filenameOut, "empty", mode, false);

				// With checkOnly the method ends after the check whether the policy is valid or
				// not, and cvRC stays as the check set it; an invalid policy without checkOnly
				// sets code 2 and prints SAMP1011I.
				if (checkOnly || !policy.isValid()) {
					if (!checkOnly)
					// the policy is invalid - building the policy object was
					// not possible
					{
						cvRC = 2;
						if (ivTrace) {
							SAMPolicyLogger
									.printToStdErrLn("policy is invalid - not able to use it for update");
						}
						EEZMessage message = SAMPolicyLogger.getMsgHandler()
								.getEEZMessage("SAMP1011I", new String[] {});
						SAMPolicyLogger.printMessageToStdOut(message);
					}
				} else
				// checkOnly is false, the policy is valid
				{

					boolean successful = true;

					// get current policy out of the runtime
					SAMPolicy currentPolicy = getCurrentPolicy();

					// The file is loaded a second time without extra rules; the merger compares
					// this copy with the runtime policy, while create and change below are sent
					// with the checked copy.
					SAMPolicy newPolicy = getNewPolicy(filenameToUse,
							filenameOut);

					// handle policies
					SAMPolicyMerger ivMerger = new SAMPolicyMerger(
							currentPolicy, newPolicy);
					// merge fills the lists that are read below for removal, creation and change.
					ivMerger.merge();

					boolean doit = false;

					if (ivMode == INTERACTIVE) {
						EEZMessage message = SAMPolicyLogger.getMsgHandler()
								.getEEZMessage("SAMP1111I", new String[] {});
						SAMPolicyLogger.printToStdOutLn(message.getText());

						BufferedReader in = new BufferedReader(
								new InputStreamReader(System.in));
						String answer = in.readLine();
						if (answer != null) {
							doit = answer.equalsIgnoreCase("y");
						}
					} else {
						doit = true;
						if (ivTrace) {
							SAMPolicyLogger
									.printToStdErrLn("Not interactive - update policy without user interaction...");
						}
					}

					// Reset to true so that, with remove off, the create and change step runs
					// after every yes.
					successful = true;

					if (doit) {

						// remove if in step 1 is enabled
						if (remove)
							successful = removeResources(currentPolicy,
									ivMerger.getRemoveResourceList());

						// Removal runs first and is handed the current runtime policy; if it
						// reports errors, create and change are skipped and cvRC is 2.
						if (successful)
						// no error until now
						{

							// create and change resources in one step
							successful = createAndChangeResources(policy,
									ivMerger.getCreateResourceList(), ivMerger
											.getChangeResourceList(), ivMerger
											.getAttributesList());
						}

						if (successful)
						// everything OK - update policy succeeded
						{
							EEZMessage message = SAMPolicyLogger
									.getMsgHandler().getEEZMessage(
											"SAMP1009I", new String[] {});
							SAMPolicyLogger.printMessageToStdOut(message);
						} else {
							cvRC = 2;
						}
					} else {
						EEZMessage message = SAMPolicyLogger.getMsgHandler()
								.getEEZMessage("SAMP1010I", new String[] {});
						SAMPolicyLogger.printMessageToStdOut(message);
					}
				}
			} catch (IOException ioe) {
				// An IOException here comes from the calls in the block, such as reading the
				// answer; the message names the derived update.tmp name, not the policy.
				cvRC = 2;
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "updatePolicy", new StringBuffer(
							"caught IOException:").append(ioe.getMessage())
							.toString());
				}
				EEZMessage message = SAMPolicyLogger.getMsgHandler()
						.getEEZMessage(
								"SAMP0040E",
								new String[] { temporaryfilename,
										ioe.getLocalizedMessage() });
				SAMPolicyLogger.printMessageToStdOut(message);
			} catch (EEZApplicationException e) {
				cvRC = 2;
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger
							.fine(THISCLASS, "updatePolicy", e.getMessage());
				}
			}
		}

		// disconnect - used for -r option
		SAMOperationBackend backend = new SAMOperationBackend("");
		// Ends the runtime connection after checks, refusals and caught errors alike.
		backend.terminateConnection();

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, "updatePolicy");
		}
	}

	private boolean createAndChangeResources(SAMPolicy completePolicy,
			EEZResourceList createResourceList, EEZResourceList changeResourceList,
			EEZResourceList attributesList) {
		// Sends the create and change lists to the runtime in one backend.updatePolicy call
		// together with the complete checked policy, and returns false when the backend reports
		// any error. The backend gets the change list before the create list, the reverse of this
		// method's parameter order. A null error list counts as success.
		String methodName = "createAndChangeResources";
		boolean returnValue = true;

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, "createAndChangeResources",
					new String[] {});
		}

		EEZMessage message = null;

		// created and loaded policy is sent to the runtime
		SAMOperationBackend backend = new SAMOperationBackend("empty");
		backend.setTrace(ivTrace);
		backend.setVerbose(ivVerbose);
		if (ivTrace) {
			SAMPolicyLogger
					.printToStdErrLn("now calling backend to create/change resources...");
		}
		if (ivVerbose) {
			message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
					"SAMP1108I", new String[] {});
			SAMPolicyLogger.printToStdOutLn(message.getText());
		}

		// if running with or without trace - no ticking is needed
		if (!ivTrace && !ivVerbose) {
			// The ticker runs only when neither trace nor verbose output is on; start and stop are
			// guarded by the same test, so they stay paired.
			startTicking();
		}
		backend
				.updatePolicy(completePolicy, changeResourceList, createResourceList);
		SAMPolicyErrorList errorList = backend.getReturnErrorList();

		if (errorList == null) {
			errorList = new SAMPolicyErrorList();
		}

		// if running with or without trace - no ticking is needed
		if (!ivTrace && !ivVerbose) {
			stopTicking();
		}

		// Errors print SAMP0065E as a header followed by each runtime error message in list order,
		// and set cvRC to 2.
		if (!errorList.getPolicyErrors().isEmpty()) {
			// errors occured when sending new policy to runtime
			returnValue = false;
			cvRC = 2;
			if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger
						.fine(
								THISCLASS,
								"createAndChangeResources",
								"Update of the policy could not be performed. Following errors occured:");
			}

			message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
					"SAMP0065E", new String[] {});
			SAMPolicyLogger.printMessageToStdOut(message);

			ArrayList errors = errorList.getPolicyErrors();
			Iterator errorIter = errors.iterator();
			while (errorIter.hasNext()) {
				SAMPolicyError error = (SAMPolicyError) errorIter.next();

				message = error.getEEZMessage();
				SAMPolicyLogger.printMessageToStdOut(message);
			}

		} else {
			// errors list was empty - no error occured in runtime while trying
			// to send the policy
			if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger.fine(THISCLASS, "createAndChangeResources",
						"Resources have been successfully created / changed");
			}
			if (ivVerbose) {
				message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
						"SAMP1110I", new String[] {});
				SAMPolicyLogger.printMessageToStdOut(message);
			}
		}

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, "createAndChangeResources");
		}

		return returnValue;
	}

	private boolean removeResources(SAMPolicy currentPolicy, EEZResourceList removeResourceList) {
		// Same pattern as createAndChangeResources, but calls backend.remove with the given policy
		// and remove list and reports success with SAMP1109I in verbose mode. Returns false and
		// sets cvRC to 2 when the backend returns any error; a null error list counts as success.
		String methodName = "removeResources";
		boolean returnValue = true;

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, "removeResources", new String[] {});
		}

		EEZMessage message = null;

		// created and loaded policy is sent to the runtime
		SAMOperationBackend backend = new SAMOperationBackend("empty");
		backend.setTrace(ivTrace);
		backend.setVerbose(ivVerbose);
		if (ivTrace) {
			SAMPolicyLogger
					.printToStdErrLn("now calling backend to remove resources...");
		}
		if (ivVerbose) {
			message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
					"SAMP1108I", new String[] {});
			SAMPolicyLogger.printToStdOutLn(message.getText());
		}

		// if running with or without trace - no ticking is needed
		if (!ivTrace && !ivVerbose) {
			startTicking();
		}

		backend.remove(currentPolicy, removeResourceList);
		SAMPolicyErrorList errorList = backend.getReturnErrorList();

		if (errorList == null) {
			errorList = new SAMPolicyErrorList();
		}

		// if running with or without trace - no ticking is needed
		if (!ivTrace && !ivVerbose) {
			stopTicking();
		}

		if (!errorList.getPolicyErrors().isEmpty()) {
			// errors occured when sending new policy to runtime
			returnValue = false;
			cvRC = 2;
			if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger
						.fine(
								THISCLASS,
								"removeResources",
								"Removal of the resources could not be performed. Following errors occured:");
			}

			message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
					"SAMP0065E", new String[] {});
			SAMPolicyLogger.printMessageToStdOut(message);

			ArrayList errors = errorList.getPolicyErrors();
			Iterator errorIter = errors.iterator();
			while (errorIter.hasNext()) {
				SAMPolicyError error = (SAMPolicyError) errorIter.next();

				message = error.getEEZMessage();
				SAMPolicyLogger.printMessageToStdOut(message);
			}

		} else {
			// errors list was empty - no error occured in runtime while trying
			// to send the policy
			if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger.fine(THISCLASS, "removeResources",
						"Resources have been successfully removed");
			}
			if (ivVerbose) {
				message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
						"SAMP1109I", new String[] {});
				SAMPolicyLogger.printMessageToStdOut(message);
			}
		}

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, "removeResources");
		}

		return returnValue;
	}

	private SAMPolicy getNewPolicy(String filename, String filenameForMessages)
			throws EEZApplicationException {
		// Loads a policy file into a SAMPolicy with an empty rule list for the merger in
		// updatePolicy. A load that reports errors returns the policy marked invalid with cvRC 2
		// and prints nothing beyond trace output; an IOException during loading prints SAMP0006E,
		// sets ivFileNotFound and throws EEZApplicationException.
		String methodName = "getNewPolicy";

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, "getNewPolicy", new String[] { filename, filenameForMessages});
		}

		String filenameToUse = filename;
		if ((filenameForMessages == null)
				&& (ivUnameOutput.indexOf("Interix") != -1)) {
			try {
				filenameToUse = SAMPolicyUtils.getWinFilePath(filename);
			} catch (Exception winfilepathexp) {
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "getNewPolicy", new StringBuffer(
							"caught exception: ").append(winfilepathexp)
							.toString());
				}
			}
		}

		String filenameOut = filenameForMessages;
		if (filenameForMessages == null) {
			filenameOut = filename;
		}

		SAMPolicy newPolicy = new SAMPolicy(ivLogger);

		if (ivTrace) {
			SAMPolicyLogger.printToStdErrLn(new StringBuffer(
					"checking policy ").append(filenameOut).toString());
		}

		// message SAMP1100I
		if (ivVerbose) {
			EEZMessage message = SAMPolicyLogger.getMsgHandler()
					.getEEZMessage("SAMP1100I",
							new String[] { filenameOut });
			SAMPolicyLogger.printToStdOutLn(message.getText());
		}

		SAMPolicyLoader loader = new SAMPolicyLoader(true);

		boolean noError = true;

		// create list of additional rules that must be checked for this policy
		// action
		ArrayList rules = new ArrayList();

		try {
			// load the policy
			if (ivTrace) {
				SAMPolicyLogger.printToStdErrLn("calling load policy...");
			}

			if (ivVerbose) {
				// message SAMP1101I
				EEZMessage message = SAMPolicyLogger.getMsgHandler()
						.getEEZMessage("SAMP1101I", new String[] {});
				SAMPolicyLogger.printToStdOutLn(message.getText());
			}

			// Unlike the backend calls, the ticker here starts whatever the trace and verbose
			// settings are.
			startTicking();

			// call load policy
			noError = loader.loadSAMPolicy(filenameToUse, filenameOut, rules);
			newPolicy = loader.getActualPolicy();

			stopTicking();

			if (noError)
			// apparently everything was OK - the XML file is valid
			{
				if (ivTrace) {
					SAMPolicyLogger
							.printToStdErrLn("XML has been checked successfully and is valid !");
				}

			} else
			// error occurred
			{
				cvRC = 2;

				newPolicy.setValid(false);

				if (ivTrace) {
					SAMPolicyLogger.printToStdErrLn("XML is NOT valid !");
				}
			}
		} catch (IOException ioe) {
			// the file was not found
			stopTicking();
			// The ticker started above is stopped on this path too, which keeps start and stop
			// paired when loading fails.
			cvRC = 2;
			if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger.fine(THISCLASS, "getNewPolicy", new StringBuffer(
						"caught IOException:").append(ioe.getMessage())
						.toString());
			}
			// specific message regarding the fact that the given policy is not
			// accessible
			// not the loadPolicy Error constant
			EEZMessage message = SAMPolicyLogger.getMsgHandler()
					.getEEZMessage("SAMP0006E",
							new String[] { filenameOut });
			SAMPolicyLogger.printMessageToStdOut(message);

			if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger.fine(THISCLASS, "getNewPolicy", message.getText());
			}
			// set the global flag that the file was not found
			EEZApplicationException ae = new EEZApplicationException(message);
			ivFileNotFound = true;

			newPolicy.setValid(false);

			throw (ae);
		}

		ivLogger.finest(THISCLASS, "getNewPolicy", new StringBuffer(
				"----------- ResourceKeyTable: ").append(
				newPolicy.getResourceKeyTable()).toString());

		return newPolicy;
	}

	private SAMPolicy getCurrentPolicy() throws EEZApplicationException {
		// Fetches the running policy through backend.savePolicy and returns it only when it is
		// non-null and the error list is empty. Both failure cases print SAMP0010E, set cvRC to 2
		// and throw an EEZApplicationException carrying SAMP0010E; the single runtime errors are
		// printed but not put into the exception.
		String methodName = "getCurrentPolicy";

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, "getCurrentPolicy", new String[] {});
		}

		SAMPolicy currentPolicy = null;
		// The backend is created with the text empty as password, the same value the check paths
		// pass to the rules when no password was asked for.
		String emptyPassword = "empty";
		SAMOperationBackend backend = new SAMOperationBackend(emptyPassword);
		backend.setTrace(ivTrace);
		backend.setVerbose(ivVerbose);
		if (ivTrace) {
			SAMPolicyLogger
					.printToStdErrLn("now calling backend to retrieve current policy...");
		}
		if (ivVerbose) {
			EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
					"SAMP1106I", new String[] {});
			SAMPolicyLogger.printToStdOutLn(message.getText());
		}

		// if running with or without trace - no ticking is needed
		if (!ivTrace && !ivVerbose) {
			startTicking();
		}

		currentPolicy = backend.savePolicy();
		SAMPolicyErrorList errorList = backend.getReturnErrorList();

		// if running with or without trace - no ticking is needed
		if (!ivTrace && !ivVerbose) {
			stopTicking();
		}

		if (currentPolicy != null && ivLogger.isLoggable(EEZLevel.FINEST)) {
			ivLogger.finest(THISCLASS, "getCurrentPolicy", new StringBuffer(
					"----------- ResourceKeyTable: ").append(
					currentPolicy.getResourceKeyTable()).toString());
		}

		// everything is OK until now
		if (currentPolicy != null) {
			// A non-null policy that comes with errors is still treated as a failed fetch.
			if (!errorList.getPolicyErrors().isEmpty()) {
				// error list is not empty - errors occurred when trying to
				// save the policy from the runtime
				cvRC = 2;
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger
							.fine(
									THISCLASS,
									"getCurrentPolicy",
									"Not able to save current policy. Following errors occured:");
				}
				EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
						"SAMP0010E", new String[] {});
				SAMPolicyLogger.printMessageToStdOut(message);

				EEZApplicationException ae = new EEZApplicationException(message);

				ArrayList errors = errorList.getPolicyErrors();
				Iterator errorIter = errors.iterator();
				while (errorIter.hasNext()) {
					SAMPolicyError error = (SAMPolicyError) errorIter.next();
					message = error.getEEZMessage();
					SAMPolicyLogger.printMessageToStdOut(message);
				}

				throw (ae);
			} else {
				// error list is empty - all OK
				return currentPolicy;
			}
		} else {
			// null policy received from backend - error occurred
			cvRC = 2;
			if (ivLogger.isLoggable(EEZLevel.FINEST)) {
				ivLogger.finest(THISCLASS, "getCurrentPolicy",
						"received null policy from backend...");
			}
			EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
					"SAMP0010E", new String[] {});
			SAMPolicyLogger.printMessageToStdOut(message);
			EEZApplicationException ae = new EEZApplicationException(message);

			throw (ae);
		}
	}

	private String processTemplate(String filename,
			String filenameForMessages, boolean writeToFile)
			throws EEZApplicationException {
		// Expands a template: the loader parses it into a DOM document, SAMPolicyTemplateHandler
		// assembles the complete policy from it and the uname output, and the result is either
		// written to a temporary file whose name is returned, or returned as policy text. A
		// template that fails to load returns an empty string, while handler errors still return
		// the result; both set ivTemplateProcessingFailed, so callers test the flag and not the
		// return value. An IOException throws EEZApplicationException after SAMP0006E.
		String methodName = "processTemplate(filename)";

		String tempfilename = "";

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, "processTemplate(filename)",
					new String[] {filename, filenameForMessages,
							String.valueOf(writeToFile)});
		}

		// save the top level template filename( = policy name) to have it
		// accessible
		// for error messages
		ivTopLevelFile = filename;

		String filenameToUse = filename;
		if ((filenameForMessages == null)
				&& (ivUnameOutput.indexOf("Interix") != -1)) {
			try {
				filenameToUse = SAMPolicyUtils.getWinFilePath(filename);
			} catch (Exception winfilepathexp) {
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "processTemplate(filename)",
							new StringBuffer("caught exception: ").append(
									winfilepathexp).toString());
				}
			}
		}

		String filenameOut = filenameForMessages;
		if (filenameForMessages == null) {
			filenameOut = filename;
		}

		// save away for error messages
		ivPolicyLocation = filenameToUse;

		SAMPolicyLoader loader = new SAMPolicyLoader(true);

		try {
			// loadSAMPolicyTemplate returns null when the file can't be loaded as a template; the
			// loader keeps the reasons, which dumpErrorMessagesByName prints below.
			Document templateDocument = loader.loadSAMPolicyTemplate(
					filenameToUse, filenameOut);
			// check for success
			if (templateDocument == null) {
				// error occurred while loading the template
				cvRC = 2;
				if (ivTrace) {
					SAMPolicyLogger
							.printToStdErrLn("Template file is NOT valid !");
				}

				// specific message regarding the fact that the given template
				// makes problems
				// message SAMP0002E
				EEZMessage errorMessage = SAMPolicyLogger.getMsgHandler()
						.getEEZMessage("SAMP0002E",
								new String[] { filenameOut });
				SAMPolicyLogger.printMessageToStdOut(errorMessage);
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "processTemplate(filename)",
							errorMessage.getText());
				}

				// The flag is set even though this method returns normally with an empty name, so
				// callers skip building the policy.
				ivTemplateProcessingFailed = true;
				// print out error messages
				loader.dumpErrorMessagesByName(filenameToUse,
						(ivMode == INTERACTIVE));
			} else {
				// template seems to be ok - load template

				// now processing of the template file is done by the template
				// handler
				SAMPolicyTemplateHandler ivTemplateHandler = new SAMPolicyTemplateHandler(
						loader.getActualPolicy(), templateDocument,
						filenameToUse, getUname());
				// the template is transformed into XML
				ivTemplateHandler.assembleAutomationPolicy();
				// retrieve includes that may have appeared in the template
				ivTemplateIncludes = ivTemplateHandler.getIncludes();

				// either write the complete policy into a temporary file
				// or return its content

				if (writeToFile) {
					// writeCompletePolicy(true) yields the name of the written file and false
					// yields the policy text; loadPolicy uses the text form.
					tempfilename = ivTemplateHandler
							.writeCompletePolicy(true);
				} else {
					tempfilename = ivTemplateHandler
							.writeCompletePolicy(false);
				}

				// copy all errors occurred in the template handler to the
				// loader
				if (!ivTemplateHandler.isNoErrorOccured()) {
					// some error occurred during processing of the template
					// message SAMP0048E
					if (writeToFile) {
						// SAMP0048E is printed only when a file was asked for; it names the
						// template and the template name with .complete.tmp appended, so t.tmpl
						// becomes t.tmpl.complete.tmp.
						String tempFileOut = new StringBuffer(String
								.valueOf(filenameOut)).append(
								".complete.tmp").toString();
						EEZMessage errorMessage = SAMPolicyLogger
								.getMsgHandler().getEEZMessage(
										"SAMP0048E",
										new String[] { filenameOut,
												tempFileOut });
						SAMPolicyLogger.printMessageToStdOut(errorMessage);
						if (ivLogger.isLoggable(EEZLevel.FINE)) {
							ivLogger.fine(THISCLASS,
									"processTemplate(filename)", errorMessage.getText());
						}
					}
					// something is wrong - nevertheless the resulting complete
					// policy must be known
					ivTemplateProcessingFailed = true;

					loader.addPolicy(ivTemplateHandler.getActualPolicy(),
							filenameToUse);
					loader.dumpErrorMessagesByName(filenameToUse,
							(ivMode == INTERACTIVE));
				}
			}
		} catch (IOException ioe) {
			// the file was not found
			cvRC = 2;
			if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger.fine(THISCLASS, "processTemplate(filename)",
						new StringBuffer("caught IOException:").append(
								ioe.getMessage()).toString());
			}
			// specific message regarding the fact that the given policy is not
			// accessible
			// not the loadPolicy Error constant
			EEZMessage message = SAMPolicyLogger.getMsgHandler()
					.getEEZMessage("SAMP0006E",
							new String[] { ioe.getMessage() });
			// Here SAMP0006E carries the exception text rather than the file name, unlike the
			// other SAMP0006E reports in this class.
			SAMPolicyLogger.printMessageToStdOut(message);

			if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger
						.fine(THISCLASS, "processTemplate(filename)", message.getText());
			}
			// set the global flag that the file was not found
			EEZApplicationException ae = new EEZApplicationException(message);
			ivFileNotFound = true;
			ivTemplateProcessingFailed = true;

			throw (ae);
		}

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, "processTemplate(filename)", tempfilename);
		}

		return tempfilename;
	}

	private String templateProcessing(String cfgFile, String policyPath) {
		// Handles -a <policy> -cf <config>: the loader expands the policy with the config file and
		// returns the temporary file name, or an empty string when expansion fails. The converted
		// paths are passed for file access and the typed ones for messages. No checked exception
		// leaves this method; an IOException becomes SAMP0001E with cvRC 2 and an empty result,
		// which makes checkParams skip activation, and ivTemplateProcessingFailed is not touched.
		String methodName = "templateProcessing(cfgfile, policypath)";
		String tempfilename = "";

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, "templateProcessing(cfgfile, policypath)",
					new String[] { cfgFile, policyPath });
		}

		// save away for error messages
		ivPolicyLocation = policyPath;

		String configFileLocation = cfgFile;
		// This method is called only from checkParams, so conversion doesn't depend on a message
		// name. Both conversions share one try, so if the policy path fails to convert, the config
		// path is left unconverted too.
		if (ivUnameOutput.indexOf("Interix") != -1) {
			try {
				ivPolicyLocation = SAMPolicyUtils.getWinFilePath(policyPath);
				configFileLocation = SAMPolicyUtils.getWinFilePath(cfgFile);
			} catch (Exception winfilepathexp) {
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "templateProcessing(cfgfile, policypath)",
							new StringBuffer("caught exception: ").append(
									winfilepathexp).toString());
				}
			}
		}

		SAMPolicyLoader loader = new SAMPolicyLoader(true);

		try {
			tempfilename = loader.processTemplate(ivPolicyLocation, policyPath, configFileLocation,
					cfgFile);
			if (tempfilename.equals("")) {
				cvRC = 2;
				if (ivTrace) {
					SAMPolicyLogger
							.printToStdErrLn("Template file is NOT valid !");
				}
				// message SAMP0002E
				EEZMessage errorMessage = SAMPolicyLogger.getMsgHandler()
						.getEEZMessage("SAMP0002E", new String[] { policyPath });
				SAMPolicyLogger.printMessageToStdOut(errorMessage);

				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "templateProcessing(cfgfile, policypath)",
							errorMessage.getText());
				}

				// Messages are dumped under the converted policy path, the same key the loader got
				// as its first argument.
				loader.dumpErrorMessagesByName(ivPolicyLocation,
						(ivMode == INTERACTIVE));
			}
		} catch (IOException ioex) {
			cvRC = 2;
			if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger.fine(THISCLASS, "templateProcessing(cfgfile, policypath)",
						new StringBuffer("caught IOException:").append(
								ioex.getMessage()).toString());
			}
			EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
					"SAMP0001E",
					new String[] { THISCLASS, "templateProcessing(cfgfile, policypath)",
							ioex.getMessage() });
			SAMPolicyLogger.printMessageToStdOut(message);
			if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger.fine(THISCLASS, "templateProcessing(cfgfile, policypath)",
						message.getText());
			}
		}

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, "templateProcessing(cfgfile, policypath)", tempfilename);
		}
		return tempfilename;
	}

	// ////////////////////////////////////////////////////////////
	// check policy

	public EEZPolicy checkPolicy(String filename, String password, int mode)
			throws EEZApplicationException {

		// Public check entry: resets cvRC, converts the path when running on Interix, asks
		// isAutomationPolicyTemplate whether the file is a template and hands both paths to
		// buildAndCheckPolicy. An IOException during that test makes the file count as a plain
		// policy, and the check goes on with it.
		String methodName = "checkPolicy";

		cvRC = 0;

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, "checkPolicy", new String[] {
					filename, password, String.valueOf(mode) });
		}

		String filenameForMessage = filename;
		String filenameToUse = filename;
		if (ivUnameOutput.indexOf("Interix") != -1) {
			try {
				filenameToUse = SAMPolicyUtils.getWinFilePath(filename);
			} catch (Exception winfilepathexp) {
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "checkPolicy", new StringBuffer(
							"caught exception: ").append(winfilepathexp)
							.toString());
				}
			}
		}
		boolean templateProcessing = false;
		try {
			templateProcessing = SAMPolicyUtils
					.isAutomationPolicyTemplate(filenameToUse);
		} catch (IOException e) {
			// unreadable file - treated as no template
		}

		// The typed name is passed as filenameForMessages, so buildAndCheckPolicy skips its own
		// conversion and the path is not converted twice.
		EEZPolicy policy = buildAndCheckPolicy(filenameToUse, filenameForMessage,
				password, mode, templateProcessing);

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, "checkPolicy");
		}

		return policy;
	}

	public SAMPolicy buildAndCheckPolicy(String filename,
			String filenameForMessages, String password, int mode,
			boolean templateProcessing) throws EEZApplicationException {
		// Full check of a policy or template: expands a template when asked, loads the file with
		// seven extra rules, and prints SAMP1001I on success, or SAMP0048E or SAMP0002E plus the
		// loader's messages on failure. The returned policy is marked invalid when loading
		// reported errors; an IOException prints SAMP0006E, sets ivFileNotFound and throws. In
		// non-interactive mode warnings or a policy without resource groups set cvRC to 12, which
		// a later error replaces with 2.
		String methodName = "buildAndCheckPolicy";

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, "buildAndCheckPolicy", new String[] {
					filename, filenameForMessages, password,
					String.valueOf(mode), String.valueOf(templateProcessing) });
		}

		String filenameToUse = filename;
		if ((filenameForMessages == null)
				&& (ivUnameOutput.indexOf("Interix") != -1)) {
			try {
				filenameToUse = SAMPolicyUtils.getWinFilePath(filename);
			} catch (Exception winfilepathexp) {
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "buildAndCheckPolicy",
							new StringBuffer("caught exception: ").append(
									winfilepathexp).toString());
				}
			}
		}

		String filenameOut = filenameForMessages;
		if (filenameForMessages == null) {
			filenameOut = filename;
		}

		// Placeholder result; it is replaced by the loader's policy once loading has run.
		SAMPolicy policy = new SAMPolicy(true);

		// if template processing is enforced
		String tempfilename = "";
		if (templateProcessing) {
			tempfilename = processTemplate(filenameToUse, filenameOut, true);
		}

		// If expansion failed before any file was written, checking goes on with the template path
		// itself; if the handler wrote a file despite errors, that file is checked. The failure
		// flag is not cleared here.
		if ((ivTemplateProcessingFailed) && (tempfilename.equals(""))) {
			// template processing needed but failed - no tempfile created
			if (ivLogger.isLoggable(EEZLevel.FINER)) {
				ivLogger
						.finer(
								THISCLASS,
								"buildAndCheckPolicy",
								"template processing failed - no tempfile created");
			}
		} else if (templateProcessing) {
			// template processing was performed
			filenameToUse = tempfilename;
		}

		if (ivTrace) {
			SAMPolicyLogger.printToStdErrLn(new StringBuffer(
					"checking policy ").append(filenameOut).toString());
		}

		// message SAMP1100I
		if (ivVerbose) {
			EEZMessage message = SAMPolicyLogger.getMsgHandler()
					.getEEZMessage("SAMP1100I",
							new String[] { filenameOut });
			SAMPolicyLogger.printToStdOutLn(message.getText());
		}

		SAMPolicyLoader loader = new SAMPolicyLoader(true);

		boolean noError = true;

		// create list of additional rules that must be checked for this
		// policy action
		ArrayList rules = new ArrayList();

		// The password reaches only the relationship, equivalency and runtime rules. The tie
		// breaker rule gets the OS name parsed from the uname output.
		rules.add(new SAMPolicyResourceGroupMemberRule(ivLogger));
		rules.add(new SAMPolicyMoveGroupRule(ivLogger));
		rules.add(new SAMPolicyRelationshipRule(password, ivLogger));
		rules.add(new SAMPolicyEquivalencyRule(password, ivLogger));
		// parseForOS turns the stored uname output into an OS label for the tie breaker rule;
		// without a uname the rule gets an empty string.
		rules.add(new SAMPolicyIBMTieBreakerRule(parseForOS(ivUnameOutput), ivLogger));
		rules.add(new SAMPolicyRuntimeRule(password, ivLogger));
		rules.add(new SAMPolicyIBMServiceIPAttributesRule(ivLogger));

		try {
			// load the policy
			if (ivTrace) {
				SAMPolicyLogger.printToStdErrLn("calling load policy...");
			}

			if (ivVerbose) {
				// message SAMP1101I
				EEZMessage message = SAMPolicyLogger.getMsgHandler()
						.getEEZMessage("SAMP1101I", new String[] {});
				SAMPolicyLogger.printToStdOutLn(message.getText());
			}

			// The ticker runs during loading whatever the trace and verbose settings are.
			startTicking();

			// call load policy
			noError = loader.loadSAMPolicy(filenameToUse, filenameOut, rules);
			policy = loader.getActualPolicy();

			// A warning sets 12 only in non-interactive mode and before noError is checked, so a
			// failed load still ends with 2 below.
			if ((loader.isWarningOccured()) && (ivMode == NON_INTERACTIVE)) {
				// if no errors are found but in non interactive mode, there
				// was at least one warning - generate Return Code 12
				cvRC = 12;
			}

			stopTicking();

			if (noError)
			// apparently everything was OK - the XML file is valid
			{
				ArrayList groupList = policy.getResourceGroupList();

				// A valid policy without any resource group still passes, but SAMP0500W is added
				// to its policy information and printed.
				if (groupList.isEmpty())
				// add warning to policy, that these is no resource group in
				// policy
				{
					// message SAMP0500W
					EEZMessage message = SAMPolicyLogger.getMsgHandler()
							.getEEZMessage("SAMP0500W",
									new String[] { filenameOut });
					policy.getPolicyInformation().getPolicyErrors().add(
							message);

					SAMPolicyLogger.printMessageToStdOut(message);

					if (ivMode == NON_INTERACTIVE) {
						cvRC = 12;
					}
				}

				// The loader's collected messages, such as warnings, are printed for valid
				// policies as well.
				loader.dumpErrorMessagesByName(filenameToUse,
						(ivMode == INTERACTIVE));

				if (ivTrace) {
					SAMPolicyLogger
							.printToStdErrLn("XML has been checked successfully and is valid !");
				}

				EEZMessage message = SAMPolicyLogger.getMsgHandler()
						.getEEZMessage("SAMP1001I",
								new String[] { filenameOut });
				SAMPolicyLogger.printMessageToStdOut(message);

				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "buildAndCheckPolicy", message
							.getText());
				}

			} else
			// error occurred
			{
				cvRC = 2;

				policy.setValid(false);

				if (ivTrace) {
					SAMPolicyLogger.printToStdErrLn("XML is NOT valid !");
				}
				// ivTemplate is the command-line -t flag, not the templateProcessing argument; a
				// caller that expanded the template itself and passes false gets SAMP0002E here,
				// because tempfilename stays empty.
				if (ivTemplate && !tempfilename.equals("")) {
					EEZMessage message = SAMPolicyLogger.getMsgHandler()
							.getEEZMessage(
									"SAMP0048E",
									new String[] { ivTopLevelFile,
											filenameToUse });
					SAMPolicyLogger.printMessageToStdOut(message);

					if (ivLogger.isLoggable(EEZLevel.FINE)) {
						ivLogger.fine(THISCLASS, "buildAndCheckPolicy",
								message.getText());
					}
				} else {
					EEZMessage message = SAMPolicyLogger.getMsgHandler()
							.getEEZMessage("SAMP0002E",
									new String[] { filenameOut });
					SAMPolicyLogger.printMessageToStdOut(message);

					if (ivLogger.isLoggable(EEZLevel.FINE)) {
						ivLogger.fine(THISCLASS, "buildAndCheckPolicy",
								message.getText());
					}
				}

				loader.dumpErrorMessagesByName(filenameToUse,
						(ivMode == INTERACTIVE));
			}
		} catch (IOException ioe) {
			// the file was not found
			stopTicking();
			cvRC = 2;
			if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger.fine(THISCLASS, "buildAndCheckPolicy",
						new StringBuffer("caught IOException:").append(
								ioe.getMessage()).toString());
			}
			// specific message regarding the fact that the given policy is
			// not accessible
			// not the loadPolicy Error constant
			EEZMessage message = SAMPolicyLogger.getMsgHandler()
					.getEEZMessage("SAMP0006E",
							new String[] { filenameOut });
			SAMPolicyLogger.printMessageToStdOut(message);

			if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger.fine(THISCLASS, "buildAndCheckPolicy",
						message.getText());
			}
			// set the global flag that the file was not found
			EEZApplicationException ae = new EEZApplicationException(
					message);
			ivFileNotFound = true;

			policy.setValid(false);

			throw (ae);
		}

		ivLogger.finest(THISCLASS, "buildAndCheckPolicy",
				new StringBuffer("----------- ResourceKeyTable: ").append(
						policy.getResourceKeyTable()).toString());

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, "buildAndCheckPolicy");
		}

		return policy;
	}

	public SAMPolicy buildPolicy(String filename, String filenameForMessages,
			String password, int mode) throws EEZApplicationException {
		// Loads a policy file without extra rules and without success or failure messages, for
		// removePolicy and loadPolicy. A load with errors returns the policy marked invalid and
		// leaves cvRC unchanged; only an IOException sets cvRC to 2, prints SAMP0006E, sets
		// ivFileNotFound and throws.
		String methodName = "buildPolicy";
		SAMPolicy policy = new SAMPolicy(true);

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, "buildPolicy", new String[] {
					filename, filenameForMessages, password,
					String.valueOf(mode) });
		}

		String filenameToUse = filename;
		if ((filenameForMessages == null)
				&& (ivUnameOutput.indexOf("Interix") != -1)) {
			try {
				filenameToUse = SAMPolicyUtils.getWinFilePath(filename);
			} catch (Exception winfilepathexp) {
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "buildPolicy", new StringBuffer(
							"caught exception: ").append(winfilepathexp)
							.toString());
				}
			}
		}

		String filenameOut = filenameForMessages;
		if (filenameForMessages == null) {
			filenameOut = filename;
		}

		if (ivTrace) {
			SAMPolicyLogger.printToStdErrLn(new StringBuffer(
					"building policy ").append(filenameToUse).toString());
		}

		// message SAMP1100I
		if (ivVerbose) {
			EEZMessage message = SAMPolicyLogger.getMsgHandler()
					.getEEZMessage("SAMP1100I",
							new String[] { filenameOut });
			SAMPolicyLogger.printToStdOutLn(message.getText());
		}

		SAMPolicyLoader loader = new SAMPolicyLoader(true);

		boolean noError = true;

		// create list of additional rules that must be checked for this policy
		// action
		ArrayList rules = new ArrayList();

		try {
			// load the policy
			if (ivTrace) {
				SAMPolicyLogger.printToStdErrLn("calling load policy...");
			}

			if (ivVerbose) {
				// message SAMP1101I
				EEZMessage message = SAMPolicyLogger.getMsgHandler()
						.getEEZMessage("SAMP1101I", new String[] {});
				SAMPolicyLogger.printToStdOutLn(message.getText());
			}

			startTicking();

			// call load policy
			noError = loader.loadSAMPolicy(filenameToUse, filenameOut, rules);
			policy = loader.getActualPolicy();

			stopTicking();

			if (noError)
			// apparently everything was OK - the XML file is valid
			{
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "buildPolicy", "no error found");
				}

			} else
			// error occurred
			{
				policy.setValid(false);
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "buildPolicy", "no error found");
				}
			}
		} catch (IOException ioe) {
			// the file was not found
			stopTicking();
			cvRC = 2;
			if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger.fine(THISCLASS, "buildPolicy", new StringBuffer(
						"caught IOException:").append(ioe.getMessage())
						.toString());
			}
			// specific message regarding the fact that the given policy is not
			// accessible
			// not the loadPolicy Error constant
			EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
					"SAMP0006E", new String[] { filenameOut });
			SAMPolicyLogger.printMessageToStdOut(message);

			if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger.fine(THISCLASS, "buildPolicy", message.getText());
			}
			// set the global flag that the file was not found
			EEZApplicationException ae = new EEZApplicationException(message);
			ivFileNotFound = true;

			policy.setValid(false);

			throw (ae);
		}

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, "buildPolicy");
		}

		return policy;
	}

	// asks for a password before building and checking the policy
	SAMPolicy buildAndCheckPolicyPW(String filename)
			throws EEZApplicationException {
		// Prompts for a password with SAMP1105I through SAMPolicyPassword and runs
		// buildAndCheckPolicy with it, so the relationship, equivalency and runtime rules get the
		// typed password rather than the text empty. The null message name lets the check convert
		// the path on Interix. An IOException prints a stack trace and SAMP0001E, sets cvRC to 2
		// and returns null; an EEZApplicationException from the check is passed on.
		String methodName = "buildAndCheckPolicy";

		SAMPolicy policy = null;

		if (ivLogger.isLoggable(EEZLevel.FINEST)) {
			ivLogger.entering(THISCLASS, "buildAndCheckPolicy",
					new String[] { filename });
		}

		// save away for error messages
		ivPolicyLocation = filename;

		SAMPolicyPassword passwordGetter = new SAMPolicyPassword();

		String password = "";
		try {
			EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
					"SAMP1105I", new String[] {});

			password = passwordGetter.getPassword(message.getText());
			policy = buildAndCheckPolicy(filename, null, password, ivMode,
					ivTemplate);
		} catch (IOException ioe) {
			cvRC = 2;
			if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger.fine(THISCLASS, "buildAndCheckPolicy",
						new StringBuffer("caught IOException:").append(
								ioe.getMessage()).toString());
			}
			ioe.printStackTrace(System.out);
			EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
					"SAMP0001E",
					new String[] { THISCLASS, "buildAndCheckPolicy",
							ioe.getLocalizedMessage() });
			SAMPolicyLogger.printMessageToStdOut(message);
		}

		if (ivLogger.isLoggable(EEZLevel.FINEST)) {
			ivLogger.exiting(THISCLASS, "buildAndCheckPolicy");
		}
		return policy;
	}

	// ////////////////////////////////////////////////////////////
	// get policy information

	public EEZPolicyInfo getPolicyInfo(String filename,
			String filenameForMessages, int mode, boolean templateProcessing) {

		// Checks the file with buildAndCheckPolicy and returns its EEZPolicyInfo, marking
		// templates as TEMPLATE with the include names found during expansion. If the policy has
		// no info, a new info of type INCLUDE is returned with cvRC 2; if the check throws, null
		// is returned with cvRC 2. cvRC is not reset here, so any earlier value carries in.
		String methodName = "getPolicyInfo";

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, "getPolicyInfo", new String[] {
					filename, filenameForMessages, String.valueOf(mode),
					String.valueOf(templateProcessing) });
		}

		String filenameToUse = filename;
		if ((filenameForMessages == null)
				&& (ivUnameOutput.indexOf("Interix") != -1)) {
			try {
				filenameToUse = SAMPolicyUtils.getWinFilePath(filename);
			} catch (Exception winfilepathexp) {
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "getPolicyInfo", new StringBuffer(
							"caught exception: ").append(winfilepathexp)
							.toString());
				}
			}
		}

		String filenameOut = filenameForMessages;
		if (filenameForMessages == null) {
			filenameOut = filename;
		}

		SAMPolicy policy;

		// save away for error messages
		ivPolicyLocation = filenameToUse;

		if (ivTrace) {
			SAMPolicyLogger.printToStdErrLn(new StringBuffer(
					"retrieving policy info of ").append(filenameOut)
					.toString());
		}

		// message SAMP1102I
		if (ivVerbose) {
			EEZMessage message = SAMPolicyLogger.getMsgHandler()
					.getEEZMessage("SAMP1102I",
							new String[] { filenameOut });
			SAMPolicyLogger.printToStdOutLn(message.getText());
		}

		EEZPolicyInfo info = null;

		try {
			// use the buildAndCheckPolicy method
			policy = buildAndCheckPolicy(filenameToUse, filenameOut, "empty", mode,
					templateProcessing);

			// getPolicyInformation may return null; that case is handled in the else branch below.
			info = policy.getPolicyInformation();

			if (info != null)
			// policy information is available
			{
				// additional information needed
				if (templateProcessing) {
					// set the policy type to "TEMPLATE", set the include files
					info.setPolicyType("TEMPLATE");
					// set includes
					ArrayList templateIncludes = new ArrayList();

					// ivTemplateIncludes is refilled during this call only when expansion got as
					// far as the template handler; otherwise it still holds the names from an
					// earlier expansion.
					Iterator includeIter = ivTemplateIncludes.iterator();
					while (includeIter.hasNext()) {
						String currentInclude = (String) includeIter.next();
						templateIncludes.add(currentInclude);
					}
					info.setIncludeFileNames(templateIncludes);
				}

				// message SAMP1002I
				EEZMessage message = SAMPolicyLogger.getMsgHandler()
						.getEEZMessage("SAMP1002I",
								new String[] { info.toStdOut() });
				SAMPolicyLogger.printMessageToStdOut(message);

				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "getPolicyInfo", message.getText());
				}
			} else
			// not able to build policy due to errors
			{
				cvRC = 2;
				// SAMP0004E is printed only while ivFileNotFound is still false for this instance.
				if (!ivFileNotFound) {
					if (ivTrace) {
						SAMPolicyLogger
								.printToStdErrLn("policy is invalid - not able to get policy information");
					}

					EEZMessage message = SAMPolicyLogger.getMsgHandler()
							.getEEZMessage("SAMP0004E", new String[] {});
					SAMPolicyLogger.printMessageToStdOut(message);
				}
				// create now policy info structure with the following
				// parameters:
				// set the policy type to "INCLUDE"
				info = new EEZPolicyInfo();
				// The fallback info carries only the type INCLUDE; no other field is set here.
				info.setPolicyType("INCLUDE");
			}
		} catch (EEZApplicationException e) {
			// The ticker is stopped here as well, and info is still null, so the caller gets null.
			stopTicking();
			cvRC = 2;
			if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger.fine(THISCLASS, "getPolicyInfo", e.getMessage());
			}
		}

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, "getPolicyInfo", info);
		}

		return info;
	}

	public EEZPolicyInfo getPolicyInfo(String filename, int mode) {

		// Public variant: resets cvRC, converts the path on Interix, tests whether the file is a
		// template and delegates with the typed name for messages, so the four-argument method
		// doesn't convert again.
		String methodName = "getPolicyInfo";

		cvRC = 0;

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, "getPolicyInfo", new String[] {
					filename, String.valueOf(mode) });
		}

		String filenameForMessage = filename;
		String filenameToUse = filename;
		if (ivUnameOutput.indexOf("Interix") != -1) {
			try {
				filenameToUse = SAMPolicyUtils.getWinFilePath(filename);
			} catch (Exception winfilepathexp) {
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "getPolicyInfo", new StringBuffer(
							"caught exception: ").append(winfilepathexp)
							.toString());
				}
			}
		}

		if (ivTrace) {
			SAMPolicyLogger.printToStdErrLn(new StringBuffer(
					"retrieving policy info of ").append(filenameToUse)
					.toString());
		}

		// message SAMP1102I
		if (ivVerbose) {
			EEZMessage message = SAMPolicyLogger.getMsgHandler()
					.getEEZMessage("SAMP1102I",
							new String[] { filenameForMessage });
			SAMPolicyLogger.printToStdOutLn(message.getText());
		}

		EEZPolicyInfo info = null;
		boolean templateProcessing = false;

		try {
			templateProcessing = SAMPolicyUtils
					.isAutomationPolicyTemplate(filenameToUse);
		} catch (IOException e) {
			// unreadable file - treated as no template
		}

		info = getPolicyInfo(filenameToUse, filenameForMessage, mode, templateProcessing);

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, "getPolicyInfo");
		}

		return info;
	}

	// ////////////////////////////////////////////////////////////
	// save current policy

	public void savePolicy(String file) {

		// Fetches the running policy through backend.savePolicy and writes its XML to the given
		// file, or to a generated name when file is empty. A null policy or any backend error
		// prints SAMP0010E plus the runtime errors; a failed write prints SAMP0040E. Both set cvRC
		// to 2.
		String methodName = "savePolicy";

		cvRC = 0;

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger
					.entering(THISCLASS, "savePolicy", new String[] { file });
		}

		String filename = "";
		String filenameInput = file;

		String emptyPassword = "empty";
		SAMOperationBackend backend = new SAMOperationBackend(emptyPassword);
		backend.setTrace(ivTrace);
		backend.setVerbose(ivVerbose);
		if (ivTrace) {
			SAMPolicyLogger
					.printToStdErrLn("now calling backend to retrieve all data...");
		}
		if (ivVerbose) {
			// message SAMP1106I
			EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
					"SAMP1106I", new String[] {});
			SAMPolicyLogger.printToStdOutLn(message.getText());
		}

		// if running with or without trace - no ticking is needed
		if (!ivTrace && !ivVerbose) {
			startTicking();
		}

		// call savePolicy()
		SAMPolicy policy = backend.savePolicy();
		SAMPolicyErrorList errorList = backend.getReturnErrorList();

		// if running with or without trace - no ticking is needed
		if (!ivTrace && !ivVerbose) {
			stopTicking();
		}
		if (policy != null) {
			if (ivLogger.isLoggable(EEZLevel.FINEST)) {
				ivLogger.finest(THISCLASS, "savePolicy", new StringBuffer(
						"----------- ResourceKeyTable: ").append(
						policy.getResourceKeyTable()).toString());
			}

			if (!errorList.getPolicyErrors().isEmpty()) {
				// error list is not empty - errors occurred when trying to
				// save the policy from the runtime
				cvRC = 2;
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger
							.fine(
									THISCLASS,
									"savePolicy",
									"Not able to save current policy. Following errors occured:");
				}
				EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
						"SAMP0010E", new String[] {});
				SAMPolicyLogger.printMessageToStdOut(message);

				// get the error list
				ArrayList errors = errorList.getPolicyErrors();

				Iterator errorIter = errors.iterator();
				while (errorIter.hasNext()) {
					SAMPolicyError error = (SAMPolicyError) errorIter.next();

					message = error.getEEZMessage();

					SAMPolicyLogger.printMessageToStdOut(message);
				}
			} else { // printout resulting file
			
				policy.verifySpecialCharacters();
				String outputXML = policy.toXML();

				if (ivLogger.isLoggable(EEZLevel.FINEST)) {
					ivLogger.finest(THISCLASS, "savePolicy",
							new StringBuffer("XML: ").append(outputXML)
									.toString());
				}

				if (file.length() != 0) {
					// use parameter as filename
					filename = file;
				} else {
					// no parameter - create filename
					Calendar c = Calendar.getInstance();
					// Builds sampolicy-M-D-YYYY-H.M.S.xml from the local time; Calendar.MONTH
					// counts from zero, hence the +1, and no field is padded, so 9:05:07 appears
					// as 9.5.7 in the name.
					int hour = c.get(Calendar.HOUR_OF_DAY);
					int minute = c.get(Calendar.MINUTE);
					int second = c.get(Calendar.SECOND);
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH) + 1;
					int day = c.get(Calendar.DAY_OF_MONTH);

					filename = new StringBuffer(
							"sampolicy-")
							.append(month).append("-").append(day).append("-")
							.append(year).append("-").append(hour).append(".")
							.append(minute).append(".").append(second).append(
									".xml").toString();

					String domainName = policy.getPolicyInformation()
							.getAutomationDomainName();
					// A missing or empty domain name falls back to cluster, so the file goes to
					// /var/ct/cluster/cfg/.
					if ((domainName == null) || (domainName.length() == 0)) {
						domainName = "cluster";
					}

					// resulting file must be placed in /var/ct/${DOMAIN}/cfg
					// keep in mind that ${DOMAIN} might be "dangerous"
					// (.\../\;  etc)
					filename = new StringBuffer("/var/ct/").append(domainName)
							.append("/cfg/").append(filename).toString();
					if (ivLogger.isLoggable(EEZLevel.FINEST)) {
						ivLogger.finest(THISCLASS, "savePolicy",
								new StringBuffer("filename: ").append(filename)
										.toString());
					}
					// filenameInput keeps the Unix-style path for the success and error messages,
					// even when the write below uses a converted Windows path.
					filenameInput = filename;
				}

				try {
					// Opening a FileWriter creates or truncates the file, so a successful probe
					// leaves an empty file that the write below fills; if the probe fails, the
					// path is converted to Windows form and the write uses that.
					if (ivUnameOutput.indexOf("Interix") != -1) // check whether
					// the file is
					// accessible
					// running under
					// Interix
					{
						try {
							BufferedWriter testFile = new BufferedWriter(
									new FileWriter(filename));
							testFile.close();
						} catch (IOException testioe) {
							if (ivLogger.isLoggable(EEZLevel.FINEST)) {
								ivLogger
										.finest(
												THISCLASS,
												"savePolicy",
												new StringBuffer(
														"caught exception trying to write to file : ")
														.append(filename)
														.toString());
							}
							if (ivLogger.isLoggable(EEZLevel.FINEST)) {
								ivLogger
										.finest(
												THISCLASS,
												"savePolicy",
												" running on Interix - trying to adapt path...");
							}
							try {
								String winPath = SAMPolicyUtils
										.getWinFilePath(filename);
								if (ivLogger.isLoggable(EEZLevel.FINE)) {
									ivLogger.fine(THISCLASS, "savePolicy",
											new StringBuffer("win file path: ")
													.append(winPath)
													.toString());
								}
								filename = winPath;
							} catch (Exception winfilepathexp) {
								if (ivLogger.isLoggable(EEZLevel.FINE)) {
									ivLogger.fine(THISCLASS, "savePolicy",
											new StringBuffer("caught exception: ")
													.append(winfilepathexp)
													.toString());
								}
							}
						}
					}
					// FileWriter writes the XML text in the JVM's default charset.
					BufferedWriter outFile = new BufferedWriter(new FileWriter(
							filename));

					outFile.write(outputXML);
					outFile.close();
					EEZMessage message = SAMPolicyLogger.getMsgHandler()
							.getEEZMessage("SAMP1006I",
									new String[] { filenameInput });
					SAMPolicyLogger.printToStdOutLn(message.getText());
				} catch (IOException ioe) {
					cvRC = 2;
					if (ivLogger.isLoggable(EEZLevel.FINE)) {
						ivLogger.fine(THISCLASS, "savePolicy",
								new StringBuffer("caught IOException:").append(
										ioe.getMessage()).toString());
					}
					EEZMessage message = SAMPolicyLogger.getMsgHandler()
							.getEEZMessage(
									"SAMP0040E",
									new String[] { filenameInput,
											ioe.getLocalizedMessage() });
					SAMPolicyLogger.printMessageToStdOut(message);
				}
			}
		} else {
			// null policy received from backend
			cvRC = 2;
			// Even with a null policy, any errors the backend returned are printed after
			// SAMP0010E.
			if (ivLogger.isLoggable(EEZLevel.FINEST)) {
				ivLogger
						.finest(THISCLASS, "savePolicy",
								"received null policy from backend...");
			}
			EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
					"SAMP0010E", new String[] {});
			SAMPolicyLogger.printMessageToStdOut(message);
			// get the error list
			ArrayList errors = errorList.getPolicyErrors();

			if (!errorList.getPolicyErrors().isEmpty()) {

				Iterator errorIter = errors.iterator();
				while (errorIter.hasNext()) {
					SAMPolicyError error = (SAMPolicyError) errorIter.next();

					message = error.getEEZMessage();

					SAMPolicyLogger.printMessageToStdOut(message);
				}
			}
		}
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, "savePolicy");
		}
	}

	// ////////////////////////////////////////////////////////////
	// activate policy

	public void activatePolicy(String filename, String filenameForMessages,
			int mode, boolean templateProcessing) {
		// Activates a policy file or template as the new runtime policy: a template is expanded
		// first, the result is checked with buildAndCheckPolicy, confirmation is asked, and the
		// whole policy goes to backend.activatePolicy. The template failure flag is cleared at the
		// start but cvRC is not, so a warning code 12 from the check survives a successful
		// activation. Template failure prints SAMP1008I, an invalid policy SAMP1005I, a refusal
		// SAMP1004I, success SAMP1003I, and backend errors SAMP0005E followed by each runtime
		// error.
		String methodName = "activatePolicy";
		ivTemplateProcessingFailed = false;

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, "activatePolicy", new String[] {
					filename, filenameForMessages, String.valueOf(mode),
					String.valueOf(templateProcessing) });
		}

		// if template processing is enabled
		String tempfilename = "";

		// save away for error messages
		ivPolicyLocation = filename;

		String filenameToUse = filename;
		if ((filenameForMessages == null)
				&& (ivUnameOutput.indexOf("Interix") != -1)) {
			try {
				filenameToUse = SAMPolicyUtils.getWinFilePath(filename);
			} catch (Exception winfilepathexp) {
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "activatePolicy", new StringBuffer(
							"caught exception: ").append(winfilepathexp)
							.toString());
				}
			}
		}

		String filenameOut = filenameForMessages;
		if (filenameForMessages == null) {
			filenameOut = filename;
		}

		try {
			// if template proocessing is enforced
			if (templateProcessing) {
				tempfilename = processTemplate(filenameToUse, filenameOut, true);
			}

			// no Errors found - if ivTemplateProcessingFailed == false
			if (!ivTemplateProcessingFailed)
			// if no errors occur
			{
				SAMPolicy policy;

				String emptyPassword = "empty";

				// The expanded file is checked with templateProcessing false, so the template is
				// not expanded a second time.
				if (templateProcessing) {
					// use tempfilename, template has been processed
					policy = buildAndCheckPolicy(tempfilename, filenameOut,
							"empty", mode, false);
				} else {
					policy = buildAndCheckPolicy(filenameToUse, filenameOut,
							"empty", mode, false);
				}

				// activate policy only if it is valid
				if (policy.isValid()) {
					EEZMessage message = null;

					boolean doit = false;

					if (ivMode == INTERACTIVE) {
						// user is asked about activation of the policy
						// message SAMP1103I
						message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
								"SAMP1103I", new String[] {});
						SAMPolicyLogger.printToStdOutLn(message.getText());

						BufferedReader in = new BufferedReader(
								new InputStreamReader(System.in));
						String answer = in.readLine();
						if (answer != null) {
							// Only y or Y confirms; any other answer or end of input leaves doit
							// false and prints SAMP1004I without changing cvRC.
							doit = answer.equalsIgnoreCase("y");
						}
					} else {
						doit = true;
						if (ivTrace) {
							SAMPolicyLogger
									.printToStdErrLn("Not interactive - activate policy without user interaction...");
						}
					}

					if (doit) {
						// send the complete policy object to the backend
						SAMOperationBackend backend = new SAMOperationBackend(
								emptyPassword);

						backend.setTrace(ivTrace);
						backend.setVerbose(ivVerbose);
						if (ivTrace) {
							SAMPolicyLogger
									.printToStdErrLn("now calling backend to activate the policy...");
						}
						if (ivVerbose) {
							// message SAMP1107I
							message = SAMPolicyLogger.getMsgHandler()
									.getEEZMessage("SAMP1107I", new String[] {});
							SAMPolicyLogger.printToStdOutLn(message.getText());
						}

						// if running with or without trace - no ticking is
						// needed
						if (!ivTrace && !ivVerbose) {
							startTicking();
						}

						backend.activatePolicy(policy);
						SAMPolicyErrorList errorList = backend
								.getReturnErrorList();

						// if running with or without trace - no ticking is
						// needed
						if (!ivTrace && !ivVerbose) {
							stopTicking();
						}

						if (!errorList.getPolicyErrors().isEmpty()) {
							// errors occured when sending new policy to runtime
							cvRC = 2;
							if (ivLogger.isLoggable(EEZLevel.FINE)) {
								ivLogger
										.fine(
												THISCLASS,
												"activatePolicy",
												new StringBuffer("XML policy ")
														.append(filenameOut)
														.append(
																" could not be activated. Following errors occured:")
														.toString());
							}
							// message SAMP0005E
							message = SAMPolicyLogger.getMsgHandler()
									.getEEZMessage("SAMP0005E", new String[] {});
							SAMPolicyLogger.printMessageToStdOut(message);

							ArrayList errors = errorList.getPolicyErrors();
							Iterator errorIter = errors.iterator();
							while (errorIter.hasNext()) {
								SAMPolicyError error = (SAMPolicyError) errorIter
										.next();

								message = error.getEEZMessage();
								SAMPolicyLogger.printMessageToStdOut(message);
							}

						} else {
							// errors list was empty - no error occured in
							// runtime while trying to send the policy
							if (ivLogger.isLoggable(EEZLevel.FINE)) {
								ivLogger
										.fine(
												THISCLASS,
												"activatePolicy",
												new StringBuffer("XML policy ")
														.append(filenameOut)
														.append(
																" has been successfully activated")
														.toString());
							}
							// message SAMP1003I
							message = SAMPolicyLogger.getMsgHandler()
									.getEEZMessage("SAMP1003I", new String[] {});
							SAMPolicyLogger.printMessageToStdOut(message);
						}
					} else {
						message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
								"SAMP1004I", new String[] {});
						SAMPolicyLogger.printMessageToStdOut(message);
					}
				} else
				// policy is invalid
				{
					cvRC = 2;
					if (ivTrace) {
						SAMPolicyLogger
								.printToStdErrLn("policy is invalid - not able to activate it");
					}
					EEZMessage message = SAMPolicyLogger.getMsgHandler()
							.getEEZMessage("SAMP1005I", new String[] {});
					SAMPolicyLogger.printMessageToStdOut(message);
				}
			} else
			// error occurred during template processing
			{
				cvRC = 2;
				if (ivTrace) {
					SAMPolicyLogger
							.printToStdErrLn("Template processing failed - policy is invalid - not able to activate it");
				}
				// message SAMP1008I
				EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
						"SAMP1008I", new String[] {});
				SAMPolicyLogger.printMessageToStdOut(message);
			}
		} catch (IOException ioe) { // IOException
			cvRC = 2;
			if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger.fine(THISCLASS, "activatePolicy", new StringBuffer(
						"caught IOException:").append(ioe.getMessage())
						.toString());
			}
			ioe.printStackTrace(System.out);
			EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
					"SAMP0001E",
					new String[] { THISCLASS, "activatePolicy",
							ioe.getLocalizedMessage() });
			SAMPolicyLogger.printMessageToStdOut(message);
		} catch (EEZApplicationException e) { // EEZApplicationException
			// EEZApplicationException comes from processTemplate or buildAndCheckPolicy, which
			// have already printed their message; the ticker is stopped under the same test that
			// guards its start around the backend call.
			if (!ivTrace && !ivVerbose) {
				stopTicking();
			}
			cvRC = 2;
			if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger.fine(THISCLASS, "activatePolicy", new StringBuffer(
						"caught IOException:").append(e.getMessage())
						.toString());
			}
		}
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, "activatePolicy");
		}
	}

	public void activatePolicy(String filename, int mode) {
		// Public variant like checkPolicy: resets cvRC, converts the path on Interix, treats a
		// file whose template test throws IOException as a plain policy and delegates with the
		// typed name for messages.
		String methodName = "activatePolicy";
		cvRC = 0;
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, "activatePolicy", new String[] {
					filename, String.valueOf(mode) });
		}
		boolean templateProcessing = false;
		String filenameForMessage = filename;
		String filenameToUse = filename;
		if (ivUnameOutput.indexOf("Interix") != -1) {
			try {
				filenameToUse = SAMPolicyUtils.getWinFilePath(filename);
			} catch (Exception winfilepathexp) {
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "activatePolicy",
							new StringBuffer("caught exception: ").append(
									winfilepathexp).toString());
				}
			}
		}
		try {
			templateProcessing = SAMPolicyUtils
					.isAutomationPolicyTemplate(filenameToUse);
		} catch (IOException e) {
			// unreadable file - treated as no template
		}
		activatePolicy(filenameToUse, filenameForMessage, mode, templateProcessing);
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, "activatePolicy");
		}
	}

	// //////////////////////////////////////////////////
	// update policy

	public void updatePolicy(String filename, int mode, boolean remove,
			boolean checkOnly) {
		// Public variant: resets cvRC, converts the path on Interix, tests whether the file is a
		// template and delegates to the six-argument updatePolicy with the typed name for
		// messages.
		String methodName = "updatePolicy";

		cvRC = 0;

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, "updatePolicy", new String[] {
					filename, String.valueOf(mode), String.valueOf(remove),
					String.valueOf(checkOnly) });
		}
		boolean templateProcessing = false;
		String filenameForMessage = filename;
		String filenameToUse = filename;
		if (ivUnameOutput.indexOf("Interix") != -1) {
			try {
				filenameToUse = SAMPolicyUtils.getWinFilePath(filename);
			} catch (Exception winfilepathexp) {
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "updatePolicy", new StringBuffer(
							"caught exception: ").append(winfilepathexp)
							.toString());
				}
			}
		}
		try {
			templateProcessing = SAMPolicyUtils
					.isAutomationPolicyTemplate(filenameToUse);
		} catch (IOException e) {
			// unreadable file - treated as no template
		}

		updatePolicy(filenameToUse, filenameForMessage, mode, remove, checkOnly,
				templateProcessing);

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, "updatePolicy");
		}
	}

	// ////////////////////////////////////////////////////////////
	// load policy

	public String loadPolicy(String filename, int mode) {

		// Returns the complete policy as XML text: a template is expanded in memory through
		// processTemplate with writeToFile false, and a plain file is loaded with buildPolicy and
		// turned into XML. An empty string means nothing could be produced, and cvRC is 2 after a
		// caught exception; a template that expanded with errors still returns its text.
		String methodName = "loadPolicy";

		cvRC = 0;

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, "loadPolicy", new String[] {
					filename, String.valueOf(mode) });
		}

		String filenameForMessage = filename;
		String filenameToUse = filename;
		if (ivUnameOutput.indexOf("Interix") != -1) {
			try {
				filenameToUse = SAMPolicyUtils.getWinFilePath(filename);
			} catch (Exception winfilepathexp) {
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "loadPolicy", new StringBuffer(
							"caught exception: ").append(winfilepathexp)
							.toString());
				}
			}
		}

		SAMPolicy myPolicy = null;

		boolean templateProcessing = false;
		try {
			templateProcessing = SAMPolicyUtils
					.isAutomationPolicyTemplate(filenameToUse);
		} catch (IOException e) {
			// unreadable file - treated as no template
		}

		String completePolicyContent = "";

		// With filenameForMessage set, processTemplate and buildPolicy skip their own path
		// conversion.
		if (templateProcessing) {
			try {
				completePolicyContent = processTemplate(filenameToUse, filenameForMessage,
						false);
			} catch (EEZApplicationException e) {
				cvRC = 2;
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "loadPolicy", e.getMessage());
				}
			}
		} else {
			try {
				myPolicy = buildPolicy(filenameToUse, filenameForMessage, "empty", mode);
				if (myPolicy != null) {
					completePolicyContent = myPolicy.toXML();
				}
			} catch (EEZApplicationException e) {
				cvRC = 2;
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "loadPolicy", e.getMessage());
				}
			}
		}

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, "loadPolicy", completePolicyContent);
		}
		return completePolicyContent;
	}

	// ////////////////////////////////////////////////////////////
	// deactivate policy

	public void deactivatePolicy(int mode) {

		// Deactivates the running policy after confirmation through backend.deactivatePolicy;
		// SAMP1007I reports success, and SAMP0008E followed by each runtime error reports failure
		// with cvRC 2.
		String methodName = "deactivatePolicy";

		cvRC = 0;

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, "deactivatePolicy",
					new String[] { String.valueOf(mode) });
		}

		boolean doit = false;

		EEZMessage message = null;

		cvRC = 0;

		if (ivMode == INTERACTIVE) {
			// user is asked if the current policy shall be deactivated
			// message SAMP1104I
			message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP1104I",
					new String[] {});
			SAMPolicyLogger.printToStdOutLn(message.getText());

			BufferedReader in = new BufferedReader(new InputStreamReader(
					System.in));
			try {
				String answer = in.readLine();
				if (answer != null) {
					doit = answer.equalsIgnoreCase("y");
				}
			} catch (IOException ioe) {
				cvRC = 2;
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "deactivatePolicy",
							new StringBuffer("caught IOException:").append(
									ioe.getMessage()).toString());
				}
				ioe.printStackTrace(System.out);
				message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
						"SAMP0001E",
						new String[] { THISCLASS, "deactivatePolicy",
								ioe.getLocalizedMessage() });
				SAMPolicyLogger.printMessageToStdOut(message);
			}
		} else {
			doit = true;
			if (ivTrace) {
				SAMPolicyLogger
						.printToStdErrLn("Not interactive - deactivate policy without user interaction...");
			}
		}

		// The backend is called only after a yes or in non-interactive mode, and not after a
		// failed read of the answer, which leaves cvRC at 2.
		if (doit && cvRC == 0) {
			SAMOperationBackend backend;
			String emptyPassword = "empty";

			// send command to the backend
			backend = new SAMOperationBackend(emptyPassword);
			backend.setTrace(ivTrace);
			backend.setVerbose(ivVerbose);
			if (ivTrace) {
				SAMPolicyLogger
						.printToStdErrLn("now calling backend to deactivate the policy...");
			}
			if (ivVerbose) {
				// message SAMP1108I
				message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
						"SAMP1108I", new String[] {});
				SAMPolicyLogger.printToStdOutLn(message.getText());
			}

			// if running with or without trace - no ticking is needed
			if (!ivTrace && !ivVerbose) {
				startTicking();
			}

			backend.deactivatePolicy();
			SAMPolicyErrorList errorList = backend.getReturnErrorList();

			// if running with or without trace - no ticking is needed
			if (!ivTrace && !ivVerbose) {
				stopTicking();
			}

			if (!errorList.getPolicyErrors().isEmpty()) {
				// errors occured when deactivating the policy in the runtime
				cvRC = 2;
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger
							.fine(
									THISCLASS,
									"deactivatePolicy",
									"Deactivation of the policy could not be performed. Following errors occured:");
				}
				// message SAMP0008E
				message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
						"SAMP0008E", new String[] {});
				SAMPolicyLogger.printMessageToStdOut(message);

				ArrayList errors = errorList.getPolicyErrors();
				Iterator errorIter = errors.iterator();
				while (errorIter.hasNext()) {
					SAMPolicyError error = (SAMPolicyError) errorIter.next();

					message = error.getEEZMessage();
					SAMPolicyLogger.printMessageToStdOut(message);
				}
			} else {
				// error list is empty
				if (ivLogger.isLoggable(EEZLevel.FINE)) {
					ivLogger.fine(THISCLASS, "deactivatePolicy",
							"Current policy has been successfully deactivated");
				}

				// message SAMP1007I
				message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
						"SAMP1007I", new String[] {});
				SAMPolicyLogger.printMessageToStdOut(message);
			}
		}
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, "deactivatePolicy");
		}
	}

	// ////////////////////////////////////////////////////////////
	// private functions

	private void printUsageStatement() {
		// Prints the SAMP1000I usage text to stdout; the callers set the return code themselves.
		String methodName = "printUsageStatement";

		if (ivLogger.isLoggable(EEZLevel.FINEST)) {
			ivLogger.entering(THISCLASS, "printUsageStatement");
		}

		EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
				"SAMP1000I", new String[] {});
		SAMPolicyLogger.printToStdOutLn(message.getText());

		if (ivLogger.isLoggable(EEZLevel.FINEST)) {
			ivLogger.finest(THISCLASS, "printUsageStatement", message.getText());
			ivLogger.exiting(THISCLASS, "printUsageStatement");
		}
	}

	/**
	 * Maps uname output to an OS label. Text starting with the first marker gives that label;
	 * otherwise the text from the second blank onward is searched for the four Linux markers in
	 * order, a later match overwriting an earlier one. Example: Linux n1 2.6.5 i686 gives the rest
	 * after n1, which holds i686, so the result is xLinux; fewer than two blanks, or no match,
	 * gives an empty string.
	 */
	String parseForOS(String unameOutput) {
		// constants
		String ivOsName = "";
		String aix = "AIX";
		String s390 = "s390";
		String i686 = "i686";
		String x86 = "x86_";
		String iSeries = "iSeries";
		String pSeries = "pSeries";
		String THISMETHOD = "parseForOS";

		if (ivLogger.isLoggable(EEZLevel.FINEST)) {
			ivLogger.entering(THISCLASS, THISMETHOD,
					new String[] { unameOutput });
			ivLogger.finest(THISCLASS, THISMETHOD, unameOutput);
		}

		// now decide for platform
		if (unameOutput.startsWith(aix)) {
			ivOsName = "AIX";
		} else { // not AIX
			// check the second parameter for Linux OS type.
			// Second parameter could be found by searching for the first " "
			// character
			int startIndex;
			startIndex = unameOutput.indexOf(" ");
			// begin search at startIndex + 1
			if (startIndex != -1) { // 2nd part exists
				String secondPart = unameOutput.substring(startIndex + 1);
				startIndex = secondPart.indexOf(" ");
				if (startIndex != -1) // another space found.
				{
					// The substring starts at the second blank, so a marker that appears only in
					// the host name field does not match.
					secondPart = secondPart.substring(startIndex);
					if (secondPart.indexOf(s390) != -1) {
						ivOsName = "zLinux";
					}
					if ((secondPart.indexOf(i686) != -1)
							|| (secondPart.indexOf(x86) != -1)) {
						ivOsName = "xLinux";
					}
					if (secondPart.indexOf(iSeries) != -1) {
						ivOsName = "iLinux";
					}
					if (secondPart.indexOf(pSeries) != -1) {
						ivOsName = "pLinux";
					}
				}
			} else {
				if (ivLogger.isLoggable(EEZLevel.FINEST)) {
					ivLogger.finest(THISCLASS, THISMETHOD, "no 2 blanks found in output");
				}
			}
		}
		if (ivLogger.isLoggable(EEZLevel.FINEST)) {
			ivLogger.exiting(THISCLASS, THISMETHOD, ivOsName);
		}

		return ivOsName;
	}

	private void stopTicking() {
		// Stops the most recent ticker, if any; the reference is kept, so a second call stops the
		// same ticker again.
		String methodName = "stopTicking";

		if (ivLogger.isLoggable(EEZLevel.FINEST)) {
			ivLogger.finest(THISCLASS, "stopTicking", "called");
		}
		if (ivTicker != null) {
			ivTicker.stopTicking();
		}
	}

	private void startTicking() {
		// Each call makes a new SAMPolicyTicker on a new thread and replaces ivTicker, so a start
		// without a matching stop leaves the earlier ticker out of reach of stopTicking.
		String methodName = "startTicking";

		if (ivLogger.isLoggable(EEZLevel.FINEST)) {
			ivLogger.finest(THISCLASS, "startTicking", "called");
		}
		ivTicker = new SAMPolicyTicker();
		Thread thread = new Thread(ivTicker);
		thread.start();
	}

	// ////////////////////////////////////////////////////////////
	// getter functions: they can be called after the properties of the object
	// are set
	// by invoking action commands like e.g. checkPolicy
	// return values are set in order to have access to the same results that
	// the command line
	// invocation of xmllcmd shows - not only the result object is available

	public int getReturnCode() {
		// Reads the static code, so with several instances it reports the last action run by any
		// of them.
		return cvRC;
	}

	public String getUname()
	{
		// Returns the static uname text set by main, or an empty string if main has not run;
		// processTemplate passes it to the template handler.
		return ivUnameOutput;
	}

	// exits the JVM unless running under Interix
	private static void exitOrReturn(String uname, int rc) {
		// A null uname exits too; only a uname beginning with Interix makes this return, and that
		// is what lets main_int hand back the code.
		if ((uname == null) || (uname.startsWith("Interix") == false))
		{
			System.exit(rc);
		}
	}
}
