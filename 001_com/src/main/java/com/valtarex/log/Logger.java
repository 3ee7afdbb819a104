package com.valtarex.log;

import com.valtarex.core.stats.CounterHolder;
import com.valtarex.common.Platform;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Static logger writing to the console and/or a log file.
 *  
 */
public class Logger
{

   /** Name written into the log header */
   static String           prefix           = decodeString(xorChars(""));
   /**
    * private property fileName - Name of the logging properties file
    */
   private static String   fileName         = decodeString(xorChars(""));
   /**
    * private property logDir - Directory holding the properties file
    * and the log file.
    */
   private static String   logDir           = null;
   
   /**
    * private property outputSwitches - Indicates which outputs are enabled.
    */
   private static OutputSwitches outputSwitches  = new OutputSwitches();
   
   /**
    * private property formatFlags - Indicates which fields prefix logged lines.
    *                                                      
    */
   private static FormatFlags formatFlags        = new FormatFlags();
   
   /**
    * private property levelFlags - Indicates whether logging of info/warnings/errors
    *                                                      is enabled
    */
   private static LevelFlags levelFlags          = new LevelFlags();
   
   /**
    * private property filter - Indicates whether filtering is enabled.
    */
   private static LogFilter filter                   = new LogFilter();
   
   /**
    * private property debugMode - When set, changes where the properties file
    * is looked for, turns the format flags off again after reading them,
    * and counts how many times Logger.reset() gets called.
    */
   public static boolean debugMode = false;
   
   /**
    * private property consoleWriter - Writer for console logging
    */
   private static PrintWriter consoleWriter      = null;
   
   /**
    * private property fileWriter - Writer for file logging
    */
   private static PrintWriter fileWriter         = null;
   
   /**
    * private property timestampFormat - Format timestamps for start of log file
    */
   private static SimpleDateFormat timestampFormat = null;
   
   /**
    * private property timeFormat - Format times for start of log entries
    */
   private static SimpleDateFormat timeFormat    = null;
   
   /**
    * private property filterPattern - Pattern to use for regular expression filtering
    */
   private static Pattern filterPattern          = null;
   
   // Date format built once at class load; not otherwise used
   private static SimpleDateFormat dateFormat;
   
   
   //
   //  -- Encoded strings used by this class --
   //
   private static final String[] strings =
   {
      /*0*/   decodeString(xorChars("")),
      /*1*/   decodeString(xorChars("")),
      /*2*/   decodeString(xorChars("")),
      /*3*/   decodeString(xorChars("")),
      /*4*/   decodeString(xorChars("")),
      /*5*/   decodeString(xorChars("")),
      /*6*/   decodeString(xorChars("")),
      /*7*/   decodeString(xorChars("")),
      /*8*/   decodeString(xorChars("")),
      /*9*/   decodeString(xorChars("")),
      /*10*/  decodeString(xorChars("")),
      /*11*/  decodeString(xorChars("")),
      /*12*/  decodeString(xorChars("")),
      /*13*/  decodeString(xorChars("")),
      /*14*/  decodeString(xorChars("")),
      /*15*/  decodeString(xorChars("")),
      /*16*/  decodeString(xorChars("")),
      /*17*/  decodeString(xorChars("")),
      /*18*/  decodeString(xorChars("")),
      /*19*/  decodeString(xorChars("")),
      /*20*/  decodeString(xorChars("")),
      /*21*/  decodeString(xorChars("")),
      /*22*/  decodeString(xorChars("")),
      /*23*/  decodeString(xorChars("")),
      /*24*/  decodeString(xorChars("")),
      /*25*/  decodeString(xorChars("")),
      /*26*/  decodeString(xorChars("")),
      /*27*/  decodeString(xorChars("")),
      /*28*/  decodeString(xorChars("")),
      /*29*/  decodeString(xorChars("")),
      /*30*/  decodeString(xorChars("")),
      /*31*/  decodeString(xorChars("")),
      /*32*/  decodeString(xorChars("")),
      /*33*/  decodeString(xorChars("")),
      /*34*/  decodeString(xorChars("")),
      /*35*/  decodeString(xorChars("")),
      /*36*/  decodeString(xorChars("")),
      /*37*/  decodeString(xorChars("")),
      /*38*/  decodeString(xorChars("")),
      /*39*/  decodeString(xorChars("")),
      /*40*/  decodeString(xorChars("")),
      /*41*/  decodeString(xorChars("")),
      /*42*/  decodeString(xorChars("")),
      /*43*/  decodeString(xorChars("")),
      /*44*/  decodeString(xorChars("")),
      /*45*/  decodeString(xorChars("")),
      /*46*/  decodeString(xorChars("")),
      /*47*/  decodeString(xorChars("")),
      /*48*/  decodeString(xorChars("")),
      /*49*/  decodeString(xorChars("")),
      /*50*/  decodeString(xorChars("")),
      /*51*/  decodeString(xorChars("")),
      /*52*/  decodeString(xorChars("")),
      /*53*/  decodeString(xorChars("")),
      /*54*/  decodeString(xorChars("")),
      /*55*/  decodeString(xorChars("")),
      /*56*/  decodeString(xorChars("")),
      /*57*/  decodeString(xorChars("")),
      /*58*/  decodeString(xorChars("")),
      /*59*/  decodeString(xorChars("")),
      /*60*/  decodeString(xorChars("")),
      /*61*/  decodeString(xorChars("")),
      /*62*/  decodeString(xorChars("")),
      /*63*/  decodeString(xorChars("")),
      /*64*/  decodeString(xorChars("")),
      /*65*/  decodeString(xorChars("")),
      /*66*/  decodeString(xorChars("")),
   };
   
   
   //
   //  -- static initializer --
   //
   static
   {
      dateFormat = new SimpleDateFormat(strings[66]);
   }

   
   /**
    * Configures the log from the settings in a properties file
    * Use null for props to load file from standard location.
    * Use this method if you need to force the settings to be re-read at runtime.
    */
   public static void configure(Properties props)
   {
      try
      {
         // Reset the log (and update the reset count)
         reset();

         // If no props file was provided, read from the local file.
         if (props == null)
         {                                  
            // Read all the values from the properties file.            
            try
            {
               if (Platform.isWindows())
               {
                  logDir = strings[23] + File.separator;
                  logDir = debugMode ? File.separator + strings[18] + File.separator : logDir;
               }
               else
               {
                  logDir = File.separator + strings[18] + File.separator;
               }
               
               props = loadProperties(props, logDir);
            }
            catch (FileNotFoundException ex)
            {
               if (Platform.isWindows())
               {
                  logDir = (debugMode) ? File.separator : "" + File.separator;
               }
               else
               {
                    logDir = (debugMode) ? "" + File.separator : "" + File.separator;
               }

               props = loadProperties(props, logDir);
            }
            catch (IOException ex)
            {
               // Should not happen: don't forward to user.
               return;
            }
            catch (Exception ex)
            {
               // Should not happen: don't forward to user.
               return;
            }
         }
         
         // Set the output stream state from the properties file.
         Boolean logConsole = new Boolean(props.getProperty(strings[46],strings[5]).trim());
         outputSwitches.setConsoleOutput(logConsole.booleanValue());
         Boolean logFile = new Boolean(props.getProperty(strings[35],strings[5]).trim());
         Boolean appendToFile = new Boolean(props.getProperty(strings[13],strings[31]).trim());
         outputSwitches.setFileOutput(logFile.booleanValue(), appendToFile.booleanValue());
         
         // Set the level state from the properties file
         Boolean logInfo = new Boolean(props.getProperty(strings[49], strings[5]).trim());
         levelFlags.setInfoEnabled(logInfo.booleanValue());
         Boolean logWarning = new Boolean(props.getProperty(strings[28], strings[5]).trim());
         levelFlags.setWarningEnabled(logWarning.booleanValue());
         Boolean logError = new Boolean(props.getProperty(strings[51], strings[5]).trim());
         levelFlags.setErrorEnabled(logError.booleanValue());
         
         // Set the counter state from the properties file
         CounterSwitch.setEnabled(new Boolean(props.getProperty(strings[11], strings[5]).trim()));
         
         // Set the format state from the properties file
         String outputFmt = props.getProperty(strings[55],strings[20]).trim();
         String maxCategoryLen = props.getProperty(strings[48],"").trim();
         try {formatFlags.setCategoryWidth(Integer.parseInt(maxCategoryLen));}catch (Exception ex){}
         if (outputFmt.indexOf(strings[8]) != -1)
         {
        	formatFlags.setShowTimestamp(true);             //show timestamp
        	if (debugMode) formatFlags.setShowTimestamp(false);
         }
         else
         {
            formatFlags.setShowTimestamp(false);
         }
         if (outputFmt.indexOf(strings[34]) != -1)
         {
            formatFlags.setShowTime(true);             //show time
            if (debugMode) formatFlags.setShowTime(false);
         }
         else
         {
            formatFlags.setShowTime(false);
         }
         if (outputFmt.indexOf(strings[61]) != -1)
         {
            formatFlags.setShowThread(true);             //show thread name
            if (debugMode) formatFlags.setShowThread(false);
         }
         else
         {
            formatFlags.setShowThread(false);
         }
         if (outputFmt.indexOf(strings[58]) != -1)
         {
            formatFlags.setShowCategory(true);             //show category
            if (debugMode) formatFlags.setShowCategory(false);
         }
         else
         {
            formatFlags.setShowCategory(false);
         }
         
         // Read the filter data from the properties file
         boolean enable = false;
         boolean notUser = false;
         String filterMode = props.getProperty(strings[47],strings[59]).trim();
         if (filterMode.equalsIgnoreCase(strings[26]))
         {
            enable = true;
            notUser = false;
         }
         // a match on the first mode ends the check unless in debug mode
         if ((debugMode || !enable) && filterMode.equalsIgnoreCase(strings[14]))
         {
            enable = true;
            notUser = true;
         }
         filter.setMode(enable, notUser);
         filter.setCategoryFilter(props.getProperty(strings[12],"").trim());
         filter.setMessageFilter(props.getProperty(strings[15],"").trim());
         
         // Pre-compile the regular expression pattern
         String regex = props.getProperty(strings[29]);
         try
         {
            if (regex != null)
               filterPattern = Pattern.compile(regex);
         }
         catch (PatternSyntaxException ex)
         {
            writeLine(strings[27] + ex);
         }
         
         if (logConsole && consoleWriter == null)
         {
            OutputStreamWriter streamWriter = new OutputStreamWriter(System.out);
            BufferedWriter bufferedWriter = new BufferedWriter(streamWriter);
            consoleWriter = new PrintWriter(bufferedWriter, true);
         }
            
         if (logFile && fileWriter == null)
         {
            try
            {
               String fqPathname = (logDir == null ? "" : logDir) + strings[63];
               FileOutputStream fos = new FileOutputStream(fqPathname, appendToFile.booleanValue());
               BufferedOutputStream bos = new BufferedOutputStream(fos);
               fileWriter = new PrintWriter(bos, true);
            }
            catch (Exception e1)
            {
               // Don't log anything now (user may be trying to fix this).
               fileWriter = null;
            }
         }
               
         // Create the SimpleDateFormat(s) for timestamps for new format(s)
         if (timestampFormat == null)
            timestampFormat = new SimpleDateFormat(strings[19],Locale.getDefault());
         if (timeFormat == null)
            timeFormat = new SimpleDateFormat(strings[39],Locale.getDefault());
            
         // Header with environment and settings information.
         Date date = new Date();

         writeLine(strings[50]);
         writeLine(""); //(blank line)
         writeLine(strings[40] + prefix);
         writeLine(""); //(blank line)
         writeLine(strings[10] + timestampFormat.format(date));
         writeLine(strings[50]);
         writeLine(strings[21]);
         writeLine(strings[22]);
         writeLine(strings[45] + System.getProperty(strings[60]));
         writeLine(strings[36] + System.getProperty(strings[24]));
         writeLine(strings[57] + System.getProperty(strings[9]));
         writeLine(strings[37] + System.getProperty(strings[7]));
         writeLine(strings[54] + System.getProperty(strings[42]));
         writeLine(""); //(blank line)
         writeLine(strings[30]);
         writeLine(strings[22]);
         writeLine(strings[52] + logConsole.toString());
         writeLine(strings[25] + logFile.toString());
         writeLine(strings[6] + appendToFile.toString());
         writeLine(strings[62] + logInfo.toString());
         writeLine(strings[33] + logWarning.toString());
         writeLine(strings[32] + logError.toString());
         writeLine(strings[53] + filter.isEnabled());
         if (filter.isEnabled())
         {
            String displayMode = (filter.isBlocking()) ? strings[38] : strings[17];
            writeLine(strings[44] + displayMode);
            writeLine(strings[16] + filter.getCategoryFilter());
            writeLine(strings[56] + filter.getMessageFilter());
         }
         writeLine(strings[43] + ((filterPattern == null) ? "" : filterPattern.pattern()));
         writeLine(strings[50]);
         writeLine(strings[41]);
         writeLine(strings[50]);
      }
      catch (Exception ex)
      {
         // don't forward anything here to the user.
      }
   }
   
   /**
    * Loads the content of an existing properties file into a Properties object,
    * then returns the new Properties 
    * @param props    Properties object currently loaded (if any)
    * @param logDir   Directory the properties file is stored in
    * @return         New Properties object containing loaded properties
    */
   private static Properties loadProperties(Properties props, String logDir)
   throws FileNotFoundException, IOException
   {
      props = null;
      String fqPathname = logDir + fileName;
      File file = new File(fqPathname);
      FileInputStream fis = new FileInputStream(file);
      props = new Properties();
      props.load(fis);
      fis.close();
      
      return props;
   }
   
   /**
    * Resets the log - closes any open files, resets states, etc.
    */
   public static void reset()
   {
      try
      {
         // closing separator
         writeLine(strings[50]);
         Date date = new Date();
         writeLine(strings[65] + timestampFormat.format(date));
         writeLine(strings[50]);
         writeLine(""); //(blank line)
         
         // close the log files.
         if (fileWriter != null)
         {
            fileWriter.close();
            fileWriter = null;
         }
         if (consoleWriter != null)
         {
            consoleWriter = null;
         }
         
         // make sure all the settings have been reset
         outputSwitches.setConsoleOutput(false);
         outputSwitches.setFileOutput(false, false);
      }
      catch (Exception e1)
      {
         // don't forward anything here to the user.
      }
      
      outputSwitches.setConsoleOutput(false);
      outputSwitches.setFileOutput(false, false);

      // If debug mode is true then keep track of how many times Reset is being called
      if (debugMode) CounterHolder.resetCount++;
   }
   
   /**
    * Sends a message to the log file (if any) and the console (if any)
    * optionally appending an exception and exception stack trace.
	*@param category - code categorizing the message
	 */
   private static void write(String category, String message, boolean doUpperCase, Throwable exception)
   {         
      try
      {
         if (!outputSwitches.isEnabled())
            return;
         if (!doUpperCase && !levelFlags.isInfoEnabled())
            return;
         if (category == null || message == null)
            return;
         
         // Format the date/time.
         java.util.Date date = new Date();

         // Allocate the string buffer.
         StringBuffer buf = new StringBuffer();
         
         if (formatFlags.isShowTimestamp())
         {
            synchronized (timestampFormat)
            {
               buf.append(timestampFormat.format(date));
            }
            buf.append(" ");
         }
         if (formatFlags.isShowTime())
         {
            synchronized (timeFormat)
            {
               buf.append(timeFormat.format(date));
            }
            buf.append(" ");
         }
         if (formatFlags.isShowThread())
         {
            buf.append(Thread.currentThread().getName());
            buf.append(" ");
         }
         if (formatFlags.isShowCategory())
         {
         	//trim/pad the category to the length specified, marking truncated category names
         	int catLen = formatFlags.getCategoryWidth();
         	if (catLen > 5)
         	{
        	    if (category.length() > catLen) //truncate category to catLen -2 and add the marker
			   {
			       category = category.substring(0,catLen-2) + strings[4];
			   }
         	    
         	    if (category.length() < catLen) //pad out category to catLen
         	    {
         	    	while (category.length() < catLen)
         	    	{
         	    		category += " ";    //add a space to meet the size requirement
         	    	}
         	    }
         	}
         	
            buf.append("");
            buf.append(category);
            buf.append(strings[3]);
         }
         
         String excTrace = "";
         if (doUpperCase) //Errors and warnings are written in upper case
         {
            buf.append(strings[2]);
            buf.append(escapeNonPrintable(message.toUpperCase()));
            buf.append(strings[1]);
            
            if (levelFlags.isErrorEnabled())  // Do the exception too?
            {
               // If we have a throwable, build the output string.
               StringWriter strWriter = new StringWriter();
               PrintWriter excWriter = new PrintWriter(strWriter);
               if (exception == null)
                  exception = new Throwable();

               exception.printStackTrace(excWriter);
               excTrace = strings[2] + strWriter.toString() + strings[1];
            }
         }
         else // Regular case
         {
            buf.append(strings[0]);
            buf.append(escapeNonPrintable(message));   //User message to log
         }
         
         // Write to the console & flush.
         if (consoleWriter != null && outputSwitches.isConsoleOutput())
         {
            consoleWriter.println(buf.toString());
            
            if (excTrace.length() > 0)
               consoleWriter.println(excTrace);
         }
         // Write to the file & flush.
         if (fileWriter != null && outputSwitches.isFileOutput())
         {
            fileWriter.println(buf.toString());

            if (excTrace.length() > 0)
               fileWriter.println(excTrace);
         }   
      }
      catch (Exception fe)
      {
         // don't forward anything
      }
   }

   /**
    * Logs an informational message.
    * @param category - code categorizing the message
    * @param message - Message to print
    */
   public static void info(String category, String message)
   {
      if (!outputSwitches.isEnabled())
         return;
      if (!levelFlags.isInfoEnabled())
         return;
      if (isFiltered(category, message))
         return;
         
      write(category, message, false, null);
   }

   /**
    * Logs an error message.
    * @param category - code categorizing the message
    * @param message - Message to print
    * @param exception - an exception, if any.  Can be null if no exception occurred
    */
   public static void error(String category, String message, Throwable exception)
   {
      if (!outputSwitches.isEnabled())
         return;
      if (!levelFlags.isWarningEnabled())
         return;
      if (isFiltered(category, message))
         return;
         
      write(category, message, true, exception);
   }
   
   /**
    * Logs a warning message.
    * @param category - code categorizing the message
    * @param message - Message to print
    */
   public static void warning(String category, String message)
   {
      error(category, message, null);// Logic is the same as for logging errors
   }
   
   /**
    * Writes an informational line to the log file.  Used for logging information
    * at the top and bottom of the file.
    * @param line - Line to write.
    */
   private static void writeLine(String line)
   {
      write("", line, false, null); // Write the line
   }
   
   /**
    * Returns true if the log entry should be filtered out (i.e. not logged).
    * Returns false if something should be logged.  Checks the state of the filtering
    * flag and filter criteria before deciding whether to log the value or not.
    * @param Category - code categorizing the message
    * @param message - Message to print
    */
   private static boolean isFiltered(String Category, String message)
   {
      // No filtering?  All things shall pass...
      if (!filter.isEnabled()) return false;
      
      // filter strings, compared case-insensitively
      String filteredValue1 = filter.getCategoryFilter().trim().toUpperCase();
      String filteredValue2 = filter.getMessageFilter().trim().toUpperCase();
      boolean notUser = filter.isBlocking();
      
      // simple match tests for the filter strings specified
      boolean shouldMatch1 = false;
      if (filteredValue1.length() > 0 && Category.trim().toUpperCase().indexOf(filteredValue1) != -1)
      {
         shouldMatch1 = true;
      }
      boolean shouldMatch2 = false;
      if (filteredValue2.length() > 0 && message.trim().toUpperCase().indexOf(filteredValue2) != -1)
      {
         shouldMatch2 = true;
      }
      
      // apply the filter strings, taking what type
      // of filter is being done (allow vs. deny) into account
      if (notUser)
      { // deny
         if (filteredValue1.length() > 0 && filteredValue2.length() > 0)
         { 
            if (Category.trim().toUpperCase().indexOf(filteredValue1) != -1 && message.trim().toUpperCase().indexOf(filteredValue2) != -1)
               return true;
            else
               return false;
         }
         else if (filteredValue1.length() > 0)
         {
            if (Category.trim().toUpperCase().indexOf(filteredValue1) != -1)
               return true;
            else
               return false;
         }
         else if (filteredValue2.length() > 0)
         {
            if (message.trim().toUpperCase().indexOf(filteredValue2) != -1)
               return true;
            else
               return false;
         }
         else return false;
      }
      else
      { // allow
         if (filteredValue1.length() > 0 && filteredValue2.length() > 0)
         { 
            if (Category.trim().toUpperCase().indexOf(filteredValue1) != -1 && message.trim().toUpperCase().indexOf(filteredValue2) != -1)
               return false;
            else
               return true;
         }
         else if (filteredValue1.length() > 0)
         {
            if (Category.trim().toUpperCase().indexOf(filteredValue1) != -1)
               return false;
            else
               return true;
         }
         else if (filteredValue2.length() > 0)
         {
            if (message.trim().toUpperCase().indexOf(filteredValue2) != -1)
               return false;
            else
               return true;
         }
      }
      
      return false;  // allow mode without any filter string
   }
   
   /**
    * private method escapeNonPrintable - Converts non-printable characters
    * in a string to marked hex values
    *
    * Accepts the string to be parsed
    * 
    * returns the formatted string
    */
   private static String escapeNonPrintable(String message)
   {
      StringBuffer result = new StringBuffer();
      // cycle thru the string character by character and print the char or the hex value, if necessary
      for (int i = 0; i < message.length(); i++)
      {
         // low byte of the character
         int c = (int) ((message.charAt(i)) & 0xFF);
         
         // if the int representation of the char is out of 
         // the ASCII printable range then parse it               
         if ((c < 32) || (c >= 127))
         {
            String str = Integer.toHexString(c);
            if (str.length() == 1)
            {
               str = "" + str;
            }
            result.append(strings[64]);
            result.append(str.toUpperCase());
            result.append("");
         }
         else
         {
            result.append(message.charAt(i));
         }
      }
      // return the stringbuffer
      return result.toString();
   }
   
   /*
    * Used to quickly check if the component is enabled, so annoying and expensive
    * String operations can be avoided.
    */
   public static boolean isEnabled()
   {
      if (!outputSwitches.isEnabled())
         return false;
      if (!levelFlags.isInfoEnabled())
         return false;
      
      return true;
   }


	// ------------------------------------------------------------------------
	/**
	 * Masks the character of a one-character string with xor; longer strings
	 * are returned unchanged.
	 *
	 * @param	string		Java string to encode.
	 * @return	Character array with coded string.
	 */
	// ------------------------------------------------------------------------
	private static char[] xorChars(String string)
	{
		char[] chars = string.toCharArray();
		if (chars.length == 1)
			chars[0] ^= (char)0x12;
		return chars;
	}

	// ------------------------------------------------------------------------
	/**
	 * Decodes a character array with a rotating five-value xor key.
	 *
	 * @param	encodedString	Character array containing the encoded string.
	 * @return	String with decoded string.
	 */
	// ------------------------------------------------------------------------
	private static String decodeString(char[] encodedString)
	{
		char[] chars = encodedString;
		for (int i = 0; i < chars.length; i++)
		{
			int xor = 0;
			switch(i % 5)
			{
				case 0:		xor = (byte)0x27; break;
				case 1:		xor = (byte)0x4A; break;
				case 2:		xor = (byte)0x18; break;
				case 3:		xor = (byte)0x06; break;
				default:	xor = (byte)0x12; break;
			}		
			chars[i] ^= (char)xor;
		}		
		return (new String(chars)).intern();
	}
}
