/*
 * Static helpers that turn numbers and strings into display text: clock-style durations from
 * seconds or milliseconds, bit rates and byte counts with scaled suffixes, dates in the resource
 * language or a caller-given pattern, and URL-plus-numeric-entity decoding. Localised pieces,
 * namely the time separator, bit-rate suffix and date language, come from AppResourceManager.
 * RATE_FORMAT and m_rateSuffix are read once, when the class loads. addMilliSecondsWithDate parses
 * a fixed pattern and hands the shifted instant to the language-based getFormattedDate.
 */
package com.valtarex.util;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Format
{
    /**
     * Spaces around an integer with no decimals, so 1536.7 prints as " 1537 ".
     */
    static final DecimalFormat RATE_FORMAT = new DecimalFormat(" ###0 ");
    static final String m_rateSuffix = AppResourceManager.get("VirtualMedia_Title_BitRate");
    
    private static final long ONE_MILLISECOND = 1;
    
    private static final long MILLISECONDS_IN_A_SECOND = 1000;
    private static final long ONE_SECOND = 1000;
    
    private static final long SECONDS_IN_A_MINUTE = 60;
    private static final long ONE_MINUTE = 60000;
    public static final long MINUTES_IN_AN_HOUR = 60;
    
    private static final long ONE_HOUR = 3600000;
    private static final long HOURS_IN_A_DAY = 24;
    
    public static String time(int secs)
	{
		String szTime = "";
		// Worked case: 3725 gives hours 1, leaving 125, then minutes 2 and secs 5, so the result
		// is "01", sep, "02", sep, "05"; hours above 99 print every digit.
		int hours = secs / (60*60);
		secs -= hours * (60*60);
		int minutes = secs / 60;
		secs -= minutes * 60;
		
		String sep = AppResourceManager.get("JFrameVirtualMedia_TIME_SEPARATOR");
		
	    szTime = (hours > 9 ? ""+ hours : "0" + hours) + sep +
	    		(minutes > 9 ? ""+minutes : "0" + minutes) + sep +
	    		(secs > 9 ? ""+secs : "0" + secs);
	    
	    return szTime;
	}
	
	public static String bitRate(double rate)
	{
		return RATE_FORMAT.format(rate) + m_rateSuffix;
	}
	
	public static String bytes(long rate)
    {
	    String sRate;
	    
	    // Thresholds are decimal powers, so 1500000 gives "1.500M", while anything under a million
	    // prints as plain digits with no suffix.
	    if (rate >= 1E9)
	        sRate = String.format("%.3f", rate / 1E9) + "G";
	    else if (rate >= 1E6)
	        sRate = String.format("%.3f", rate / 1E6) + "M";
	    else
	    	sRate = rate + "";
	    
	    return sRate;
    }
	
	public static String getFormattedDate(long currentTimeinMS)
    {
    	String formattedDate = "";
    	String language = AppResourceManager.getResLangName();
        // Only a language is set on the Locale, with no country, and the LONG style yields a date
        // without a time of day.
        DateFormat df = DateFormat.getDateInstance( DateFormat.LONG,  new Locale( language ) );
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTimeinMS);
        formattedDate = df.format(cal.getTime());
        return formattedDate;
    }
	
	public static String getFormattedDate(long currentTimeinMS,String dateFormat)
    {
    	String formattedDate = "";
    	SimpleDateFormat df = new SimpleDateFormat(dateFormat);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTimeinMS);
        formattedDate = df.format(cal.getTime());
        return formattedDate;
    }
	
	public static String getFormattedTime(int intervalTime)
	{
		String formatedInterval = "";
		// The input is milliseconds: 3725000 gives second 5, totalMinute 62, minute 2 and hour 1,
		// so the result is "01:02:05s"; inputs under 1000 return the empty string.
		int second = (int)((intervalTime/ONE_SECOND)%SECONDS_IN_A_MINUTE);
		int totalMinute = (int)(intervalTime/ONE_SECOND)/(int)SECONDS_IN_A_MINUTE;
		int minute = (int)(totalMinute%MINUTES_IN_AN_HOUR);
		int hour = (int)(totalMinute/MINUTES_IN_AN_HOUR);
		
		if(hour!=0)
		{
			formatedInterval = String.format("%02d:%02d:%02ds", hour, minute, second);
		}
		else if(minute!=0)
		{
			formatedInterval = String.format("%02d:%02ds", minute, second);
		}
		else if(second!=0)
		{
			formatedInterval = String.format("00:%02ds", second);
		}
		
		return formatedInterval;
	}
	
	public static String addMilliSecondsWithDate(String stringDate,long millisecondsToBeAdded)
    {
		String formattedString = "";
		try
		{
			// Input must match this 12-hour pattern with an AM/PM marker; on a parse failure the
			// stack trace is printed and "" is returned.
			SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yyyy:hh:mm:ss aa"); 
			java.util.Date date = sdf1.parse(stringDate);
			long milisecond = date.getTime();
			long addedMilisecond = milisecond + millisecondsToBeAdded;
			// The result carries only the long date of the shifted instant, not its time.
			formattedString = getFormattedDate(addedMilisecond);
		} 
		catch (Exception exception) 
		{
			exception.printStackTrace();
		}
		return formattedString;
    }
	
	public static String getDecodedString(String encodedString)
    {
		// If URL decoding throws, the input comes back unchanged; if only the entity step throws,
		// the URL-decoded text is returned.
		String decodedString = encodedString;
		try 
		{
			decodedString = URLDecoder.decode(encodedString,"utf-8");
			decodedString = EntityDecode(decodedString);
	    } catch (Exception e) 		
		{
		}
		return decodedString;
    }
	
	/**
	 * Only decimal entities such as "&#65;" are handled, so "&#65;&#66;" becomes "AB".
	 */
	private static String EntityDecode(String entityText)
	{
		String decodedText = entityText;
		
		Matcher matcher = Pattern.compile("&#\\d+;").matcher(entityText);
	
		while (matcher.find())
		{
			StringBuffer sbuf = new StringBuffer();
			char c = (char) Integer.parseInt(entityText.substring(matcher.start() + 2, matcher.end() - 1));
			sbuf.append(c);
			// Matching runs on the unchanged entityText while replacements go to decodedText, so
			// match positions stay valid; replace swaps every copy of that entity at once.
			decodedText = decodedText.replace(entityText.substring(matcher.start(), matcher.end()), sbuf.toString());
		}
		return decodedText;
	}
	
	public static String QuotedMsgFormat(String pattern, Object[] arguments)
	{
			if (pattern != null)
				pattern = pattern.replaceAll("'","''"); 
			return MessageFormat.format(pattern, arguments);
	}
	
	public static String QuotedMsgFormat(String pattern, Object object)
	{
		if (pattern != null)
			pattern = pattern.replaceAll("'","''"); 
		// object is wrapped as the single argument, so only {0} is filled.
		return MessageFormat.format(pattern, object);
	}
}
