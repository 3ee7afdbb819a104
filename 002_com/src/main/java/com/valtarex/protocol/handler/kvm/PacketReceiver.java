/*
 * Reads one framed message from a data stream on each receive call and turns it into a packet
 * object chosen by the frame's 4-byte tag and its type code. Each frame starts with an 8-byte
 * header. ASCP and APCP frames carry a 32-bit total length at offset 4 and keep their type in the
 * first two payload bytes; they are built by handleASCPacket and handleAPCPPacket. Every other tag
 * takes the AVSP path, which reads a type from header bytes 4 and 5 and a 16-bit length at offset
 * 6, can copy the raw frame to an output stream, and then builds the packet with createPacketAVPT
 * or createPacketAVSP. The header and payload buffers are fields that every call reuses. Any
 * exception is logged, and receive then returns null.
 */
package com.valtarex.protocol.handler.kvm;

import com.valtarex.kvm.decoder.dvc.AVSPVideoPacket;
import com.valtarex.kvm.decoder.jpeg.JpegVideoCapturePacket;
import com.valtarex.packet.apcp.APCPKeepAliveMessage;
import com.valtarex.packet.ascp.AscpPacket;
import com.valtarex.packet.avpt.AvptMessage;
import com.valtarex.packet.avpt.AvptPacket;
import com.valtarex.packet.avsp.AndersonVideoPacket;
import com.valtarex.packet.avsp.ApplianceOptionsResponse;
import com.valtarex.packet.avsp.AvailableServerNamesMessage;
import com.valtarex.packet.avsp.AvspPacket;
import com.valtarex.packet.avsp.ChatMessage;
import com.valtarex.packet.avsp.ColorPaletteMessage;
import com.valtarex.packet.avsp.CredentialsMessage;
import com.valtarex.packet.avsp.CustomServerMacroMessage;
import com.valtarex.packet.avsp.DVCColorModeResponse;
import com.valtarex.packet.avsp.DisplayResolutionInvalidResponse;
import com.valtarex.packet.avsp.DisplayResolutionResponse;
import com.valtarex.packet.avsp.ExclusiveModeRespMessage;
import com.valtarex.packet.avsp.FontTableMessage;
import com.valtarex.packet.avsp.InputResolutionResponse;
import com.valtarex.packet.avsp.KeepAliveRequest;
import com.valtarex.packet.avsp.KeyboardLEDRequest;
import com.valtarex.packet.avsp.KeyboardLEDResponse;
import com.valtarex.packet.avsp.LockedResponse;
import com.valtarex.packet.avsp.MouseAbsSyncResponse;
import com.valtarex.packet.avsp.MouseAccelResponse;
import com.valtarex.packet.avsp.MouseAcknowledgeResponse;
import com.valtarex.packet.avsp.MouseDataRequest;
import com.valtarex.packet.avsp.NoOpResponse;
import com.valtarex.packet.avsp.PendingRequestCancelledMessage;
import com.valtarex.packet.avsp.PreemptionUserLoginRequest;
import com.valtarex.packet.avsp.ProtocolVersionResponse;
import com.valtarex.packet.avsp.RLEVideoMessage;
import com.valtarex.packet.avsp.ReservedResponse;
import com.valtarex.packet.avsp.ResponsePacket;
import com.valtarex.packet.avsp.ScalingResponse;
import com.valtarex.packet.avsp.SelectedServerUpdateMessage;
import com.valtarex.packet.avsp.ServerStatusUpdate;
import com.valtarex.packet.avsp.SessionPreemptionResponseMessage;
import com.valtarex.packet.avsp.SetDisplayAreaRequest;
import com.valtarex.packet.avsp.SetScaleModeOnetoOne;
import com.valtarex.packet.avsp.SharingRequestMessage;
import com.valtarex.packet.avsp.TextModeVideoMessage;
import com.valtarex.packet.avsp.UserDisconnectPendingMessage;
import com.valtarex.packet.avsp.UserDisconnectPendingTimeoutMessage;
import com.valtarex.packet.avsp.UserLoginRequest;
import com.valtarex.packet.avsp.VideoAcknowledgeRequest;
import com.valtarex.packet.avsp.VideoChannelAuthenticationRequest;
import com.valtarex.packet.avsp.VideoConnectStatusResponse;
import com.valtarex.packet.avsp.VideoEnableRequest;
import com.valtarex.packet.avsp.VideoSetupDataMessage;
import com.valtarex.packet.avsp.VideoStoppedPacket;
import com.valtarex.packet.kvm.KvmPacket;
import com.valtarex.packet.mgmt.InventoryResponseMsg;
import com.valtarex.packet.mgmt.MgmtBootDeviceResult;
import com.valtarex.packet.mgmt.MgmtBootDevices;
import com.valtarex.packet.mgmt.MgmtSessionResponse;
import com.valtarex.packet.mgmt.ResponseOTPMessage;
import com.valtarex.packet.mgmt.SessionIDResponseMsg;
import com.valtarex.protocol.ascp.VCardInfoResponse;
import com.valtarex.protocol.ascp.VCardRestart;
import com.valtarex.protocol.ascp.VCardSetProto;
import com.valtarex.protocol.ascp.VCardStatus;
import com.valtarex.protocol.ascp.VCardTransferBlock;
import com.valtarex.protocol.avpt.AvptMessageManager;
import com.valtarex.protocol.avsp.AvspKvmSession;
import com.valtarex.protocol.avsp.response.AvailableVMediaResponse;
import com.valtarex.protocol.avsp.response.SharedUserResponse;
import com.valtarex.protocol.avsp.response.UserLoginResponse;
import com.valtarex.protocol.avsp.response.UserPriviledgeParameterResponse;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.JSONReader;
import com.valtarex.util.log.Trace;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class PacketReceiver
{
    /**
     * Holds the 4-byte tag followed by four bytes whose meaning depends on the tag, as laid out in
     * receive.
     */
    protected byte[] m_headerBuffer = new byte[8]; // 8 bytes
    /**
     * On the AVSP path this buffer grows when a payload does not fit and never shrinks. On the
     * ASCP and APCP paths it is replaced by an array of exactly the payload's length.
     */
    protected byte[] m_payloadBuffer = new byte[1024];

    public static final int FORMAT_STANDARD = 1;
    /**
     * In this format an 8-byte delay value comes before each frame's header.
     */
    public static final int FORMAT_TIMESTAMP = 2;
    /**
     * The format applies to every later receive call until it is changed.
     */
    protected int m_inputFormat = FORMAT_STANDARD;

    public PacketReceiver(AvspKvmSession kvmSession)
    {
        m_kvmSession = kvmSession;
    }

    /**
     * Any value other than the two format constants is ignored, and the current format stays as it
     * was.
     */
    public void setInputFormat(int inputFormat)
    {
        switch (inputFormat)
        {
            case FORMAT_STANDARD:
            case FORMAT_TIMESTAMP:
                m_inputFormat = inputFormat;
                break;
            default:
                break;
        }
    }

    /**
     * Returns null after a read or length error, and also for an ASCP or APCP type that is not
     * handled. The flag picks a 16-bit type code for AVSP frames; without it only the low header
     * byte is used.
     */
    public KvmPacket receive(DataInputStream in, OutputStream out, boolean bIsFeSupports32Msgs) throws IOException
    {
        KvmPacket response = null;
        try
        {
            if (m_inputFormat == FORMAT_TIMESTAMP)
            {
                // Thread.sleep takes milliseconds. A delay above 1000 is skipped entirely rather
                // than capped, and an interrupt just ends the wait early.
                long delay = in.readLong();
                try
                {
                    System.out.println("PacketReceiver.receive() Delay [" + delay + "]");
                    if (delay <= 1000)
                    {
                        Thread.sleep(delay);
                    }
                }
                catch (InterruptedException ire)
                {
                }
            }
            in.readFully(m_headerBuffer);
            // The count includes frames that are later rejected for a bad length or an unknown
            // type.
            m_kvmSession.incrementTotalPacketCount();

            // Get the type.
            String type = AvspPacket.getUTF8(m_headerBuffer, 0, 4);
            // The tag is matched without regard to case, and any tag other than these two falls
            // through to the AVSP handling.
            if (type.equalsIgnoreCase("ASCP"))
            {
                // The length field includes the 8 header bytes. A value of 20, for example, means
                // 12 payload bytes, and any value below 8 makes readPayload throw.
                int length = AvspPacket.getInt(m_headerBuffer, 4) - 8;
                m_payloadBuffer = readPayload(in, length);

                int type1 = AvspPacket.getShort(m_payloadBuffer, 0);
                response = handleASCPacket(m_payloadBuffer, type1);
            }
            else if (type.equalsIgnoreCase("APCP"))
            {
                int length = AvspPacket.getInt(m_headerBuffer, 4) - 8;
                m_payloadBuffer = readPayload(in, length);

                int type1 = AvspPacket.getShort(m_payloadBuffer, 0);
                response = handleAPCPPacket(m_payloadBuffer, type1);
            }
            else  // AVSP Packet
            {

                int type1 = 0;
                if (bIsFeSupports32Msgs)
                {
                    // Big-endian over header bytes 4 and 5. For example, bytes 0x12 and 0x34 give
                    // 0x1234, while the 8-bit branch below would give only 0x34.
                    type1 = (((m_headerBuffer[4] & 0xff) << 8) | (m_headerBuffer[5] & 0xff));
                }
                else
                {
                    type1 = (m_headerBuffer[5] & 0xff);
                }
                // This length also includes the header. Only values from 8 to 32768 are accepted,
                // so a length of 40 leaves 32 payload bytes to read.
                int length = AvspPacket.getShort(m_headerBuffer, 6);
                // Support for file based sessions.
                if (m_kvmSession.m_processingFile)
                {
                    if ((m_headerBuffer[5] & 0xff) == 0x8600)
                    {
                        type1 = 0x8600;
                    }
                    else if ((m_headerBuffer[5] & 0xff) == 0x8601)
                    {
                        type1 = 0x8601;
                    }
                    else if ((m_headerBuffer[5] & 0xff) == 0x8602)
                    {
                        type1 = 0x8602;
                    }
                }

                // Try to catch any packet that is misaligned.
                if (length < 8)
                {
                    throw new IOException("Bad messages length (" + length + "). " + " for Message type = " + type1);
                }

                // Catch bad packet length
                if (length > 32768)
                {
                    throw new IOException("  Error: Packet length: " + length);
                }

                int payloadLength = length - 8;
                // Bytes past payloadLength may still hold data from an earlier, longer frame,
                // which is why the exact length is passed on to setData below.
                if (m_payloadBuffer.length < payloadLength)
                {
                    m_payloadBuffer = new byte[payloadLength];
                }
                in.readFully(m_payloadBuffer, 0, payloadLength);
                if (out != null)
                {
                    // Locking on the stream keeps this header and payload together if other code
                    // also writes to the same stream while holding its lock.
                    synchronized (out)
                    {
                        if (out != null)
                        {
                            out.write(m_headerBuffer);
                            out.write(m_payloadBuffer, 0, payloadLength);
                        }
                    }
                }

                // A frame whose tag is neither ASCP nor APCP is treated as AVPT only when its tag
                // matches that check; in every other case it is treated as AVSP.
                if (isHeaderAVPT(m_headerBuffer))
                {
                    response = createPacketAVPT(type1);
                }
                else
                {
                    response = createPacketAVSP(type1);
                }

                if (response != null)
                {
                    response.setData(m_headerBuffer, m_payloadBuffer, payloadLength);
                }
            }
        }
        catch (Exception ex)
        {
            // Errors include an end of stream part way through a frame, so the caller sees null
            // and not the exception.
            Trace.logError("PacketReceiver", "IOException on AVSP socket." + ex.getMessage(), ex);
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192 and collects them, so a large length
     * field does not cause a large allocation before the bytes arrive. For example, 20000 bytes
     * are read as 8192, 8192 and 3616 or in smaller pieces, depending on what each read returns. A
     * length of 0 gives an empty array, a negative length throws, and the stream ending early
     * throws EOFException.
     */
    private static byte[] readPayload(DataInputStream in, int length) throws IOException
    {
        if (length < 0)
        {
            throw new IOException("Bad messages length (" + length + ").");
        }
        ByteArrayOutputStream payload = new ByteArrayOutputStream(Math.min(length, 32768));
        byte[] chunk = new byte[Math.min(length, 8192)];
        int remaining = length;
        while (remaining > 0)
        {
            int count = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (count < 0)
            {
                throw new EOFException();
            }
            payload.write(chunk, 0, count);
            remaining -= count;
        }
        return payload.toByteArray();
    }

    /**
     * Maps an AVSP type code to a new, empty packet that receive then fills with setData. For an
     * unknown code it logs the code and returns a NoOpResponse, so the default case never yields
     * null.
     */
    public KvmPacket createPacketAVSP(int type)
    {
        KvmPacket response = null;
        switch (type)
        {
            case AvspPacket.TYPE_VIDEO_CHANNEL_AUTH_REQUEST:
                response = new VideoChannelAuthenticationRequest();
                break;
            case AvspPacket.TYPE_VIDEO_ENABLE:
                response = new VideoEnableRequest();
                break;
            case AvspPacket.TYPE_VIDEO_ACK_SECONDARY:
                // The secondary and primary acknowledgements build the same class and differ only
                // in the constructor value.
                response = new VideoAcknowledgeRequest(0x0);
                break;
            case AvspPacket.TYPE_VIDEO_ACK_PRIMARY:
                response = new VideoAcknowledgeRequest(0x600);
                break;
            case AvspPacket.TYPE_USER_SHARE_REQUEST:
                System.out.println("Create Pocket for User Share Request");
                response = new SharingRequestMessage();
                break;
            case AvspPacket.TYPE_USER_SHARE_REQUEST_WITHOUT_UNAME:
                System.out.println("Create Packet for User Share Request without user name");
                response = new SharingRequestMessage(false);
                break;
            case AvspPacket.TYPE_USER_LOGIN_REQUEST:
                response = new UserLoginRequest();
                break;
            case AvspPacket.TYPE_DISCONNECT_LOGIN:
                response = new PreemptionUserLoginRequest();
                break;
            case AvspPacket.TYPE_MOUSE_DATA:
                response = new MouseDataRequest();
                break;
            case AvspPacket.TYPE_KEYBOARD_LED_REQUEST:
                response = new KeyboardLEDRequest();
                break;
            case AvspPacket.TYPE_KEEP_ALIVE:
                response = new KeepAliveRequest();
                break;
            case AvspPacket.TYPE_SET_DISPLAY_AREA:
                response = new SetDisplayAreaRequest();
                break;
            case AvspPacket.TYPE_SET_SCALE_MODE_ONE_TO_ONE:
                response = new SetScaleModeOnetoOne();
                break;
            case AvspPacket.TYPE_VIDEO_CONNECT_STATUS:
                response = new VideoConnectStatusResponse();
                break;
            case AvspPacket.TYPE_KEYBOARD_LED_RESPONSE:
                response = new KeyboardLEDResponse(type);
                break;
            case AvspPacket.TYPE_MOUSE_ACK:
                response = new MouseAcknowledgeResponse();
                break;
            case AvspPacket.TYPE_SCALING_RESPONSE:
                response = new ScalingResponse(type);
                break;
            case AvspPacket.TYPE_DVC_COLOR_MODE_RESPONSE:
                response = new DVCColorModeResponse();
                break;
            case AvspPacket.TYPE_INPUT_RESOLUTION_RESPONSE:
            case AvspPacket.TYPE_RESOLUTION_MODE_RESPONSE:
                response = new InputResolutionResponse();
                break;
            case AvspPacket.TYPE_DISPLAY_RESOLUTION_RESPONSE:
                response = new DisplayResolutionResponse();
                break;
            case AvspPacket.TYPE_DISPLAYRESOLUTION_NOT_ATTAINED:
                Trace.logInfo("PacketReceiver", " Received TYPE_DISPLAYRESOLUTION_NOT_ATTAINED");
                response = new DisplayResolutionInvalidResponse();
                break;
            case AvspPacket.TYPE_VIDEO_SETUP_DATA:
                response = new VideoSetupDataMessage();
                break;
            case AvspPacket.TYPE_MOUSE_ACCEL_RESPONSE:
                response = new MouseAccelResponse();
                break;
            case AvspPacket.TYPE_MOUSE_ABS_SYNC_RESPONSE:
                response = new MouseAbsSyncResponse();
                break;
            case AvspPacket.TYPE_USER_LOGIN_RESONSE:
                response = new UserLoginResponse();
                break;
            case AvspPacket.TYPE_V2_USER_LOGIN_RESPONSE:
                response = new UserLoginResponse(true);
                break;
            case AvspPacket.TYPE_SHARED_USER_RESPONSE:
                // The packet is built with the protocol version the session holds at the moment it
                // is received.
                response = new SharedUserResponse(m_kvmSession.getProtocolMajorVersion(),
                    m_kvmSession.getProtocolMinorVersion());
                break;
            case AvspPacket.RESPONSE_EXCLUSIVE_MODE:
                response = new ExclusiveModeRespMessage(type);
                break;
            case AvspPacket.TYPE_LOCKED_RESPONSE:
                response = new LockedResponse(type);
                break;
            case AvspPacket.TYPE_RESERVED_RESPONSE:
                response = new ReservedResponse(type);
                break;
            case AvspPacket.TYPE_VM_AVAILABLE_RESPONSE:
                response = new AvailableVMediaResponse(type);
                break;
            case AvspPacket.TYPE_PROTOCOL_VERSION:
                response = new ProtocolVersionResponse(type);
                break;
            case AvspPacket.TYPE_SECONDARY_VIDEO_STOPPED:
            case AvspPacket.TYPE_PRIMARY_VIDEO_STOPPED:
                response = new VideoStoppedPacket(type);
                break;
            case AvspPacket.TYPE_USER_DISCONNECT_PENDING:
                response = new UserDisconnectPendingMessage(type);
                break;
            // Video frames
            case AvspPacket.TYPE_SECONDARY_ANDERSON_VIDEO:
                response = new AndersonVideoPacket(type);
                break;
            case AvspPacket.TYPE_SECONDARY_DVC15_VIDEO:
            case AvspPacket.TYPE_SECONDARY_DVC7_VIDEO:
            case AvspPacket.TYPE_SECONDARY_DVC7_GRAY_VIDEO:
            case AvspPacket.TYPE_SECONDARY_DVC23_VIDEO:
            case AvspPacket.TYPE_PRIMARY_DVC15_VIDEO:
            case AvspPacket.TYPE_PRIMARY_DVC7_VIDEO:
            case AvspPacket.TYPE_PRIMARY_DVC7_GRAY_VIDEO:
            case AvspPacket.TYPE_PRIMARY_DVC23_VIDEO:
                // Video frame packets come from the session's video decoder session rather than
                // being constructed here. They are tagged with the exact type code so the primary
                // and secondary variants stay distinct.
                response = (AVSPVideoPacket) m_kvmSession.getVideoDecoderSession()
                    .newVideoPacket(AVSPVideoPacket.class);
                ((AVSPVideoPacket) response).setPacketId(type);
                break;
            case AvspPacket.TYPE_SECONDARY_ASPEED_JPEG_VIDEO:
            case AvspPacket.TYPE_PRIMARY_ASPEED_JPEG_VIDEO:
                response = (KvmPacket) m_kvmSession.getVideoDecoderSession().newVideoPacket(JpegVideoCapturePacket.class);
                ((ResponsePacket) response).setPacketId(type);
                break;
            case AvspPacket.TYPE_SECONDARY_TEXT_MODE_VIDEO:
            case AvspPacket.TYPE_PRIMARY_TEXT_MODE_VIDEO:
                response = (TextModeVideoMessage) m_kvmSession.getVideoDecoderSession()
                    .newVideoPacket(TextModeVideoMessage.class);
                ((TextModeVideoMessage) response).setPacketId(type);
                break;
            case AvspPacket.TYPE_SECONDARY_RLE_VIDEO:
            case AvspPacket.TYPE_PRIMARY_RLE_VIDEO:
                response = (RLEVideoMessage) m_kvmSession.getVideoDecoderSession().newVideoPacket(RLEVideoMessage.class);
                ((RLEVideoMessage) response).setPacketId(type);
                break;
            case AvspPacket.TYPE_SECONDARY_FONT_TABLE:
            case AvspPacket.TYPE_PRIMARY_FONT_TABLE:
                response = new FontTableMessage(type);
                break;
            case AvspPacket.TYPE_SECONDARY_COLOR_PALETTE:
            case AvspPacket.TYPE_PRIMARY_COLOR_PALETTE:
                response = new ColorPaletteMessage(type);
                break;
            case AvspPacket.TYPE_APPLIANCE_OPTIONS_RESPONSE:
                Trace.logInfo("PacketReceiver", " Received TYPE_APPLIANCE_OPTIONS_RESPONSE");
                response = new ApplianceOptionsResponse();
                break;
            case AvspPacket.TYPE_USER_PRIVILEDGES_RESPONSE:
                response = new UserPriviledgeParameterResponse(type);
                break;
            case AvspPacket.TYPE_SERVER_STATUS_UPDATE:
                response = new ServerStatusUpdate();
                break;
            case AvspPacket.TYPE_AVAILABLE_SERVERS:
                response = new AvailableServerNamesMessage();
                break;
            case AvspPacket.TYPE_SELECTED_SERVER_UPDATE:
                response = new SelectedServerUpdateMessage();
                break;
            case AvspPacket.TYPE_PREEMPTION_RESPONSE:
                response = new SessionPreemptionResponseMessage();
                break;
            case AvspPacket.TYPE_TEMP_CREDENTIALS:
                response = new CredentialsMessage();
                break;
            case AvspPacket.TYPE_CHAT_MESSAGE_RESPONSE:
                response = new ChatMessage();
                break;
            case AvspPacket.TYPE_SERVER_MACRO_RESPONSE:
                response = new CustomServerMacroMessage();
                break;
            case AvspPacket.TYPE_PENDING_REQUEST_CANCELLED:
                response = new PendingRequestCancelledMessage(type);
                break;
            case AvspPacket.TYPE_MGMT_BOOT_DEVICE_STRUCT:
                response = new MgmtBootDevices();
                break;
            case AvspPacket.TYPE_MGMT_BOOT_DEVICE_RESULT:
                response = new MgmtBootDeviceResult();
                break;
            case AvspPacket.TYPE_USER_DISCONNECT_PENDING_TIMEOUT:
                System.out.println("***** TYPE_USER_DISCONNECT_PENDING_TIMEOUT");
                response = new UserDisconnectPendingTimeoutMessage();
                break;
            default:
                System.out.println(" Unknown message type: primary (0x" + Integer.toHexString(type)
                    + "), secondary (0x" + Integer.toHexString(type) + ").");
                response = new NoOpResponse();
                break;
        }
        return response;
    }

    /**
     * The buffer is the APCP payload without its 8-byte header, and the type comes from its first
     * two bytes. Unknown types return null.
     */
    private KvmPacket handleAPCPPacket(byte[] buffer, int type) throws IOException
    {
        KvmPacket response = null;
        switch (type)
        {
            case AvspPacket.TYPE_APCP_KEEP_ALIVE:
                response = new APCPKeepAliveMessage();
                break;
            case 0x8100:
                // The status is a 32-bit value at payload offset 6.
                int status = AvspPacket.getInt(buffer, 6);
                System.out.println("APCP 8100 status recvd. Status: " + status);
                response = new MgmtSessionResponse(status);
                break;
            case 0x8102:
                // The connection ID is stored on the session before the packet is returned.
                int conID = AvspPacket.getInt(buffer, 4);
                int reconkey = 0;
                // The reconnect key is read only when the reconnect version is 1 and oldspec is
                // set. In every other case it stays 0.
                if (CMDUtil.getReconVersion() == 1)
                {
                    if (oldspec)
                    {
                        reconkey = AvspPacket.getShort(buffer, 8);
                    }
                }
                m_kvmSession.setConSessionID(conID);
                response = new SessionIDResponseMsg(conID, reconkey);
                break;
            case 0x8103:
                int offset = 4;
                // Byte 2 gives the user length and byte 3 the password length, and the two strings
                // follow each other from offset 4. With lengths 5 and 8, for example, the user is
                // in bytes 4 to 8 and the password in bytes 9 to 16. These String constructors
                // decode with the platform's default charset.
                int userLength = buffer[2] & 0xff;
                String access = null;
                int passwdLength = buffer[3] & 0xff;
                String passwd = null;

                access = new String(buffer, offset, userLength);
                byte[] abuf1 = access.getBytes("UTF-8");
                offset += userLength;
                passwd = new String(buffer, offset, passwdLength);
                byte[] pbuf = passwd.getBytes("UTF-8");

                m_kvmSession.setReconnectCredential(access, passwd);

                response = new ResponseOTPMessage();
                break;

            case AvspPacket.TYPE_INVENTORY_RESPONSE:
                try
                {
                    // The offset is counted from the start of the frame including its 8-byte
                    // header, so the data starts at offset - 8 in the payload. With offset 16 and
                    // length 100, for example, payload bytes 8 to 107 are parsed.
                    offset = AvspPacket.getInt(buffer, 4);
                    int length = AvspPacket.getInt(buffer, 8);
                    Trace.logInfo("PacketReceiver", "Functional Inventory : offset " + offset + " length " + length);
                    String data = new String(buffer, offset - 8, length);
                    Object json = new JSONReader().read(data);
                    Trace.logInfo("PacketReceiver", "Functional Inventory : " + data);
                    // The parsed JSON must be a map; any parse or cast failure is only printed,
                    // and an InventoryResponseMsg is still returned.
                    m_kvmSession.setInventory((HashMap)json);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                response = new InventoryResponseMsg();
                break;

            case 0x8400:
                response = new APCPKeepAliveMessage();
                break;
            default:
                break;
        }
        return response;
    }

    /**
     * The buffer is the ASCP payload. Unknown types are logged and give null.
     */
    private KvmPacket handleASCPacket(byte[] buffer, int type) throws IOException
    {
        KvmPacket response = null;
        switch (type)
        {
            case AscpPacket.TYPE_VCARD_INFO:
                response = new VCardInfoResponse();
                break;

            case AscpPacket.TYPE_VCARD_SET_PROTO:
                response = new VCardSetProto();
                break;
            case AscpPacket.TYPE_VCARD_XFER_BLOCK:
                response = new VCardTransferBlock();
                break;
            case AscpPacket.TYPE_VCARD_RESTART:
                response = new VCardRestart();
                break;
            case AscpPacket.TYPE_DEVICE_STATUS:
                response = new VCardStatus();
                break;
            default:
                Trace.logInfo("PacketReceiver", "ASCP Packet not handled.." + type);
        }
        if (response != null)
        {
            // The buffer passed in by receive is the same array as m_payloadBuffer, so the whole
            // payload is handed to the packet.
            response.setData(m_headerBuffer, m_payloadBuffer, buffer.length);
        }
        return response;
    }

    public KvmPacket createPacketAVPT(int type)
    {
        System.out.println("PacketReceiver.createPacketAVPT() type [" + type + "]");
        KvmPacket response = null;
        // Known types are built by AvptMessageManager. Any other type is logged and falls back to
        // a plain AvptMessage, so this method always has a packet to describe in the final log
        // line.
        if (AvptMessageManager.containsType(type))
        {
            response = (AvptPacket)AvptMessageManager.createInstance(type);
        }
        else
        {
            System.out.println("PacketReceiver.createPacketAVPT() Unknown message type [0x" + Integer.toHexString(type)
                + "]");
            System.out.println("PacketReceiver.createPacketAVPT() Default message used ["
                + AvptMessage.class.getCanonicalName() + "]");
            response = new AvptMessage();
        }

        System.out.println("PacketReceiver.createPacketAVPT() type [" + type + "] " + "["
            + response.getDisplayString() + "][" + response.getClass().getCanonicalName() + "]");
        return response;
    }

    /**
     * Each of these checks compares the first four bytes of a header with a fixed set of four
     * values.
     */
    public static boolean isHeaderAVSP(final byte[] buffer)
    {
        return isHeaderXXXX(buffer, 0x42, 0x45, 0x45, 0x46);
    }

    public static boolean isHeaderAVPT(final byte[] buffer)
    {
        return isHeaderXXXX(buffer, 0x41, 0x56, 0x50, 0x54);
    }

    public static boolean isHeaderAPCP(final byte[] buffer)
    {
        return isHeaderXXXX(buffer, 0x41, 0x50, 0x43, 0x50);
    }

    public static boolean isHeaderASCP(final byte[] buffer)
    {
        return isHeaderXXXX(buffer, 0x41, 0x53, 0x43, 0x50);
    }

    /**
     * Returns false for a buffer shorter than 4 bytes. Java bytes are signed, so only values from
     * 0 to 127 can match, and every caller passes values in that range.
     */
    private static boolean isHeaderXXXX(final byte[] buffer, final int value0, final int value1, final int value2,
        final int value3)
    {
        boolean result = false;
        if (buffer.length >= 4)
        {
            if ((value0 == buffer[0]) && (value1 == buffer[1]) && (value2 == buffer[2]) && (value3 == buffer[3]))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * The session this receiver works with. It supplies the file-processing flag, the packet
     * counter, the video decoder session and the protocol version, and it is given the connection
     * ID, the reconnect credentials and the inventory.
     */
    protected AvspKvmSession m_kvmSession;

    private static final String TRACE_CONTEXT = "PacketReceiver";

    /**
     * Controls whether a reconnect key is read from APCP 0x8102 messages; it starts as false.
     */
    private boolean oldspec = false;
}
