package com.dalrator.app;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.stub.Merchants;

/**
 * Auto parts (汽配百事通): a merchant's page counts the calls to its number at the server.
 * Its own class: the deep link switches app only at the first start of a process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AutoPartsTest {

	/**
	 * Runs after each test, even a failed one, so the next test in this process does not start in
	 * the auto parts app.
	 */
	@After
	public void backToThisApp() {
		SpotLiveEngine.SecretKey = CurrentApp.MEIMEI;
	}

	@Test
	public void aCallToAnAutoPartsMerchantIsCounted() throws Exception {

		// The page starts at 0 calls and one confirmed call makes it 1.
		AppRun run = MerchantsCarCareTest.startApp("qipeibaishitong");
		run.step("tap:宝山汽配城");
		assertTrue(run.waitForText("累计拨打0次"));
		AppRun.click(run.view("merchant_details_phone"));
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The message shows the number with its dash. The server counts it without the dash, as
		// 02163000001.
		assertTrue(AppRun.texts(run.top()).toString(), run.texts().contains("确认拨打021-63000001?"));
		AppRun.click(confirm.findViewById(ResourceRegistry.getResourceId("R.id.ay_dialog_ok")));
		assertTrue(run.waitForText("累计拨打1次"));
		final Merchants merchants = AppRun.server().merchants;
		// The server's count is polled, not read once.
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return merchants.callsOf("qipeibaishitong", "20301", "02163000001") == 1;
			}
		}));
		}
}
