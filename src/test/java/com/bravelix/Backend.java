package com.bravelix;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

/** Calls to the backend stand-in that stand for other users' phones. */
public class Backend {
	/** Uploads a work as user uid would, with a small JPEG picture; returns the server's answer. */
	public static String upload(String uid, String template_id, String name, String title, boolean is_private) throws Exception {
		BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(picture, "jpg", jpeg);
		HttpURLConnection connection = (HttpURLConnection) new URL("http://www.filmapp.example/cellphone/video-create?uid=" + uid
				+ "&tid=" + template_id + "&name=" + URLEncoder.encode(name, "UTF-8") + "&title=" + URLEncoder.encode(title, "UTF-8")
				+ "&filesize=" + jpeg.size() + "&private=" + (is_private ? 1 : 0)).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(jpeg.toByteArray());
		}
		return new String(connection.getInputStream().readAllBytes(), "UTF-8");
	}
}
