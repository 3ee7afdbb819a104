/*
 * Parses the appliance options response into a smart-card flag and a list of supported resolutions
 * in the form "WxH". After two leading bytes, the data holds an option count and then a series of
 * option blocks. Each block starts with a length byte, which covers the whole block, and a type
 * byte. Parsing stops at the first block that would run past the end of the data, and unknown
 * types are skipped by their length.
 */
package com.valtarex.packet.avsp;

import com.valtarex.util.log.Trace;

import java.util.ArrayList;

public class ApplianceOptionsResponse extends ResponsePacket
{
    private static final String TRACE_CONTEXT = ApplianceOptionsResponse.class.getSimpleName();
    boolean m_isSecureCardSupported;
    boolean m_haveSecureCardSupported;
    boolean m_haveResolutionsSupported;
    /**
     * This list holds strings such as "1024x768". It stays null until setData has run.
     */
    ArrayList m_listResolutionsSupported;

    public final static byte AVAIL_OPTIONS_SMART_CARD = 1;
    public final static byte AVAIL_OPTIONS_SUPPORTED_RESOLUTIONS = 2;
    private final static int OPTION_LEN_BLOCK_HEADER = 2;

    public ApplianceOptionsResponse()
    {
        super(TYPE_APPLIANCE_OPTIONS_RESPONSE);
    }

    @Override public void setData(byte[] header, byte[] data)
    {
        // create the arraylist for the resolutions
        m_listResolutionsSupported = new ArrayList();
        
        // The first two bytes of data are skipped, and the option count is read from index 2. Data
        // of 3 bytes or fewer stops here.
        int index = 2;

        if (data == null || data.length <= index)
        {
            return;
        }

        // get number of options
        byte optionsCount = data[index++];

        // go through each option
        for(int i = 0; i < optionsCount; i++)
        {
            if (index + OPTION_LEN_BLOCK_HEADER > data.length)
            {
                break;
            }

            byte byOptionLen = data[index];
            // The length is also signed, so any value above 127 is negative and ends parsing. A
            // length under 2 also ends parsing, because it would otherwise never advance the
            // index.
            if (byOptionLen < OPTION_LEN_BLOCK_HEADER || index + byOptionLen > data.length)
            {
                break;
            }
            int optionTypeIndex = index + 1;
            byte byOptionType = data[optionTypeIndex];

            switch (byOptionType)
            {
                case AVAIL_OPTIONS_SMART_CARD: // smart card
                {
                    if (byOptionType == AVAIL_OPTIONS_SMART_CARD) // smart card
                    {
                        // check whether smart card is supported
                        if (byOptionLen > OPTION_LEN_BLOCK_HEADER && data[index + OPTION_LEN_BLOCK_HEADER] == 1) {
                            m_isSecureCardSupported = true;
                        } else {
                            m_isSecureCardSupported = false;
                        }
                        Trace.logInfo( TRACE_CONTEXT, "m_isSecureCardSupported" + m_isSecureCardSupported );
                    }
                    break;
                }
                case AVAIL_OPTIONS_SUPPORTED_RESOLUTIONS: // supported resolutions
                {
                    // create a temp array to store the supported resolutions (copy from data array)
                    byte[] bytSupportedVideoModes = new byte[byOptionLen];
                    for (int iCntr = 0; iCntr < byOptionLen; iCntr++)
                    {
                        bytSupportedVideoModes[iCntr] = data[index + iCntr];
                    }
                    m_listResolutionsSupported.addAll(parseResolutions(bytSupportedVideoModes));
                    break;
                }
            }

            // get ready for new option
            index += byOptionLen;
        }
    }

    public boolean isSecureCardSupported()
    {
        return m_isSecureCardSupported;
    }

    public ArrayList getResolutionList()
    {
        return m_listResolutionsSupported;
    }

    /**
     * Reads 4-byte entries after the 2-byte block header, each a big-endian width and then a
     * big-endian height. For example, a length of 10 gives (10-2)/4 = 2 entries. Leftover bytes
     * that do not fill a whole entry are ignored.
     */
    private ArrayList parseResolutions(byte[] bOptions)
    {
        // create the arraylist
        ArrayList arResolutions = new ArrayList();

        // get the data from the bytes
        int iIndex = 0;

        // get the length (it includes subtype and length in total)
        int iTotalLen = bOptions[iIndex++];

        // skip the option type
        iIndex++;

        // each resolution takes 4 bytes
        int iNumResolutions = (iTotalLen - 2) / 4;

        // get each resolution
        for (int iCntr = 0; iCntr < iNumResolutions; iCntr++)
        {
            // Masking keeps each byte unsigned; for example, 0x04 0x00 gives 1024 and 0x03 0x00
            // gives 768.
            int iWidth = ((bOptions[iIndex++] << 8) & 0xFF00) | (bOptions[iIndex++] & 0x00FF);
            int iHeight = ((bOptions[iIndex++] << 8) & 0xFF00) | (bOptions[iIndex++] & 0x00FF);
            arResolutions.add(iWidth + "x" + iHeight);
        }
        return arResolutions;
    }

    @Override public byte[] getPayload()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getDisplayString()
    {
        return "ApplianceOptionsResponse";
    }
}
