/*
 * Shows the phone's contacts in a list where tapping one opens an invite dialog and, on
 * confirmation, sends that number a text message. A loader on the phone-number content URI
 * delivers a SortCursor to a cursor adapter. That adapter draws a letter header above each run of
 * names sharing a pinyin initial, and the alphabet bar jumps to a letter through the cursor's
 * binary search. Typing in the search box swaps in a FilterAdapter over the cursor's FilterSearch
 * results, and clearing it restores the cursor adapter. The showTitle flag records which adapter
 * is showing, and item clicks, load results and bar visibility all follow it.
 */
package com.dalrator.sdk.ui.module.contacts;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;

public class InvitationModule extends SpotliveModule {

	private ContactsContentObserver ContactsCO;
	private View ContactsView;
	private TextView m_letterNotice;
	private EditText m_FilterEditText;
	/**
	 * Contact picked by the last list tap; the dialog's confirm handler reads the number from here
	 * at the moment it is pressed.
	 */
	String ChooseContactName , ChooseContactNumber , ChooseContactID;
	ListView m_contactslist;
	AyDialog ayDialog;
	/**
	 * Entries of the current search; positions in it match the filtered list rows, so it is only
	 * read while showTitle is false.
	 */
	ArrayList mFilterList = new ArrayList();
	AlphabetScrollBar m_asb;
	ContactsCursorAdapter m_contactsAdapter;
	FilterAdapter m_FAdapter;
	/**
	 * True while the full cursor list is on screen, false while a search result list replaces it.
	 */
	boolean showTitle = true;
	private ContactsLoaderListener m_ContactsCallback = new ContactsLoaderListener();

	public InvitationModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		setTitle("通讯录");
		init();
	}

	/**
	 * Sends one text to phoneNumber, with a PendingIntent that fires once the message is sent and
	 * opens an activity of the context's own class. The toast appears as soon as the message is
	 * handed to SmsManager, not when that intent fires.
	 */
	final void sendSMS(String phoneNumber, String message) {
		AyLog.d("短信邀请", "message-length =>" + message.length());
		SmsManager sms = SmsManager.getDefault();
		PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(
				context, context.getClass()), 0);
		sms.sendTextMessage(phoneNumber, null, message, pi, null);

		Toast.makeText(context, "发送成功", Toast.LENGTH_LONG).show();
	}

	/**
	 * Sets every field the loader callbacks, click listener, scroll bar and search watcher rely
	 * on, so it must run before any of them.
	 */
	private void init() {
		ayDialog = new AyDialog(context);
		ContactsView = View.inflate(context, ResourceRegistry
				.getResourceId("R.layout.contacts_invitation"), null);
		currentLayout.addView(ContactsView, params);
		// Registered with notifyForDescendants set to false, so only changes reported on exactly
		// this URI reach the observer.
		ContactsCO = new ContactsContentObserver(new Handler());
		context.getContentResolver().registerContentObserver(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, false,
				ContactsCO);

		m_asb = (AlphabetScrollBar) findViewById(
				ContactsView,
				ResourceRegistry.getResourceId("R.id.alphabetscrollbar"));
		m_asb.setOnTouchBarListener(new ScrollBarListener());
		m_letterNotice = (TextView) findViewById(
				ContactsView,
				ResourceRegistry.getResourceId("R.id.pb_letter_notice"));
		m_asb.setTextView(m_letterNotice);

		m_contactslist = (ListView) findViewById(
				ContactsView,
				ResourceRegistry.getResourceId("R.id.pb_listvew"));
		((Activity) context).getLoaderManager().initLoader(0, null,
				m_ContactsCallback);
		// The loader is started before this adapter exists, and onLoadFinished returns early if
		// results come while m_contactsAdapter is still null. The adapter holds no cursor until a
		// load swaps one in.
		m_contactsAdapter = new ContactsCursorAdapter(context, null);
		if(m_contactsAdapter == null){
			AyLog.d("InvitationModule", "new m_contactsAdapter => null");
		}
		m_contactslist.setAdapter(m_contactsAdapter);

		m_contactslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView arg0, View arg1, int arg2,
					long arg3) {

				Vibrator vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(50);
				// arg2 is a row of whichever adapter is shown: in the full list it indexes the
				// SortCursor, in the filtered list it indexes mFilterList. Reading the other
				// source would pick a different contact.
				if (showTitle) {
					SortCursor t_sc = (SortCursor) m_contactsAdapter
							.getCursor();
					ChooseContactName = t_sc.getName(arg2);
					ChooseContactNumber = t_sc.getNumber(arg2);
					ChooseContactID = t_sc.getID(arg2);

				} else {
					ChooseContactName = ((SortCursor.SortEntry) mFilterList.get(arg2)).mName;
					ChooseContactNumber = ((SortCursor.SortEntry) mFilterList.get(arg2)).mNum;
					ChooseContactID = ((SortCursor.SortEntry) mFilterList.get(arg2)).mID;
				}

				// The listener is replaced each time the dialog is shown, and afterClick reads
				// ChooseContactNumber when pressed, so it texts the contact tapped most recently.
				if (ayDialog != null && !ayDialog.isShowing()) {
					ayDialog.show("邀请", "净衣坊,足不出户,轻松洗衣！提供线下取件干洗服务！APP下载:http://download.example/app");
					ayDialog.setListener(new AyDialog.AyDialogListener() {

						@Override
						public void afterClick() {
							sendSMS(ChooseContactNumber,
									"净衣坊,足不出户,轻松洗衣！提供线下取件干洗服务！APP下载:http://download.example/app");
						}
					});
					
				}

			}
		});
		
		m_FilterEditText = (EditText) findViewById(ContactsView, ResourceRegistry.getResourceId("R.id.pb_search_edit"));
		m_FilterEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text that trims to nothing counts as empty and restores the full list with its
				// alphabet bar. Non-blank text filters the loaded cursor, and if no cursor is
				// loaded yet nothing changes.
				if(!"".equals(s.toString().trim())){
					SortCursor t_sc = (SortCursor) m_contactsAdapter.getCursor();
					if(t_sc!=null){
						mFilterList = t_sc.FilterSearch(s.toString().trim());
						m_FAdapter = new FilterAdapter(context, mFilterList);
						m_contactslist.setAdapter(m_FAdapter);
						showTitle = false;
						m_asb.setVisibility(View.GONE);
					}
				}else{
					m_contactslist.setAdapter(m_contactsAdapter);
					m_asb.setVisibility(View.VISIBLE);
					showTitle = true;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private class ContactsLoaderListener implements LoaderManager.LoaderCallbacks {

		@Override
		public Loader onCreateLoader(int arg0, Bundle arg1) {
			// Uses the root activity from ActivityStack as the loader's context and passes null
			// projection, selection, arguments and sort order, so every column of every phone row
			// is queried.
			Loader singleCursorLoader = new SortCursorLoader(
					ActivityStack.getRoot(),
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null, null, null, null);
			return singleCursorLoader;
		}

		@Override
		public void onLoadFinished(Loader arg0, Object arg1) {
			// The untyped callback forwards to the Cursor overload below.
			onLoadFinished(arg0, (Cursor) arg1);
		}

		public void onLoadFinished(Loader arg0, Cursor arg1) {
			if(m_contactsAdapter == null){
				AyLog.d("InvitationModule", "m_contactsAdapter => null");
				return;
			}
			if(arg1 == null){
				AyLog.d("InvitationModule", "arg1 => null");
				return;
			}
            m_contactsAdapter.swapCursor(arg1);
            SortCursor t_sc = (SortCursor) m_contactsAdapter.getCursor();
            // While a search is active, re-runs the current search text on the fresh cursor and
            // rebuilds the filter adapter, so the filtered rows follow the new data.
            if(!showTitle){
            	mFilterList=t_sc.FilterSearch(m_FilterEditText.getText().toString().trim());
            	m_FAdapter = new FilterAdapter(context, mFilterList);
				m_contactslist.setAdapter(m_FAdapter);
            }
		}

		@Override
		public void onLoaderReset(Loader arg0) {
			// Drops the cursor so the adapter keeps no reference after the loader resets.
			m_contactsAdapter.swapCursor(null);

		}

	}

	/**
	 * Adapter for the full list: newView inflates a row and bindView fills its name, number and
	 * letter header from the current cursor row.
	 */
	class ContactsCursorAdapter extends CursorAdapter {
		/**
		 * Position of the row being drawn, set in getView just before CursorAdapter binds that
		 * row, so bindView can tell whether it is the first row.
		 */
		int ItemPos = -1;
		public ContactsCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemPos = position;
			return super.getView(position, convertView, parent);
		}

		@Override
		public void bindView(View arg0, Context context, Cursor cursor) {
			if(cursor == null){
				return;
			}
			TextView tx = (TextView) arg0.findViewById(ResourceRegistry
					.getResourceId("R.id.contacts_name"));
			String tname = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			tx.setText(tname);
			tx.setTextSize(DalratorConfSetting.window_title_txtsize - 1);
			tx = (TextView) arg0.findViewById(ResourceRegistry
					.getResourceId("R.id.contacts_number"));
			tname = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			tx.setText(tname);
			tx.setTextSize(DalratorConfSetting.window_title_txtsize - 3);
			
			tx = (TextView) arg0.findViewById(ResourceRegistry.getResourceId("R.id.pb_item_LetterTag"));
				tx.setTextSize(DalratorConfSetting.window_title_txtsize);

				// The header letter is the upper-cased first character of the name's pinyin.
				// Example: rows '张三' then '赵六' both give 'Z', so the second hides its header,
				// while a following '李四' gives 'L' and shows it.
				String thisFirstLetter = PinyinUtils.getPingYin(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))).substring(0, 1).toUpperCase();
				if (ItemPos == 0) { //  positionID为0时显示字母标签.
					tx.setVisibility(View.VISIBLE);
					tx.setText(thisFirstLetter);
				} else {	//	当  当 前姓名第一个汉字缩写  与  正前一个姓名第一个汉字缩写不同时才设置字母的标签
					// Steps the cursor back one row to read the previous name for the comparison.
					cursor.moveToPrevious();
					String lastFirstLetter = PinyinUtils.getPingYin(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))).substring(0, 1).toUpperCase();
					if (thisFirstLetter.equals(lastFirstLetter)) {
						tx.setVisibility(View.GONE);
					} else {
						tx.setVisibility(View.VISIBLE);
						tx.setText(thisFirstLetter);
					}
				}

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return View.inflate(context, ResourceRegistry
					.getResourceId("R.layout.contacts_invitation_listitem"), null);
		}

	}

	private class ScrollBarListener implements AlphabetScrollBar.OnTouchBarListener {

		@Override
		public void onTouch(String letter) {
			SortCursor t_sc = (SortCursor) m_contactsAdapter.getCursor();
            if(t_sc!=null){
            	   // Jumps the list to the position binarySearch returns for the touched letter; a
            	   // result of -1 leaves the list where it is.
            	   int pos = t_sc.binarySearch(letter);
                   if(pos!=-1){
                	   m_contactslist.setSelection(pos);
                   }
            }

		}

	}
	
	/**
	 * Adapter over the SortEntry list from FilterSearch; each row shows name and number in the
	 * same layout as the cursor list, but the letter header is not set.
	 */
	class FilterAdapter extends BaseAdapter {
	    private ArrayList data;
	    private LayoutInflater mInflater;

	    public FilterAdapter(Context c, ArrayList p) {
	        mInflater = LayoutInflater.from(c);
	        data = p;

	    }
	    public int getCount() {
	        return data.size();
	    }

	    public Object getItem(int position) {
	        return data.get(position);
	    }

	    public long getItemId(int position) {
	        return 0;
	    }
	    
	    public View getView(int position, View convertView, ViewGroup parent) {

	    	// A new row view is inflated on every call, and convertView is not reused.
	    	convertView = mInflater.inflate(ResourceRegistry.getResourceId("R.layout.contacts_invitation_listitem"), null);
	        TextView mTitle = ((TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.contacts_name")));
	        mTitle.setText(((SortCursor.SortEntry) data.get(position)).mName);


	        mTitle = ((TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.contacts_number")));
	        mTitle.setText(((SortCursor.SortEntry) data.get(position)).mNum);

	        return convertView;
	    }
	}

}
