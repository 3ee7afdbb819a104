/*
 * Static logging facility driven by a Properties set. configure first calls reset to end any
 * earlier session, then reads output switches, level flags, line-format options and filter
 * settings into the shared Switches, Levels, Formats and Filters objects. It opens a console
 * and/or file PrintWriter and writes a header block describing the runtime and the chosen
 * settings. log, logError and logThrowable each check the output switch, their level flag and
 * isFiltered before handing the entry to writeEntry, which builds one line and prints it to
 * whichever writers are open. All state is held in static fields shared by every caller, and the
 * label and key strings come from a table built once at class load by two XOR passes.
 */
package com.valtarex.log;

import com.valtarex.app.state.AppState;
import com.valtarex.util.Platform;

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

public class Log {
  /**
   * Package-visible; assigned in the static block and printed in the header that configure writes.
   */
  static String appName;
  private static String configFileName;
  /**
   * Stays null until configure has to read a file itself; it is also the directory in which the
   * log file is created.
   */
  private static String configDir = null;
  private static Switches switches = new Switches();
  private static Formats formats = new Formats();
  private static Levels levels = new Levels();
  private static Filters filters = new Filters();
  private static PrintWriter consoleWriter = null;
  /**
   * Opened by configure when file output is on and no writer exists; reset closes it and sets it
   * back to null.
   */
  private static PrintWriter fileWriter = null;
  /**
   * Created by the first configure and kept after that; writeEntry synchronizes on it because
   * SimpleDateFormat keeps mutable state.
   */
  private static SimpleDateFormat timeFormat = null;
  private static SimpleDateFormat dateFormat = null;
  /**
   * Only assigned when the pattern property is present and compiles, so a later configure without
   * that property keeps the earlier pattern.
   */
  private static Pattern filterPattern = null;
  private static SimpleDateFormat stampFormat;
  // Read at the start of configure and reset; a non-zero value makes them take their alternate branches.
  public static int branchFlag;
  /**
   * Holds 67 entries, indices 0 to 66, each decoded once during class initialization; the code
   * addresses them by index.
   */
  private static final String[] encodedStrings = {
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars(""))};

  static {
    appName = decodeChars(xorChars(""));
    configFileName = decodeChars(xorChars(""));
    // Works only because the table is declared above this block, so it is filled before index 66
    // is read.
    stampFormat = new SimpleDateFormat(encodedStrings[66]);
  }

  public static void configure(
      Properties properties) {
    // The flag is read once, so every branch in this call sees the same value even if the field
    // changes meanwhile.
    int i = branchFlag;
    try {
      // reset runs before any new setting is read, so writers from an earlier call are closed or
      // dropped and opened again below with the new settings.
      reset();
      // A file is read only when the caller passes null; caller-supplied properties are used as
      // given and leave configDir unchanged.
      if (properties == null)
        try {
          // Windows with a zero flag selects one directory; any other platform, or a non-zero
          // flag, selects a path that begins with the separator.
          if (Platform.isWindows() && i == 0) {
            configDir = encodedStrings[45] + File.separator;
          } else {
            configDir = File.separator + encodedStrings[55] + File.separator;
          }
          properties = loadProperties(properties, configDir);
        } catch (FileNotFoundException notFound) {
          // A failure of this second load is not caught by the sibling catch clauses; it reaches
          // the outer catch, which ends configure.
          if (Platform.isWindows() && i == 0) {
            configDir = "" + File.separator;
          } else {
            configDir = "" + File.separator;
          }
          properties = loadProperties(properties, configDir);
        } catch (IOException ioError) {
          // Any other read error ends configure with output still switched off by reset.
          return;
        } catch (Exception error) {
          return;
        }
      // new Boolean(String) yields true only for the text "true" in any letter case; every other
      // value gives false.
      Boolean logToConsole = new Boolean(properties.getProperty(
          encodedStrings[1], encodedStrings[36]).trim());

      switches.setConsoleOutput(logToConsole.booleanValue());

      Boolean logToFile = new Boolean(properties.getProperty(
          encodedStrings[25], encodedStrings[36]).trim());

      Boolean appendToFile = new Boolean(properties.getProperty(
          encodedStrings[9], encodedStrings[44]).trim());

      // The file switch and the append choice are set together because the append mode is needed
      // only when file output is on.
      switches.setFileOutput(logToFile.booleanValue(),
          appendToFile.booleanValue());

      Boolean logInfo = new Boolean(properties.getProperty(
          encodedStrings[34], encodedStrings[36]).trim());

      levels.setInfoEnabled(logInfo.booleanValue());

      Boolean logErrors = new Boolean(properties.getProperty(
          encodedStrings[23], encodedStrings[36]).trim());

      levels.setErrorEnabled(logErrors.booleanValue());

      Boolean logStackTraces = new Boolean(properties.getProperty(
          encodedStrings[14], encodedStrings[36]).trim());

      levels.setStackTraceEnabled(logStackTraces.booleanValue());

      Boolean tracing = new Boolean(properties.getProperty(
          encodedStrings[33], encodedStrings[36]).trim());

      Tracing.setEnabled(tracing);

      String formatSpec = properties.getProperty(encodedStrings[15],
          encodedStrings[21]).trim();

      // A missing or non-numeric width makes parseInt throw; the exception is swallowed and the
      // previous width stays.
      String widthValue = properties.getProperty(encodedStrings[6], "")
          .trim();
      try {
        formats.setSourceWidth(Integer.parseInt(widthValue));
      } catch (Exception ignored) {
      }
      // Each of the four fields is turned on when the format spec contains its token as a
      // substring, and a non-zero flag then turns it off again.
      if (formatSpec.indexOf(encodedStrings[13]) != -1) {
        formats.setShowTime(true);
        if (i != 0)
          formats.setShowTime(false);
      } else {
        formats.setShowTime(false);
      }if (formatSpec.indexOf(encodedStrings[16]) != -1) {
        formats.setShowDate(true);
        if (i != 0)
          formats.setShowDate(false);
      } else {
        formats.setShowDate(false);
      }if (formatSpec.indexOf(encodedStrings[56]) != -1) {
        formats.setShowThread(true);
        if (i != 0)
          formats.setShowThread(false);
      } else {
        formats.setShowThread(false);
      }if (formatSpec.indexOf(encodedStrings[41]) != -1) {
        formats.setShowSource(true);
        if (i != 0)
          formats.setShowSource(false);
      } else {
        formats.setShowSource(false);
      }boolean filterEnabled = false;
      boolean filterExclude = false;

      String filterMode = properties.getProperty(
          encodedStrings[5], encodedStrings[53]).trim();

      // The first match sets include mode, and with a zero flag the break skips the second test.
      // With a non-zero flag the exclude test still runs, so a value matching both tokens ends up
      // in exclude mode; a value matching neither leaves filtering off.
      mode: {
        if (filterMode.equalsIgnoreCase(encodedStrings[8])) {
          filterEnabled = true;
          filterExclude = false;
          if (i == 0)
            break mode;
        }

        if (filterMode.equalsIgnoreCase(encodedStrings[3])) {
          filterEnabled = true;
          filterExclude = true;
        }
      }
      filters.setMode(filterEnabled, filterExclude);

      filters.setSourceFilter(properties.getProperty(
          encodedStrings[39], "").trim());

      filters.setMessageFilter(properties.getProperty(
          encodedStrings[47], "").trim());

      // A pattern that fails to compile is reported, and the previous filterPattern is kept.
      String patternValue = properties.getProperty(encodedStrings[30]);
      try {
        if (patternValue != null)
          filterPattern = Pattern.compile(patternValue);
      } catch (PatternSyntaxException badPattern) {
        writeLine(encodedStrings[52] + badPattern);
      }

      // Autoflush makes every println reach System.out at once; reset only drops this wrapper and
      // never closes the stream.
      if ((logToConsole.booleanValue()) && (consoleWriter == null)) {
        OutputStreamWriter outWriter = new OutputStreamWriter(
            System.out);
        BufferedWriter bufferedWriter = new BufferedWriter(
            outWriter);
        consoleWriter = new PrintWriter(bufferedWriter,
            true);
      }

      // Any failure to open the file leaves fileWriter null, so file output does nothing while
      // console output continues.
      if ((logToFile.booleanValue()) && (fileWriter == null)) {
        try
        {
          String logPath = configDir + encodedStrings[31];

          FileOutputStream fileStream = new FileOutputStream(
              logPath, appendToFile.booleanValue());

          BufferedOutputStream bufferedStream = new BufferedOutputStream(
              fileStream);
          fileWriter = new PrintWriter(
              bufferedStream, true);
        } catch (Exception openError) {
          fileWriter = null;
        }
      }

      // Both formats are built only on the first call and reused after that.
      if (timeFormat == null) {
        timeFormat = new SimpleDateFormat(encodedStrings[20], Locale
            .getDefault());
      }

      if (dateFormat == null) {
        dateFormat = new SimpleDateFormat(encodedStrings[50], Locale
            .getDefault());
      }

      // The header goes through writeLine, so it bypasses the filters but still needs the output
      // switch and the info flag to be on.
      writeLine(encodedStrings[2]);

      Date now = new Date();
      writeLine("");
      writeLine(encodedStrings[57] + appName);
      writeLine("");
      writeLine(encodedStrings[7]
          + timeFormat.format(now));
      writeLine(encodedStrings[2]);
      writeLine(encodedStrings[48]);
      writeLine(encodedStrings[17]);
      // A missing system property prints as the text null through string concatenation.
      writeLine(encodedStrings[32]
          + System.getProperty(encodedStrings[0]));
      writeLine(encodedStrings[35]
          + System.getProperty(encodedStrings[46]));
      writeLine(encodedStrings[38]
          + System.getProperty(encodedStrings[49]));
      writeLine(encodedStrings[51]
          + System.getProperty(encodedStrings[24]));
      writeLine(encodedStrings[43]
          + System.getProperty(encodedStrings[28]));
      writeLine("");
      writeLine(encodedStrings[37]);
      writeLine(encodedStrings[17]);
      writeLine(encodedStrings[10] + logToConsole.toString());

      writeLine(encodedStrings[29] + logToFile.toString());

      writeLine(encodedStrings[27] + appendToFile.toString());

      writeLine(encodedStrings[11] + logInfo.toString());

      writeLine(encodedStrings[22] + logErrors.toString());

      writeLine(encodedStrings[58] + logStackTraces.toString());

      writeLine(encodedStrings[54] + filters.isEnabled());
      // Mode, source filter and message filter are listed only when filtering is on.
      if (filters.isEnabled()) {
        String modeName;
        if (filters.isExclude()) {
          modeName = encodedStrings[26];

        } else {
          modeName = encodedStrings[12];
        }
        writeLine(encodedStrings[42] + modeName);

        writeLine(encodedStrings[19] + filters.getSourceFilter());

        writeLine(encodedStrings[4] + filters.getMessageFilter());
      }

      writeLine(encodedStrings[40]
          + (filterPattern == null ? "" : filterPattern.pattern()));

      writeLine(encodedStrings[2]);
      writeLine(encodedStrings[18]);
      writeLine(encodedStrings[2]);
    } catch (Exception error) {
      // An unexpected exception abandons configuration part-way; settings already applied stay in
      // effect.
      return;
    }

  }

  /**
   * The properties argument is not read; a new Properties is filled from directory plus
   * configFileName, and a missing file raises FileNotFoundException so configure can try its
   * second directory.
   */
  private static Properties loadProperties(Properties properties, String directory)
      throws FileNotFoundException,
      IOException
  {
    String path = directory + configFileName;

    File file = new File(path);
    FileInputStream input = new FileInputStream(
        file);
    Properties loaded = new Properties();
    loaded.load(input);
    input.close();
    return loaded;
  }

  public static void reset() {
    int i = branchFlag;
    try {
      // The trailer is written before the writers are closed, so it reaches the outputs of the
      // session being ended.
      writeLine(encodedStrings[2]);

      Date now = new Date();
      // Before the first configure timeFormat is null, so this step throws and the rest of the try
      // block is skipped.
      writeLine(encodedStrings[59]
          + timeFormat.format(now));
      writeLine(encodedStrings[2]);
      writeLine("");

      if (fileWriter != null) {
        // Closing flushes the buffered file output before the writer is dropped.
        fileWriter.close();
        fileWriter = null;
      }

      if (consoleWriter != null)
        consoleWriter = null;

      switches.setConsoleOutput(false);
      switches.setFileOutput(false, false);
    } catch (Exception ignored) {
    }
    // Repeated after the catch so that output always ends switched off, even when the trailer step
    // threw.
    switches.setConsoleOutput(false);

    switches.setFileOutput(false, false);
    // A non-zero flag increments the shared AppState.counter once per reset.
    if (i != 0) {
      int count = AppState.counter;

      count++;AppState.counter = count;
    }
  }

  private static void writeEntry(String source, String message,
      boolean isError, Throwable throwable)
  {
    try
    {
      // Entries are dropped when output is off, when a non-error entry arrives with the info flag
      // off, or when source or message is null.
      if (!switches.isOutputEnabled()) {
        return;
      }

      if (!isError && !levels.isInfoEnabled()) {
        return;
      }

      if ((source == null) || (message == null)) {
        return;
      }

      // One timestamp feeds both the time and the date field, so they always agree.
      Date now = new Date();

      StringBuffer line = new StringBuffer();

      if (formats.isShowTime()) {
        synchronized (timeFormat) {
          line.append(timeFormat.format(now));
        }
        line.append(" ");
      }

      if (formats.isShowDate()) {
        synchronized (dateFormat) {
          line.append(dateFormat.format(now));
        }
        line.append(" ");
      }

      if (formats.isShowThread()) {
        line.append(Thread.currentThread().getName());
        line.append(" ");
      }

      if (formats.isShowSource()) {
        int width = formats.getSourceWidth();

        // Fit the source name to the configured column width
        if (width > 5) {
          // With width 10, a 15-character source becomes its first 8 characters followed by the
          // suffix string; with width 8, the source Net is padded with five spaces. A width of 5
          // or less leaves the source as it is.
          if (source.length() > width) {
            String truncated = source.substring(0, width - 2);

            source = truncated + encodedStrings[64];
          }

          if (source.length() < width) {
            while (source.length() < width) {
              source = source + " ";
            }
          }
        }

        line.append("");

        line.append(source);

        line.append(encodedStrings[61]);
      }

      String trace = "";
      // Error messages are uppercased, escaped and wrapped between two table strings; when traces
      // are on and no throwable was passed, a new Throwable records the stack from writeEntry
      // upward.
      if (isError) {
        line.append(encodedStrings[63]);

        line.append(escape(message.toUpperCase()));

        line.append(encodedStrings[60]);

        if (levels.isStackTraceEnabled()) {
          StringWriter traceWriter = new StringWriter();
          PrintWriter tracePrinter = new PrintWriter(
              traceWriter);
          if (throwable == null) {
            throwable = new Throwable();
          }
          throwable.printStackTrace(tracePrinter);
          trace = encodedStrings[63]
              + traceWriter.toString() + encodedStrings[60];
        }

      } else {
        line.append(encodedStrings[62]);
        line.append(escape(message));
      }

      // The trace is printed by its own println, after the entry line, on each output that printed
      // the line.
      if ((consoleWriter != null) && (switches.isConsoleOutput())) {
        consoleWriter.println(line.toString());
        if (trace.length() > 0) {
          consoleWriter.println(trace);
        }
      }

      if ((fileWriter != null) && (switches.isFileOutput())) {
        fileWriter.println(line.toString());
        if (trace.length() > 0)
          fileWriter.println(trace);
      }
    }
    catch (Exception ignored)
    {
      // Any failure while building or printing drops the entry without telling the caller.
      return;
    }
  }

  public static void log(String source, String message)
  {
    if (!switches.isOutputEnabled()) {
      return;
    }

    if (!levels.isInfoEnabled()) {
      return;
    }

    // When a non-empty filter string is set, source and message must be non-null, because
    // isFiltered calls trim on them.
    if (isFiltered(source, message)) {
      return;
    }

    writeEntry(source, message, false, null);
  }

  public static void logThrowable(String source, String message, Throwable throwable) {
    if (!switches.isOutputEnabled()) {
      return;
    }

    // Error entries are gated by the error flag alone; writeEntry lets them through even when the
    // info flag is off.
    if (!levels.isErrorEnabled()) {
      return;
    }

    if (isFiltered(source, message)) {
      return;
    }

    writeEntry(source, message, true, throwable);
  }

  public static void logError(String source, String message)
  {
    // A null throwable means that, with traces enabled, the trace shows the stack at the point of
    // logging.
    logThrowable(source, message, null);
  }

  private static void writeLine(String message)
  {
    String source = "";
    // Skips isFiltered and the error path, so the header and trailer lines are never filtered out.
    writeEntry(source, message, false, null);
  }

  // In exclude mode a matching entry is filtered out; otherwise only matching entries pass.
  private static boolean isFiltered(String source, String message)
  {
    boolean sourceMatches = false;
    boolean messageMatches = false;

    if (!filters.isEnabled())
      return false;
    // Matching is a case-insensitive substring test on trimmed text, and an empty filter string
    // takes no part in it.
    String sourceFilter = filters.getSourceFilter().trim().toUpperCase();
    String messageFilter = filters.getMessageFilter().trim().toUpperCase();
    boolean exclude = filters.isExclude();

    if ((sourceFilter.length() > 0) && (source.trim().toUpperCase().indexOf(sourceFilter) != -1)) {
      sourceMatches = true;
    }

    if ((messageFilter.length() > 0) && (message.trim().toUpperCase().indexOf(messageFilter) != -1)) {
      messageMatches = true;
    }

    if (exclude)
    {
      if ((sourceFilter.length() > 0) && (messageFilter.length() > 0))
      {
        if ((source.trim().toUpperCase().indexOf(sourceFilter) != -1) && (message.trim().toUpperCase().indexOf(messageFilter) != -1))
        {
          return true;
        }
        return false;
      }if (sourceFilter.length() > 0)
      {
        if (source.trim().toUpperCase().indexOf(sourceFilter) != -1) {
          return true;
        }
        return false;
      }if (messageFilter.length() > 0)
      {
        if (message.trim().toUpperCase().indexOf(messageFilter) != -1) {
          return true;
        }
        return false;
      }
      return false;

    }

    // In include mode with source filter NET and an empty message filter, source network.io
    // becomes NETWORK.IO, contains NET and is kept; source disk is dropped. When both filters are
    // set, both must match; when both are empty, nothing is filtered.
    if ((sourceFilter.length() > 0) && (messageFilter.length() > 0))
    {
      if ((source.trim().toUpperCase().indexOf(sourceFilter) != -1) && (message.trim().toUpperCase().indexOf(messageFilter) != -1))
      {
        return false;
      }
      return true;
    }if (sourceFilter.length() > 0)
    {
      if (source.trim().toUpperCase().indexOf(sourceFilter) != -1) {
        return false;
      }
      return true;
    }if (messageFilter.length() > 0)
    {
      if (message.trim().toUpperCase().indexOf(messageFilter) != -1) {
        return false;
      }
      return true;
    }
    return false;
  }

  // Replaces characters outside printable ASCII with their hex code.
  private static String escape(String text)
  {
    StringBuffer escaped = new StringBuffer();

    for (int j = 0; j < text.length(); j++) {
      // Masking keeps only the low byte, so the euro sign (8364) becomes 172 and is written as AC,
      // while the character with code 321 masks to 65, counts as printable and is appended
      // unchanged.
      int i = text.charAt(j) & 0xFF;

      if ((i < 32) || (i >= 127)) {
        String hex = Integer.toHexString(i);
        if (hex.length() == 1) {
          hex = "" + hex;
        }
        escaped.append(encodedStrings[65]);

        escaped.append(hex.toUpperCase());

        escaped.append("");
      } else {
        escaped.append(text.charAt(j));
      }
    }
    return escaped.toString();
  }

  public static boolean isEnabled() {
    // A false result does not stop error entries, which depend on the error flag instead.
    if ((switches.isOutputEnabled()) && (levels.isInfoEnabled())) {
      return true;
    }
    return false;
  }

  // First decoding step: only a one-character constant is XORed here.
  private static char[] xorChars(String s) {
    // Arrays of two or more characters are returned unchanged; a single character is XORed in
    // place.
    char[] cs = s.toCharArray();
    int length;
    do {
      length = cs.length;
      if (length >= 2) {
        return cs;
      }
    } while (length == 0);
    cs[0] ^= 0x4C;
    return cs;
  }

  // Second decoding step: XOR with a repeating five-value key.
  private static String decodeChars(char[] cs) {
    // Each character is XORed in place with the key chosen by its index mod 5, so index 7 uses key
    // 120; interning lets equal decoded strings share one instance.
    int n = cs.length;
    int i = 0;
    do {
      int k;
      switch (i % 5) {
        case 0: k = 0x1F; break;
        case 1: k = 99; break;
        case 2: k = 120; break;
        case 3: k = 26; break;
        default: k = 0x4C; break;
      }
      cs[i] ^= k;
      i++;
    } while (i < n);
    return new String(cs).intern();
  }
}
