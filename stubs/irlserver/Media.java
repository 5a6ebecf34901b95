/*
 * Fills the store's file map with placeholder bytes for the gradients, suggested invites,
 * nominations and GIFs listed in the store, and respond serves these entries under "files/<name>".
 * Colours are "#RRGGBB" strings, and each one is encoded as a PNG, a GIF or a one-layer Lottie
 * animation. GIF search matches any word of "q" in a title and pages the matches by offset and
 * limit, which default to 0 and 25.
 */
package irlserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server's files and Giphy search: solid-colour placeholder PNGs for pictures and
 * gradients, placeholder Lottie animations, tiny GIFs, and a search over the catalogue's GIF titles.
 */
class Media {

    static void makeFiles(Store store) {
        store.files.put("avatar.png", png("#B8B4C8"));
        store.files.put("profile-background.png", png("#EDE7F6"));
        JSONArray gradients = store.list("gradients");
        for (int i = 0; i < gradients.length(); i++) {
            JSONObject gradient = gradients.optJSONObject(i);
            for (String part : new String[] {"tile", "full", "circle", "featured"}) {
                store.files.put("gradient-" + gradient.optInt("id") + "-" + part + ".png", png(gradient.optString("color")));
            }
        }
        for (JSONObject suggestedInvite : store.suggestedInvites()) {
            String color = store.find("gradients", suggestedInvite.optInt("gradient_id")).optString("color");
            store.files.put("suggested-invite-" + suggestedInvite.optInt("id") + ".json", lottie(color));
            store.files.put("suggested-invite-" + suggestedInvite.optInt("id") + ".png", png(color));
        }
        JSONArray nominations = store.list("nominations");
        for (int i = 0; i < nominations.length(); i++) {
            JSONObject nomination = nominations.optJSONObject(i);
            String color = store.find("gradients", nomination.optInt("gradient_id")).optString("color");
            store.files.put("nomination-" + nomination.optInt("id") + ".json", lottie(color));
            store.files.put("nomination-" + nomination.optInt("id") + ".png", png(color));
        }
        JSONArray gifs = store.list("gifs");
        for (int i = 0; i < gifs.length(); i++) {
            store.files.put("gif-" + gifs.optJSONObject(i).optString("id") + ".gif", gif(gifs.optJSONObject(i).optString("color")));
        }
    }

    static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "jpg": case "jpeg": return "image/jpeg";
            case "json": return "application/json";
            default: return "application/octet-stream";
        }
    }

    /** Giphy's search answer for the GIFs whose title holds any word of the term "q". */
    static JSONObject giphy(Store store, Map<String, Object> params) {
        String[] words = String.valueOf(params.getOrDefault("q", "")).toLowerCase().trim().split("\\s+");
        int limit = params.containsKey("limit") ? Integer.parseInt((String) params.get("limit")) : 25;
        int offset = params.containsKey("offset") ? Integer.parseInt((String) params.get("offset")) : 0;
        JSONArray found = new JSONArray(), page = new JSONArray();
        JSONArray gifs = store.list("gifs");
        for (int i = 0; i < gifs.length(); i++) {
            JSONObject gif = gifs.optJSONObject(i);
            boolean matches = false;
            for (String word : words) matches |= !word.isEmpty() && gif.optString("title").toLowerCase().contains(word);
            if (!matches) continue;
            String url = store.file("gif-" + gif.optString("id") + ".gif");
            JSONObject images = new JSONObject();
            for (String rendition : new String[] {"original", "fixed_height", "fixed_width", "downsized", "preview_gif"}) {
                // Every rendition points to the same 1x1 GIF, whereas Giphy gives each rendition
                // its own file and real dimensions.
                Store.put(images, rendition, Store.obj("url", url, "width", "1", "height", "1"));
            }
            found.put(Store.obj("type", "gif", "id", gif.optString("id"), "url", url, "title", gif.optString("title"), "images", images));
        }
        for (int i = offset; i < found.length() && i < offset + limit; i++) page.put(found.opt(i));
        return Store.obj("data", page, "pagination", Store.obj("total_count", found.length(), "count", page.length(), "offset", offset),
                "meta", Store.obj("status", 200, "msg", "OK", "response_id", Long.toHexString(System.nanoTime())));
    }

    /** A minimal Lottie composition: one second of a single solid layer in the colour. */
    static byte[] lottie(String color) {
        return ("{\"v\":\"5.1.1\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":100,\"h\":100,\"assets\":[],\"layers\":[{\"ddd\":0,\"ind\":1,"
                + "\"ty\":1,\"nm\":\"fill\",\"sr\":1,\"ks\":{\"o\":{\"a\":0,\"k\":100},\"r\":{\"a\":0,\"k\":0},\"p\":{\"a\":0,\"k\":[50,50,0]},"
                + "\"a\":{\"a\":0,\"k\":[50,50,0]},\"s\":{\"a\":0,\"k\":[100,100,100]}},\"ao\":0,\"sw\":100,\"sh\":100,\"sc\":\"" + color
                + "\",\"ip\":0,\"op\":30,\"st\":0,\"bm\":0}]}").getBytes(StandardCharsets.UTF_8);
    }

    /** A 1x1 GIF in the colour. */
    static byte[] gif(String color) {
        int rgb = Integer.parseInt(color.substring(1), 16);
        return new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, 0, 0, 0,
                0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B};
    }

    /** A 16x16 PNG in the colour. */
    static byte[] png(String color) {
        int rgb = Integer.parseInt(color.substring(1), 16), size = 16;
        byte[] pixels = new byte[size * (1 + size * 3)];
        for (int i = 0; i < pixels.length; i++) {
            int column = i % (1 + size * 3);
            pixels[i] = column == 0 ? 0 : (byte) (rgb >> (8 * (2 - (column - 1) % 3)));
        }
        Deflater deflater = new Deflater();
        deflater.setInput(pixels);
        deflater.finish();
        byte[] buffer = new byte[pixels.length + 64];
        byte[] compressed = Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", compressed);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typed = ByteBuffer.allocate(4 + data.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(data).array();
        CRC32 crc = new CRC32();
        crc.update(typed);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(typed, 0, typed.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
