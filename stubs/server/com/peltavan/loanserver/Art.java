/*
 * Stand-in for the loan app's backend: the pictures and files it serves (image codes, placeholder
 * banners and logos, placeholder APKs), drawn with java.awt (headless). Used by LoanServer.
 */
package com.peltavan.loanserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Art {

    private Art() {
    }

    /** The code drawn dark on light, base64 of a PNG. */
    static String imageCode(String code) {
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEE, 0xF2, 0xF7));
        g.fillRect(0, 0, 120, 48);
        g.setColor(new Color(0x1A, 0x23, 0x7E));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 30));
        g.drawString(code, 14, 35);
        g.dispose();
        return Base64.getEncoder().encodeToString(png(image));
    }

    /** One solid colour per name: banners 720x300, other pictures 120x120. */
    static byte[] placeholder(String name) {
        boolean banner = name.startsWith("img/banner");
        BufferedImage image = new BufferedImage(banner ? 720 : 120, banner ? 300 : 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.55f, 0.85f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        return png(image);
    }

    /** A zip (as an APK is) naming the file, with 256 KB of stored filler so a download has progress. */
    static byte[] apk(String name) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write(("Placeholder for " + name + " served by the LoanBox server stand-in\n").getBytes(StandardCharsets.UTF_8));
                byte[] filler = new byte[256 * 1024];
                CRC32 crc = new CRC32();
                crc.update(filler);
                ZipEntry entry = new ZipEntry("assets/filler.bin");
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(filler.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(filler);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
