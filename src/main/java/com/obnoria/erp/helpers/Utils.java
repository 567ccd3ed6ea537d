package com.obnoria.erp.helpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.R;
import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.data.FilterFileInfo;
import com.obnoria.erp.managers.AssistentDialogManager;

/**
 * Static helpers shared by the framework and the application. Resource look-ups go through the
 * running LiteERPActivity, so they work as soon as that activity exists, before the configuration
 * is set.
 */
public class Utils {

	/**
	 * Placeholder of the template passed to Join, replaced by each item.
	 */
	private static final String CONTENT_TO_REPLACE = "{content_to_replace}";

	/**
	 * Date-only format of getDateString.
	 */
	private static final String DATE_FORMAT = "dd.MM.yyyy";

	/**
	 * Match condition for single: item is an element of the list, compare the value searched for.
	 */
	public interface Predicate<T> {
		boolean apply(T item, T compare);
	}

	private static Resources getResources() {
		return LiteERPActivity.getActivity().getResources();
	}

	private static String getPackageName() {
		return LiteERPActivity.getActivity().getPackageName();
	}

	// ---------------------------------------------------------------- strings / resources

	public static String getLocaleString(int resId) {
		return getResources().getString(resId);
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Text of the string resource with that name; the name itself when there is no such resource.
	 */
	public static String getStringResourceTextByResourceName(String name) {
		int resId = getResourceIdFromAttribute(name, "string");
		// Falling back to the name lets plain text be passed where a string resource name is
		// expected.
		return resId != 0 ? getResources().getString(resId) : name;
	}

	/**
	 * Id of the resource of that type and name in the application package, 0 when not found
	 * (also for an empty name).
	 */
	public static int getResourceIdFromAttribute(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	/**
	 * Like getResourceIdFromAttribute, but throws IllegalArgumentException when not found.
	 */
	public static int getResourceIdFromAttributeOrThrow(String name, String type) {
		int resId = getResourceIdFromAttribute(name, type);
		if (resId == 0) {
			throw new IllegalArgumentException("Resource '" + name + "' of type '" + type + "' isn't found");
		}
		return resId;
	}

	/**
	 * Entry name of a resource, e.g. R.raw.sms_doc_items_template gives "sms_doc_items_template".
	 */
	public static String getResourceNameById(int resId) {
		return getResources().getResourceEntryName(resId);
	}

	/**
	 * Replaces every occurrence of each key (the key includes its braces, e.g. "{table}") by its
	 * value.
	 */
	public static String replaceTemplate(String template, Map<String, String> tags) {
		String result = template;
		for (Map.Entry<String, String> tag : tags.entrySet()) {
			String value = tag.getValue();
			// A null value removes the tag. Entries run in map order, so a value that contains a
			// later key is replaced again.
			result = result.replace(tag.getKey(), value != null ? value : "");
		}
		return result;
	}

	/**
	 * Joins the items with separator; when template is set, each item is first put in place of
	 * "{content_to_replace}" in it, e.g. Join({"a","b"}, ",", "[{content_to_replace}]") gives
	 * "[a],[b]".
	 */
	public static String Join(String[] items, String separator, String template) {
		StringBuilder sb = new StringBuilder();
		// An empty array gives "". A null item is appended as "null" without a template; with a
		// template, replace throws NullPointerException.
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			if (isNullOrEmpty(template)) {
				sb.append(items[i]);
			} else {
				// replace puts the item in place of every placeholder in the template, not just
				// the first.
				sb.append(template.replace(CONTENT_TO_REPLACE, items[i]));
			}
		}
		return sb.toString();
	}

	public static void appendIfDataNotNull(List<String> list, String data) {
		if (data != null) {
			list.add(data);
		}
	}

	/**
	 * Underlined text for link-like TextViews.
	 */
	public static CharSequence getUnderLineText(String text) {
		SpannableString content = new SpannableString(text);
		// With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted later at either end is not underlined.
		content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return content;
	}

	/**
	 * First element for which the predicate holds against compare; null when there is none.
	 */
	public static <T> T single(List<T> list, T compare, Predicate<T> predicate) {
		for (T item : list) {
			if (predicate.apply(item, compare)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Copy of the array without the elements equal to item.
	 */
	public static String[] removeItemFromArray(String[] items, String item) {
		return removeItemFromArray(items, new String[] { item });
	}

	/**
	 * Copy of the array without the elements equal to any of toRemove.
	 */
	public static String[] removeItemFromArray(String[] items, String[] toRemove) {
		List<String> result = new java.util.ArrayList<String>();
		// contains compares with equals, so a null in toRemove removes null items. The kept items
		// stay in their order.
		List<String> removed = java.util.Arrays.asList(toRemove);
		for (String item : items) {
			if (!removed.contains(item)) {
				result.add(item);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * True when clazz is parent, a subclass of it or implements it.
	 */
	public static boolean checkClassHierarchy(Class<?> clazz, Class<?> parent) {
		// Argument order matters: (ArrayList.class, List.class) gives true, (List.class,
		// ArrayList.class) false.
		return parent.isAssignableFrom(clazz);
	}

	// ---------------------------------------------------------------- files / raw resources

	/**
	 * Whole raw resource as UTF-8 text.
	 */
	public static String readRawTextFile(Context ctx, int rawResId) {
		if (rawResId == 0) {
			// 0 names no resource: a manager without such a template reads an empty one.
			return "";
		}
		try {
			// readFile closes the resource stream.
			return readFile(ctx.getResources().openRawResource(rawResId), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException("Error reading raw resource " + rawResId, e);
		}
	}

	/**
	 * Charset name of an encoding as the app names it: android.util.Xml.Encoding names
	 * ("UTF_8", "UTF_16", "ISO_8859_1", "US_ASCII") are given with dashes.
	 */
	private static String charsetName(String encoding) {
		// E.g. "UTF_8" becomes "UTF-8"; names that already use dashes pass unchanged.
		return encoding.replace('_', '-');
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static String readFile(InputStream is, String encoding) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = is.read(buffer)) != -1) {
				bos.write(buffer, 0, read);
			}
			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException.
			return bos.toString(charsetName(encoding));
		} finally {
			is.close();
		}
	}

	/**
	 * Writes content to the file at filePath in that encoding, replacing the file. Failures are
	 * thrown as RuntimeException.
	 */
	public static void writeToFile(String content, String filePath, String encoding) {
		Writer writer = null;
		try {
			// append false: an existing file is truncated. An unknown charset also ends up as the
			// RuntimeException below.
			writer = new OutputStreamWriter(new FileOutputStream(filePath, false), charsetName(encoding));
			writer.write(content);
			writer.flush();
		} catch (IOException e) {
			throw new RuntimeException("Error writing file " + filePath, e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Logger.exception(e);
				}
			}
		}
	}

	/**
	 * True when a file of that name exists in the application files directory (an absolute path
	 * is checked as it is).
	 */
	public static boolean isFileExistInFilePath(String fileName) {
		// A relative name resolves in the app files directory, where openFileOutput writes.
		File file = fileName.startsWith("/") ? new File(fileName)
				: LiteERPActivity.getActivity().getFileStreamPath(fileName);
		return file.exists();
	}

	/**
	 * True when fileDate lies in [startFileTime, endFileTime] (a bound of 0 is not set) and the
	 * name contains fileNameContainsString (null: any name). No filter (null) lets every file pass.
	 */
	public static boolean isFileEqualsToFilterData(FilterFileInfo filter, Date fileDate, String fileName) {
		if (filter == null) {
			return true;
		}
		long time = fileDate.getTime();
		// Both bounds are inclusive, so an end taken from getEndOfDay keeps every file of that
		// day.
		if (filter.startFileTime != 0 && time < filter.startFileTime) {
			return false;
		}
		if (filter.endFileTime != 0 && time > filter.endFileTime) {
			return false;
		}
		// An empty fileNameContainsString matches every non-null name.
		return filter.fileNameContainsString == null
				|| (fileName != null && fileName.contains(filter.fileNameContainsString));
	}

	// ---------------------------------------------------------------- dates / numbers / parsing

	public static String getDateString(Date date) {
		// SimpleDateFormat is not thread-safe, so a new one is made per call. It uses the default
		// locale and time zone.
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	public static String getDateString(long millis) {
		return getDateString(new Date(millis));
	}

	/**
	 * Date string of a date read from a cursor as text (epoch millis); a value that is not a
	 * number is returned as it is.
	 */
	public static String formatCursorStringToDate(String cursorValue) {
		Long millis = tryParseLong(cursorValue);
		// Text that is already formatted, such as "01.02.2020", is not a long and comes back
		// unchanged.
		return millis != null ? getDateString(millis) : cursorValue;
	}

	/**
	 * Millis of 00:00:00.000 of that day (default time zone).
	 */
	public static long getBeginOfDay(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Millis of 23:59:59.999 of that day (default time zone), an inclusive upper bound.
	 */
	public static long getEndOfDay(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		// E.g. for any time of a day, [getBeginOfDay, getEndOfDay] covers that whole day with
		// inclusive bounds.
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal.getTimeInMillis();
	}

	/**
	 * Millis of that date with the time of day cleared.
	 */
	public static long getDateWithoutHS(Date date) {
		return getBeginOfDay(date.getTime());
	}

	/**
	 * Smallest value of the column over the cursor rows, as JournalModel.GetMinDate does for
	 * date_time: the current time when the cursor is empty or every value is later.
	 */
	public static long GetMinValue(Cursor cursor, String column) {
		// Afterwards the cursor stands past its last row; reading it again needs another move.
		if (!cursor.moveToFirst())
			return System.currentTimeMillis();
		long minValue = System.currentTimeMillis();
		int columnIdx = cursor.getColumnIndexOrThrow(column);
		do {
			long value = cursor.getLong(columnIdx);
			if (value < minValue)
				minValue = value;
		} while (cursor.moveToNext());
		return minValue;
	}

	/**
	 * Money rounding: 2 decimals, half up.
	 */
	public static double getRoundedDecimal(double value) {
		// BigDecimal.valueOf goes through Double.toString, so 2.675 becomes 2.68. new
		// BigDecimal(2.675) would give 2.67.
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Value rounded to 2 decimals as text with "." and no grouping, e.g. "12.50".
	 */
	public static String getRoundedDecimalString(double value) {
		// toPlainString always shows two decimals and no exponent: 12.5 gives "12.50", 1e7 gives
		// "10000000.00".
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * The value, or null for null, empty or unparsable text.
	 */
	public static Double tryParseDouble(String s) {
		if (isNullOrEmpty(s)) {
			return null;
		}
		try {
			// Surrounding spaces are allowed. Double.valueOf also accepts "NaN" and "Infinity".
			return Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Long tryParseLong(String s) {
		if (isNullOrEmpty(s)) {
			return null;
		}
		try {
			// Values outside the long range throw NumberFormatException as well, so they also give
			// null.
			return Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Integer tryParseInteger(String s) {
		if (isNullOrEmpty(s)) {
			return null;
		}
		try {
			return Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static UUID tryParseUUID(String s) {
		if (isNullOrEmpty(s)) {
			return null;
		}
		try {
			return UUID.fromString(s.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- cursor / table formatting

	/**
	 * Cell text by the column's type; null for SQL NULL.
	 */
	public static String getFormatData(ColumnSettings columnSettings, Cursor cursor, int columnIndex) {
		return getFormatData(columnSettings.getType(), columnSettings.getDecimalMask(), cursor, columnIndex);
	}

	/**
	 * Cell text by a ColumnSettings.TYPE_* code; null for SQL NULL.
	 */
	public static String getFormatData(int type, Cursor cursor, int columnIndex) {
		return getFormatData(type, null, cursor, columnIndex);
	}

	private static String getFormatData(int type, String decimalMask, Cursor cursor, int columnIndex) {
		// NULL is handled before any conversion, so it never shows as a number, date or "no".
		if (cursor.isNull(columnIndex)) {
			return null;
		}
		switch (type) {
			case ColumnSettings.TYPE_INTEGER:
				return String.valueOf(cursor.getLong(columnIndex));
			case ColumnSettings.TYPE_REAL:
				double value = cursor.getDouble(columnIndex);
				if (!isNullOrEmpty(decimalMask)) {
					try {
						// DecimalFormat uses the default locale's separators and HALF_EVEN
						// rounding. The fallback below always uses "." and HALF_UP.
						return new DecimalFormat(decimalMask).format(value);
					} catch (IllegalArgumentException e) {
						// a mask typed in the column settings that is no DecimalFormat pattern
						Logger.warning("Wrong decimal mask '" + decimalMask + "'");
					}
				}
				return getRoundedDecimalString(value);
			case ColumnSettings.TYPE_DATE:
				// Date columns hold epoch millis.
				return getDateString(cursor.getLong(columnIndex));
			case ColumnSettings.TYPE_BOOLEAN:
				// Any non-zero value counts as yes.
				return getLocaleString(cursor.getLong(columnIndex) != 0 ? R.string.yes : R.string.no);
			default:
				return cursor.getString(columnIndex);
		}
	}

	/**
	 * Android colour of a stored colour code. The lists store small codes (a marked row: 1) that
	 * number the app's named colours (res/values/colors.xml, in id order from AliceBlue = 0, so
	 * 1 is AntiqueWhite).
	 */
	public static int getColorRGB(int storedColor) {
		// This relies on the colour ids being consecutive from AliceBlue; a stored code only means
		// a colour while that order holds.
		return getResources().getColor(R.color.AliceBlue + storedColor);
	}

	// ---------------------------------------------------------------- UI

	/**
	 * Shows the assistant (help) dialog registered under key; onOk runs after OK is pressed.
	 */
	public static void showAssistent(Activity activity, String key, AssistentDialogManager.OnClickListener onOk) {
		LiteErp.getConfiguration().getAssistenDialogManager().showDialog(false, key, activity, onOk);
	}

	/**
	 * Sets the content of a plain activity to the custom_title bar stacked above layoutId, as
	 * MetadataBaseActivity.initializeContentWithTitleMenu does: the title text, the title menu
	 * image with its click handler, a back image that finishes the activity and the add image
	 * (shown only with onAddMenuClick).
	 */
	public static void initializeCustomMenu(final Activity activity, int layoutId, String title, int menuImageResId,
			View.OnClickListener onMenuClick, View.OnClickListener onAddMenuClick) {
		LinearLayout screenRootView = new LinearLayout(activity);
		// The root fills the window and stacks its children vertically.
		screenRootView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		screenRootView.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflated without a parent, so the layouts' root layout_* attributes are dropped. addView
		// then gives them the LinearLayout defaults.
		View toolBarMenu = inflater.inflate(R.layout.custom_title, null);
		View main = inflater.inflate(layoutId, null);

		TextView tvTitle = (TextView) toolBarMenu.findViewById(R.id.tvTitle);
		ImageView imgTitle = (ImageView) toolBarMenu.findViewById(R.id.ivTitleMenuImage);
		ImageView imgBack = (ImageView) toolBarMenu.findViewById(R.id.ivBackImage);
		ImageView imgAdd = (ImageView) toolBarMenu.findViewById(R.id.ivAddMenuImage);
		ImageView addByBarImage = (ImageView) toolBarMenu.findViewById(R.id.ivAddMenuByBarCode);

		// Each view is looked up as optional; a part missing from custom_title is just skipped.
		if (addByBarImage != null) {
			addByBarImage.setVisibility(View.GONE);
		}

		if (imgAdd != null) {
			if (onAddMenuClick != null) {
				imgAdd.setVisibility(View.VISIBLE);
				imgAdd.setOnClickListener(onAddMenuClick);
			} else {
				imgAdd.setVisibility(View.GONE);
			}
		}

		if (imgBack != null) {
			imgBack.setVisibility(View.VISIBLE);
			imgBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}

		if (imgTitle != null) {
			// An id of 0 or less keeps the image set in the layout.
			if (menuImageResId > 0) {
				imgTitle.setImageResource(menuImageResId);
			}
			// INVISIBLE rather than GONE keeps the image's space in the bar.
			imgTitle.setVisibility(onMenuClick == null ? View.INVISIBLE : View.VISIBLE);
			imgTitle.setOnClickListener(onMenuClick);
		}

		if (tvTitle != null) {
			tvTitle.setText(title);
		}

		// Adding order puts the title bar above the content.
		screenRootView.addView(toolBarMenu);
		screenRootView.addView(main);
		activity.setContentView(screenRootView);
	}
}
