/*
 * Opens the contact's photo stream through the contacts provider and decodes it into a bitmap. The
 * result is null when the contact has no photo or when opening or decoding throws.
 */
package com.dalrator.sdk.tools.imagecache;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

/** The photo of an Android contact, read from the contacts provider (null when it has none). */
public class ContactImage implements SmartImage {

	private final long contactId;

	public ContactImage(long contactId) {
		this.contactId = contactId;
	}

	@Override
	public Bitmap getBitmap(Context context) {
		Bitmap bitmap = null;
		ContentResolver resolver = context.getContentResolver();
		try {
			// The contact's URI is the provider's contacts URI with the id appended.
			// openContactPhotoInputStream returns null for a contact without a photo, and bitmap
			// then stays null.
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
			if (input != null) {
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
