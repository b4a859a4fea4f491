// Stand-in for the charging back end (index.php/APIes/...): makes the small pictures that the
// stand-in serves for the image paths named in seed.json (station photos, adverts, the home banner).
package charge.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Pictures {

	private Pictures() {
	}

	/** A 320x160 picture whose colour follows the path: a tinted ground, a road and a plug bolt. */
	static byte[] make(String path) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int h = path.hashCode();
		Color ground = Color.getHSBColor(((h >>> 8) & 0xff) / 255f, 0.45f, 0.85f);
		BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(ground);
		g.fillRect(0, 0, 320, 160);
		g.setColor(ground.darker());
		g.fillRect(0, 120, 320, 40);
		g.setColor(Color.WHITE);
		int x = 40 + (h & 0x7f);
		g.fillPolygon(new int[] { x + 30, x, x + 24, x + 10, x + 50, x + 26 },
				new int[] { 20, 80, 80, 130, 64, 64 }, 6);
		g.dispose();
		String format = path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg") ? "jpg" : "png";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png"))
			return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg"))
			return "image/jpeg";
		if (p.endsWith(".html"))
			return "text/html; charset=utf-8";
		return "application/octet-stream";
	}
}
