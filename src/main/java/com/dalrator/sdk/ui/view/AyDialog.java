package com.dalrator.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceRegistry;

/**
 * The app's simple message dialog: a title, a message, an OK button and a
 * cancel button. The listener hears the OK button. hideCancelBtn() leaves
 * only OK; dialogNeverDismiss() keeps the dialog up (OK does not close it and
 * back does not cancel it), as for a forced update.
 */
public class AyDialog extends Dialog {

	/** Hears the OK button of the dialog. */
	public interface AyDialogListener {
		public void afterClick();
	}

	private TextView titleView;
	private TextView msgView;
	private TextView okBtn;
	private TextView cancelBtn;
	private AyDialogListener listener;
	private boolean cancelHidden = false;
	private boolean neverDismiss = false;

	public AyDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceRegistry.getResourceId("R.layout.ay_dialog"));
		titleView = (TextView) findViewById(ResourceRegistry.getResourceId("R.id.ay_dialog_title"));
		msgView = (TextView) findViewById(ResourceRegistry.getResourceId("R.id.ay_dialog_msg"));
		okBtn = (TextView) findViewById(ResourceRegistry.getResourceId("R.id.ay_dialog_ok"));
		cancelBtn = (TextView) findViewById(ResourceRegistry.getResourceId("R.id.ay_dialog_cancel"));
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!neverDismiss) {
					dismiss();
				}
				if (listener != null) {
					listener.afterClick();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** Shows the dialog with this title and message (either may be null). */
	public void show(String title, String msg) {
		setText(titleView, title);
		setText(msgView, msg);
		cancelBtn.setVisibility(cancelHidden ? View.GONE : View.VISIBLE);
		show();
	}

	private static void setText(TextView view, String text) {
		if (text == null || text.equals("")) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		}
	}

	public void setListener(AyDialogListener listener) {
		this.listener = listener;
	}

	/** Leaves only the OK button. */
	public void hideCancelBtn() {
		cancelHidden = true;
		cancelBtn.setVisibility(View.GONE);
	}

	/** The dialog stays up: OK does not close it and back does not cancel it. */
	public void dialogNeverDismiss() {
		neverDismiss = true;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	/** A "温馨提示" dialog with OK and cancel. */
	public static void showSimpleMsg(Context context, String msg) {
		new AyDialog(context).show("温馨提示", msg);
	}

	/** A "温馨提示" dialog with only OK. */
	public static void showSimpleMsgOnlyOk(Context context, String msg) {
		showSimpleMsgOnlyOk(context, msg, null);
	}

	/** A "温馨提示" dialog with only OK; the listener hears OK. */
	public static void showSimpleMsgOnlyOk(Context context, String msg, AyDialogListener listener) {
		AyDialog dialog = new AyDialog(context);
		dialog.hideCancelBtn();
		dialog.setListener(listener);
		dialog.show("温馨提示", msg);
	}

	/** Asks whether to call this number; OK opens the dialer with it. */
	public static void showCallPhoneDialog(final Context context, final String phone) {
		if (phone == null || phone.trim().equals("")) {
			showSimpleMsgOnlyOk(context, "暂无联系电话");
			return;
		}
		AyDialog dialog = new AyDialog(context);
		dialog.setListener(new AyDialogListener() {
			@Override
			public void afterClick() {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
				context.startActivity(intent);
			}
		});
		dialog.show("拨打电话", "确认拨打 " + phone.trim() + " ?");
	}
}
