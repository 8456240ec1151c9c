/*
 * Writes small media files into a directory for the tests and returns their paths: a PNG through
 * ImageIO, an MP4 header through MediaProbe.write, or UTF-8 text.
 */
package com.alvaza;

import com.alvaza.internal.editor.MediaProbe;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/** Media files made by the tests. */
final class Fixtures {
    static String png(File dir, String name, int width, int height) throws IOException {
        File file = new File(dir, name);
        // Parent folders are created first, so a name can include subfolders.
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xff0000);
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** An MP4 header with the length, size and sound track asked for. */
    static String mp4(File dir, String name, int durationMs, int width, int height, boolean audio) throws IOException {
        String path = new File(dir, name).getPath();
        // Unlike png and text, this method does not create parent folders itself.
        MediaProbe.write(path, durationMs, width, height, audio, null);
        return path;
    }

    /**
     * Writes a plain file that is not media, for tests that expect media to be refused.
     */
    static String text(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file.getPath();
    }
}
