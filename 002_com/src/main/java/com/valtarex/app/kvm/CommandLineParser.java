package com.valtarex.app.kvm;

import com.valtarex.app.Controller;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.util.HashMap;

/**
 * This class is responsible for parsing the command line.
 */
public class CommandLineParser
{
    private static final String TRACE_CONTEXT = "CommandLineParser";
    public boolean longpwUsed = false;
    /**
     * Maps each command-line name to the property it sets. Lookup lowercases the name typed on the
     * command line, and addCommandLineParameter lowercases these keys too, so matching ignores
     * case. Both "playbackUrl" and "dvcurl" set PLAYBACK_URL, so when both appear the later
     * argument wins.
     */
    static String[][] CommandLineArgs = {
            { "title", "TITLE" },
            { "user", "USERNAME" },
            { "passwd", "PASSWORD" },
            { "password", "PASSWORDLONG" },
            { "vport", "VPORT" },
            { "kmport", "KMPORT" },
            { "ip", "HOST" },
            { "apcp", "USE_APCP" },
            { "sslv3", "SSLV3" },
            { "serverkey", "SERVER_KEY" },
            { "rip", "RIP" },
            { "port", "PORT" },
            { "channel", "CHANNEL" },
            { "debug", "DEBUG" },
            { "platform", "PLATFORM" },
            { "chat", "CHAT" },
            { "softkeys", "SOFTKEYS"},
            { "playbackUrl", "PLAYBACK_URL"},
            { "dvcurl","PLAYBACK_URL"},
            {"vm", "VM_STYLE"},
            {"statusbar", "STATUSBAR"},
            {"saveSession","saveSession"},
            {"sessionID", "SESSIONID"},
            {"csrfToken", "CSRFTOKEN"},
            {"menu_capture", "MENU_CAPTURE_TOFILE"},
            {"color","COLOR"},
            {"power","POWER"},
            {"help", "HELP_URL"},
            {"helpurl","HELPURL"},
            {"custom", "CUSTOM"},
            {"aimpresent","AIMPRESENT"},
            {"tempunpw","TEMPUNPW"},
            {"vm_temp","VMTEMP"},
            {"config","CONFIG"},
            {"language","LANGUAGE"},
            {"miniMode","miniMode"},
            {"miniWidth","miniWidth"},
            {"miniHeight","miniHeight"},
            {"scaling","SCALING"},
            {"F1","F1"},
            {"smfs","SMFS"},
            {"nograceful","nograceful"},
            {"dvrplayer","DVR_PLAYER_MODE"},
            {"dvr","dvr"},
            {"export","export"},                
            {"webuser", "WEB_USER_NAME"},
            {"psttxt", "PASTE_TEXTEN"},
            {"scursor", "SCURSOR"},
            { "man_scale", "man_scale"},
            { "legacy", "Legacy"},
            { "path", "path"},
            { "reconnect", "RECONNECT_VERSION"},
            { "smartcard", "SMARTCARD"},
            { "oem", "OEM"},
            { "notifyrelative", "notifyrelative" },
    };

    /**
     * Single-letter keys accepted inside the value of the "path" argument. These keys are matched
     * case-sensitively, unlike the top-level names.
     */
    static String[][] PathIdentifiers = {
            { "a", "HOST" },
            { "p", "PORT" },
            { "r", "RIP" },
            { "c", "CHANNEL" },
            { "e", "USE_APCP" },
            { "s", "TARGET_NAME" }};

    protected HashMap m_pathArgsMap;
    protected HashMap m_cmdLineArgsMap;


    public CommandLineParser()
    {
        m_pathArgsMap = new HashMap();
        m_cmdLineArgsMap = new HashMap();
        for(int i = 0; i < PathIdentifiers.length; i++){
            m_pathArgsMap.put(PathIdentifiers[i][0], PathIdentifiers[i][1]);
        }
        for(int i = 0; i < CommandLineArgs.length; i++){
            addCommandLineParameter(CommandLineArgs[i][0], CommandLineArgs[i][1]);
        }
        
    }
    
    
    /**
     * This method allows users of this class to extend the list of supported 
     * command line arguments if needed.
     * @param argName - Command line param name as seen on the command line
     * @param argProperty - Property name to assign argValue to
     */
    public void addCommandLineParameter(String argName, String argProperty)
    {
       // Keys are stored lowercased so that parse can look them up case-insensitively; adding a
       // name that already exists in any case replaces its property.
       m_cmdLineArgsMap.put(argName.toLowerCase(), argProperty);
    }
    
    /**
     * This method is responsible for breaking apart the command line and assigning
     * values to the appropriate property.
     * @param args - The command line.
     */
    protected void parse(String[] args, Controller controller)
    {
        // Defaults are written first so that any KMPORT, VPORT or USE_APCP given on the command
        // line overwrites them.
        setDefaults(controller);
        for(int i = 0; i < args.length; i++){
            // Only the first "=" splits name from value, so a value may itself contain "=", e.g.
            // "csrfToken=a=b" gives name "csrfToken" and value "a=b".
            int eqPos = args[i].indexOf("=");

            // if there is no equal, just go on to the next param.
            if(eqPos != -1){
                String[] commandLineParam = new String[2];
                commandLineParam[0] = args[i].substring(0, eqPos);
                commandLineParam[1] = args[i].substring(eqPos + 1);

                String propName = (String)m_cmdLineArgsMap.get(commandLineParam[0].toLowerCase());

                //not in the list of supported params
                if(propName == null){
                    Trace.logInfo(TRACE_CONTEXT, "Not an expected command line param::" +
                            commandLineParam[0]);
                    continue;
                }

                // "path" is also in the argument table, so it passes the lookup above and is then
                // expanded into several properties instead of being stored as-is.
                if(commandLineParam[0].equalsIgnoreCase("path")){
                    parsePath(commandLineParam[1], controller);
                } else {
                    String propertyName = commandLineParam[0];
                    String newName = (String)m_cmdLineArgsMap.get(commandLineParam[0].toLowerCase());
                    if(newName != null){
                    	propertyName = newName;
                        // Using the long password argument also sets LONGPWINUSE, which other code
                        // can read to tell which form was given.
                        if(propertyName.equals("PASSWORDLONG")){
                            PropertyManager.setSilentProperty("LONGPWINUSE", "true");
                        }
                        
                    }
                               
                    String value = commandLineParam[1].trim();
                    // One pair of surrounding double quotes is stripped, e.g. "\"My Title\""
                    // becomes "My Title". A value of just one quote character is left as is
                    // because its length is not greater than 1.
                    if(value.length()>1 && value.charAt(0)=='\"' && value.charAt(value.length()-1)=='\"')
                    	value=value.substring(1, value.length()-1);
                    PropertyManager.setSilentProperty(propertyName,value);
                    if(propertyName.equals("VM_STYLE")){
                        // VM_STYLE is stored as an Integer, so a non-numeric value throws
                        // NumberFormatException and stops parsing of the remaining arguments.
                        PropertyManager.setSilentProperty(propertyName, new Integer(value));
                    }else{
                        PropertyManager.setSilentProperty(propertyName, value);
                    }
                    // credentials and session tokens are not written to the log
                    if(propertyName != null && !propertyName.equalsIgnoreCase("PASSWORD")
                    && !propertyName.equalsIgnoreCase("PASSWORDLONG")
                    && !propertyName.equalsIgnoreCase("SESSIONID")
                    && !propertyName.equalsIgnoreCase("CSRFTOKEN")){
                        Trace.logInfo(TRACE_CONTEXT, "Adding property: " + propertyName + " with value '" + value + "'");
                    
                    }
                }
            }
        }
    }

    /**
     * This method parses the contents of the 'path' command line option.
     * @param pathValue A string containing the 'path' option on the command line.
     */
    protected void parsePath(String pathValue, Controller controller)
    {
        // This log line prints the whole path value unfiltered.
        Trace.logInfo(TRACE_CONTEXT, "Parsing DS path: " + pathValue);
        String paramNameId, paramNameValue;
        // individual path parameters are seperated by spaces and commas.
        String regexMatch = "[, ]";
        // Splits on each single comma or space, so "a:1, p:2" yields an empty entry between them;
        // that entry fails the two-part check and is skipped.
        String[] nameValueList = pathValue.split(regexMatch);
        String[] nameValuePair;

        for(int i = 0; i < nameValueList.length; i++){
            // An entry with no colon or with more than one colon, such as "a:host:x", does not
            // give exactly two parts and is ignored.
            nameValuePair = nameValueList[i].split(":");

            // if there are not 2 in the pair, just continue
            if(nameValuePair.length != 2){
                continue;
            }

            paramNameId = nameValuePair[0];
            paramNameValue = nameValuePair[1];
            // Unknown single-letter keys are skipped without any log message.
            String propName = (String)m_pathArgsMap.get(paramNameId);

            // if there was a match, add it as a new property
            if(propName != null){
                Trace.logInfo(TRACE_CONTEXT, " Adding property: " + 
                                             propName +
                                             "=" + paramNameValue);

                PropertyManager.setProperty(propName,
                                            paramNameValue);

                PropertyManager.setProperty(propName,
                                            paramNameValue);
            }
        }
    }

    /**
     * Both ports default to 2068 and USE_APCP to "0"; the controller argument is not used.
     */
    protected void setDefaults(Controller controller){
        PropertyManager.setProperty("KMPORT", "2068");
       PropertyManager.setProperty("VPORT", "2068");
       PropertyManager.setProperty("USE_APCP", "0");
    }
}
