/*
 * Builds a name-to-id map by reflecting over the nested classes of an R class, then serves lookups
 * by names such as "R.layout.macro_part2_item". All four lookup methods share one path.
 */
package com.dalrator.sdk.engine;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import android.util.Log;

/**
 * Resolves resource names written as "R.type.name" against the generated R
 * class of the running app, mounted once by mountRessources.
 */
public class ResourceRegistry {
	private static final Map<String, Integer> ids = new HashMap<String, Integer>();

	public static void mountRessources(String rClassName) {
		try {
			for (Class<?> type : Class.forName(rClassName).getClasses()) {
				String prefix = "R." + type.getSimpleName() + ".";
				for (Field field : type.getFields()) {
					// Only int fields are kept, so int-array entries are skipped; a later mount
					// overwrites equal names.
					if (field.getType() == int.class) {
						ids.put(prefix + field.getName(), field.getInt(null));
					}
				}
			}
		} catch (Exception e) {
			Log.e("ResourceRegistry", "cannot mount " + rClassName, e);
		}
	}

	public static int size() {
		return ids.size();
	}

	public static int getResourceId(String name) {
		Integer id = ids.get(name);
		// An unknown name, or any lookup before mounting, logs a warning and yields 0.
		if (id == null) {
			Log.w("ResourceRegistry", "no resource " + name);
			return 0;
		}
		return id;
	}

	public static int getId(String name) {
		return getResourceId(name);
	}

	public static int getResId(String name) {
		return getResourceId(name);
	}

	public static int resolve(String name) {
		return getResourceId(name);
	}
}
