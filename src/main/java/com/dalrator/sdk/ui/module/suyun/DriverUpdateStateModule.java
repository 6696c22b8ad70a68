/*
 * Shows a driver-state screen where the driver picks zhuanche or fankong, enters a fankong
 * destination, submits that choice and toggles whether orders are taken. setAndStart builds the
 * views, wires the clicks, then loads state through CollectionOperator.getResponse, and updateUI
 * pushes the parsed ShunfengcheCollection list into the views via UpdateUiHandler. onSubmit and
 * onStartWork build a request list, serialize it with getEntity and send it. A successful send
 * reloads state and a failure goes to tishiLogin. The chooseZhuanche and isWorking flags are
 * shared by the click handlers, the send paths and updateUI.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DriverUpdateStateModule extends SpotliveModule {

	private LinearLayout mainLayout;
	private TextView startWork;
	private EditText address;
	private TextView fankongTitle;
	/**
	 * Text size for every view on this screen, two units below the configured window title size.
	 */
	private int currentTxtSize = DalratorConfSetting.window_title_txtsize - 2;
	TextView zhuanche;
	TextView fankong;
	/**
	 * True selects zhuanche and false selects fankong. It is set by the two choice clicks and by
	 * updateUI, and onSubmit reads it to decide which collections to send.
	 */
	boolean chooseZhuanche = true;
	private AyButton submit;
	Drawable select;
	Drawable unselect;
	/**
	 * Mirrors the last server status for the "是否接单" label. onStartWork reads it to choose between
	 * "不接单" and "接单", and only updateUI changes it, not the click itself.
	 */
	private boolean isWorking = false;
	/**
	 * Operation string passed with every built collection and request; it is not reassigned in
	 * this class.
	 */
	private String currentOperation = "write";
	private ShunfengcheCollection jiedanCollection;
	private ShunfengcheCollection nojiedanCollection;
	private ShunfengcheCollection zhuancheCollection;
	/**
	 * Field initializers run after super(context) and before the constructor body, so this is
	 * already set when the constructor calls initFunctionDrawable; a 1080-pixel-wide screen gives
	 * 72-pixel icons.
	 */
	private int drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 15;
	private ShunfengcheCollection addressCollection;
	private ShunfengcheCollection fankongCollection;
	private CollectionOperator operator;
	UpdateUiHandler updateUiHandler;
	/**
	 * Latest parsed server state, replaced wholesale on each successful getCollections and read by
	 * updateUI.
	 */
	List responseCollections;
	/**
	 * Reused buffer for outgoing collections; each send path clears it before adding its own
	 * entries.
	 */
	private List requestCollections;

	public DriverUpdateStateModule(Context context) {
		super(context);
		select = initFunctionDrawable(context, ResourceRegistry.getResourceId("R.drawable.sf_select_red"));
		unselect = initFunctionDrawable(context, ResourceRegistry.getResourceId("R.drawable.sf_select_gray"));
		requestCollections = new ArrayList();
		responseCollections = new ArrayList();
		operator = new CollectionOperator(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		if (item != null) {
			setTitle(item.getTitle());
		}

		// Created before getCollections so the success callback has a handler to post to; updateUI
		// runs from this listener.
		updateUiHandler = new UpdateUiHandler(new UpdateUiHandler.UpdateUiListener() {
			public void onUpdateUi() {
				updateUI();
			}
		});

		// Views must exist before state is loaded, because updateUI writes into address, zhuanche,
		// fankong and startWork.
		initLayout();
		getCollections();
	}

	final void updateUI() {
		// An empty response leaves every view and flag as it was. Labels other than the three
		// matched ones are ignored, and if a label repeats, the later entry wins.
		if (responseCollections.size() != 0) {
			for (ShunfengcheCollection pair : (List<ShunfengcheCollection>) responseCollections) {
				String label = pair.getLabel();
				if (label.equals("目的地")) {
					address.setText(pair.getValue());
				} else if (label.equals("是否返空")) {
					// Status 0 selects zhuanche and 1 selects fankong; any other status keeps the
					// current choice.
					switch (pair.getStatus()) {
					case 0:
						chooseZhuanche = true;
						zhuanche.setCompoundDrawables(select, null, null, null);
						fankong.setCompoundDrawables(unselect, null, null, null);
						break;
					case 1:
						chooseZhuanche = false;
						zhuanche.setCompoundDrawables(unselect, null, null, null);
						fankong.setCompoundDrawables(select, null, null, null);
						break;
					default:
						break;
					}
				} else if (label.equals("是否接单")) {
					// Status 0 means not working, so the button offers to start; 1 means working
					// and offers to stop. Other values change nothing.
					switch (pair.getStatus()) {
					case 0:
						startWork.setText("开始接单");
						startWork.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.bg_circular_greenline"));
						startWork.setTextColor(ThemeColors.colorGreen);
						isWorking = false;
						break;
					case 1:
						startWork.setText("停止接单");
						startWork.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.bg_circular_red"));
						startWork.setTextColor(ThemeColors.colorRed);
						isWorking = true;
						break;
					default:
						break;
					}
				}

			}
			AyLog.d("DriverUpdate", "isWorking => " + isWorking);
		}

	}

	private void initLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.driver_update_state"), null);
		currentLayout.addView(mainLayout, params);

		zhuanche = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.driver_update_zhuanche"));
		fankong = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.driver_update_fankong"));
		fankongTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.driver_update_fankongtitle"));
		address = (EditText) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.driver_update_fankongvalue"));
		submit = (AyButton) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.driver_update_submit"));
		startWork = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.driver_update_startwork"));

		submit.setText("提交状态");
		submit.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.lable_unseclect"), ResourceRegistry.getResourceId("R.drawable.lable_seclect"), ThemeColors.colorGreen, ThemeColors.colorGreen);

		zhuanche.setTextSize(currentTxtSize);
		fankong.setTextSize(currentTxtSize);
		fankongTitle.setTextSize(currentTxtSize);
		address.setTextSize(currentTxtSize);
		submit.setTextSize(currentTxtSize);
		startWork.setTextSize(currentTxtSize);

		zhuanche.setTextColor(ThemeColors.colorSlateGray);
		fankong.setTextColor(ThemeColors.colorSlateGray);
		fankongTitle.setTextColor(ThemeColors.colorSlateGray);
		address.setTextColor(ThemeColors.colorSlateGray);
		submit.setTextColor(ThemeColors.colorEmerald);
		startWork.setTextColor(ThemeColors.colorEmerald);

		// startWork becomes a centered square half the screen wide with a tenth-of-width margin on
		// each side; on a 1080-pixel screen that is 540 by 540 with 108-pixel margins.
		int imageWidth = SpotliveTabBarRootActivity.getScreenWidth() / 2;
		int margin = SpotliveTabBarRootActivity.getScreenWidth() / 10;
		LinearLayout.LayoutParams startLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
		startLayoutParams.setMargins(margin, margin, margin, margin);
		startLayoutParams.gravity = Gravity.CENTER;
		startWork.setLayoutParams(startLayoutParams);

		initChooseCar();
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
		startWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onStartWork();
			}
		});

	}

	final void getCollections() {
		// On failure the views keep whatever they showed before.
		operator.getResponse(context, new CollectionOperator.CollectionResultListener() {
			public void onSuccess(String result) {
				responseCollections.clear();
				responseCollections = ShunfengcheCollection.getShunfengcheCollections(result);
				updateUiHandler.sendUpdateUiMsg();
			}

			public void onFailed(String result) {
			}
		});

	}

	/**
	 * Shows the login prompt only when the response has a non-empty "operation" and an "errcode"
	 * above 0, with missing keys defaulting to "" and 0. For example
	 * {"operation":"write","errcode":1} shows it, while {"errcode":1} does not. Unparseable input
	 * is caught and only printed.
	 */
	final void tishiLogin(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String operation = object.has("operation") ? object.getString("operation") : "";
			int errcode = object.has("errcode") ? object.getInt("errcode") : 0;
			if (!operation.equals("") && errcode > 0) {
				new AyDialog(context).show("温馨提示", "请先登录");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	final void onSubmit() {
		// zhuanche sends one collection. fankong sends the fankong state plus the trimmed
		// destination, and stops with a prompt when the destination is empty.
		if (chooseZhuanche) {
			zhuancheCollection = ShunfengcheCollection.getDriverStateCollectionWithValue("专车", currentOperation);
			requestCollections.clear();
			requestCollections.add(zhuancheCollection);
		} else {
			String addressString = address.getText().toString().trim();

			if (addressString == null || addressString.equals("")) {
				new AyDialog(context).show("温馨提示", "请输入返程目的地");
				// Returning here sends no request and leaves requestCollections as it was.
				return;
			} else {
				fankongCollection = ShunfengcheCollection.getDriverStateCollectionWithValue("返空", currentOperation);
				addressCollection = ShunfengcheCollection.getFankongCollectionWithAddress(addressString, currentOperation);
				requestCollections.clear();
				requestCollections.add(fankongCollection);
				requestCollections.add(addressCollection);
			}
		}
		String entity = ShunfengcheCollection.getEntity(requestCollections);
		AyLog.d("entity", entity);
		operator.sendRequest(entity, currentOperation, new CollectionOperator.CollectionResultListener() {
			public void onSuccess(String result) {
				// Reloading makes the screen show the state the server now holds rather than the
				// local choice.
				getCollections();
			}

			public void onFailed(String result) {
				tishiLogin(result);
			}
		});

	}

	final void onStartWork() {
		requestCollections.clear();
		// The request is the opposite of the current isWorking, so a tap toggles the state once
		// the reload from getCollections updates isWorking.
		if (isWorking) {
			nojiedanCollection = ShunfengcheCollection.getDriverStateCollectionWithValue("不接单", currentOperation);
			requestCollections.add(nojiedanCollection);
		} else {
			jiedanCollection = ShunfengcheCollection.getDriverStateCollectionWithValue("接单", currentOperation);
			requestCollections.add(jiedanCollection);
		}
		String entity = ShunfengcheCollection.getEntity(requestCollections);
		operator.sendRequest(entity, currentOperation, new CollectionOperator.CollectionResultListener() {
			public void onSuccess(String result) {
				getCollections();
			}

			public void onFailed(String result) {
				tishiLogin(result);
			}
		});
	}

	/**
	 * Starts with zhuanche selected until updateUI applies the server's choice; each listener
	 * redraws only when the choice actually changes.
	 */
	private void initChooseCar() {
		chooseZhuanche = true;
		zhuanche.setCompoundDrawables(select, null, null, null);
		fankong.setCompoundDrawables(unselect, null, null, null);
		zhuanche.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!chooseZhuanche) {
					chooseZhuanche = true;
					zhuanche.setCompoundDrawables(select, null, null, null);
					fankong.setCompoundDrawables(unselect, null, null, null);
				}

			}
		});
		fankong.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (chooseZhuanche) {
					chooseZhuanche = false;
					zhuanche.setCompoundDrawables(unselect, null, null, null);
					fankong.setCompoundDrawables(select, null, null, null);
				}
			}
		});
	}

	/**
	 * setCompoundDrawables draws a drawable at its own bounds, so without setBounds the icon would
	 * have no size. Both views share the same select and unselect instances.
	 */
	private Drawable initFunctionDrawable(Context context, int id_name) {
		Drawable drawable = context.getResources().getDrawable(id_name);
		// This method MUST be called before drawing any graphics.
		drawable.setBounds(0, 0, drawableSize, drawableSize);
		return drawable;
	}
}
