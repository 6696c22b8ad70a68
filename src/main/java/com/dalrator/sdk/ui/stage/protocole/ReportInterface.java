package com.dalrator.sdk.ui.stage.protocole;

/**
 * Told by RequestProcessor how a report ("举报") sent with an AyTransaction
 * ended (ReportModule).
 */
public interface ReportInterface {

	public void reportSuccess();

	public void reportUnSuccess();
}
