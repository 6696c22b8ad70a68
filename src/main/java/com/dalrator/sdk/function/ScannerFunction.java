/*
 * Menu entry whose image and label both launch QrCodeScannerActivity with an explicit Intent built
 * from the stored context.
 */
package com.dalrator.sdk.function;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;

public class ScannerFunction extends DalratorFunction {

	public ScannerFunction(Context context, String functionName, int functionImageResource) {
		super(context, functionName, functionImageResource);
	}
	
	@Override
	public void setOnClickListener(final Long itemId, final Long parentId) {
		super.setOnClickListener(itemId, parentId);
		
		functionImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A new Intent is built on each tap, so every click starts a separate scanner
				// activity request.
				Intent qrCodeIntent = new Intent();
		        qrCodeIntent.setClass(context, QrCodeScannerActivity.class);
		        context.startActivity(qrCodeIntent);
			}
		});
		functionTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent qrCodeIntent = new Intent();
		        qrCodeIntent.setClass(context, QrCodeScannerActivity.class);
		        context.startActivity(qrCodeIntent);
			}
		});
	}

}
