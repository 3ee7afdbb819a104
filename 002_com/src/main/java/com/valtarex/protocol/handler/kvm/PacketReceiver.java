package com.valtarex.protocol.handler.kvm;

import com.valtarex.kvm.decoder.dvc.AVSPVideoPacket;
import com.valtarex.kvm.decoder.jpeg.JpegVideoCapturePacket;
import com.valtarex.packet.apcp.APCPKeepAliveMessage;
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
    protected byte[] m_headerBuffer = new byte[8]; // 8 bytes
    protected byte[] m_payloadBuffer = new byte[1024];

    public static final int FORMAT_STANDARD = 1;
    public static final int FORMAT_TIMESTAMP = 2;
    protected int m_inputFormat = FORMAT_STANDARD;

    public PacketReceiver(AvspKvmSession kvmSession)
    {
        m_kvmSession = kvmSession;
    }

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

    public KvmPacket receive(DataInputStream in, OutputStream out, boolean bIsFeSupports32Msgs) throws IOException
    {
        KvmPacket response = null;
        try
        {
            if (m_inputFormat == FORMAT_TIMESTAMP)
            {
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
            m_kvmSession.incrementTotalPacketCount();

            // Get the type.
            String type = AvspPacket.getUTF8(m_headerBuffer, 0, 4);
            if (type.equalsIgnoreCase("ASCP"))
            {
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
                    type1 = (((m_headerBuffer[4] & 0xff) << 8) | (m_headerBuffer[5] & 0xff));
                }
                else
                {
                    type1 = (m_headerBuffer[5] & 0xff);
                }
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
                if (m_payloadBuffer.length < payloadLength)
                {
                    m_payloadBuffer = new byte[payloadLength];
                }
                in.readFully(m_payloadBuffer, 0, payloadLength);
                if (out != null)
                {
                    synchronized (out)
                    {
                        if (out != null)
                        {
                            out.write(m_headerBuffer);
                            out.write(m_payloadBuffer, 0, payloadLength);
                        }
                    }
                }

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
            Trace.logError("PacketReceiver", "IOException on AVSP socket." + ex.getMessage(), ex);
            ex.printStackTrace();
        }
        return response;
    }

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

    public KvmPacket createPacketAVSP(int type)
    {
        KvmPacket response = null;
        switch (type)
        {
            case 0x1:
                response = new VideoChannelAuthenticationRequest();
                break;
            case 0x30E:
                response = new VideoEnableRequest();
                break;
            case 0x0:
                response = new VideoAcknowledgeRequest(0x0);
                break;
            case 0x600:
                response = new VideoAcknowledgeRequest(0x600);
                break;
            case 0x8401:
                System.out.println("Create Pocket for User Share Request");
                response = new SharingRequestMessage();
                break;
            case 0x8400:
                System.out.println("Create Packet for User Share Request without user name");
                response = new SharingRequestMessage(false);
                break;
            case 0x100:
                response = new UserLoginRequest();
                break;
            case 0x101:
                response = new PreemptionUserLoginRequest();
                break;
            case 0x201:
                response = new MouseDataRequest();
                break;
            case 0x204:
                response = new KeyboardLEDRequest();
                break;
            case 0x400:
                response = new KeepAliveRequest();
                break;
            case 0x302:
                response = new SetDisplayAreaRequest();
                break;
            case 0x304:
                response = new SetScaleModeOnetoOne();
                break;
            case 0x84:
                response = new VideoConnectStatusResponse();
                break;
            case 0x8100:
                response = new KeyboardLEDResponse(type);
                break;
            case 0x8101:
                response = new MouseAcknowledgeResponse();
                break;
            case 0x8203:
                response = new ScalingResponse(type);
                break;
            case 0x8204:
                response = new DVCColorModeResponse();
                break;
            case 0x8200:
            case 0x8206:
                response = new InputResolutionResponse();
                break;
            case 0x8201:
                response = new DisplayResolutionResponse();
                break;
            case 0x8205:
                Trace.logInfo("PacketReceiver", " Received TYPE_DISPLAYRESOLUTION_NOT_ATTAINED");
                response = new DisplayResolutionInvalidResponse();
                break;
            case 0x8202:
                response = new VideoSetupDataMessage();
                break;
            case 0x8102:
                response = new MouseAccelResponse();
                break;
            case 0x8103:
                response = new MouseAbsSyncResponse();
                break;
            case 0x8300:
                response = new UserLoginResponse();
                break;
            case 0x8305:
                response = new UserLoginResponse(true);
                break;
            case 0x8410:
                response = new SharedUserResponse(m_kvmSession.getProtocolMajorVersion(),
                    m_kvmSession.getProtocolMinorVersion());
                break;
            case 0x8411:
                response = new ExclusiveModeRespMessage(type);
                break;
            case 0x8412:
                response = new LockedResponse(type);
                break;
            case 0x8413:
                response = new ReservedResponse(type);
                break;
            case 0x8414:
                response = new AvailableVMediaResponse(type);
                break;
            case 0x8302:
                response = new ProtocolVersionResponse(type);
                break;
            case 0x85:
            case 0x8605:
                response = new VideoStoppedPacket(type);
                break;
            case 0x8301:
                response = new UserDisconnectPendingMessage(type);
                break;
            // Video frames
            case 0x80:
                response = new AndersonVideoPacket(type);
                break;
            case 0x81:
            case 0x82:
            case 0x83:
            case 0x8A:
            case 0x8601:
            case 0x8602:
            case 0x8603:
            case 0x860A:
                response = (AVSPVideoPacket) m_kvmSession.getVideoDecoderSession()
                    .newVideoPacket(AVSPVideoPacket.class);
                ((AVSPVideoPacket) response).setPacketId(type);
                break;
            case 0x86:
            case 0x8606:
                response = (KvmPacket) m_kvmSession.getVideoDecoderSession().newVideoPacket(JpegVideoCapturePacket.class);
                ((ResponsePacket) response).setPacketId(type);
                break;
            case 0x87:
            case 0x8607:
                response = (TextModeVideoMessage) m_kvmSession.getVideoDecoderSession()
                    .newVideoPacket(TextModeVideoMessage.class);
                ((TextModeVideoMessage) response).setPacketId(type);
                break;
            case 0x8B:
            case 0x860B:
                response = (RLEVideoMessage) m_kvmSession.getVideoDecoderSession().newVideoPacket(RLEVideoMessage.class);
                ((RLEVideoMessage) response).setPacketId(type);
                break;
            case 0x89:
            case 0x8609:
                response = new FontTableMessage(type);
                break;
            case 0x88:
            case 0x8608:
                response = new ColorPaletteMessage(type);
                break;
            case 0x8415:
                Trace.logInfo("PacketReceiver", " Received TYPE_APPLIANCE_OPTIONS_RESPONSE");
                response = new ApplianceOptionsResponse();
                break;
            case 0x8420:
                response = new UserPriviledgeParameterResponse(type);
                break;
            case 0x8432:
                response = new ServerStatusUpdate();
                break;
            case 0x8430:
                response = new AvailableServerNamesMessage();
                break;
            case 0x8431:
                response = new SelectedServerUpdateMessage();
                break;
            case 0x416:
                response = new SessionPreemptionResponseMessage();
                break;
            case 0x8434:
                response = new CredentialsMessage();
                break;
            case 0x8435:
                response = new ChatMessage();
                break;
            case 0x9F00:
                response = new CustomServerMacroMessage();
                break;
            case 0x8304:
                response = new PendingRequestCancelledMessage(type);
                break;
            case 0x9E10:
                response = new MgmtBootDevices();
                break;
            case 0x9E11:
                response = new MgmtBootDeviceResult();
                break;
            case 0x8303:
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

    private KvmPacket handleAPCPPacket(byte[] buffer, int type) throws IOException
    {
        KvmPacket response = null;
        switch (type)
        {
            case 0x400:
                response = new APCPKeepAliveMessage();
                break;
            case 0x8100:
                int status = AvspPacket.getInt(buffer, 6);
                System.out.println("APCP 8100 status recvd. Status: " + status);
                response = new MgmtSessionResponse(status);
                break;
            case 0x8102:
                int conID = AvspPacket.getInt(buffer, 4);
                int reconkey = 0;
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

            case 0x8201:
                try
                {
                    offset = AvspPacket.getInt(buffer, 4);
                    int length = AvspPacket.getInt(buffer, 8);
                    Trace.logInfo("PacketReceiver", "Functional Inventory : offset " + offset + " length " + length);
                    String data = new String(buffer, offset - 8, length);
                    Object json = new JSONReader().read(data);
                    Trace.logInfo("PacketReceiver", "Functional Inventory : " + data);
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

    private KvmPacket handleASCPacket(byte[] buffer, int type) throws IOException
    {
        KvmPacket response = null;
        switch (type)
        {
            case 0x8500:
                response = new VCardInfoResponse();
                break;

            case 0x8510:
                response = new VCardSetProto();
                break;
            case 0x8520:
                response = new VCardTransferBlock();
                break;
            case 0x8530:
                response = new VCardRestart();
                break;
            case 0x8540:
                response = new VCardStatus();
                break;
            default:
                Trace.logInfo("PacketReceiver", "ASCP Packet not handled.." + type);
        }
        if (response != null)
        {
            response.setData(m_headerBuffer, m_payloadBuffer, buffer.length);
        }
        return response;
    }

    public KvmPacket createPacketAVPT(int type)
    {
        System.out.println("PacketReceiver.createPacketAVPT() type [" + type + "]");
        KvmPacket response = null;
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

    protected AvspKvmSession m_kvmSession;

    private static final String TRACE_CONTEXT = "PacketReceiver";

    private boolean oldspec = false;
}
