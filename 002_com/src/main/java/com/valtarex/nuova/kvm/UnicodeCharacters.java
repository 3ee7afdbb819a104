/*
 * Maps 8-bit character codes to Java chars that can be drawn as visible glyphs. The static
 * initializer fills a 256-entry table once, when the class is initialized. The single static
 * method then reads that table. Codes 32 to 126 never reach the table and come back as themselves.
 * Codes 0 to 31 and 127 to 255 are looked up in the table, and anything outside 0 to 255 becomes
 * '#'. The class holds no per-instance state and its constructor is private, so all use goes
 * through the static call.
 */
package com.valtarex.nuova.kvm;

/**
 * Holds a table of Unicode characters for the IBM PC graphic character set
 * and maps character codes to displayable characters.
 */

public class UnicodeCharacters
{
    
private static char [] graphicCharMap = new char [256];
    
    /**
     * Runs once, when the class is first initialized and before any call to getUnicodeChar can
     * read the table.
     */
    static
    {
        //our mapping for control characters
        graphicCharMap[0] = '\u2007'; // figure space
        // Codes 1 to 31 get a printable character in place of their control meaning, so a control
        // byte shows as a visible glyph instead of moving the cursor or being dropped.
        graphicCharMap[1] = '\u263A';
        graphicCharMap[2] = '\u263B';
        graphicCharMap[3] = '\u2665';
        graphicCharMap[4] = '\u2666';
        graphicCharMap[5] = '\u2663';
        graphicCharMap[6] = '\u2660';
        graphicCharMap[7] = '\u2022';
        graphicCharMap[8] = '\u25D8';
        graphicCharMap[9] = '\u25CB';
        graphicCharMap[10] = '\u25D9';
        graphicCharMap[11] = '\u2642';
        graphicCharMap[12] = '\u2640';
        graphicCharMap[13] = '\u266A';
        graphicCharMap[14] = '\u266B';
        graphicCharMap[15] = '\u263C';
        graphicCharMap[16] = '\u25BA';
        graphicCharMap[17] = '\u25C4';
        graphicCharMap[18] = '\u2195';
        graphicCharMap[19] = '\u203C';
        graphicCharMap[20] = '\u00B6';
        graphicCharMap[21] = '\u00A7';
        graphicCharMap[22] = '\u25AC';
        graphicCharMap[23] = '\u21A8';
        graphicCharMap[24] = '\u2191';
        graphicCharMap[25] = '\u2193';
        graphicCharMap[26] = '\u2192';
        graphicCharMap[27] = '\u2190';
        graphicCharMap[28] = '\u221F';
        graphicCharMap[29] = '\u2194';
        graphicCharMap[30] = '\u25B2';
        graphicCharMap[31] = '\u25BC';
        
        //mapping for IBM character set
        graphicCharMap[127]=  '\u2302';
        // From here the assignments run in code order, one per index up to 255, because the index
        // is the character code itself. Shifting one line would shift every glyph after it.
        graphicCharMap[128]=  '\u00C7';
        graphicCharMap[129]=  '\u00FC';
        graphicCharMap[130]=  '\u00E9';
        graphicCharMap[131]=  '\u00E2';
        graphicCharMap[132]=  '\u00E4';
        graphicCharMap[133]=  '\u00E0';
        graphicCharMap[134]=  '\u00E5';
        graphicCharMap[135]=  '\u00E7';
        graphicCharMap[136]=  '\u00EA';
        graphicCharMap[137]=  '\u00EB';
        graphicCharMap[138]=  '\u00E8';
        graphicCharMap[139]=  '\u00EF';
        graphicCharMap[140]=  '\u00EE';
        graphicCharMap[141]=  '\u00EC';
        graphicCharMap[142]=  '\u00C4';
        graphicCharMap[143]=  '\u00C5';
        graphicCharMap[144]=  '\u00C9';
        graphicCharMap[145]=  '\u00E6';
        graphicCharMap[146]=  '\u00C6';
        graphicCharMap[147]=  '\u00F4';
        graphicCharMap[148]=  '\u00F6';
        graphicCharMap[149]=  '\u00F2';
        graphicCharMap[150]=  '\u00FB';
        graphicCharMap[151]=  '\u00F9';
        graphicCharMap[152]=  '\u00FF';
        graphicCharMap[153]=  '\u00D6';
        graphicCharMap[154]=  '\u00DC';
        graphicCharMap[155]=  '\u00A2';
        graphicCharMap[156]=  '\u00A3';
        graphicCharMap[157]=  '\u00A5';
        graphicCharMap[158]=  '\u20A7';
        graphicCharMap[159]=  '\u0192';
        graphicCharMap[160]=  '\u00E1';
        graphicCharMap[161]=  '\u00ED';
        graphicCharMap[162]=  '\u00F3';
        graphicCharMap[163]=  '\u00FA';
        graphicCharMap[164]=  '\u00F1';
        graphicCharMap[165]=  '\u00D1';
        graphicCharMap[166]=  '\u00AA';
        graphicCharMap[167]=  '\u00BA';
        graphicCharMap[168]=  '\u00BF';
        graphicCharMap[169]=  '\u2310';
        graphicCharMap[170]=  '\u00AC';
        graphicCharMap[171]=  '\u00BD';
        graphicCharMap[172]=  '\u00BC';
        graphicCharMap[173]=  '\u00A1';
        graphicCharMap[174]=  '\u00AB';
        graphicCharMap[175]=  '\u00BB';
        graphicCharMap[176]=  '\u2591';
        graphicCharMap[177]=  '\u2592';
        graphicCharMap[178]=  '\u2593';
        graphicCharMap[179]=  '\u2502';
        graphicCharMap[180]=  '\u2524';
        graphicCharMap[181]=  '\u2561';
        graphicCharMap[182]=  '\u2562';
        graphicCharMap[183]=  '\u2556';
        graphicCharMap[184]=  '\u2555';
        graphicCharMap[185]=  '\u2563';
        graphicCharMap[186]=  '\u2551';
        graphicCharMap[187]=  '\u2557';
        graphicCharMap[188]=  '\u255D';
        graphicCharMap[189]=  '\u255C';
        graphicCharMap[190]=  '\u255B';
        graphicCharMap[191]=  '\u2510';
        graphicCharMap[192]=  '\u2514';
        graphicCharMap[193]=  '\u2534';
        graphicCharMap[194]=  '\u252C';
        graphicCharMap[195]=  '\u251C';
        graphicCharMap[196]=  '\u2500';
        graphicCharMap[197]=  '\u253C';
        graphicCharMap[198]=  '\u255E';
        graphicCharMap[199]=  '\u255F';
        graphicCharMap[200]=  '\u255A';
        graphicCharMap[201]=  '\u2554';
        graphicCharMap[202]=  '\u2569';
        graphicCharMap[203]=  '\u2566';
        graphicCharMap[204]=  '\u2560';
        graphicCharMap[205]=  '\u2550';
        graphicCharMap[206]=  '\u256C';
        graphicCharMap[207]=  '\u2567';
        graphicCharMap[208]=  '\u2568';
        graphicCharMap[209]=  '\u2564';
        graphicCharMap[210]=  '\u2565';
        graphicCharMap[211]=  '\u2559';
        graphicCharMap[212]=  '\u2558';
        graphicCharMap[213]=  '\u2552';
        graphicCharMap[214]=  '\u2553';
        graphicCharMap[215]=  '\u256B';
        graphicCharMap[216]=  '\u256A';
        graphicCharMap[217]=  '\u2518';
        graphicCharMap[218]=  '\u250C';
        graphicCharMap[219]=  '\u2588';
        graphicCharMap[220]=  '\u2584';
        graphicCharMap[221]=  '\u258C';
        graphicCharMap[222]=  '\u2590';
        graphicCharMap[223]=  '\u2580';
        graphicCharMap[224]=  '\u03B1';
        graphicCharMap[225]=  '\u03B2';
        graphicCharMap[226]=  '\u0393';
        graphicCharMap[227]=  '\u03C0';
        graphicCharMap[228]=  '\u03A3';
        graphicCharMap[229]=  '\u03C3';
        graphicCharMap[230]=  '\u00B5';
        graphicCharMap[231]=  '\u03C4';
        graphicCharMap[232]=  '\u03A6';
        graphicCharMap[233]=  '\u0398';
        graphicCharMap[234]=  '\u03A9';
        graphicCharMap[235]=  '\u03B4';
        graphicCharMap[236]=  '\u221E';
        graphicCharMap[237]=  '\u2205';
        graphicCharMap[238]=  '\u2208';
        graphicCharMap[239]=  '\u2229';
        graphicCharMap[240]=  '\u2261';
        graphicCharMap[241]=  '\u00B1';
        graphicCharMap[242]=  '\u2265';
        graphicCharMap[243]=  '\u2264';
        graphicCharMap[244]=  '\u2320';
        graphicCharMap[245]=  '\u2321';
        graphicCharMap[246]=  '\u00F7';
        graphicCharMap[247]=  '\u2248';
        graphicCharMap[248]=  '\u00B0';
        graphicCharMap[249]=  '\u2219';
        graphicCharMap[250]=  '\u00B7';
        graphicCharMap[251]=  '\u221A';
        graphicCharMap[252]=  '\u207F';
        graphicCharMap[253]=  '\u00B2';
        graphicCharMap[254]=  '\u25A0';
        graphicCharMap[255]=  '\u00A0';        
    }
    
        
    /**
     * Private and otherwise empty, so no instances can be made; callers use only the static
     * getUnicodeChar.
     */
    private UnicodeCharacters()
    {
        super();
    }
    
    /**
     * Passes printable ASCII characters through unchanged, maps the codes
     * 0 to 31 and 127 to 255 through the IBM PC graphic table and
     * replaces every other code with '#'.
     * 
     *@param  unicodeChar  character code to map
     *@return the displayable character
     */
    public static final char getUnicodeChar(int unicodeChar)// int is used to handle unsigned values up to 255
    {
        /* the range of printable (graphic) ASCII characters */
        final int AsciiGraphicStart = 0x20; // 32 source character start
        // The bounds are inclusive, so 0x20 (space) and 0x7E (tilde) are both returned unchanged.
        // For example, 65 returns 'A' and 127 returns the table's U+2302 (house).
        final int AsciiGraphicEnd = 0x7E;   // 126 source character end
        
        // Codes 0 to 31 and 127 to 255 come from graphicCharMap; negative values and codes above
        // 255 return '#'.
        if (unicodeChar >= AsciiGraphicStart &&
                unicodeChar <= AsciiGraphicEnd) {
            //Unencoded character as defined by Unicode.
            return (char) unicodeChar;
        }
        else if (unicodeChar >= 0 && unicodeChar < graphicCharMap.length) {
            // Reached only for 0 to 31 and 127 to 255, because 32 to 126 returned earlier. For
            // example, 200 returns graphicCharMap[200].
            return graphicCharMap[unicodeChar];
        }
        else {
            // Negative codes and codes of 256 or more land here. For example, -1 and 256 both
            // return '#' rather than throwing ArrayIndexOutOfBoundsException.
            return '#';
        }
    }

}
