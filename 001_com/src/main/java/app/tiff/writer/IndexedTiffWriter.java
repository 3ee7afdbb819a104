/*
 * Writes the header and directory records of an indexed-color image as chunks appended to a
 * composite output, for a writer registered with the base class as video media. writeHeader adds
 * one data chunk of fixed values. writeDirectory adds a composite chunk holding the photometric
 * type, the width and height, a 72 by 72 resolution, the sample format and the strip row count.
 * When a color model is set, writeDirectory also nests a palette chunk. Chunk names come from a
 * table filled once when the class loads.
 */
package app.tiff.writer;

import app.tiff.media.TiffDirectory;
import java.awt.image.IndexColorModel;
import java.io.IOException;

public class IndexedTiffWriter extends MediaWriter {
    /**
     * Kept alongside the base class copy because every new chunk here is built from it.
     */
    final WriterContext context;
    protected TiffDirectory tiffDirectory;
    protected float quality = 0.97f;
    /**
     * Stays -1 until a caller sets it, and writeDirectory writes whatever value it holds.
     */
    protected int imageWidth = -1;
    protected int imageHeight = -1;
    protected int rowsPerStrip = -1;
    protected IndexColorModel colorMap;
    /**
     * Filled once by the static block below. Index 3 names the header chunk, 1 the directory, 2
     * the palette chunk, and 0 is written as a type inside the directory.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    // Each character is XOR-ed with a key that repeats every five characters.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        // Interning makes equal decoded names share one instance.
        return new String(chars).intern();
    }

    public IndexedTiffWriter(WriterContext context) {
        super(context, MediaKind.VIDEO);
        this.context = context;
    }

    @Override protected void writeHeader(CompositeChunk output) throws IOException {
        // The chunk is attached to the output before it is filled, so its bytes follow whatever
        // the output already holds.
        DataChunk header = new DataChunk(context, STRINGS[3]);
        output.add(header);
        ChunkOutputStream ifd = header.getOutputStream();
        ifd.write(0);
        ifd.write(0);
        ifd.write(0);
        ifd.write(1);
        ifd.writeShort(64);
        ifd.writeUShort(0);
        ifd.writeUShort(0);
        ifd.writeUShort(0);
    }

    @Override protected void writeDirectory(CompositeChunk output) throws IOException {
        CompositeChunk directory = new CompositeChunk(context, STRINGS[1]);
        output.add(directory);
        ChunkOutputStream ifd = directory.getOutputStream();
        ifd.write(0);
        ifd.write(0);
        ifd.write(0);
        ifd.write(0);
        ifd.writeInt(1);
        ifd.writeInt(86);
        ifd.writeType(IndexedTiffWriter.this.photometric);
        // Six zero bytes separate the photometric type from the shorts that follow.
        ifd.write(new byte[6]);
        ifd.writeShort(1);
        ifd.writeShort(0);
        ifd.writeShort(0);
        ifd.writeType(STRINGS[0]);
        ifd.writeInt(0);
        ifd.writeInt(512);
        ifd.writeUShort(IndexedTiffWriter.this.imageWidth);
        ifd.writeUShort(IndexedTiffWriter.this.imageHeight);
        // Horizontal and vertical resolution are both fixed at 72.
        ifd.writeFixedPoint(72.0D);
        ifd.writeFixedPoint(72.0D);
        ifd.writeInt(0);
        ifd.writeShort(1);
        // The sample format always takes a 32-wide field, whatever its length.
        ifd.writeFixedString(IndexedTiffWriter.this.sampleFormat, 32);
        ifd.writeShort(IndexedTiffWriter.this.rowsPerStrip);
        // -1 marks that no color map is present and 0 that one is, and only the second case adds
        // the nested palette chunk.
        ifd.writeShort(IndexedTiffWriter.this.colorMap == null ? -1 : 0);
        if (IndexedTiffWriter.this.colorMap != null) {
            writeColorMap(directory);
        }
    }

    /**
     * Requires a non-null colorMap, which writeDirectory checks before calling.
     */
    protected void writeColorMap(CompositeChunk directory) throws IOException {
        // The flag is read once, so a change while the loop runs has no effect.
        boolean singlePass = RuntimeFlags.singlePass;
        DataChunk colorMap = new DataChunk(IndexedTiffWriter.this.context, STRINGS[2]);
        directory.add(colorMap);
        ChunkOutputStream ifd = colorMap.getOutputStream();
        ifd.writeLong(0L);
        ifd.writeUShort(0x8000);
        // Stores the highest index rather than the count, so 256 colors give 255.
        ifd.writeUShort(IndexedTiffWriter.this.colorMap.getMapSize() - 1);
        for (int color = 0; color < IndexedTiffWriter.this.colorMap.getMapSize(); color++) {
            ifd.writeUShort(0);
            // Each 8-bit component fills both bytes of a 16-bit value: 0xAB becomes 0xABAB, 255
            // becomes 65535 and 0 stays 0.
            ifd.writeUShort(IndexedTiffWriter.this.colorMap.getRed(color) << 8 | IndexedTiffWriter.this.colorMap.getRed(color));
            ifd.writeUShort(IndexedTiffWriter.this.colorMap.getGreen(color) << 8 | IndexedTiffWriter.this.colorMap.getGreen(color));
            ifd.writeUShort(IndexedTiffWriter.this.colorMap.getBlue(color) << 8 | IndexedTiffWriter.this.colorMap.getBlue(color));
            // With the flag set, only the first palette entry is written.
            if (singlePass) {
                break;
            }
        }
    }
}
