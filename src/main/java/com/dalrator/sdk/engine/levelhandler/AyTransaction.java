/*
 * Carries one pending request or submission: an id, an operation type code, and other fields that
 * depend on the constructor used. The item-id constructors take a favorite, dazibao, rating or
 * report operation and its listener. The parent-id constructors take a parent id and optionally an
 * image type. Fields a constructor does not set stay null, 0 or false until a setter runs.
 * createKey turns the type and id into a string key, and isEqualTo compares ids only.
 */
package com.dalrator.sdk.engine.levelhandler;

import com.dalrator.sdk.tools.ayshare.interfaces.NotifyMacroDataInterface;
import com.dalrator.sdk.ui.module.protocole.DazibaoListener;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.module.protocole.RatingListener;
import com.dalrator.sdk.ui.stage.protocole.ReportInterface;

public class AyTransaction {

	/**
	 * These are operation type codes stored in getDataTypeOperation. Only code 0 is told apart in
	 * createKey; every other code maps to the same prefix.
	 */
	public final static int TRANSACTION_HTTP_REQUEST = 0;
	public final static int TRANSACTION_HTTP_POST_SURVEY = 1;
	public final static int TRANSACTION_HTTP_POST_STATUS = 2;
	public final static int TRANSACTION_HTTP_POST_CHECKEMAIL = 3;
	public final static int TRANSACTION_HTTP_POST_FAVORITE = 5;
	public final static int TRANSACTION_HTTP_POST_Dazibao = 6;
	public final static int TRANSACTION_HTTP_POST_Rating = 7;
	public final static int TRANSACTION_HTTP_POST_Share = 8;
	public final static int TRANSACTION_HTTP_Report = 9;
	public final static String Operation_Other = "other";
	public final static String Operation_modify_Dazibao = "modify_dazibao";
	public final static String Operation_delete_Dazibao = "delete_dazibao";
	public final static String Operation_send_Dazibao = "posting_dazibao";
	public final static String Operation_send_Rating = "send_rating";
	public final static String Operation_delete_Rating = "delete_rating";
	public static final String Operation_AddFavorite = "addfavorite";
	public static final String Operation_DELETEFavorite = "deletefavorite";
	public static final String Operation_report = "report";

	private String favoriteOperation;
	private String dazibaoOperation;
	private String ratingOperation;
	private String reportOperation;
	private Long itemId;

	private Long transactionId;
	/**
	 * Holds one of the TRANSACTION_ codes; its getter has the same name as the field.
	 */
	private int getDataTypeOperation;
	private Long parentId;
	private String imageType;
	private RatingListener ratingListener;
	private DazibaoListener dazibaoListener;
	private FavoriteListener fListener;
	private ReportInterface reportInterface;
	/**
	 * Set only by the favorite constructor or its setter, so it stays null for every other kind.
	 */
	private String save2DbType;

	private int showType;
	private long spotLayout;

	private boolean ayforce = false;

	private NotifyMacroDataInterface macroInterface;
	private String useAsMacro;

	/**
	 * Favorite constructor: it is the only one that sets showType and save2DbType, and it leaves
	 * the dazibao, rating and report fields null.
	 */
	public AyTransaction(Long transactionId, int getDataTypeOperation,
			Long itemId, String favoriteOperation, int showType,
			FavoriteListener fListener, String save2DbType) {
		this.transactionId = transactionId;
		this.getDataTypeOperation = getDataTypeOperation;
		this.itemId = itemId;
		this.favoriteOperation = favoriteOperation;
		this.showType = showType;
		this.fListener = fListener;
		this.save2DbType = save2DbType;
	}

	/**
	 * This and the next two constructors share their first four parameter types, so Java picks
	 * among them by the static type of the last argument.
	 */
	public AyTransaction(Long transactionId, int getDataTypeOperation,
			Long itemId, String dazibaoOperation,
			DazibaoListener dazibaoListener) {
		this.transactionId = transactionId;
		this.getDataTypeOperation = getDataTypeOperation;
		this.itemId = itemId;
		this.dazibaoOperation = dazibaoOperation;
		this.dazibaoListener = dazibaoListener;
	}

	public AyTransaction(Long transactionId, int getDataTypeOperation,
			Long itemId, String ratingOperation, RatingListener ratingListener) {
		this.transactionId = transactionId;
		this.getDataTypeOperation = getDataTypeOperation;
		this.itemId = itemId;
		this.ratingOperation = ratingOperation;
		this.ratingListener = ratingListener;
	}

	/**
	 * Report constructor: it fills the report operation and interface only, so the favorite,
	 * dazibao and rating fields stay null.
	 */
	public AyTransaction(Long transactionId, int getDataTypeOperation,
			Long itemId, String reportOperation,
			ReportInterface reportInterface) {
		this.transactionId = transactionId;
		this.getDataTypeOperation = getDataTypeOperation;
		this.itemId = itemId;
		this.reportOperation = reportOperation;
		this.reportInterface = reportInterface;
	}

	/**
	 * Shorthand for a plain request: the type is 0, the image type is "11" and useAsMacro is "0".
	 * The other parent-id constructors leave useAsMacro null.
	 */
	public AyTransaction(Long transactionId, Long parentId) {
		this.transactionId = transactionId;
		this.getDataTypeOperation = TRANSACTION_HTTP_REQUEST;
		this.imageType = "11";
		this.useAsMacro = "0";
		this.parentId = parentId;
	}

	/**
	 * The explicit super() only calls Object's constructor and adds nothing.
	 */
	public AyTransaction(Long transactionId, Long parentId,
			int getDataTypeOperation, String imageType) {
		super();
		this.transactionId = transactionId;
		this.getDataTypeOperation = getDataTypeOperation;
		this.imageType = imageType;
		this.parentId = parentId;
	}

	public AyTransaction(Long transactionId, Long parentId,
			int getDataTypeOperation) {
		super();
		this.transactionId = transactionId;
		this.getDataTypeOperation = getDataTypeOperation;
		this.parentId = parentId;
	}

	public long getSpotLayout() {
		return spotLayout;
	}

	public void setSpotLayout(long spotLayout) {
		this.spotLayout = spotLayout;
	}

	public boolean isAyforce() {
		return ayforce;
	}

	public void setAyforce(boolean ayforce) {
		this.ayforce = ayforce;
	}

	public NotifyMacroDataInterface getMacroInterface() {
		return macroInterface;
	}

	public void setMacroInterface(NotifyMacroDataInterface macroInterface) {
		this.macroInterface = macroInterface;
	}

	public String getUseAsMacro() {
		return useAsMacro;
	}

	public void setUseAsMacro(String useAsMacro) {
		this.useAsMacro = useAsMacro;
	}

	public ReportInterface getReportInterface() {
		return reportInterface;
	}

	public void setReportInterface(ReportInterface reportInterface) {
		this.reportInterface = reportInterface;
	}

	public String getReportOperation() {
		return reportOperation;
	}

	public void setReportOperation(String reportOperation) {
		this.reportOperation = reportOperation;
	}

	public String getRatingOperation() {
		return ratingOperation;
	}

	public void setRatingOperation(String ratingOperation) {
		this.ratingOperation = ratingOperation;
	}

	public RatingListener getRatingListener() {
		return ratingListener;
	}

	public void setRatingListener(RatingListener ratingListener) {
		this.ratingListener = ratingListener;
	}

	public DazibaoListener getDazibaoListener() {
		return dazibaoListener;
	}

	public void setDazibaoListener(DazibaoListener dazibaoListener) {
		this.dazibaoListener = dazibaoListener;
	}

	public String getDazibaoOperation() {
		return dazibaoOperation;
	}

	public void setDazibaoOperation(String dazibaoOperation) {
		this.dazibaoOperation = dazibaoOperation;
	}

	public String getSave2DbType() {
		return save2DbType;
	}

	public void setSave2DbType(String save2DbType) {
		this.save2DbType = save2DbType;
	}

	public FavoriteListener getfListener() {
		return fListener;
	}

	public void setfListener(FavoriteListener fListener) {
		this.fListener = fListener;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getFavoriteOperation() {
		return favoriteOperation;
	}

	public void setFavoriteOperation(String favoriteOperation) {
		this.favoriteOperation = favoriteOperation;
	}

	public Long getItemId() {
		return itemId;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public Long getTransactionId() {
		return transactionId;
	}

	/**
	 * Returns the same value as getTransactionId; there is no separate survey id field.
	 */
	public Long getSurveyId() {
		return transactionId;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public void setTransactionId(Long transactionId) {
		this.transactionId = transactionId;
	}

	public int getDataTypeOperation() {
		return getDataTypeOperation;
	}

	/**
	 * Id 42 with type 0 gives "R42", and with any other type gives "S42". This means a survey and
	 * a status update with the same id share a key, and a null id yields "Rnull" or "Snull".
	 */
	public String createKey() {
		String type = getDataTypeOperation == TRANSACTION_HTTP_REQUEST ? "R"
				: "S";
		StringBuilder sb = new StringBuilder();
		sb.append(type).append(transactionId);
		return sb.toString();
	}

	public boolean isEqualTo(AyTransaction trans) {
		// Both ids are unboxed, so a null on either side throws NullPointerException. The type is
		// ignored, so transactions with keys "R42" and "S42" count as equal here.
		if (this.transactionId - trans.getTransactionId() == 0) {
			return true;
		} else {
			return false;
		}
	}
}
