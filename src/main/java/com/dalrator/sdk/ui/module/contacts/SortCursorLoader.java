/*
 * Loads the contacts query off the main thread as CursorLoader does, then wraps the result in a
 * SortCursor for the invitation list.
 */
package com.dalrator.sdk.ui.module.contacts;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

public class SortCursorLoader extends CursorLoader{

	public SortCursorLoader(Context context, Uri uri, String[] projection,
			String selection, String[] selectionArgs,
			String sortOrder) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
	}

    @Override
    public Cursor loadInBackground() {
        Cursor tc = super.loadInBackground();
        return new SortCursor(tc);
    }
}
