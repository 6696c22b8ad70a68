/*
 * Parses image metadata JSON into MerchantsImage records: id, pixel height and width, mime type,
 * ts and index. getMerchantsImages walks a JSON array and logs the resulting count, while
 * getMerchantsImage reads a single object. Errors are printed or logged instead of thrown, so
 * callers get back a list or an object, possibly partial.
 */
package com.dalrator.sdk.tools.merchants;

import com.dalrator.sdk.tools.AyLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsImage implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized images readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1;
    public int height;
    public String id;
    public int index;
    public String mime;
    public String ts;
    public int width;

    @Override
    public String toString() {
        return "MerchantsImage [id=" + this.id + ", height=" + this.height + ", width=" + this.width + ", mime=" + this.mime + ", ts=" + this.ts + "]";
    }

    public static List getMerchantsImages(String images) {
        List imgs = new ArrayList();
        if (images == null) {
            return imgs;
        }
        // An empty string returns the empty list without parsing or logging.
        if (images == null || !images.equals("")) {
            try {
                JSONArray array = new JSONArray(images);
                int arraySize = array.length();
                for (int i = 0; i < arraySize; i++) {
                    MerchantsImage image = new MerchantsImage();
                    JSONObject object = (JSONObject) array.opt(i);
                    if (object.has("id")) {
                        image.id = object.getString("id");
                    }
                    // Height and width each have their own catch. A non-numeric value such as
                    // "tall" becomes 0, and the element is still read and added.
                    if (object.has("height")) {
                        int x;
                        try {
                            x = object.getInt("height");
                        } catch (Exception e) {
                            x = 0;
                        }
                        image.height = x;
                    }
                    if (object.has("width")) {
                        int y;
                        try {
                            y = object.getInt("width");
                        } catch (Exception e2) {
                            y = 0;
                        }
                        image.width = y;
                    }
                    if (object.has("mime")) {
                        image.mime = object.getString("mime");
                    }
                    if (object.has("ts")) {
                        image.ts = object.getString("ts");
                    }
                    // index has no such guard. A bad index throws out of the loop, which drops
                    // this image and every later one but keeps the earlier ones.
                    if (object.has("index")) {
                        image.index = object.getInt("index");
                    }
                    imgs.add(image);
                }
            } catch (JSONException e3) {
                e3.printStackTrace();
                AyLog.d("Merchants", "images size => " + e3.getMessage());
            }
            AyLog.d("Merchants", "images size => " + imgs.size());
        }
        return imgs;
    }

    /**
     * Unlike the list parser, height and width have no guard here. A bad height leaves width,
     * mime, ts and index unread, and the instance is returned either way.
     */
    public static MerchantsImage getMerchantsImage(String x) {
        MerchantsImage image = new MerchantsImage();
        try {
            JSONObject object = new JSONObject(x);
            if (object.has("id")) {
                image.id = object.getString("id");
            }
            if (object.has("height")) {
                image.height = object.getInt("height");
            }
            if (object.has("width")) {
                image.width = object.getInt("width");
            }
            if (object.has("mime")) {
                image.mime = object.getString("mime");
            }
            if (object.has("ts")) {
                image.ts = object.getString("ts");
            }
            if (object.has("index")) {
                image.index = object.getInt("index");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return image;
    }
}
