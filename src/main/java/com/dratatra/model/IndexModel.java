/*
 * Fetches the home-page configuration from the server and caches it on the device: the Index in
 * preferences, plus area, shelf and push settings and an unpacked resource archive. getIndexInfo
 * is the main path. It reads the stored Index, sends its resource version and the first area's md5
 * as headers, and retries on socket timeouts. On any failure it returns the stored Index; on
 * success buildIndex, savePush, saveShelfPageData, saveAreas and saveResourceData each persist
 * their part of the "data" object. The Index round-trips as JSON under "index_info_key", and
 * Recommend does the same under "recommend_info_key".
 */
package com.dratatra.model;

import android.content.Context;

import com.dratatra.common.Config;
import com.dratatra.common.Constants;
import com.dratatra.common.LogConstants;
import com.dratatra.common.URLConstants;
import com.dratatra.entity.Area;
import com.dratatra.entity.Index;
import com.dratatra.entity.Log;
import com.dratatra.entity.Push;
import com.dratatra.entity.Recommend;
import com.dratatra.entity.Shelf;
import com.dratatra.util.FileUtil;
import com.dratatra.util.HttpResult;
import com.dratatra.util.HttpUtils;
import com.dratatra.util.JsonUtils;
import com.dratatra.util.LogUtil;
import com.dratatra.util.StringUtil;
import com.dratatra.util.Util;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexModel extends AbstractModel {

	/**
	 * Returns null when the request fails or any of the four keys is missing, since getString
	 * throws and the catch returns null; on success the value is cached through saveRecommend
	 * before it is returned.
	 */
	public static Recommend loadRecommend(Context context) {
		String url = Config.getBaseUrl(context) + URLConstants.RECOMMEND_URL;
		HttpResult result = HttpUtils.requestURLForJson(url, null,
				Util.buildStaticHeaders(context));

		if (!result.isSuccess()) {
			return null;
		} else {
			try {
				JSONObject jsonObj = result.getData();
				Recommend recommend = new Recommend();
				recommend.setUrl(jsonObj.getString("download_url"));
				recommend.setImage(jsonObj.getString("icon"));
				recommend.setTitle(jsonObj.getString("app_name"));
				recommend.setContent(jsonObj.getString("slogan"));
				saveRecommend(context, recommend);
				return recommend;
			} catch (Exception e) {
				LogUtil.error(e);
				return null;
			}
		}
	}

	public static void saveRecommend(Context context, Recommend recommend) {
		PreferenceModel.instance(context).saveSystemProperties(
				"recommend_info_key",
				JsonUtils.toJSON(recommend).toString(), Types.STRING);
	}

	/**
	 * Reads the cached value back by the keys content, image, title and url, not by the server
	 * keys used in loadRecommend.
	 */
	public static Recommend getRecommendFromLocal(Context context) {
		String value = (String) PreferenceModel.instance(context)
				.getSystemProperties("recommend_info_key", "",
						Types.STRING);
		// An empty value means nothing has been cached yet, so null is returned rather than an
		// empty Recommend.
		if (StringUtil.isEmpty(value)) {
			return null;
		}

		try {
			JSONObject jsonObj = new JSONObject(value);
			Recommend recommend = new Recommend();
			recommend.setContent(JsonUtils.getString(jsonObj, "content", ""));
			recommend.setImage(JsonUtils.getString(jsonObj, "image", ""));
			recommend.setTitle(JsonUtils.getString(jsonObj, "title", ""));
			recommend.setUrl(JsonUtils.getString(jsonObj, "url", ""));
			return recommend;
		} catch (JSONException e) {
			LogUtil.error(e);
			return null;
		}
	}

	/**
	 * Returns true only when the server answers status 1000 with a data object. Then the four
	 * update fields of the stored Index are replaced, or cleared when there is no "update" object,
	 * and the Index is saved again. Its other fields are left as stored.
	 */
	public static boolean getUpgrateInfo(Context context) {
		if (!Util.hasNetwork(context)) {
			return false;
		}

		Index oldIndex = null;
		String retStr = null;

		String url = Config.getBaseUrl(context) + URLConstants.UPGRATE_URL;
		try {
			LogUtil.debug("get index data[" + url + "]");
			retStr = HttpUtils.requestURL(url, null,
					Util.buildStaticHeaders(context));
		} catch (Exception e) {
			LogUtil.error("连接登录服务器失败", e);
			return false;
		}
		if (Validators.isEmpty(retStr)) {
			return false;
		}

		LogUtil.info("服务器返回的内容：" + retStr);
		try {
			JSONObject jsonObj = new JSONObject(retStr);
			int status = JsonUtils.getInt(jsonObj, "status", -1);
			if (status != 1000) {
				return false;
			} else {
				JSONObject dataObj = JsonUtils.getJSONObject(jsonObj, "data");
				if (dataObj == null) {
					return false;
				} else {
					oldIndex = getIndexInfoFromLocal(context);
					JSONObject upgrateObj = JsonUtils.getJSONObject(dataObj,
							"update");
					if (upgrateObj == null) {
						oldIndex.setVersionNo("");
						oldIndex.setVersionUrl("");
						oldIndex.setVersionDesc("");
						oldIndex.setForceUpgrate(0);
					} else {
						oldIndex.setVersionNo(JsonUtils.getString(upgrateObj,
								"versionNo", ""));
						oldIndex.setVersionUrl(JsonUtils.getString(upgrateObj,
								"url", ""));
						oldIndex.setVersionDesc(JsonUtils.getString(upgrateObj,
								"updateInformation", ""));
						oldIndex.setForceUpgrate(JsonUtils.getInt(upgrateObj,
								"isForce", 0));
					}
					saveIndexInfo(context, oldIndex);
					return true;
				}
			}
		} catch (JSONException e) {
			LogUtil.error(e);
			return false;
		}
	}

	/**
	 * Without a network the stored Index is returned unchanged and no request is made.
	 */
	public static Index getIndexInfo(Context context) {
		if (!Util.hasNetwork(context)) {
			return getIndexInfoFromLocal(context);
		}

		Index oldIndex = getIndexInfoFromLocal(context);
		String oldResourceVersion = oldIndex.getResourceVersion();

		Map<String, String> param = null;
		Map<String, String> headersMaps = Util.buildStaticHeaders(context);

		// The md5 header is empty when there are no areas or the first area's cached page file is
		// missing, so the stored hash is only sent when the page it describes is on disk.
		List<Area> areaList = AreaModel.get(context);
		if (areaList.isEmpty()) {
			headersMaps.put("md5", "");
		} else {
			Area area = areaList.get(0);
			File file = new File(Constants.HTML_PATH + "area_"
					+ area.getAreaId() + ".html");
			if (file.exists()) {
				headersMaps.put("md5", area.getMd5());
			} else {
				headersMaps.put("md5", "");
			}
		}
		// The stored resource version goes out as a header; the same value is put back further
		// down if unpacking the new resources fails.
		headersMaps.put("resourceVersion", oldResourceVersion);

		String url = Config.getBaseUrl(context) + URLConstants.INDEX_URL;
		String retStr = null;
		// One Log covers the whole request. Every failure path uploads it with success unset,
		// while the success path marks it successful before uploading.
		Log log = new Log(LogConstants.INDEX_LOG, UserModel
				.getUser(context).getUserId());

		// Timeouts are logged and retried, for three attempts in all; any other exception returns
		// local data at once. Example: timeout, timeout, success breaks out with retStr set after
		// two failure logs. Three timeouts leave retStr null, and the empty check below returns
		// local data.
		int RETRY_COUNT = 3;
		for (int i = 0; i < RETRY_COUNT; i++) {
			try {
				LogUtil.debug("get index data[" + url + "]");
				retStr = HttpUtils.requestURL(url, param, headersMaps);

				break;
			} catch (SocketTimeoutException e) {
				uploadLog(context, log, true);
				continue;
			} catch (Exception e) {
				LogUtil.error("连接登录服务器失败", e);
				uploadLog(context, log, true);
				return getIndexInfoFromLocal(context);
			}
		}
		if (Validators.isEmpty(retStr)) {
			uploadLog(context, log, true);
			return getIndexInfoFromLocal(context);
		}

		LogUtil.info("服务器返回的内容：" + retStr);
		try {
			// The server's startTime and accessTime are copied into the log before the status
			// check, so failed-status uploads carry them too.
			JSONObject jsonObj = new JSONObject(retStr);
			log.setBusinessRequestTime(JsonUtils.getString(jsonObj,
					"startTime", ""));
			log.setBusinessResponseTime(JsonUtils.getLong(jsonObj, "accessTime",
					0L));

			JSONObject dataObj = JsonUtils.getJSONObject(jsonObj, "data");
			int status = JsonUtils.getInt(jsonObj, "status", -1);
			if (status != 1000) {
				uploadLog(context, log, true);
				return getIndexInfoFromLocal(context);
			}
			if (dataObj == null) {
				uploadLog(context, log, true);
				return getIndexInfoFromLocal(context);
			}

			log.setRequestSuccess(true);
			uploadLog(context, log, true);

			// buildIndex changes oldIndex in place and saves it, new resource version included,
			// before any resources are unpacked. The object returned below is this same instance.
			buildIndex(context, oldIndex, dataObj); // 保存跟index相关的数据
			savePush(context, dataObj); // 保存与推送相关的数据
			saveShelfPageData(context, dataObj); // 保存书架相关的数据
			saveAreas(context, dataObj,
					JsonUtils.getString(jsonObj, "homepageData", ""));
			// On a caching failure the previous resource version goes back on the stored index,
			// so the next request asks for the resources that were not unpacked.
			if (!saveResourceData(context,
					JsonUtils.getString(jsonObj, "resourceData", ""))) { // 缓存资源失败时恢复原来的资源版本号
				oldIndex.setResourceVersion(oldResourceVersion);
				saveIndexInfo(context, oldIndex);
			}
			return oldIndex;
		} catch (JSONException e) {
			LogUtil.error(e);
			uploadLog(context, log, true);
			return getIndexInfoFromLocal(context);
		}
	}

	/**
	 * 保存频道与频道内的栏目
	 */
	private static void saveAreas(Context context, JSONObject dataObj,
			String pageData) {
		// With no channels the stored areas are left untouched.
		JSONArray channelArr = JsonUtils.getJSONArray(dataObj, "channels");

		if (channelArr.length() == 0) {
			return;
		}
		// 首先只是加载第一个频道
		List<Area> list = new ArrayList<Area>();
		try {
			// channelArr is reused to hold the areas array of the first channel.
			channelArr = JsonUtils.getJSONArray((JSONObject) channelArr.get(0),
					"areas");

			for (int i = 0; i < channelArr.length(); i++) {
				JSONObject jsonObj = channelArr.getJSONObject(i);
				Area area = new Area();
				area.setAreaId(JsonUtils.getString(jsonObj, "id", ""));
				area.setName(JsonUtils.getString(jsonObj, "areaname", ""));
				area.setUrl(JsonUtils.getString(jsonObj, "url", ""));
				area.setImgPath(JsonUtils.getString(jsonObj, "imgPath", ""));
				// An area is fixed only when isVariable is 0; a missing key defaults to 1, which
				// means not fixed.
				area.setFixed(JsonUtils.getInt(jsonObj, "isVariable", 1) == 0);

				// Only the first area gets the refresh time and the md5 of the data object,
				// matching getIndexInfo, which reads the md5 from areaList.get(0).
				if (i == 0) {
					area.setLatestRefresh(StringUtil.formatDate(new Date()));
					area.setMd5(JsonUtils.getString(dataObj, "md5", ""));
				}

				list.add(area);
			}
			// A JSONException inside the loop skips this save, so a partly built list is never
			// stored.
			AreaModel.save(context, list, pageData);
		} catch (JSONException e) {
			LogUtil.error(e);
		}
	}

	/**
	 * 保存书架相关的数据
	 */
	private static void saveShelfPageData(Context context, JSONObject dataObj) {
		Shelf shelf = ShelfModel.get(context);
		// Only the string "1" counts as true; a missing key defaults to "0", which gives false.
		shelf.setHasNewUpdate(JsonUtils.getString(dataObj, "isNew", "0").equals(
				"1"));
		shelf.setHasNewMessage(JsonUtils.getString(dataObj, "isNewComment", "0")
				.equals("1"));
		ShelfModel.save(context, shelf, null);
	}

	/**
	 * 缓存初始化数据
	 * 
	 * @param context
	 * @param resourceData
	 * @return true, 缓存资源成功，否则失败
	 */
	private static boolean saveResourceData(Context context,
			String resourceData) {
		// Empty resource data counts as success, so the new resource version already saved by
		// buildIndex is kept.
		if (StringUtil.isEmpty(resourceData)) {
			return true;
		}

		DataOutputStream dataOut = null;
		String zipFilePath = Constants.TEMP_PATH + "resource.zip";
		try {
			File file = new File(Constants.TEMP_PATH);
			if (!file.exists()) {
				FileUtils.forceMkdir(file);
			}

			dataOut = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(zipFilePath)));
			// ISO-8859-1 encodes each char from U+0000 to U+00FF as a single byte, so a string
			// carrying bytes in that range is written back byte for byte.
			dataOut.write(resourceData.getBytes("ISO-8859-1"));
			// Flushing pushes the buffered bytes into the file before ZipFile opens it; the stream
			// itself is closed only in the finally block.
			dataOut.flush();

			// Every entry is checked before anything is unpacked. An entry that resolves outside
			// the destination throws IOException, which is caught, and false is returned with
			// nothing extracted.
			checkZipEntries(zipFilePath, Constants.RESOURCE_PATH);
			FileUtil.unzipFile(zipFilePath, Constants.RESOURCE_PATH);
			return true;
		} catch (Exception e) {
			LogUtil.error(e);
			return false;
		} finally {
			if (dataOut != null) {
				try {
					dataOut.close();
				} catch (IOException e) {
					LogUtil.error(e);
				}
			}

			// The temporary zip is deleted after success or failure, once its stream has been
			// closed.
			File zipFile = new File(zipFilePath);
			if (zipFile.exists()) {
				try {
					FileUtils.forceDelete(zipFile);
				} catch (IOException e) {
					LogUtil.error(e);
				}
			}
		}
	}

	/**
	 * Resolves each entry against the canonical destination and throws unless the result is the
	 * destination itself or lies under it. basePrefix ends in a separator so that a sibling such
	 * as /data/res2 does not pass as a child of /data/res. Example: base /data/res, entry "../x"
	 * resolves to /data/x and throws, while "a/b.png" resolves to /data/res/a/b.png and passes.
	 */
	private static void checkZipEntries(String zipFilePath, String destDir)
			throws IOException {
		File base = new File(destDir).getCanonicalFile();
		String basePrefix = base.getPath().endsWith(File.separator) ? base
				.getPath() : base.getPath() + File.separator;
		ZipFile zip = new ZipFile(zipFilePath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(base, entry.getName()).getCanonicalFile();
				if (!target.equals(base)
						&& !target.getPath().startsWith(basePrefix)) {
					throw new IOException("Invalid zip entry: "
							+ entry.getName());
				}
			}
		} finally {
			zip.close();
		}
	}

	/**
	 * 从缓存文件加载首页数据
	 */
	public static String getIndexPageDataFromLocal() {
		// Returns "" when the file is missing or cannot be read; readFileToString(File) decodes
		// with the platform default charset.
		File file = new File(Constants.HTML_PATH + "index.html");
		if (!file.exists()) {
			return "";
		}

		try {
			return FileUtils.readFileToString(file);
		} catch (Exception e) {
			LogUtil.error(e);
		}

		return "";
	}

	/**
	 * Copies the top-level fields of the data object onto the stored Index. Missing log fields
	 * default to 0 here, unlike 50 and 1 when the stored JSON is read back. The resource version
	 * is replaced only when a "resource" object is present. The refresh time is stamped with the
	 * current date before saving.
	 */
	private static void buildIndex(Context context, Index oldIndex,
			JSONObject jsonObj) {
		oldIndex.setSchemeId(JsonUtils.getString(jsonObj, "schemeId", ""));
		oldIndex.setLoginImage(JsonUtils.getString(jsonObj, "loginImage", ""));
		oldIndex.setUserId(JsonUtils.getString(jsonObj, "userid", ""));
		oldIndex.setLogSize(JsonUtils.getInt(jsonObj, "logSize", 0));
		oldIndex.setLogSwitch(JsonUtils.getInt(jsonObj, "logSwitch", 0));
		oldIndex.setLogThreshold(JsonUtils.getInt(jsonObj, "logThreshold", 0));
		oldIndex.setAreaAddSwitch(JsonUtils.getInt(jsonObj, "areaAddSwitch", 0));

		// 获取版本信息
		JSONObject upgrateObj = JsonUtils.getJSONObject(jsonObj, "update");
		if (upgrateObj != null) {
			oldIndex.setVersionNo(JsonUtils.getString(upgrateObj, "versionNo",
					""));
			oldIndex.setVersionUrl(JsonUtils.getString(upgrateObj, "url", ""));
			oldIndex.setForceUpgrate(JsonUtils.getInt(upgrateObj, "isForce", 0));
			oldIndex.setVersionDesc(JsonUtils.getString(upgrateObj,
					"updateInformation", ""));
		} else {
			oldIndex.setVersionNo("");
			oldIndex.setVersionUrl("");
			oldIndex.setForceUpgrate(0);
			oldIndex.setVersionDesc("");
		}

		// 获取资源信息
		JSONObject resourceObj = JsonUtils.getJSONObject(jsonObj, "resource");
		if (resourceObj != null) {
			oldIndex.setResourceVersion(JsonUtils.getString(resourceObj,
					"resourceVersion", ""));
		}

		oldIndex.setLatestRefresh(StringUtil.formatDate(new Date()));
		saveIndexInfo(context, oldIndex);
	}

	/**
	 * Missing push keys become 0, so each save overwrites all five stored push settings.
	 */
	private static void savePush(Context context, JSONObject jsonObj) {
		Push push = PushModel.get(context);
		push.setPushInterval(JsonUtils.getInt(jsonObj, "pushInterval", 0));
		push.setPushMode(JsonUtils.getInt(jsonObj, "pushModel", 0));
		push.setPushSwitch(JsonUtils.getInt(jsonObj, "pushSwitch", 0));
		push.setPushTimeBegin(JsonUtils.getInt(jsonObj, "pushTimeBegin", 0));
		push.setPushTimeEnd(JsonUtils.getInt(jsonObj, "pushTimeEnd", 0));
		PushModel.save(context, push);
	}

	/**
	 * The "{}" default builds an Index with all default values; null is returned only when the
	 * stored string is not valid JSON.
	 */
	public static Index getIndexInfoFromLocal(Context context) {
		String value = (String) PreferenceModel.instance(context)
				.getSystemProperties("index_info_key", "{}",
						Types.STRING);
		Index index = null;

		try {
			index = buildIndex(value);
		} catch (JSONException e) {
			LogUtil.error(e);
		}

		return index;
	}

	/**
	 * Missing stored keys fall back to defaults, with logSize 50 and logSwitch 1. channelId and
	 * the four has-flags are read here but never set by the server paths in this class, so they
	 * keep whatever was last stored.
	 */
	private static Index buildIndex(String value) throws JSONException {
		JSONObject jsonObj = new JSONObject(value);
		Index index = new Index();
		index.setChannelId(JsonUtils.getString(jsonObj, "channelId", ""));
		index.setSchemeId(JsonUtils.getString(jsonObj, "schemeId", ""));
		index.setLoginImage(JsonUtils.getString(jsonObj, "loginImage", ""));
		index.setVersionNo(JsonUtils.getString(jsonObj, "versionNo", ""));
		index.setVersionUrl(JsonUtils.getString(jsonObj, "versionUrl", ""));
		index.setForceUpgrate(JsonUtils.getInt(jsonObj, "forceUpgrate", 0));
		index.setUserId(JsonUtils.getString(jsonObj, "userId", ""));
		index.setLatestRefresh(JsonUtils.getString(jsonObj, "latestRefresh", ""));

		index.setResourceVersion(JsonUtils
				.getString(jsonObj, "resourceVersion", ""));
		index.setVersionDesc(JsonUtils.getString(jsonObj, "versionDesc", ""));
		index.setLogSize(JsonUtils.getInt(jsonObj, "logSize", 50));
		index.setLogSwitch(JsonUtils.getInt(jsonObj, "logSwitch", 1));
		index.setLogThreshold(JsonUtils.getInt(jsonObj, "logThreshold", 0));
		index.setAreaAddSwitch(JsonUtils.getInt(jsonObj, "areaAddSwitch", 0));
		index.setHasAreaCustom(JsonUtils.getBoolean(jsonObj, "hasAreaCustom",
				false));
		index.setHasCenterShelf(JsonUtils.getBoolean(jsonObj, "hasCenterShelf",
				false));
		index.setHasDetailFollow(JsonUtils.getBoolean(jsonObj,
				"hasDetailFollow", false));
		index.setHasShelfCenter(JsonUtils.getBoolean(jsonObj, "hasShelfCenter",
				false));

		return index;
	}

	/**
	 * Replaces the whole stored JSON, so every field of the given Index overwrites what was there.
	 */
	public static void saveIndexInfo(Context context, Index oldIndex) {
		PreferenceModel.instance(context).saveSystemProperties(
				"index_info_key", JsonUtils.toJSON(oldIndex).toString(),
				Types.STRING);
	}

	/**
	 * Clearing only the resource version makes the next getIndexInfo send an empty resourceVersion
	 * header while every other stored field is kept.
	 */
	public static void clear(Context context) {
		Index index = getIndexInfoFromLocal(context);
		index.setResourceVersion("");
		saveIndexInfo(context, index);
	}
}
