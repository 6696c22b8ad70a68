/*
 * Handles the message posted by EditAuditUserInfo.sendInitImageMessage and reads and writes that
 * module's fields directly. It shows the chosen picture as a circle scaled to imgSize and makes it
 * the only file to upload.
 */
package com.dalrator.sdk.ui.module.userinfo.edit;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ui.module.login.UploadFile;

import java.io.File;
import java.util.ArrayList;

class ImageHandler extends Handler {
	final EditAuditUserInfo owner;

	ImageHandler(final EditAuditUserInfo owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Only code 0 is handled; any other code is ignored.
		switch (msg.what) {
		case 0:
			if (owner.imagePath != null) {
				// Clearing instead of appending keeps a single file, so picking again replaces the
				// earlier picture.
				if (owner.uploadFiles == null) {
					owner.uploadFiles = new ArrayList();
				} else {
					owner.uploadFiles.clear();
				}

				owner.showBm = BitmapFactory
						.decodeFile(owner.imagePath);

				owner.userIcon
						.setBgTransparent(true);
				owner.userIcon.setCircle(true,
						owner.showBm);
				owner.userIcon.setImageBitmap(MousekeTools
						.getAyBitmap(owner.showBm, owner.imgSize,
								owner.imgSize));

				UploadFile file = new UploadFile();
				// Only the last path part becomes the name: dir/photo.jpg gives photo.jpg.
				file.fileName = new File(owner.imagePath)
						.getName();
				file.filePath = owner.imagePath;
				owner.uploadFiles.add(file);
			}
			break;
		}
	}
}
