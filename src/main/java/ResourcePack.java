/*
 * Reads the packed resource file /data.pak. Its header is three big-endian ints (total length,
 * names length, entry count), followed by a names block giving each entry's size and name, then
 * the entries' data back to back. load() indexes the outer pack. A pack opened with nested finds
 * its own header at a named entry of that outer index and also reads its data. getString and
 * getDecompressed then slice that data by offset and size, expanding LZSS entries that carry the
 * right four-byte header.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ResourcePack {
    private int totalLength;
    private int namesLength;
    private int entryCount;
    private byte[][] names;
    /**
     * Offsets count from the first byte after the names block.
     */
    private int[] offsets;
    private int[] sizes;
    private byte[] data;
    private static ResourcePack instance = null;
    private static byte[] signatureA = {10, 11, 12, 33};
    private static byte[] signatureB = {10, 11, 12, 46};

    /* 函数描述
     * 加载 /data.pak 资源包的索引
     */
    public static void load() {
        instance = new ResourcePack("/data.pak", false);
    }

    /**
     * With nested, the named entry of the loaded pack is read as a nested pack with its own
     * header, names and data. The name must be in the loaded index.
     */
    public ResourcePack(String name, boolean nested) {
        try {
            int pos = 0;
            if (nested) {
                int index = instance.findIndex(name);
                // Skips the outer 12-byte header, the names block and the entry's offset to reach
                // the nested pack's own header. load() must have run first.
                pos = 12 + instance.namesLength + instance.offsets[index];
            }
            // The stream is always /data.pak; a nested pack is found by position, not by opening
            // its name.
            DataInputStream is = new DataInputStream("o".getClass().getResourceAsStream("/data.pak"));
            is.skip(pos);

            byte[] rawData = new byte[4];

            is.readFully(rawData);
            this.totalLength = readInt(rawData);

            is.readFully(rawData);
            this.namesLength = readInt(rawData);

            is.readFully(rawData);
            this.entryCount = readInt(rawData);

            byte[] allNames = new byte[this.namesLength];
            is.readFully(allNames);

            this.names = new byte[this.entryCount][];
            this.offsets = new int[this.entryCount];
            this.sizes = new int[this.entryCount];

            String namesList = new String(allNames);

            int count = 0;
            int start = 0;
            int offset = 0;
            int cNameIdx = 0;
            int end = 0;
            // Each entry is a big-endian 4-byte size followed by its name, ended by byte 13 or the
            // end of the block. Example: 0,0,0,5,'a','b',13,0,0,0,3,'c',13 gives "ab" with size 5
            // at offset 0 and "c" with size 3 at offset 5.
            for (end = 0; end < allNames.length; end++) {
                // The length guard means a 13 inside the 4-byte size, or directly after it, does
                // not end the entry.
                if (((allNames[end] != 13) && (end != allNames.length - 1))
                        || (end - start - 4 <= 0)) {
                    continue;
                }
                this.sizes[count] = (allNames[(start + 0)] & 0xFF) << 24 | (allNames[(start + 1)] & 0xFF) << 16
                        | (allNames[(start + 2)] & 0xFF) << 8 | allNames[(start + 3)] & 0xFF;
                this.offsets[count] = offset;
                offset += this.sizes[count];

                // At the block's last byte when it is not 13, that byte is not taken into the
                // name.
                cNameIdx = end - start - 4;
                this.names[count] = new byte[cNameIdx];
                for (int j = 0; j < cNameIdx; j++) {
                    this.names[count][j] = allNames[(start + 4 + j)];
                }
                start = end + 1;
                count++;
            }

            if (nested) {
                // totalLength counts the 12 header bytes as well as the names block.
                this.data = new byte[this.totalLength - this.namesLength - 12];

                is.readFully(this.data);
            }
            is.close();
            System.gc();
            return;
        } catch (IOException e) {
        }
    }

    private static int readInt(byte[] data) {
        int size = (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | data[3] & 0xFF;
        return size;
    }

    /**
     * Loads from the application resources, not the pack, using the text before the first '.' plus
     * ".i": "bg.png" becomes "bg.i". A name with no '.', or any creation failure, returns null.
     */
    public static Image loadImage(String imageName) {
        Image image = null;
        int index = imageName.indexOf(".");
        String rootName;
        if (index >= 0) {
            rootName = imageName.substring(0, index);
            rootName = new StringBuffer(String.valueOf(rootName)).append(".i").toString();
        } else {
            rootName = "";
        }

        try {
            image = Image.createImage(rootName);
        } catch (Exception e) {
            image = null;
        }
        return image;
    }

    /**
     * Needs data, so it works only on a pack opened with nested; the name must be in the
     * index.
     */
    public final String getString(String name) {
        int index = findIndex(name);

        int offset = this.offsets[index];
        int size = this.sizes[index];

        return decodeUtf8(this.data, offset, size);
    }

    private static String decodeUtf8(byte[] bytes, int offset, int len) {
        int lengthBytes = len;
        // Twice the byte count is enough room, since each character takes at least one byte.
        int lengthChars = lengthBytes << 1;
        int countChars = 0;
        int pos = 0;
        char[] chars = new char[lengthChars];
        while (pos < lengthBytes) {
            try {
                char c;
                if ((bytes[(pos + offset)] & 0x80) != 0) {
                    if ((bytes[(pos + offset)] & 0x20) != 0) {
                        // The three-byte form is used when bit 0x20 of the lead byte is set; E4 B8
                        // AD gives (4<<12)+(0x38<<6)+0x2D = 0x4E2D.
                        c = ((char) (((bytes[(pos + offset)] & 0xF) << 12)
                                + ((bytes[(pos + 1 + offset)] & 0x3F) << 6)
                                + (bytes[(pos + 2 + offset)] & 0x3F)));
                        pos += 3;
                    } else {
                        c = ((char) (((bytes[(pos + offset)] & 0x1F) << 6)
                                + (bytes[(pos + 1 + offset)] & 0x3F)));
                        pos += 2;
                    }
                } else {
                    c = ((char) (bytes[(pos + offset)]));
                    pos++;
                }
                chars[(countChars++)] = c;
            } catch (Exception ex) {
                System.out.println("_ex = " + ex + "\n");
            }
        }
        // chars[0] is the entry's byte-order mark.
        String result = new String(chars, 1, countChars - 1);
        return result;
    }

    public final byte[] getDecompressed(String name) {
        int index = findIndex(name);
        // Works on a copy, so the pack's data is never changed. On any exception or header
        // mismatch, that copy is returned with its header included.
        byte[] data = new byte[this.sizes[index]];
        System.arraycopy(this.data, this.offsets[index], data, 0, data.length);

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        boolean rawData = false;
        try {
            byte[] header = new byte[4];
            bais.read(header);
            // Bytes 0-2 must match signatureA and byte 3 must equal signatureA[3] before
            // expansion. Expansion reads from just after the 4-byte header.
            for (int i = 2; i >= 0; i--) {
                if (header[i] != signatureA[i]) {
                    rawData = true;
                }
            }
            if (!rawData) {
                if (header[3] != signatureA[3]) {
                    // 只有签名A才解压，签名B同样按原始数据返回
                    if (header[3] == signatureB[3]) {
                        rawData = true;
                    } else {
                        rawData = true;
                    }
                }
            }
            if (!rawData) {
                decompress(bais, bos, 0);
                data = bos.toByteArray();
            }
        } catch (Exception e) {
        }
        return data;
    }

    public final int findIndex(String name) {
        int candidate = -1;
        if (name != null) {
            byte[] searchName = name.getBytes();
            for (int i = 0; i < this.offsets.length; i++) {
                boolean match = false;

                if (i < this.names.length) {
                    // Stored names lack the first byte of the lookup name, so "/x.txt" matches the
                    // entry "x.txt". The lengths must differ by exactly one.
                    if (this.names[i].length == searchName.length - 1) {
                        match = true;
                        for (int j = 1; j < searchName.length; j++) {
                            if (this.names[i][(j - 1)] != searchName[j]) {
                                match = false;
                                break;
                            }
                        }
                    }
                }

                if (match) {
                    candidate = i;
                    break;
                }
            }
            if (candidate == -1) {
                System.out.println(new StringBuffer(String.valueOf(name)).append(" not found").toString());
            }
        }

        return candidate;
    }

    // LZSS 解压，窗口 4096 字节
    private static int decompress(ByteArrayInputStream bais, ByteArrayOutputStream baos,
            int cfFlag) {
        int inByte = 0;
        int thisCode = -1;
        int savedDistance = 0;
        int savedLength = 0;
        int currentLength = 0;
        byte[] pendingBuffer = new byte[4113];
        int totalWritten = 0;

        // Ring position for the next output byte; it starts at 4078 and wraps at 4096, and ring
        // slots not yet written read as 0.
        int nextFreeCode = 4078;
        int bufferFlags = 0;
        int compressionState = 0;

        while (true) {
            if (compressionState == 2 && currentLength <= savedLength) {
                byte b = pendingBuffer[(currentLength + savedDistance & 0xFFF)];

                pendingBuffer[(nextFreeCode++)] = b;
                baos.write(b);
                nextFreeCode &= 4095;

                currentLength++;
                totalWritten++;
                continue;
            }
            // Flag bits are used low bit first. OR-ing 0xFF00 into each new flag byte makes bit
            // 0x100 zero after eight shifts, which triggers reading the next flag byte.
            if (((bufferFlags >>>= 1) & 0x100) == 0) {
                if ((inByte = bais.read()) == -1) {
                    break;
                }
                bufferFlags = inByte | 0xFF00;
            }
            // A flag bit of 1 means the next byte is a literal, written both to the output and
            // into the ring.
            if ((bufferFlags & 0x1) == 1) {
                if ((inByte = bais.read()) != -1) {
                    pendingBuffer[(nextFreeCode++)] = ((byte) inByte);
                    nextFreeCode &= 4095;
                    baos.write(inByte);
                    totalWritten++;
                    compressionState = 1;
                    continue;
                }
            } else {
                if ((inByte = bais.read()) != -1 && (thisCode = bais.read()) != -1) {
                    // A flag bit of 0 means two bytes give a 12-bit ring position and a 4-bit
                    // length. The copy runs currentLength from 0 to savedLength inclusive, so 3 to
                    // 18 bytes. Example: 0x10, 0x32 copies 5 bytes from position 0x310. Copied
                    // bytes also enter the ring, so a copy can repeat bytes it has just written.
                    savedDistance = inByte | (thisCode & 0xF0) << 4;
                    savedLength = (thisCode & 0xF) + 2;
                    currentLength = 0;
                    compressionState = 2;
                    continue;
                }
            }
            // Input that ends inside a literal or a reference stops decoding, keeping what has
            // been written.
            break;
        }

        if (totalWritten == 0) {
            return -1;
        }
        return totalWritten;
    }
}
