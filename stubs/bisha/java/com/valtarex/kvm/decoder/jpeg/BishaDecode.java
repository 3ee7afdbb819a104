/*
 * A stand-in for the appliance maker's JPEG/VQ tile engine ("Bisha" decoder) that JpegDecoder drives
 * for 0x86 video. It holds the members JpegDecoder uses: the 32-bit code buffer read from the
 * compressed data (little-endian double words), the tile position, and the colour cache of the VQ
 * tiles (RGB). VQ tiles are decoded (1, 2 or 4 colours, 0 to 2 bits an index per pixel); JPEG-coded tiles
 * are not (the engine's Huffman tables and transform are not part of this program): they are drawn
 * mid grey and their bits are not consumed.
 */
package com.valtarex.kvm.decoder.jpeg;

public class BishaDecode
{
    static final long MASK = 0xFFFFFFFFL;

    public long codebuf;
    public long newbuf;
    public long[] Buffer = new long[0];
    public int Idx;
    public int txb;
    public int tyb;
    public int newbits;
    public int LastWidth;
    public int LastHeight;
    public int Mode_420;
    public int[] DCY = new int[1];
    public int[] DCCb = new int[1];
    public int[] DCCr = new int[1];
    public ColorCache Decode_Color = new ColorCache();

    public static class ColorCache
    {
        public int BitMapBits;
        public int[] Color = new int[4];
        public int[] Index = new int[4];

        public void Init_COLOR_CACHE()
        {
            Color[0] = 0x000000;
            Color[1] = 0xFFFFFF;
            Color[2] = 0x808080;
            Color[3] = 0xC0C0C0;
            for (int i = 0; i < 4; i++) {
                Index[i] = i;
            }
        }
    }

    public void setVideoFaulty(boolean faulty)
    {
    }

    /** mode 1 = 4:2:0 (16-pixel tiles), 0 = 4:4:4 (8-pixel tiles). */
    public void SetCompression(int mode, int yTable, int uvTable)
    {
        Mode_420 = mode;
    }

    public void SetResolution(int width, int height)
    {
    }

    /** Loads dwordCount little-endian 32-bit words from data, starting at offset. */
    public void setCompressedData(byte[] data, int offset, int dwordCount)
    {
        // two extra zero words so the read-ahead never runs off the end
        Buffer = new long[dwordCount + 2];
        for (int i = 0; i < dwordCount; i++) {
            int p = offset + i * 4;
            Buffer[i] = ((data[p] & 0xFFL) | (data[p + 1] & 0xFFL) << 8 | (data[p + 2] & 0xFFL) << 16
                    | (data[p + 3] & 0xFFL) << 24);
        }
    }

    /** Drops bits from the top of codebuf, refilling from newbuf and the next words. */
    public void updatereadbuf(int bits)
    {
        int first = Math.min(bits, newbits);
        shiftIn(first);
        if (bits > first) {
            newbuf = Idx < Buffer.length ? Buffer[Idx] : 0;
            Idx++;
            newbits = 32;
            shiftIn(bits - first);
        }
    }

    private void shiftIn(int n)
    {
        if (n == 0) {
            return;
        }
        codebuf = ((codebuf << n) | (newbuf >>> (32 - n))) & MASK;
        newbuf = (newbuf << n) & MASK;
        newbits -= n;
    }

    /** Next tile, left to right, then down. */
    public void MoveBlockIndex()
    {
        int size = tileSize();
        txb++;
        if (txb * size >= LastWidth) {
            txb = 0;
            tyb++;
        }
    }

    /** A VQ tile: each pixel takes BitMapBits bits selecting one of the cached colours. */
    public void VQ_Decompress(int tx, int ty, int[] out, char qt)
    {
        int size = tileSize();
        int bits = Decode_Color.BitMapBits;
        for (int j = 0; j < size; j++) {
            for (int i = 0; i < size; i++) {
                int index = 0;
                if (bits > 0) {
                    index = (int) (codebuf >>> (32 - bits));
                    updatereadbuf(bits);
                }
                put(out, tx * size + i, ty * size + j, 0xFF000000 | Decode_Color.Color[Decode_Color.Index[index]]);
            }
        }
    }

    /** A JPEG tile: not decoded by this stand-in, drawn mid grey. */
    public void Decompress(int tx, int ty, int[] out, char qt)
    {
        int size = tileSize();
        for (int j = 0; j < size; j++) {
            for (int i = 0; i < size; i++) {
                put(out, tx * size + i, ty * size + j, 0xFF808080);
            }
        }
    }

    int tileSize()
    {
        return Mode_420 == 1 ? 16 : 8;
    }

    void put(int[] out, int x, int y, int argb)
    {
        int p = y * LastWidth + x;
        if (x < LastWidth && p < out.length) {
            out[p] = argb;
        }
    }
}
