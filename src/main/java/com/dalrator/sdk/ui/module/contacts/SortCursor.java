/*
 * The constructor copies each row of the wrapped cursor into a SortEntry that keeps the row's
 * original index in mOrder. It then sorts the entries. moveToPosition maps a sorted position to
 * that original row on the wrapped cursor, so column reads through the wrapper follow the sorted
 * order. mPos keeps the sorted position, and the other move and position methods work from it and
 * from sortList's size.
 */
package com.dalrator.sdk.ui.module.contacts;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The phone contacts cursor in alphabetical order of the names' pinyin (names that do not start
 * with a letter come last, under "#"). Positions are those of the sorted order; it also finds the
 * first contact of a letter and filters the contacts by name, pinyin or number.
 */
public class SortCursor extends CursorWrapper {

	/** One contact: name, number, id and the pinyin it is sorted by. */
	public class SortEntry {
		public String mName;
		public String mNum;
		public String mID;
		public String mPY;
		int mOrder;
	}

	/**
	 * Holds one entry per row of the wrapped cursor, in sorted order; the getters, binarySearch
	 * and FilterSearch index into it.
	 */
	private ArrayList<SortEntry> sortList = new ArrayList<SortEntry>();
	private Cursor cursor;
	/**
	 * The sorted position: -1 before the first entry and sortList.size() after the last.
	 */
	private int mPos = -1;

	public SortCursor(Cursor cursor) {
		super(cursor);
		this.cursor = cursor;
		// A null or empty cursor leaves the list empty, and every position then counts as both
		// before first and after last.
		if (cursor != null && cursor.getCount() > 0) {
			int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int numIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int idIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
			int order = 0;
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				SortEntry entry = new SortEntry();
				// A column that is missing (index -1), or a null value, gives an empty string, so
				// later contains and compare calls never meet null.
				entry.mName = nameIndex < 0 ? "" : text(cursor.getString(nameIndex));
				entry.mNum = numIndex < 0 ? "" : text(cursor.getString(numIndex));
				entry.mID = idIndex < 0 ? "" : text(cursor.getString(idIndex));
				entry.mPY = sortKey(entry.mName);
				// mOrder is the row's index in the wrapped cursor; moveToPosition moves there.
				entry.mOrder = order++;
				sortList.add(entry);
			}
		}
		Collections.sort(sortList, new PinyinComparator());
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static String sortKey(String name) {
		String py = PinyinUtils.getPingYin(name).toUpperCase();
		// Pinyin that is empty or does not start with A–Z is put under "#". For example "123"
		// becomes "#123", and an empty name becomes "#".
		if (py.length() == 0 || py.charAt(0) < 'A' || py.charAt(0) > 'Z')
			return "#" + py;
		return py;
	}

	/** Letters A-Z first, then the "#" group. */
	static class PinyinComparator implements Comparator<SortEntry> {
		@Override
		public int compare(SortEntry a, SortEntry b) {
			boolean aOther = a.mPY.startsWith("#");
			boolean bOther = b.mPY.startsWith("#");
			if (aOther != bOther)
				return aOther ? 1 : -1;
			return a.mPY.compareTo(b.mPY);
		}
	}

	public String getName(int position) {
		return sortList.get(position).mName;
	}

	public String getNumber(int position) {
		return sortList.get(position).mNum;
	}

	public String getID(int position) {
		return sortList.get(position).mID;
	}

	/** Sorted position of the first contact under this letter ("#" for the others), or -1. */
	public int binarySearch(String letter) {
		// A null or empty letter compares greater than every first letter, so the search finds
		// nothing and returns -1.
		String key = letter == null ? "" : letter.toUpperCase();
		int low = 0;
		int high = sortList.size() - 1;
		int found = -1;
		while (low <= high) {
			int mid = (low + high) / 2;
			SortEntry entry = sortList.get(mid);
			int cmp;
			// When looking for "#", every letter entry compares as lower, so the search moves
			// right past them into the "#" group.
			if (key.equals("#")) {
				cmp = entry.mPY.startsWith("#") ? 0 : -1;
			} else if (entry.mPY.startsWith("#")) {
				cmp = 1;
			} else {
				// Only the first character of the pinyin is compared, so "ZHANG" counts under "Z".
				cmp = entry.mPY.substring(0, 1).compareTo(key);
			}
			if (cmp < 0) {
				low = mid + 1;
			} else {
				// On a match the search keeps going left, so found ends at the first entry of the
				// letter. With A, B, B, C and "B": mid 1 matches, high becomes 0; mid 0 is lower,
				// low becomes 1; the result is 1.
				if (cmp == 0)
					found = mid;
				high = mid - 1;
			}
		}
		return found;
	}

	/** The contacts whose name, pinyin, initials or number hold the text. */
	public ArrayList FilterSearch(String keyword) {
		ArrayList<SortEntry> result = new ArrayList<SortEntry>();
		// The name and the number are matched against the keyword as typed, while the pinyin and
		// the initials are matched against it in upper case. An empty keyword matches every
		// contact.
		String upper = keyword.toUpperCase();
		for (SortEntry entry : sortList) {
			String initials = PinyinUtils.getFirstSpell(entry.mName).toUpperCase();
			if (entry.mName.contains(keyword) || entry.mPY.contains(upper) || initials.contains(upper)
					|| entry.mNum.replace(" ", "").contains(keyword)) {
				result.add(entry);
			}
		}
		return result;
	}

	@Override
	public boolean moveToPosition(int position) {
		// Negative positions park before the first entry and positions past the end park after the
		// last. In both cases the wrapped cursor's own answer, false, is returned.
		if (position < 0) {
			mPos = -1;
			return cursor.moveToPosition(-1);
		}
		if (position >= sortList.size()) {
			mPos = sortList.size();
			return cursor.moveToPosition(cursor.getCount());
		}
		mPos = position;
		// The sorted position is turned into the original row, so column reads give this contact's
		// data.
		return cursor.moveToPosition(sortList.get(position).mOrder);
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		return moveToPosition(sortList.size() - 1);
	}

	@Override
	public boolean moveToNext() {
		return moveToPosition(mPos + 1);
	}

	@Override
	public boolean moveToPrevious() {
		return moveToPosition(mPos - 1);
	}

	@Override
	public boolean move(int offset) {
		return moveToPosition(mPos + offset);
	}

	@Override
	public int getPosition() {
		return mPos;
	}

	@Override
	public boolean isFirst() {
		return mPos == 0 && sortList.size() > 0;
	}

	@Override
	public boolean isLast() {
		return mPos == sortList.size() - 1 && sortList.size() > 0;
	}

	@Override
	public boolean isBeforeFirst() {
		// An empty list counts as both before first and after last, as a cursor with no rows does.
		return sortList.size() == 0 || mPos == -1;
	}

	@Override
	public boolean isAfterLast() {
		return sortList.size() == 0 || mPos == sortList.size();
	}
}
