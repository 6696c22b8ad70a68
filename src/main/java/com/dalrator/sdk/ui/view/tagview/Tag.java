package com.dalrator.sdk.ui.view.tagview;

/**
 * One choice shown by a TagListView (e.g. a colour or size of a product):
 * its number among the choices, its title and whether it is chosen.
 */
public class Tag {
	private int id;
	private String title;
	private boolean checked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
