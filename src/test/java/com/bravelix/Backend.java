package com.bravelix;

import backend.BackendServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

/** Calls to the backend stand-in that stand for other users' phones. */
public class Backend {
	/** The answer to one of the app's JSON calls. */
	public static String get(String call) throws Exception {
		return new String(new URL("http://www.filmapp.example/cellphone/" + call).openStream().readAllBytes(), "UTF-8");
	}

	/**
	 * Uploads a work as user uid would, with a plain 640x480 JPEG picture or a noisy one twice that
	 * size, to be rendered after render_delay ms; returns the server's answer.
	 */
	public static String upload(String uid, String template_id, String name, String title, boolean is_private, boolean noisy,
			long render_delay) throws Exception {
		int scale = noisy ? 2 : 1;
		BufferedImage picture = new BufferedImage(640 * scale, 480 * scale, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		for (int x = 0; x < picture.getWidth(); x++) {
			for (int y = 0; y < picture.getHeight(); y++) {
				picture.setRGB(x, y, noisy ? random.nextInt() : 0x3366cc);
			}
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(picture, "jpg", jpeg);
		long delay = BackendServer.render_delay;
		BackendServer.render_delay = render_delay;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://www.filmapp.example/cellphone/video-create?uid=" + uid
					+ "&tid=" + template_id + "&name=" + URLEncoder.encode(name, "UTF-8") + "&title=" + URLEncoder.encode(title, "UTF-8")
					+ "&filesize=" + jpeg.size() + "&private=" + (is_private ? 1 : 0)).openConnection();
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(jpeg.toByteArray());
			}
			return new String(connection.getInputStream().readAllBytes(), "UTF-8");
		} finally {
			BackendServer.render_delay = delay;
		}
	}
}
