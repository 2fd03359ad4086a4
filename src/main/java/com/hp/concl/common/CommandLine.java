package com.hp.concl.common;

import com.hp.cmomc.CMLog;

/**
 * Represents a command line passed to a program.
 *
 */
public class CommandLine {
   /**
    * Used when no prefixes are given: any argument starting with "-" counts as an option.
    */
   private final static String[] DEFAULTOPTIONPREFIXES = {"-"};

   private String[] arguments;
   private String[] optionPrefixes;
   private String[] validOptions;
   private boolean[] validOptionFound;
   private int validOptionCount;
   private String usageString;

   // vectors for parsed command line
   private String[] validOptionsFound;
   private int validOptionsFoundCount;
   private String[] invalidOptionsFound;
   private int invalidOptionsFoundCount;
   private String[] nonOptionArgumentsFound;
   private int nonOptionArgumentsFoundCount;

   // was this parsed on construction
   private boolean parsed;

   /**
    * Constructor
    *
    * @param arguments  a list of arguments to parse
    * @param validOptions  a list of valid options
    * @param usageString  the usage string to display on error
    */
   public CommandLine(String[] arguments,
                      String[] validOptions,
                      String usageString) {
      this.initialize(arguments, validOptions, DEFAULTOPTIONPREFIXES, usageString);
   } // CommandLine


   /**
    * Constructor
    *
    * @param arguments  a list of arguments to parse
    * @param validOptions  a list of valid options
    * @param optionPrefixes a list of option prefixes (e.g. -, --, /)
    * @param usageString  the usage string to display on error
    */
   public CommandLine(String[] arguments,
                      String[] validOptions,
                      String[] optionPrefixes,
                      String usageString) {
      this.initialize(arguments, validOptions, optionPrefixes, usageString);
   } // CommandLine


   /**
    * Initialize the command line parse engine.
    */
   private void initialize(String[] arguments,
                           String[] validOptions,
                           String[] optionPrefixes,
                           String usageString) {
      // validOptions may be null, so every option-like argument is invalid. arguments and
      // optionPrefixes may not be null.
      if (arguments == null || optionPrefixes == null) {
         throw new IllegalArgumentException("Null argument");
      }

      // store the arrays away
      this.arguments = arguments;
      this.optionPrefixes = optionPrefixes;
      this.validOptions = validOptions;

      if (validOptions != null) {
         this.validOptionFound = new boolean[validOptions.length];
      } else {
         this.validOptionFound = null;
      }

      if (usageString != null) {
         this.usageString = usageString;
      } else {
         this.usageString = "<no usage provided>";
      }

      // local parsed vectors
      this.validOptionsFound = new String[arguments.length];
      this.validOptionsFoundCount = 0;
      this.invalidOptionsFound = new String[arguments.length];
      this.invalidOptionsFoundCount = 0;
      this.nonOptionArgumentsFound = new String[arguments.length];
      this.nonOptionArgumentsFoundCount = 0;

      // Parsing runs during construction. Any invalid option is logged, then the program exits
      // with status 1 and the usage text.
      this.parse();

      // abort on invalid arguments
      if (this.invalidOptionsFoundCount > 0) {
         this.logInvalidOptions();
         Program.exit(1, this.usageString);
      }
   } // initialize


   /**
    * Returns a boolean array indicating which valid options were found
    * (corresponds slot by slot with the valid options)
    *
    * @return the boolean array
    */
   public boolean[] getValidOptionFound() {
      return this.validOptionFound;
   } // getValidOptionFound


   /**
    * Returns whether a given option was found on the command line
    *
    * @param option  the option to look up
    *
    * @return a boolean
    */
   public boolean optionFound(String option) {
      // An option not in the valid list gives false rather than an error. option must not be null.
      return this.getValidOptionFound(this.getValidOptionIndex(option));
   } // optionFound


   /**
    * Returns whether a given option was found on the command line
    *
    * @param index  the index of the option to look up
    *
    * @return a boolean
    */
   private boolean getValidOptionFound(int index) {
      // -1 from getValidOptionIndex means the option is not a valid one.
      if (this.validOptionFound == null || index < 0) {
         return false;
      }

      return this.validOptionFound[index];
   } // getValidOptionFound


   /**
    * Get the index in the options array of an option.
    *
    * @param option  the option to look for
    *
    * @return the index, or -1 if option not found
    */
   private int getValidOptionIndex(String option) {
      if (this.validOptions == null) {
         return -1;
      }

      for (int i=0; i<this.validOptions.length; i++) {
         if (option.equals(this.validOptions[i])) {
            return i;
         }
      }

      return -1;
   } // getValidOptionIndex


   /**
    * Parse the command line.
    */ 
   private void parse() {
      // Guards against counting the arguments twice.
      if (this.parsed) {
         return;
      }
      if (this.arguments != null) {
         for (int i=0; i<this.arguments.length; i++) {
            this.parseArgument(i);
         }
         this.parsed = true;
      }
   } // parse()


   private void parseArgument(int i) {
      String argument = this.arguments[i];
      // A null element throws after the earlier arguments have already been recorded.
      if (argument == null) {
         throw new IllegalArgumentException("Null argument");
      }
      // Valid options are checked before prefixes, so a valid option needs no prefix. With valid
      // {"-v"}: "-v" is valid, "-x" is invalid, and "file" is a plain argument.
      if (this.isValidOption(argument)) {
         this.validOptionsFound[i] = argument;
         this.validOptionsFoundCount += 1;
      } else if (this.isOption(argument)) {
         this.invalidOptionsFound[i] = argument;
         this.invalidOptionsFoundCount += 1;
      } else {
         this.nonOptionArgumentsFound[i] = argument;
         this.nonOptionArgumentsFoundCount += 1;
      }
   } // parseArgument

   /**
    * Log that there were invalid options.
    */
   private void logInvalidOptions() {
      String option;
      for (int i=0; i<this.arguments.length; i++) {
         option = this.invalidOptionsFound[i];
         if (option != null) {
            DRLog.log(CMLog.LOGERROR, "Invalid option: " + option);
         }
      }
   } // logInvalidOptions

   /**
    * Returns whether the argument is an option, per the option prefixes.
    *
    * @param argument  the argument to verify
    *
    * @return true or false, indicates whether argument is an option
    */
   private boolean isOption(String argument) {
      if (this.optionPrefixes == null) {
         DRLog.log(CMLog.LOGDEBUG, "Null optionPrefixes");
         return this.isValidOption(argument);
      }

      for (int i=0; i<this.optionPrefixes.length; i++) {
         if (argument.startsWith(this.optionPrefixes[i])) {
            return true;
         }
      }

      return false;
   } // isOption


   /**
    * Is the argument one of the valid options given on construction?
    * Note: if true, then it also sets the corresponding item in the valid
    * options found
    *
    * @param argument  the argument whose validity is to be tested
    *
    * @return true iff it appears in the list of valid options
    */
   private boolean isValidOption(String argument) {
      if (this.validOptions == null) {
         DRLog.log(CMLog.LOGDEBUG, "Null validOptions");
         return false;
      }
      
      // Exact, case-sensitive match. The first match also sets its found flag, and a repeat sets
      // it again.
      for (int i=0; i<this.validOptions.length; i++) {
         DRLog.log(CMLog.LOGDEBUG, "Valid option " + validOptions[i]);
         if (argument.equals(this.validOptions[i])) {
            this.validOptionFound[i] = true;
            return true;
         }
      }

      return false;
   } // isValidOption
} // CommandLine
