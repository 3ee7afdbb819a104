/*
 * Turns a list of argument strings, each holding a name and a value, into application settings
 * stored through SettingsUtil. The static initializer builds three string tables: messages and
 * keys, aliases, and short option names. The constructor copies the alias and short-name tables
 * into per-instance maps. loadOptions first writes default settings, then resolves each argument's
 * name through the alias map and stores its value. One reserved name instead hands its value to
 * applyOption, which splits it into sub-options keyed by short name. Every loop stops early once
 * DisplayController.exitFlag is nonzero.
 */
package com.valtarex.app.config;

import com.valtarex.app.AppProperties;
import com.valtarex.util.SettingsUtil;
import com.valtarex.util.log.Log;

import java.util.HashMap;

public class ConfigParser {
   /**
    * Shared table indexed by position, with 17 entries. Entries 0, 2, 3, 10, 11, 13 and 14 are
    * also reused as property names in the alias and option tables, so entries must not be
    * reordered.
    */
   private static final String[] strings;
   /**
    * Filled from defaultOptions column 0 to column 1 and read only by applyOption. Keys are
    * matched case-sensitively because they are stored as given.
    */
   protected HashMap shortNames;
   /**
    * Keys are lowercased by addAlias, so every lookup in loadOptions lowercases the argument name
    * to match.
    */
   protected HashMap aliases;
   static String[][] defaultAliases;
   static String[][] defaultOptions;
   public boolean enabled = false;

   public ConfigParser() {
      this.shortNames = new HashMap();
      this.aliases = new HashMap();

      // Copying stops as soon as exitFlag becomes nonzero, so later short names would then be
      // missing from the map.
      for(int i = 0; i < defaultOptions.length; ++i) {
         this.shortNames.put(defaultOptions[i][0], defaultOptions[i][1]);
         if (DisplayController.exitFlag != 0) {
            break;
         }
      }

      // Aliases go through addAlias rather than a direct put so that their keys are lowercased
      // like user-added ones.
      for(int i = 0; i < defaultAliases.length; ++i) {
         this.addAlias(defaultAliases[i][0], defaultAliases[i][1]);
         if (DisplayController.exitFlag != 0) {
            break;
         }
      }

   }

   /**
    * A repeated shortname replaces the earlier mapping, because HashMap keeps one value per key.
    * The target name is stored unchanged, in whatever case it was given.
    */
   public void addAlias(String shortname, String name) {
      this.aliases.put(shortname.toLowerCase(), name);
   }

   public void loadOptions(String[] args, AppProperties props) {
      // Defaults are written before any argument is read, so an argument naming the same property
      // overrides them.
      this.applyDefaults(props);

      for(int i = 0; i < args.length; ++i) {
         int equals = args[i].indexOf("");
         if (equals != -1) {
            // The name is everything before the split index, and the value is everything after the
            // one character at that index.
            String[] opt = new String[]{args[i].substring(0, equals), args[i].substring(equals + 1)};
            // Names without an alias are only logged and otherwise ignored; nothing is stored for
            // them.
            if (this.aliases.get(opt[0].toLowerCase()) == null) {
               Log.debug(strings[6], strings[8] + opt[0]);
            } else if (opt[0].equalsIgnoreCase(strings[11])) {
               this.applyOption(opt[1], props);
            } else {
               String propname = opt[0];
               String alias = (String)this.aliases.get(opt[0].toLowerCase());
               if (alias != null) {
                  propname = alias;
                  // Setting this one aliased property also forces a second, fixed property.
                  if (alias.equals(strings[14])) {
                     SettingsUtil.putProperty(strings[15], strings[9]);
                  }
               }

               String value = opt[1].trim();
               // Strips one pair of surrounding double quotes. A value written as "abc" with
               // quotes becomes abc, and a bare pair of quotes becomes an empty string. A lone
               // quote character is kept because the length must exceed 1.
               if (value.length() > 1 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
                  value = value.substring(1, value.length() - 1);
               }

               SettingsUtil.putProperty(propname, value);
               // This property is stored as an Integer, replacing the string written just above.
               // For example, "42" becomes Integer 42, while a non-numeric value throws
               // NumberFormatException out of loadOptions.
               if (propname.equals(strings[10])) {
                  SettingsUtil.putProperty(propname, new Integer(value));
                  if (DisplayController.exitFlag != 0) {
                     // If exitFlag is set meanwhile, the property goes back to its string form.
                     SettingsUtil.putProperty(propname, value);
                  }
               } else {
                  SettingsUtil.putProperty(propname, value);
               }

               // Values for these two property names are left out of the debug log.
               if (propname != null && !propname.equalsIgnoreCase(strings[13]) && !propname.equalsIgnoreCase(strings[14])) {
                  Log.debug(strings[6], strings[16] + propname + strings[12] + value + "");
               }
            }
         }

         if (DisplayController.exitFlag != 0) {
            break;
         }
      }

   }

   protected void applyOption(String opt, AppProperties props) {
      Log.debug(strings[6], strings[7] + opt);
      // String.split treats strings[5] as a regular expression, so any regex metacharacters in it
      // take effect.
      String[] subopts = opt.split(strings[5]);

      for(int i = 0; i < subopts.length; ++i) {
         String[] parsedopt = subopts[i].split("");
         // Only pieces that split into exactly two parts are applied. Malformed pieces, and names
         // absent from shortNames, are skipped without a message.
         if (parsedopt.length == 2) {
            String optname = parsedopt[0];
            String longname = (String)this.shortNames.get(optname);
            if (longname != null) {
               Log.debug(strings[6], strings[4] + longname + "" + parsedopt[1]);
               SettingsUtil.setProperty(longname, parsedopt[1]);
               SettingsUtil.setProperty(longname, parsedopt[1]);
            }
         }

         if (DisplayController.exitFlag != 0) {
            break;
         }
      }

   }

   /**
    * strings[0] and strings[2] both receive the same value, strings[1]. strings[3] is set to an
    * empty value that an argument can later replace.
    */
   protected void applyDefaults(AppProperties props) {
      SettingsUtil.setProperty(strings[0], strings[1]);
      SettingsUtil.setProperty(strings[2], strings[1]);
      SettingsUtil.setProperty(strings[3], "");
   }

   // XORs every character with a repeating five-value key.
   private static String decodeString(char[] chars) {
      // Works on the caller's array in place. Position i uses key slot i % 5, so index 6 uses slot
      // 1. Interning makes equal results share one String instance. Because this is a do-while
      // loop, the first element is read even when the array is empty.
      int i = 0;

      do {
         char c;
         switch(i % 5) {
         case 0:
            c = '$';
            break;
         case 1:
            c = '/';
            break;
         case 2:
            c = '2';
            break;
         case 3:
            c = 'n';
            break;
         default:
            c = 'J';
         }

         chars[i] = (char)(chars[i] ^ c);
         ++i;
      } while(i < chars.length);

      return (new String(chars)).intern();
   }

   // Single-character strings carry an extra mask on their only character.
   private static char[] decodeChars(String enc) {
      // Arrays of two or more characters are returned unchanged. A single character gets an extra
      // XOR with 74 here, before decodeString applies its own key.
      char[] chars = enc.toCharArray();
      int len;

      do {
         len = chars.length;
         if (len >= 2) {
            return chars;
         }
      } while(len == 0);

      chars[0] = (char)(chars[0] ^ 74);
      return chars;
   }

   // Option names and aliases are stored encoded and decoded when the class loads.
   static {
      // This table must be built before the two tables below, which reuse its entries by index.
      strings = new String[]{
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars(""))
      };

      // Pairs of alias key and target property name. Several targets are entries of strings, so an
      // alias and the code that checks strings[10], [13] or [14] refer to the same property.
      defaultAliases = new String[][]{
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), strings[13]},
         {decodeString(decodeChars("")), strings[14]},
         {decodeString(decodeChars("")), strings[2]},
         {decodeString(decodeChars("")), strings[0]},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), strings[3]},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), strings[10]},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {strings[11], strings[11]},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))},
         {decodeString(decodeChars("")), decodeString(decodeChars(""))}
      };

      // Pairs of short name and long property name for applyOption. The short names are written
      // literally rather than decoded, and the fifth entry targets strings[3], the property
      // applyDefaults resets.
      defaultOptions = new String[][]{
         {"", decodeString(decodeChars(""))},
         {"", decodeString(decodeChars(""))},
         {"", decodeString(decodeChars(""))},
         {"", decodeString(decodeChars(""))},
         {"", strings[3]},
         {"", decodeString(decodeChars(""))}
      };
   }
}
