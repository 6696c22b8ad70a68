package com.dalrator.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pictures users upload with board posts, ratings and forum messages. A
 * picture has an id of its own (the image endpoint's types "pimg" and
 * "pimgthumb"); the pictures of a board post are also found by the post's item
 * id (types "slide" and "wallpaper", the first picture).
 */
class Pictures {
	private final Map<String, byte[]> byId = new HashMap<String, byte[]>();
	private final Map<String, List<String>> byItem = new HashMap<String, List<String>>();
	private long nextId = 1;

	/** Keeps the uploaded files; answers them as the app's image list [{id, width, height, mime, ts, index}]. */
	synchronized JSONArray keep(List<byte[]> files) throws Exception {
		JSONArray images = new JSONArray();
		for (byte[] file : files) {
			String id = "u" + nextId++;
			byId.put(id, file);
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
			JSONObject described = new JSONObject();
			described.put("id", id);
			described.put("width", image == null ? 0 : image.getWidth());
			described.put("height", image == null ? 0 : image.getHeight());
			described.put("mime", file.length > 3 && (file[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg");
			described.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
			described.put("index", images.length());
			images.put(described);
		}
		return images;
	}

	/** Keeps the pictures of an item (a board post). */
	synchronized JSONArray keepForItem(long itemId, List<byte[]> files) throws Exception {
		JSONArray images = keep(files);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < images.length(); i++) {
			ids.add(images.getJSONObject(i).getString("id"));
		}
		byItem.put(String.valueOf(itemId), ids);
		return images;
	}

	/** An uploaded picture the image endpoint asks for, or null. */
	synchronized byte[] find(String type, String id) {
		if (id == null) {
			return null;
		}
		if ("slide".equals(type) || "wallpaper".equals(type)) {
			List<String> ids = byItem.get(id);
			return ids == null || ids.isEmpty() ? null : byId.get(ids.get(0));
		}
		return "pimg".equals(type) || "pimgthumb".equals(type) ? byId.get(id) : null;
	}

	/** How many pictures an item (a board post) has. */
	synchronized int countOf(long itemId) {
		List<String> ids = byItem.get(String.valueOf(itemId));
		return ids == null ? 0 : ids.size();
	}
}
