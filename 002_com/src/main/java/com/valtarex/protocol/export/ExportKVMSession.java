/*
 * Sets up a DVR player session for exporting recorded video, and builds its own video model,
 * packet factory, decoder session, playback session and controller in the constructor. The
 * run-length and text-mode decoders are created lazily on first request, and each is registered
 * once as a video decoder and as a font data listener. The integer property
 * EXPORT_PLAYER_VIDEO_PLATFORM_TYPE is read again on every call and picks which decoder is
 * activated and which one gets a color palette. A value of 4 picks text mode, 3 picks run-length,
 * and any other value changes nothing.
 */
package com.valtarex.protocol.export;

import com.valtarex.base.kvm.video.TiledIntegerBasedVideoModel;
import com.valtarex.kvm.decoder.rle.RLEVideoDecoder;
import com.valtarex.kvm.decoder.text.TextModeDecoder;
import com.valtarex.packet.avsp.FontTableMessage;
import com.valtarex.protocol.dvr.player.DVRPlaybackSession;
import com.valtarex.protocol.dvr.player.DVRPlayerKVMSession;
import com.valtarex.protocol.dvr.player.DVRPlayerSessionController;
import com.valtarex.protocol.dvr.player.DVRPlayerVideoDecoderSession;
import com.valtarex.protocol.dvr.player.DVRPlayerVideoPacketFactory;
import com.valtarex.util.PropertyManager;

public class ExportKVMSession extends DVRPlayerKVMSession
{
    public ExportKVMSession()
    {
        setVideoModel(new TiledIntegerBasedVideoModel());
        m_videoPacketFactory = new DVRPlayerVideoPacketFactory(this);
        m_videoModel = new TiledIntegerBasedVideoModel();
        m_videoDecoderSession = new DVRPlayerVideoDecoderSession(this);
        m_dvrPlaybackSession = new DVRPlaybackSession(this);
        dvrPlayerSessionController = new DVRPlayerSessionController(m_dvrPlaybackSession, this);
    }

    public RLEVideoDecoder getRunLengthDecoder()
    {
        // This returns null while no video model exists. Because the decoder field is checked
        // first, creation and listener registration happen only on the first call that has a
        // model.
        if (m_rleVideoDecoder == null && m_videoModel != null)
        {
            m_rleVideoDecoder = new RLEVideoDecoder(m_videoModel, true);
            addVideoDecoder(m_rleVideoDecoder);
            m_rleVideoDecoder.setVideoModel(m_videoModel);
            getFontTablesContainer().addFontDataListener(m_rleVideoDecoder);
        }
        return m_rleVideoDecoder;
    }

    public TextModeDecoder getTextModeDecoder()
    {
        // Unlike the run-length decoder, this is created even if the video model is still null,
        // because the model is only passed in afterwards.
        if (m_textDecoder == null)
        {
            m_textDecoder = new TextModeDecoder(true);
            addVideoDecoder(m_textDecoder);
            m_textDecoder.setVideoModel(m_videoModel);
            getFontTablesContainer().addFontDataListener(m_textDecoder);
        }
        return m_textDecoder;
    }

    @Override
    public void setRLEDecoderActive()
    {
        // With the default 0, or any value other than 3 or 4, neither decoder is created or
        // touched.
        int defaultVideoPlatformType = PropertyManager.getIntProperty("EXPORT_PLAYER_VIDEO_PLATFORM_TYPE", 0);
        if (defaultVideoPlatformType == 4)
        {
            getTextModeDecoder().setEnabled(true);
        }
        else if (defaultVideoPlatformType == 3)
        {
            getRunLengthDecoder().setActive();
        }
    }

    @Override
    public void processFontTableMessage(FontTableMessage msg)
    {
        // The decoders created above registered with this same container as font data listeners.
        getFontTablesContainer().processFontTableMessage(msg);
    }

    public void setColorPalette(int[] colors)
    {
        // The same property check as in setRLEDecoderActive, so the palette goes to whichever
        // decoder that method would activate.
        int defaultVideoPlatformType = PropertyManager.getIntProperty("EXPORT_PLAYER_VIDEO_PLATFORM_TYPE", 0);
        if (defaultVideoPlatformType == 4)
        {
            getTextModeDecoder().setColorPalette(colors);
        }
        else if (defaultVideoPlatformType == 3)
        {
            getRunLengthDecoder().setColorPalette(colors);
        }
    }
}
