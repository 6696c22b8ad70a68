/*
 * Lists every field declared by a new DalratorProductionConfiguration in one TextView, read by
 * reflection, as "name = value;" entries separated by a blank line.
 */
package com.dalrator.sdk.ui.stage;

import android.os.Bundle;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.settings.DalratorProductionConfiguration;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import java.lang.reflect.Field;

public class DalratorShowConfig extends DalratorActivity {
	TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceRegistry
				.getResourceId("R.layout.showconfig"));
		tv = (TextView) findViewById(ResourceRegistry
				.getResourceId("R.id.showconfig"));
		DalratorProductionConfiguration configuration = new DalratorProductionConfiguration();
		String configMessage = "";
		Field[] fields = configuration.getClass().getDeclaredFields();
		for (Field field : fields) {
			String name = field.getName();
			boolean accessible = field.isAccessible();
			// Access is opened only for this read and put back right after; a failed read is
			// printed and the entry shows null.
			field.setAccessible(true);
			Object value = null;
			try {
				value = field.get(configuration);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			field.setAccessible(accessible);
			// Entries follow getDeclaredFields order, which the language leaves unspecified.
			configMessage += (name + " = " + value + ";\n" + "\n");

		}
		tv.setText(configMessage);
	}
}
