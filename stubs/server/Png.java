// Part of the stand-in for the app's API server: writes the small RGBA PNG images that it serves.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Png {
    interface Pixels {
        int argb(int x, int y);
    }

    private Png() {
    }

    static byte[] encode(int width, int height, Pixels pixels) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, pixels.argb(x, y));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    /** A solid background with a centred disc of another colour. */
    static byte[] disc(int size, int background, int foreground) {
        final int r = size / 3;
        return encode(size, size, (x, y) -> {
            int dx = x - size / 2, dy = y - size / 2;
            return dx * dx + dy * dy <= r * r ? foreground : background;
        });
    }
}
