// Stand-in for the engine's native demuxer and muxer: reads what a header tells (image bounds,
// MP4/M4A box headers, WAV headers) and writes MP4 headers (no coded samples) for exports.
package com.alvaza.internal.editor;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class MediaProbe {
    public static class Info {
        public int width, height, durationMs;
        public boolean hasVideo, hasAudio;
        /** The export description kept in the file, or null. */
        public String comment;
    }

    /** Null when the file is missing or not a known kind. */
    public static Info probe(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            byte[] head = new byte[12];
            if (f.read(head) == 12) {
                String b4 = new String(head, 4, 4, StandardCharsets.ISO_8859_1);
                if ("ftyp".equals(b4) || "moov".equals(b4)) {
                    Info info = new Info();
                    readBoxes(f, 0, f.length(), info, new String[1]);
                    return info;
                }
                String riffType = new String(head, 8, 4, StandardCharsets.ISO_8859_1);
                if ("RIFF".equals(new String(head, 0, 4, StandardCharsets.ISO_8859_1)) && "WAVE".equals(riffType)) {
                    return readWav(f);
                }
            }
            if (!isImage(head)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        Info info = new Info();
        info.width = o.outWidth;
        info.height = o.outHeight;
        return info;
    }

    /** PNG, JPEG, GIF, WEBP or BMP by its first bytes. */
    private static boolean isImage(byte[] h) {
        String text = new String(h, StandardCharsets.ISO_8859_1);
        return text.startsWith("\u0089PNG") || ((h[0] & 0xff) == 0xFF && (h[1] & 0xff) == 0xD8)
                || text.startsWith("GIF8") || text.startsWith("BM")
                || (text.startsWith("RIFF") && text.startsWith("WEBP", 8));
    }

    private static void readBoxes(RandomAccessFile f, long from, long to, Info info, String[] track) throws IOException {
        long pos = from;
        while (pos + 8 <= to) {
            f.seek(pos);
            long size = f.readInt() & 0xffffffffL;
            byte[] t = new byte[4];
            f.readFully(t);
            String type = new String(t, StandardCharsets.ISO_8859_1);
            // A size field of 1 (a 64-bit size follows) or 0 (the box runs to the end of the file)
            // is defined by the MP4 format, but this stub ends the walk on either.
            if (size < 8) {
                return;
            }
            long body = pos + 8;
            if ("moov".equals(type) || "trak".equals(type) || "mdia".equals(type) || "udta".equals(type)) {
                readBoxes(f, body, pos + size, info, track);
            } else if ("mvhd".equals(type)) {
                // The timescale and duration are read where a version 0 mvhd keeps them; the MP4
                // format also allows a version 1 mvhd with 64-bit times, which puts the timescale
                // eight bytes further on, and this stub does not check the version byte.
                f.seek(body + 12);
                long scale = f.readInt() & 0xffffffffL;
                long duration = f.readInt() & 0xffffffffL;
                info.durationMs = scale == 0 ? 0 : (int) (duration * 1000 / scale);
            } else if ("tkhd".equals(type)) {
                // The width and height are read where a version 0 tkhd keeps them; in a version 1
                // tkhd, which the MP4 format also allows, they sit twelve bytes further on, and
                // this stub does not check the version.
                f.seek(body + 76);
                int w = f.readInt() >> 16, h = f.readInt() >> 16;
                if (w > 0 && h > 0) {
                    info.width = w;
                    info.height = h;
                }
            } else if ("hdlr".equals(type)) {
                f.seek(body + 8);
                byte[] h = new byte[4];
                f.readFully(h);
                String handler = new String(h, StandardCharsets.ISO_8859_1);
                info.hasVideo |= "vide".equals(handler);
                info.hasAudio |= "soun".equals(handler);
            } else if ("desc".equals(type)) {
                byte[] text = new byte[(int) (size - 8)];
                f.readFully(text);
                info.comment = new String(text, StandardCharsets.UTF_8);
            }
            pos += size;
        }
    }

    private static Info readWav(RandomAccessFile f) throws IOException {
        // The byte rate is read at the offset it has when the fmt chunk comes first, right after
        // the RIFF header; the WAV format lets other chunks come first, and this stub does not
        // look for the fmt chunk.
        f.seek(28);
        int byteRate = Integer.reverseBytes(f.readInt());
        Info info = new Info();
        info.hasAudio = true;
        // The sample data is taken to start right after a 44-byte header, so any further chunks a
        // WAV file carries are counted into the length here.
        long dataSize = f.length() - 44;
        info.durationMs = byteRate <= 0 ? 0 : (int) (dataSize * 1000 / byteRate);
        return info;
    }

    /**
     * Writes an MP4 header for the given length: a video track when width and height are set, a
     * sound track when audio is true, and the description in a "desc" box.
     */
    public static void write(String path, int durationMs, int width, int height, boolean audio, String description)
            throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(moov);
        DataOutputStream mvhd = box(m, "mvhd", 100);
        mvhd.writeInt(0);
        mvhd.writeInt(0);
        mvhd.writeInt(0);
        mvhd.writeInt(1000);
        mvhd.writeInt(durationMs);
        mvhd.writeInt(0x00010000);
        mvhd.writeShort(0x0100);
        mvhd.write(new byte[10 + 36 + 24]);
        mvhd.writeInt(3);
        int id = 1;
        if (width > 0 && height > 0) {
            track(m, id++, durationMs, width, height, "vide");
        }
        if (audio) {
            track(m, id, durationMs, 0, 0, "soun");
        }
        byte[] desc = description == null ? new byte[0] : description.getBytes(StandardCharsets.UTF_8);
        m.writeInt(8 + 8 + desc.length);
        m.writeBytes("udta");
        m.writeInt(8 + desc.length);
        m.writeBytes("desc");
        m.write(desc);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(20);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("mp41");
            out.writeInt(8 + moov.size());
            out.writeBytes("moov");
            out.write(moov.toByteArray());
        }
    }

    private static void track(DataOutputStream m, int id, int durationMs, int width, int height, String handler)
            throws IOException {
        ByteArrayOutputStream trak = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(trak);
        DataOutputStream tkhd = box(t, "tkhd", 84);
        tkhd.writeInt(3);
        tkhd.writeInt(0);
        tkhd.writeInt(0);
        tkhd.writeInt(id);
        tkhd.writeInt(0);
        tkhd.writeInt(durationMs);
        tkhd.write(new byte[8 + 8 + 36]);
        tkhd.writeInt(width << 16);
        tkhd.writeInt(height << 16);
        t.writeInt(8 + 8 + 24 + 8 + 25);
        t.writeBytes("mdia");
        DataOutputStream mdhd = box(t, "mdhd", 24);
        mdhd.writeInt(0);
        mdhd.writeInt(0);
        mdhd.writeInt(0);
        mdhd.writeInt(1000);
        mdhd.writeInt(durationMs);
        mdhd.writeInt(0);
        DataOutputStream hdlr = box(t, "hdlr", 25);
        hdlr.writeInt(0);
        hdlr.writeInt(0);
        hdlr.writeBytes(handler);
        hdlr.write(new byte[13]);
        m.writeInt(8 + trak.size());
        m.writeBytes("trak");
        m.write(trak.toByteArray());
    }

    /** Writes a box header for a body of the given length; the body goes to the same stream. */
    private static DataOutputStream box(DataOutputStream out, String type, int bodyLength) throws IOException {
        out.writeInt(8 + bodyLength);
        out.writeBytes(type);
        return out;
    }
}
