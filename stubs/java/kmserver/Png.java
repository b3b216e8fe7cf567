// Part of kmserver, the replacement of the app's server for local runs and tests: draws the PNG
// images it serves (the image code, shop logos). The letters come from a built-in 5x7 bitmap font,
// so no system font is needed (headless).
package kmserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Random;

import javax.imageio.ImageIO;

final class Png {

	/** The characters an image code is made of (no 0/O, 1/I). */
	static final String CODE_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

	/** 5x7 glyphs of CODE_CHARS, in the same order: 7 rows of 5 pixels each. */
	private static final String[] GLYPHS = {
			"01110 10001 00001 00010 00100 01000 11111", // 2
			"11111 00010 00100 00010 00001 10001 01110", // 3
			"00010 00110 01010 10010 11111 00010 00010", // 4
			"11111 10000 11110 00001 00001 10001 01110", // 5
			"00110 01000 10000 11110 10001 10001 01110", // 6
			"11111 00001 00010 00100 01000 01000 01000", // 7
			"01110 10001 10001 01110 10001 10001 01110", // 8
			"01110 10001 10001 01111 00001 00010 01100", // 9
			"01110 10001 10001 11111 10001 10001 10001", // A
			"11110 10001 10001 11110 10001 10001 11110", // B
			"01110 10001 10000 10000 10000 10001 01110", // C
			"11100 10010 10001 10001 10001 10010 11100", // D
			"11111 10000 10000 11110 10000 10000 11111", // E
			"11111 10000 10000 11110 10000 10000 10000", // F
			"01110 10001 10000 10111 10001 10001 01111", // G
			"10001 10001 10001 11111 10001 10001 10001", // H
			"00111 00010 00010 00010 00010 10010 01100", // J
			"10001 10010 10100 11000 10100 10010 10001", // K
			"10000 10000 10000 10000 10000 10000 11111", // L
			"10001 11011 10101 10101 10001 10001 10001", // M
			"10001 10001 11001 10101 10011 10001 10001", // N
			"11110 10001 10001 11110 10000 10000 10000", // P
			"01110 10001 10001 10001 10101 10010 01101", // Q
			"11110 10001 10001 11110 10100 10010 10001", // R
			"01111 10000 10000 01110 00001 00001 11110", // S
			"11111 00100 00100 00100 00100 00100 00100", // T
			"10001 10001 10001 10001 10001 10001 01110", // U
			"10001 10001 10001 10001 10001 01010 00100", // V
			"10001 10001 10001 10101 10101 10101 01010", // W
			"10001 10001 01010 00100 01010 10001 10001", // X
			"10001 10001 10001 01010 00100 00100 00100", // Y
			"11111 00001 00010 00100 01000 10000 11111", // Z
	};

	private Png() {
	}

	/** The image of an image code: its letters in random colours over a few noise lines. */
	static byte[] code(String code, Random random) {
		int scale = 4, w = 24 + code.length() * 28, h = 48;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(235, 240, 245));
		g.fillRect(0, 0, w, h);
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
		}
		for (int i = 0; i < code.length(); i++) {
			String glyph = GLYPHS[CODE_CHARS.indexOf(code.charAt(i))].replace(" ", "");
			g.setColor(new Color(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			int x0 = 12 + i * 28, y0 = 6 + random.nextInt(8);
			for (int p = 0; p < 35; p++) {
				if (glyph.charAt(p) == '1') {
					g.fillRect(x0 + (p % 5) * scale, y0 + (p / 5) * scale, scale, scale);
				}
			}
		}
		g.dispose();
		return encode(img);
	}

	/** A plain logo: a square in a colour taken from the shop id, with a white disc. */
	static byte[] logo(String shopId) {
		int size = 96;
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((shopId.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
		g.fillRect(0, 0, size, size);
		g.setColor(Color.WHITE);
		g.fillOval(24, 24, 48, 48);
		g.dispose();
		return encode(img);
	}

	private static byte[] encode(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
