package com.hp.concl.common;

import com.hp.cmomc.CMBadSyntaxException;
import com.hp.cmomc.CMLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;

/**
 * Log control information
 */
public abstract class DRLog {
    /**
     * A non-null logFile is what turns file logging on in log().
     */
    private static String logFile=null;
    private final static String DEFAULTLOGFILE ="/var/adm/cmconcl/concl.log";
    private static String logArea=null;
    private final static String DEFAULTAREA="dr.unset";
    private static CMLog cmlog=null;
    private static CMLog stdoutLog=null;
    private static DateFormat dateFormat = DateFormat.getDateTimeInstance();
    private static boolean logToOut = false;
    private static String drLogCategory = null;
    private static int defaultCategory = CMLog.LOGINFO;
    /*
     * We may log to the standard output along with logging to the
     * log file.  We log no more than #maxStdOutChars characters.
     */
    private static int stdoutCategory = CMLog.LOGINFO;
    private static long stdOutChars = 0; // number of chars logged to stdout
    /**
     * Long.MAX_VALUE means stdout output is not limited.
     */
    private static long maxStdOutChars = Long.MAX_VALUE;

    private static void setArea() {
	if (logArea==null)
	    setArea(DEFAULTAREA);
    }


    public static void setArea(String value) {
	logArea = value;
    }


    /**
     * Log messages to standard out, and make the stdout CMLog the
     * default.  However, if the CMLog has been explicitly set with
     * setLogFile, don't reset the default CMLog
     */
    public static void setLogToOut(boolean log) {
	// Passing false only clears the flag; passing true builds a new stdoutLog and makes it the
	// default unless the file log is already the default.
	logToOut = log;
	if (logToOut) {
	    stdoutLog = new CMLog(new BufferedWriter(new OutputStreamWriter(System.out)));
	    if (cmlog==null
		||
		CMLog.getDefault()!=cmlog)
		CMLog.setDefault(stdoutLog);
	}
    }


    /**
     * Limit the log messages on standard out to the specified number of characters.
     */
    public static void limitLogToOut(long chars) {
	// Requires logToOut; afterwards the default CMLog no longer writes to stdout.
	Program.assert_(logToOut, "limitLogToOut without logging to out");
	maxStdOutChars = chars;
	// stdoutLog is no longer the default log
	if (CMLog.getDefault() == stdoutLog)
	    CMLog.setDefault(null);
    }


    /**
     * Reads DR_LOG_TO_OUT case-insensitively: a value starting with f or n disables, t or y
     * enables, anything else leaves logging to stdout off.
     */
    private static void setLogToOut() {
	if (logToOut)
	    return;		// already set
	////
	// Set logging to standard out according to the system property
	////
	String prop = System.getProperty("DR_LOG_TO_OUT");
	if (prop==null)
	    logToOut = false; // the default
	else {
	    prop = prop.toLowerCase();
	    if (prop.startsWith("f")
		||
		prop.startsWith("n")) { // false or no
		stdoutLog=null; logToOut = false;
	    }
	    else if (prop.startsWith("t")
		     ||
		     prop.startsWith("y")) { // true or yes
		setLogToOut(true);
	    }
	}
    }

				
    private static void setLogFile() {
	if (logFile != null)
	    return;		// already set
	////
	// Set the file according to the system property if one is set.
	////
	String logfile = System.getProperty("DR_LOG_FILE");
	if (null == logfile) {
	    logfile = DEFAULTLOGFILE;
	    setLogFile(logfile);
	}
	else
	    setLogFile(logfile);
    }
    

    /**
     * Set the log file to the specified value.
     * if the log file is previously set, abort with an error
     */
    public static void setLogFile(String file) {
	if (file == null)
	    clearLogFile();
	else {
	    File f = new File(file);
	    setLogFile(f);
	}
    }


    /**
     * Set the log file to the specified file.
     * If the file is null, clear the log file.
     * If the file is previously set,  abort with an error
     */
    public static void setLogFile(File file) {
	// Once a file log exists, any further call, even with null, exits with status 1; call
	// clearLogFile first to replace it.
	if (cmlog != null) {
	    System.err.println("Log file set after used");
	    System.exit(1);
	}
	try {
	    if (file != null) {
		// logFile is set before the CMLog is opened, so the error messages below can name the
		// path.
		logFile = file.getCanonicalPath();
		cmlog = new CMLog(file);
		CMLog.setDefault(cmlog);
	    }
	    else {
		System.err.println("setting null log file");
		clearLogFile();
	    }
	}
	catch(CMBadSyntaxException e) {
	    System.err.println("Bad syntax in log file "+logFile);
	    System.err.println(e.getMessage());
	    System.exit(1);
	}
	catch(FileNotFoundException e) {
	    System.err.println("Could not find log file "+logFile);
	    System.err.println(e.getMessage());
	    System.exit(1);
	}
	catch(IOException e) {
	    System.err.println("IO error opening log file "+logFile);
	    System.err.println(e.getMessage());
	    System.exit(1);
	}
    }


    /**
     * Unset the log file.
     */
    public static void clearLogFile() {
	// Leaves the CMLog default as it was.
	logFile = null;
	cmlog = null;
    }


    private static String getDrLogCategory() {
	if (drLogCategory==null) {
	    try {
		drLogCategory = System.getProperty("DR_LOG_CATEGORY");
	    }
	    catch (IllegalArgumentException e) {
		Program.abort(e, "Unexpected error");
	    }
	    if (drLogCategory == null) // set with no value
		drLogCategory = "INFO";
	}
	return drLogCategory;
    }


    private static void setDrLogCategory(String category) {
	drLogCategory = category;
    }


    public static void setDefaultCategory() {
	String category = getDrLogCategory();
	setDefaultCategory(category);
    }		


    public static void setDefaultCategory(String category)
	throws IllegalArgumentException {
	int drcategory;
	setDrLogCategory(category);
	if (category.equals("DEBUG"))
	    drcategory = CMLog.LOGDEBUG;
	else if (category.equals("TRACE"))
	    drcategory = CMLog.LOGTRACE;
	else if (category.equals("INFO"))
	    drcategory = CMLog.LOGINFO;
	else if (category.equals("WARNING"))
	    drcategory = CMLog.LOGWARN;
	else if (category.equals("ERROR"))
	    drcategory = CMLog.LOGERROR;
	else if (category.equals("FATAL"))
	    drcategory = CMLog.LOGFATAL;
	else if (category.equals("OFF"))
	    drcategory = CMLog.LOGOFF;
	else
	    throw new IllegalArgumentException("Bad category "+category);
	defaultCategory = drcategory;
	if (cmlog != null)
	    cmlog.setDefaultLogCategory(drcategory);
	if (stdoutLog != null) {
	    // Only an unlimited stdout log follows the requested category; a limited one stays at
	    // INFO.
	    if (maxStdOutChars == Long.MAX_VALUE)
		stdoutCategory = drcategory;
	    else
		stdoutCategory = CMLog.LOGINFO;
	    stdoutLog.setDefaultLogCategory(stdoutCategory); // limit stdout logging to info
	}
    }


    /**
     * if the logging file is not already set, set it to a temporary file
     */
    public static void createDebugLogFile(String prefix) {
	try {
	    // Only when no file log exists and the DEBUG property is set to any value; createTempFile
	    // throws IllegalArgumentException for a prefix shorter than three characters, and that is
	    // not caught here.
	    if (cmlog == null
		&&
		System.getProperty("DEBUG") != null) {
		File tmpfile = File.createTempFile(prefix, "log");
		setLogFile(tmpfile);
	    }
	}
	catch (IOException e) {
	    // Reports the failure only on an unlimited stdout log.
	    if (logToOut && maxStdOutChars == Long.MAX_VALUE)
		stdoutLog.writemsg(logArea, CMLog.LOGERROR, "Could not create debug log file");
	}
    }


    public static int getDefaultCategory() {
	return defaultCategory;
    }


    /**
     * @return the default log file, or null if no log file has been set
     */
    public static CMLog getLog() {
	return cmlog;
    }


    public static void log(int category, String msg) {
	log(category, logArea, msg);
    }


    /**
     * if the logging file is set, record the message in the log
     */
    public static void log(int category, String area, String msg) {
	// With neither a file nor stdout, messages are dropped.
	if (logFile == null
	    &&
	    ! logToOut)
	    return;
	if (logToOut) {
	    String outMsg = getPrefix(category)+msg;
	    // A message is written only if it keeps the total under the limit, e.g. a limit of 100
	    // with 90 used drops a 15-character message.
	    if (outMsg.length() + stdOutChars < maxStdOutChars)
		stdoutLog.writemsg(area, category, outMsg);
	    // The count grows even for messages the limit dropped, but only for categories at or below
	    // stdoutCategory.
	    if (category <= stdoutCategory)
		stdOutChars += outMsg.length();
	}
	if (logFile != null)
	    cmlog.writemsg(area, category, msg);
    }


    /**
     * @param category the log message category
     * @return a prefix for the category
     */
    private static String getPrefix(int category) {
	// The thread name appears only in trace and debug prefixes.
	String name = Thread.currentThread().getName();
	switch (category) {
	case CMLog.LOGERROR:
	    return "ERROR: ";
	case CMLog.LOGWARN:
	    return "WARNING: ";
	case CMLog.LOGTRACE:
	    return "trace ["+name+"]:\t";
	case CMLog.LOGDEBUG:
	    return "debug ["+name+"]:\t";
	default:
	    return "";
	}
    }

    /**
     * Log that an exception occurred.
     * If the exception has a message, log the message in the given
     * category and the exception's toString at debug level.
     */
    public static void logException(int category, Exception x) {
    	// A null or empty message logs nothing, not even toString.
    	if (x.getMessage() != null && x.getMessage().length() > 0) {
	    log(category, x.getMessage());
	    log(CMLog.LOGDEBUG, x.toString());
    	}
    }


    public static void logException(int category, Exception x, String message) {
	log(category, message);
	logException(category, x);
    }


    public static void logExceptionStack(int category, Exception x) {
	StringWriter sw = new StringWriter();
	// The whole stack trace becomes a single message, so the stdout limit keeps or drops it as one
	// unit.
	x.printStackTrace(new PrintWriter(sw));
	log(category, sw.toString());
    }


    public static void logExceptionAndStack(int category, Exception x, String message) {
	logException(category, x, message);
	logExceptionStack(category, x);
    }
}
