/*
 * Builds a form screen with four labelled text inputs, a text view and a submit button, all taken
 * from one inflated layout. The constructor prepares one layout params object that sets the width
 * and right alignment of every title label. Nothing is built until setAndStart runs, so the view
 * fields stay null before that call. All sizing, alignment, label text and hint text is applied in
 * one pass when the views are created.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;

public class WuliushijieTixianModule extends SpotliveModule {

	public WuliushijieTixianModule(Context context) {
		super(context);
		// Multiplying before dividing keeps precision in integer math, e.g. a 720 px wide screen
		// gives 720*9/40 = 162 px of title width.
		int leftTitleSize = SpotliveTabBarRootActivity.getScreenWidth()*9/40 ;
		leftTitleP = new LinearLayout.LayoutParams(leftTitleSize, LinearLayout.LayoutParams.WRAP_CONTENT);
		// This is layout gravity, so it aligns each title view within its parent LinearLayout
		// rather than aligning the text inside the view.
		leftTitleP.gravity = Gravity.RIGHT; 
	}

	LinearLayout mainLayout;
	EditText bankName;
	EditText bankCard;
	EditText bankUser;
	EditText moneyTixian;
	TextView bankNameTitle;
	TextView bankCardTitle;
	TextView bankUserTitle;
	TextView moneyTixianTitle;
	TextView moneyMax;
	AyButton submit;
	
	/**
	 * Three units smaller than the configured title size; setTextSize(float) reads this as sp.
	 */
	int currentTxtSize = DalratorConfSetting.window_title_txtsize-3;

	/**
	 * One instance is shared by all four title views, so changing it after initMainLayout changes
	 * all of them at once.
	 */
	LinearLayout.LayoutParams leftTitleP;
	
	@Override
	public void setAndStart(AyTransaction logicFlowItem) {
		// The passed transaction is ignored; setAndStart only triggers view creation.
		initMainLayout();
	}

	private void initMainLayout() {
		// Inflating with a null root drops the layout params declared on the XML root, so the view
		// is added with the inherited params instead; the cast requires the layout root to be a
		// LinearLayout.
		mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.wuliushijie_tixian"), null);
		currentLayout.addView(mainLayout, params);
		
		bankNameTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.tixian_bank_name_title"));
		bankCardTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.tixian_bank_card_title"));
		bankUserTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.tixian_bank_user_title"));
		moneyTixianTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.tixian_money_title"));
		
		bankName = (EditText) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.tixian_bank_name"));
		bankCard = (EditText) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.tixian_bank_card"));
		bankUser = (EditText) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.tixian_bank_user"));
		moneyTixian = (EditText) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.tixian_money"));
		
		moneyMax = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.tixian_money_max"));
		submit = (AyButton) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.tixian_submit"));
		
		// The submit button is not resized here; only labels, inputs and the text view get the
		// reduced size.
		moneyMax.setTextSize(currentTxtSize);
		bankNameTitle.setTextSize(currentTxtSize);
		bankCardTitle.setTextSize(currentTxtSize);
		bankUserTitle.setTextSize(currentTxtSize);
		moneyTixianTitle.setTextSize(currentTxtSize);
		bankName.setTextSize(currentTxtSize);
		bankCard.setTextSize(currentTxtSize);
		bankUser.setTextSize(currentTxtSize);
		moneyTixian.setTextSize(currentTxtSize);
		
		bankNameTitle.setLayoutParams(leftTitleP); 
		bankCardTitle.setLayoutParams(leftTitleP); 
		bankUserTitle.setLayoutParams(leftTitleP); 
		moneyTixianTitle.setLayoutParams(leftTitleP);
		
		bankNameTitle.setText("银行名称 : ");
		bankCardTitle.setText("银行卡号 : ");
		bankUserTitle.setText("开户名 : ");
		moneyTixianTitle.setText("提现金额 : ");
		bankName.setHint("请输入");
		bankCard.setHint("请输入");
		bankUser.setHint("请输入");
		moneyTixian.setHint("请输入");
		submit.setText("提交申请");
		// Passes two drawable ids and two colors to the button's own background method, which
		// decides how each is used.
		submit.setBackGroundResource( ResourceRegistry.getResourceId(
				"R.drawable.bg_aybutton_orange_wuliushijie"),
				ResourceRegistry.getResourceId(
						"R.drawable.lable_unseclect"), android.graphics.Color.BLACK,
				ThemeColors.colorWhite);
	}
}
