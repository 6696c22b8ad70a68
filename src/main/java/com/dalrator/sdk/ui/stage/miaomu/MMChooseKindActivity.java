/*
 * onCreate merges the kinds from resources with the names handed in and ticks each name that was
 * handed in. confirm gathers the ticked rows in list order and refuses an empty choice.
 */
package com.dalrator.sdk.ui.stage.miaomu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrator.sdk.engine.ResourceRegistry;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the kinds of nursery stock a booth deals in (several may be ticked); the kinds already
 * chosen come in the extra "MM_pingzhong" separated by "，". Returns a JSON array of the kind
 * names in the result extra "MM_chooseKind".
 */
public class MMChooseKindActivity extends Activity {
	List<String> kinds;
	ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceRegistry.getResourceId("R.layout.mm_choose_kind"));
		kinds = new ArrayList<String>();
		String[] all = getResources().getStringArray(ResourceRegistry.getResourceId("R.array.mm_choose_kinds"));
		for (int i = 0; i < all.length; i++) {
			kinds.add(all[i]);
		}
		List<String> chosen = new ArrayList<String>();
		String before = getIntent().getStringExtra("MM_pingzhong");
		// A null or blank extra ticks nothing.
		if (before != null && !before.trim().equals("")) {
			// Only the full-width comma splits, so "松树，柏树" gives two names while an ASCII comma
			// stays inside a name.
			String[] names = before.split("，");
			for (int i = 0; i < names.length; i++) {
				String name = names[i].trim();
				// Skips empty parts, as between two commas in a row.
				if (!name.equals("")) {
					chosen.add(name);
					// An unknown name is added at the end so it can still be shown ticked, and a
					// known one is not added twice.
					if (!kinds.contains(name)) {
						kinds.add(name);
					}
				}
			}
		}

		list = (ListView) findViewById(ResourceRegistry.getResourceId("R.id.mm_choose_kind_list"));
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, kinds));
		for (int i = 0; i < kinds.size(); i++) {
			// The ticks are set after the adapter, because positions only exist once the list has
			// its data.
			list.setItemChecked(i, chosen.contains(kinds.get(i)));
		}

		Button confirm = (Button) findViewById(ResourceRegistry.getResourceId("R.id.mm_choose_kind_confirm"));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	final void confirm() {
		JSONArray result = new JSONArray();
		// The array holds positions, and get gives false for a position that was never ticked.
		SparseBooleanArray checked = list.getCheckedItemPositions();
		for (int i = 0; i < kinds.size(); i++) {
			// The result keeps the order of kinds, not the order the rows were ticked in.
			if (checked.get(i)) {
				result.put(kinds.get(i));
			}
		}
		if (result.length() == 0) {
			// With nothing ticked the screen stays open.
			Toast.makeText(this, "请至少选择一个品种", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("MM_chooseKind", result.toString());
		setResult(RESULT_OK, data);
		finish();
	}
}
