/*
 * Counts UI clicks per day in a JSON file named by the date plus ".kc" in the app's files
 * directory, and supplies finished days' files to AbstractStatistics in encrypted form.
 * addClickStatistics creates or updates today's file, where pvs holds one {type, pv} entry per
 * click code. getStatisticsFiles lists every ".kc" file except today's, and getStatisticsContent
 * reads one and encrypts it with AESUtils. A single lazily created instance uses
 * MyConstants.THEME_URL.
 */
package com.belbero.theme.statistic;

import android.content.Context;

import com.belbero.theme.piano.R;
import com.belbero.theme.utils.AESUtils;
import com.belbero.theme.utils.MyConstants;

import java.io.File;
import java.io.FilenameFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardClickStatistics extends AbstractStatistics {

	/**
	 * JSON keys of each pvs entry: TYPE holds the click code and PV its count for the day.
	 */
	public static final String TYPE = "type";
	public static final String PV = "pv";
	public static final String STATISTICS_OBJECT = "STATISTICS_OBJECT";

	/**
	 * Singleton created on the first call to instance.
	 */
	private static KeyboardClickStatistics keyboardClickStatistics;
	
	/**
	 * Click codes 1 to 34 are stored in the "type" field and passed to addClickStatistics.
	 */
	public static final int KeyboardEmoji = 1;//差价键盘点击表情按钮
	public static final int KeyboardManga = 2;//差价键盘点击漫画按钮
	public static final int KeyboardWordEmoji = 3;//差价键盘点击文字表情按钮
	public static final int KeyboardLocalTheme = 4;//差价键盘点击本地按钮
	public static final int KeyboardDiyTheme = 5;//差价键盘点击DIY按钮
	public static final int KeyboardNetTheme = 6;//差价键盘点击联网主题
	public static final int KeyboardNetMoreTheme =7;//差价键盘点击更多网络按钮
	public static final int KeyboardSound = 8;//差价键盘点击声音按钮
	public static final int KeyboardMoreSound = 9;//差价键盘点击更多声音
	public static final int KeyboardSetting = 10;//差价键盘点击设置按钮
	public static final int KeyboardSettingEmoji = 11;//差价键盘点击表情键盘按钮
	public static final int KeyboardSettingAdjust = 12;//差价键盘点击调整按钮
	public static final int KeyboardSettingLanList = 13;//差价键盘点击语言列表
	public static final int KeyboardSettingPro = 14;//差价键盘点击专家按钮
	public static final int KeyboardSettingText = 15;//差价键盘点击文字联想按钮
	public static final int KeyboardSettingMore = 16;//差价键盘点击更多按钮
	public static final int setting = 17;//键盘主界面点击设置按钮
	public static final int settingLan = 18;//输入法设置点击语言和输入按钮
	public static final int settingLocalTheme = 19;//主题设置点击本地主题按钮
	public static final int settingDiyTheme = 20;//主题设置点击diy主题按钮
	public static final int settingNetTheme = 21;//主题设置点击更多主题按钮
	public static final int settingNetThemeBanner = 22;//主题设置点击主题内部banner按钮
	public static final int settingSound = 23;//主题设置点击声音按钮
	public static final int settingFunction = 24;//主题设置点击功能按钮
	public static final int settingKeyboardSetting = 25;//主题设置点击输入法设置按钮
	public static final int settingAddrList = 26;//语言列表点击+号按钮
	public static final int settingRefresh = 27;//语言列表点击刷新
	public static final int settingComment = 28;//设置页面点击"评论"
	public static final int settingFacebook = 29;//设置页面点击"facebook"
	public static final int settingBack = 30;//设置页面点击返回
	public static final int themeIcon = 31;//主题列表点击某个主题
	public static final int themeUsed = 32;//主题列表点击"正在使用"
	public static final int themeBack = 33;//主题列表点击返回

	public static final int reviewTheme = 34;//主题列表点击某个主题查看大图标识

	/**
	 * Header keys written once when a day's file is created.
	 */
	public static final String TERMINALID = "terminalId";
	public static final String THEME_ID = "themeId";
	public static final String STAT_DATE = "statDate";
	public static final String PVS = "pvs";

	private Context context;

	/**
	 * Creation is unsynchronized, and contexts passed after the first call are ignored. setContext
	 * replaces only the context field used for the terminal id and theme id, not mContext, which
	 * gives the files directory.
	 */
	public static KeyboardClickStatistics instance(Context context) {
		if (keyboardClickStatistics == null) {
			keyboardClickStatistics = new KeyboardClickStatistics(context, MyConstants.THEME_URL);
		}
		return keyboardClickStatistics;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	protected String getStatisticsContent(File file) {

		String result = null;
		try {
			result = FileOperator.readFileToString(file);
			// The file text is encrypted with the fixed key string. Any failure while reading or
			// encrypting returns null instead of content.
			result = AESUtils.encrypt(result, "YOUR_AES_KEY_16B");
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	@Override
	protected String[] getStatisticsFiles(Context ctx) {
		File file = ctx.getFilesDir();
		// Skip today's file, which is still being written
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// A file must also end in ".kc" to be listed. File.list returns null if the
				// directory cannot be read.
				return !name.equals(DateUtils.getDate() + ".kc") && name.endsWith(".kc");
			}
		};
		return file.list(filter);
	}

	@Override
	protected String getStatisticsExtension() {
		return null;
	}

	private KeyboardClickStatistics(Context ctx, String url) {
		super(ctx, url);
		context = ctx;
	}

	@Override
	protected String getData() {
		return null;
	}

	public void addClickStatistics(int type) {
		File filesDir = this.mContext.getFilesDir();
		// One file per date, so counts restart each day.
		File file = new File(filesDir, DateUtils.getDate() + ".kc");
		if (file.exists()) {
			try {
				String content = FileOperator.readFileToString(file);
				JSONObject obj = new JSONObject(content);
				JSONArray categories = obj.getJSONArray(PVS);
				// i is declared outside the loop so that afterwards i == length means no entry
				// matched the type.
				int i = 0;
				if (categories != null) {
					for (i = 0; i < categories.length(); i++) {
						JSONObject jsonObject = categories.getJSONObject(i);
						int item = jsonObject.getInt(TYPE);
						if (item == type) {
							// Example: an existing {type:8, pv:4} becomes {type:8, pv:5}.
							jsonObject.put(PV, jsonObject.getInt(PV)+1);
							break;
						}
					}
					// No match, so a new entry for this type is appended with count 1.
					if (i == categories.length()) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put(TYPE, type);
							jsonObject.put(PV, 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						categories.put(jsonObject);
					}
				}
				// The whole object is rewritten over the file on every click.
				FileOperator.writeStringToFile(obj.toString(), file.getAbsolutePath());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			// First click of the day: the result is {themeId, terminalId, statDate, pvs:[{type,
			// pv:1}]}.
			String terminalId = DeviceUtils.getUniqueIdentification(context);
			JSONObject obj = new JSONObject();
			JSONObject jsonObject = new JSONObject();
			JSONArray categories = new JSONArray();
			try {
				obj.putOpt(THEME_ID, context.getString(R.string.theme_id));
				obj.putOpt(TERMINALID, terminalId);
				obj.putOpt(STAT_DATE, DateUtils.getDate());
				jsonObject.put(TYPE, type);
				jsonObject.put(PV, 1);
				categories.put(jsonObject);
				obj.put(PVS, categories);
			} catch (JSONException e) {
				// Whatever was built before the failure is still written to the file below.
				e.printStackTrace();
			}
			FileOperator.writeStringToFile(obj.toString(), file.getAbsolutePath());
		}
	}
}
