// Plain replacement of the app's REST server (the real server cannot be had here): the plain
// placeholder picture it serves for every profile image, a small solid-colour PNG.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class PlaceholderImage {

    private static final int SIZE = 64;
    private static final int RGB = 0x8FA3BF;

    /** The PNG bytes, built once. */
    static final byte[] PNG = build();

    private PlaceholderImage() {
    }

    private static byte[] build() {
        try {
            // Each scanline: filter byte 0, then SIZE pixels of 8-bit RGB.
            byte[] pixels = new byte[SIZE * (1 + SIZE * 3)];
            for (int row = 0, i = 0; row < SIZE; row++) {
                pixels[i++] = 0;
                for (int column = 0; column < SIZE; column++) {
                    pixels[i++] = (byte) (RGB >> 16);
                    pixels[i++] = (byte) (RGB >> 8);
                    pixels[i++] = (byte) RGB;
                }
            }
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
                deflater.write(pixels);
            }

            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream headerData = new DataOutputStream(header);
            headerData.writeInt(SIZE);
            headerData.writeInt(SIZE);
            headerData.write(new byte[] {8, 2, 0, 0, 0}); // bit depth 8, truecolour, no interlace

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", compressed.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
