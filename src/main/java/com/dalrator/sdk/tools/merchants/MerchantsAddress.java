/*
 * Holds one merchant shop address: contact data, map coordinates, check-in, check-out, opening and
 * closing times, and seven day slots of split business hours. getMerchantsAddress builds one
 * instance per element of a JSON address array. It copies only the keys that are present and puts
 * defaults or the whenNoTime marker in place of unusable times. getBusinessHours reads today's
 * weekday from the device clock and returns the four time strings of the matching slot, so it sees
 * whatever the parser stored in those fields. Every field is public, and no state is shared
 * between instances.
 */
package com.dalrator.sdk.tools.merchants;

import com.dalrator.sdk.tools.AyLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsAddress {

	/**
	 * Marker stored in a businessHour field whose JSON value is null or empty. getBusinessHours
	 * passes it back unchanged, so a caller sees "-1" in the returned array for such a slot.
	 */
	public static final String whenNoTime = "-1";
	public String id;
	public String addressType;// "addressType": "1",
	public String openingDate;// "openingDate": "8:30",
	public String closingDate;// "closingDate": "21:30",
	public String prefix;
	public String firstname;
	public String lastname;
	public String boothName;
	public String infoEmail;
	public String contactEmail;
	public String latitude;
	/**
	 * Read with getInt. It stays 0 when the key is absent, and longitudeIndex behaves the same
	 * way.
	 */
	public int latitudeIndex;// "latitudeIndex": 1,
	public String longitude;
	public int longitudeIndex;// "longitudeIndex": 1,
	public String streetAddress;
	public String streetAddress2;
	public String streetAddress3;
	public String city;
	public String province;
	public String zipcode;
	public String country;
	public String infoTelephone;
	public String contactTelephone;
	public String otherTelephone;
	public String taxVATNumber;
	public String description;
	/**
	 * Seven groups of four times follow, one group per day slot. getBusinessHours maps Monday to
	 * slot 1 through Saturday to slot 6 and Sunday to slot 7. A field stays null when its key is
	 * absent from the JSON.
	 */
	public String businessHour1MS;// "businessHour1MS": "8:31",
	public String businessHour1ME;// "businessHour1ME": "9:31",
	public String businessHour1AS;// "businessHour1AS": "21:00",
	public String businessHour1AE;// "businessHour1AE": "21:30",

	public String businessHour2MS;// "businessHour2MS": "8:31",
	public String businessHour2ME;// "businessHour2ME": "9:31",
	public String businessHour2AS;// "businessHour2AS": "21:00",
	public String businessHour2AE;// "businessHour2AE": "21:30",

	public String businessHour3MS;// "businessHour3MS": "8:31",
	public String businessHour3ME;// "businessHour3ME": "9:31",
	public String businessHour3AS;// "businessHour3AS": "21:00",
	public String businessHour3AE;// "businessHour3AE": "21:30",

	public String businessHour4MS;// "businessHour4MS": "8:31",
	public String businessHour4ME;// "businessHour4ME": "9:31",
	public String businessHour4AS;// "businessHour4AS": "21:00",
	public String businessHour4AE;// "businessHour4AE": "21:30",

	public String businessHour5MS;// "businessHour5MS": "8:31",
	public String businessHour5ME;// "businessHour5ME": "9:31",
	public String businessHour5AS;// "businessHour5AS": "21:00",
	public String businessHour5AE;// "businessHour5AE": "21:30",

	public String businessHour6MS;// "businessHour6MS": "8:31",
	public String businessHour6ME;// "businessHour6ME": "9:31",
	public String businessHour6AS;// "businessHour6AS": "21:00",
	public String businessHour6AE;// "businessHour6AE": "21:30",

	public String businessHour7MS;// "businessHour7MS": "8:31",
	public String businessHour7ME;// "businessHour7ME": "9:31",
	public String businessHour7AS;// "businessHour7AS": "21:00",
	public String businessHour7AE;// "businessHour7AE": "21:30",

	/**
	 * The parser makes sure check-in and check-out values contain a colon. openingDate and
	 * closingDate are only checked for null, empty or the text "null".
	 */
	public String checkinDate;// "checkinDate": "8:00"
	public String checkoutDate;// "checkoutDate": "12:00",

	/**
	 * Concatenates lastname before firstname with no space or separator between them.
	 */
	public String getContactName() {
		return lastname + firstname;
	}

	/**
	 * 根据json获取店铺地址列表
	 * 
	 * @param json
	 * @return
	 */
	public static List getMerchantsAddress(String json) {
		List addressList = new ArrayList();
		// Null or empty input returns an empty list before any parsing, so the caller gets a list
		// and no exception.
		if (json == null || (json != null && json.equals(""))) {
			return addressList;
		}
		try {
			// The input must be JSON array text. Anything else throws JSONException here, and the
			// method returns the still empty list.
			JSONArray array = new JSONArray(json);
			// Each array element becomes one MerchantsAddress. A JSONException on any element ends
			// the whole loop: elements before it stay in the list, while that element and all
			// later ones are dropped.
			for (int i = 0, j = array.length(); i < j; i++) {
				MerchantsAddress address = new MerchantsAddress();
				JSONObject jsonObject = (JSONObject) array.opt(i);
				if (jsonObject.has("checkinDate")) {
					address.checkinDate = jsonObject.getString("checkinDate");
					try {
						// split drops trailing empty parts. So "8" or "8:" gives one part and is
						// replaced by "8:30", while "8:00" or ":30" gives two parts and is kept as
						// is.
						if (address.checkinDate.split(":").length < 2)
							address.checkinDate = "8:30";
					} catch (Exception e) {
						// Any exception from the check also falls back to "8:30", so the field
						// holds a value whenever the key exists.
						address.checkinDate = "8:30";
					}
				}
				if (jsonObject.has("checkoutDate")) {
					address.checkoutDate = jsonObject.getString("checkoutDate");
					try {
						// Same rule as check-in, with "21:30" as the default: "12" becomes
						// "21:30", while "12:00" is kept.
						if (address.checkoutDate.split(":").length < 2)
							address.checkoutDate = "21:30";
					} catch (Exception e) {
						address.checkoutDate = "21:30";
					}
				}
				if (jsonObject.has("id")) {
					address.id = jsonObject.getString("id");
				}
				if (jsonObject.has("addressType")) {
					address.addressType = jsonObject.getString("addressType");
				}
				if (jsonObject.has("openingDate")) {
					String temp = jsonObject.getString("openingDate");
					// 还没有设置具体时间的商铺，在时间上给一个默认值
					if (null == temp || "".equals(temp) || "null".equals(temp)) {
						// Null, empty text and the literal word null all count as unset here.
						temp = "8:30";
					}
					address.openingDate = temp;
				}
				if (jsonObject.has("closingDate")) {
					String temp = jsonObject.getString("closingDate");
					if (null == temp || "".equals(temp) || "null".equals(temp)) {
						// The closing time falls back to "21:00", which differs from the "21:30"
						// default used for check-out above.
						temp = "21:00";
					}
					address.closingDate = temp;
				}
				if (jsonObject.has("prefix")) {
					address.prefix = jsonObject.getString("prefix");
				}
				if (jsonObject.has("firstname")) {
					address.firstname = jsonObject.getString("firstname");
				}
				if (jsonObject.has("lastname")) {
					address.lastname = jsonObject.getString("lastname");
				}
				if (jsonObject.has("boothName")) {
					address.boothName = jsonObject.getString("boothName");
				}
				if (jsonObject.has("infoEmail")) {
					address.infoEmail = jsonObject.getString("infoEmail");
				}
				if (jsonObject.has("contactEmail")) {
					address.contactEmail = jsonObject.getString("contactEmail");
				}
				if (jsonObject.has("latitude")) {
					address.latitude = jsonObject.getString("latitude");
				}
				if (jsonObject.has("latitudeIndex")) {
					// A value that is not a number makes getInt throw, which ends the parse as
					// described at the loop.
					address.latitudeIndex = jsonObject.getInt("latitudeIndex");
				}
				if (jsonObject.has("longitude")) {
					address.longitude = jsonObject.getString("longitude");
				}
				if (jsonObject.has("longitudeIndex")) {
					address.longitudeIndex = jsonObject
							.getInt("longitudeIndex");
				}
				if (jsonObject.has("streetAddress")) {
					address.streetAddress = jsonObject
							.getString("streetAddress");
				}
				if (jsonObject.has("streetAddress2")) {
					address.streetAddress2 = jsonObject
							.getString("streetAddress2");
				}
				if (jsonObject.has("streetAddress3")) {
					address.streetAddress3 = jsonObject
							.getString("streetAddress3");
				}
				if (jsonObject.has("city")) {
					address.city = jsonObject.getString("city");
				}
				if (jsonObject.has("province")) {
					address.province = jsonObject.getString("province");
				}
				if (jsonObject.has("zipcode")) {
					address.zipcode = jsonObject.getString("zipcode");
				}
				if (jsonObject.has("country")) {
					address.country = jsonObject.getString("country");
				}
				if (jsonObject.has("infoTelephone")) {
					address.infoTelephone = jsonObject
							.getString("infoTelephone");
				}
				if (jsonObject.has("contactTelephone")) {
					address.contactTelephone = jsonObject
							.getString("contactTelephone");
				}
				if (jsonObject.has("otherTelephone")) {
					address.otherTelephone = jsonObject
							.getString("otherTelephone");
				}
				if (jsonObject.has("taxVATNumber")) {
					address.taxVATNumber = jsonObject.getString("taxVATNumber");
				}
				if (jsonObject.has("description")) {
					address.description = jsonObject.getString("description");
				}
				if (jsonObject.has("businessHour1MS")) {
					String temp = jsonObject.getString("businessHour1MS");
					// Business-hour values are only checked for null or empty, not for the text
					// "null" as opening and closing times are. Any other text, including a value
					// without a colon, is stored unchanged.
					if (temp == null || temp.equals("")) {
						temp = whenNoTime;
					}
					address.businessHour1MS = temp;
				}
				if (jsonObject.has("businessHour1ME")) {
					String temp = jsonObject.getString("businessHour1ME");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour1ME = temp;
				}
				if (jsonObject.has("businessHour1AS")) {
					String temp = jsonObject.getString("businessHour1AS");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour1AS = temp;
				}
				if (jsonObject.has("businessHour1AE")) {
					String temp = jsonObject.getString("businessHour1AE");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour1AE = temp;
				}
				if (jsonObject.has("businessHour2MS")) {
					String temp = jsonObject.getString("businessHour2MS");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour2MS = temp;
				}
				if (jsonObject.has("businessHour2ME")) {
					String temp = jsonObject.getString("businessHour2ME");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour2ME = temp;
				}
				if (jsonObject.has("businessHour2AS")) {
					String temp = jsonObject.getString("businessHour2AS");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour2AS = temp;
				}
				if (jsonObject.has("businessHour2AE")) {
					String temp = jsonObject.getString("businessHour2AE");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour2AE = temp;
				}
				if (jsonObject.has("businessHour3MS")) {
					String temp = jsonObject.getString("businessHour3MS");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour3MS = temp;
				}
				if (jsonObject.has("businessHour3ME")) {
					String temp = jsonObject.getString("businessHour3ME");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour3ME = temp;
				}
				if (jsonObject.has("businessHour3AS")) {
					String temp = jsonObject.getString("businessHour3AS");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour3AS = temp;
				}
				if (jsonObject.has("businessHour3AE")) {
					String temp = jsonObject.getString("businessHour3AE");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour3AE = temp;
				}
				if (jsonObject.has("businessHour4MS")) {
					String temp = jsonObject.getString("businessHour4MS");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour4MS = temp;
				}
				if (jsonObject.has("businessHour4ME")) {
					String temp = jsonObject.getString("businessHour4ME");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour4ME = temp;
				}
				if (jsonObject.has("businessHour4AS")) {
					String temp = jsonObject.getString("businessHour4AS");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour4AS = temp;
				}
				if (jsonObject.has("businessHour4AE")) {
					String temp = jsonObject.getString("businessHour4AE");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour4AE = temp;
				}
				if (jsonObject.has("businessHour5MS")) {
					String temp = jsonObject.getString("businessHour5MS");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour5MS = temp;
				}
				if (jsonObject.has("businessHour5ME")) {
					String temp = jsonObject.getString("businessHour5ME");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour5ME = temp;
				}
				if (jsonObject.has("businessHour5AS")) {
					String temp = jsonObject.getString("businessHour5AS");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour5AS = temp;
				}
				if (jsonObject.has("businessHour5AE")) {
					String temp = jsonObject.getString("businessHour5AE");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour5AE = temp;
				}
				if (jsonObject.has("businessHour6MS")) {
					String temp = jsonObject.getString("businessHour6MS");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour6MS = temp;
				}
				if (jsonObject.has("businessHour6ME")) {
					String temp = jsonObject.getString("businessHour6ME");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour6ME = temp;
				}
				if (jsonObject.has("businessHour6AS")) {
					String temp = jsonObject.getString("businessHour6AS");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour6AS = temp;
				}
				if (jsonObject.has("businessHour6AE")) {
					String temp = jsonObject.getString("businessHour6AE");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour6AE = temp;
				}
				if (jsonObject.has("businessHour7MS")) {
					String temp = jsonObject.getString("businessHour7MS");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour7MS = temp;
				}
				if (jsonObject.has("businessHour7ME")) {
					String temp = jsonObject.getString("businessHour7ME");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour7ME = temp;
				}
				if (jsonObject.has("businessHour7AS")) {
					String temp = jsonObject.getString("businessHour7AS");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour7AS = temp;
				}
				if (jsonObject.has("businessHour7AE")) {
					String temp = jsonObject.getString("businessHour7AE");
					if (temp == null || temp.equals(""))
						temp = whenNoTime;
					address.businessHour7AE = temp;
				}
				// The address is added only after all its keys are copied, so an element that
				// fails part way is never partly present in the list.
				addressList.add(address);
			}
		} catch (JSONException e) {
			// The error is logged and swallowed. The caller gets the list built so far and cannot
			// tell it from a complete one.
			e.printStackTrace();
			AyLog.d("Merchants", "addressList size => " + e.getMessage());
		}
		AyLog.d("Merchants", "addressList size => " + addressList.size());
		return addressList;
	}

	/**
	 * 公用的方法，根据当前天数 返回相应餐厅的营业时间
	 * 
	 * @param address
	 * @return 0 要显示的 startTimeMorning 开始时间 上午 1 要显示的 endTimeMorning 结束时间上午 2 要显示的
	 *         startTimeEvening 开始时间 下午 3 要显示的 endTimeEvening 结束时间下午 {
	 *         businessHour1MS,businessHour1ME,businessHour1AS,businessHour1AE};
	 */
	public static String[] getBusinessHours(MerchantsAddress address) {
		// getInstance uses the default time zone, so the day chosen is the device's local day.
		// Locale.CHINA affects week settings such as the first day of the week, not the
		// DAY_OF_WEEK numbering.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		// Used only for the log line below. It formats the short weekday name in the default
		// locale.
		DateFormat dateFormat = new SimpleDateFormat("EEE");
		// The array starts as four nulls, and a slot field that was never parsed stays null in the
		// result.
		String[] businessHours = new String[4];
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		AyLog.d("Merchants", dateFormat.format(calendar.getTime()) + " => "
				+ dayOfWeek);
		// Calendar numbers the days SUNDAY=1 through SATURDAY=7, while the slots run Monday=1 to
		// Sunday=7, so the index shifts by one. On a Wednesday DAY_OF_WEEK is 4 and slot 3 is
		// returned; on a Sunday it is 1 and slot 7 is returned.
		switch (dayOfWeek) {
		case 1:
			businessHours[0] = address.businessHour7MS;
			businessHours[1] = address.businessHour7ME;
			businessHours[2] = address.businessHour7AS;
			businessHours[3] = address.businessHour7AE;
			break;
		case 2:
			businessHours[0] = address.businessHour1MS;
			businessHours[1] = address.businessHour1ME;
			businessHours[2] = address.businessHour1AS;
			businessHours[3] = address.businessHour1AE;
			break;
		case 3:
			businessHours[0] = address.businessHour2MS;
			businessHours[1] = address.businessHour2ME;
			businessHours[2] = address.businessHour2AS;
			businessHours[3] = address.businessHour2AE;
			break;
		case 4:
			businessHours[0] = address.businessHour3MS;
			businessHours[1] = address.businessHour3ME;
			businessHours[2] = address.businessHour3AS;
			businessHours[3] = address.businessHour3AE;
			break;
		case 5:
			businessHours[0] = address.businessHour4MS;
			businessHours[1] = address.businessHour4ME;
			businessHours[2] = address.businessHour4AS;
			businessHours[3] = address.businessHour4AE;
			break;
		case 6:
			businessHours[0] = address.businessHour5MS;
			businessHours[1] = address.businessHour5ME;
			businessHours[2] = address.businessHour5AS;
			businessHours[3] = address.businessHour5AE;
			break;
		case 7:
			businessHours[0] = address.businessHour6MS;
			businessHours[1] = address.businessHour6ME;
			businessHours[2] = address.businessHour6AS;
			businessHours[3] = address.businessHour6AE;
			break;
		}
		return businessHours;
	}

}
