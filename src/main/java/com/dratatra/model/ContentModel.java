/*
 * Fetches a content item's chapter list and HTML pages from the server and caches them under
 * Constants.HTML_PATH/<contentId>/, and keeps a preference-backed list of recently read content
 * ids. getCatalog tries the network, parses with buildCatalog and persists with saveCatalogData to
 * catalog.data; any failure falls back to getCatalogFromLocal, which reads that file back. Each
 * network attempt builds a Log and passes it to uploadLog, setting requestSuccess only once usable
 * data has arrived. getData and getCatalogData write HTML files and return whether one was saved.
 * add and get share the "content_info_key" preference as a colon-joined string.
 */
package com.dratatra.model;

import android.content.Context;

import com.dratatra.common.Config;
import com.dratatra.common.Constants;
import com.dratatra.common.LogConstants;
import com.dratatra.common.URLConstants;
import com.dratatra.entity.Article;
import com.dratatra.entity.Catalog;
import com.dratatra.entity.Log;
import com.dratatra.util.HttpUtils;
import com.dratatra.util.JsonUtils;
import com.dratatra.util.LogUtil;
import com.dratatra.util.StringUtil;
import com.dratatra.util.Util;
import com.winupon.andframe.bigapple.utils.StringUtils;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentModel extends AbstractModel {
	/**
	 * add evicts the oldest id once the set reaches this size, so at most 49 ids are stored: 49
	 * stored plus one new gives 50, then one is removed.
	 */
	public static final int MAX_NUM = 50;
	/**
	 * Ids are joined with this separator, so an id that itself contains ":" comes back from get as
	 * several ids.
	 */
	public static final String SPLITER = ":";

	/**
	 * 获取章节表<br/> 有网络，去网络端获取,获取失败去本地获取<br/>
	 * -没有网络，从本地获取
	 */
	public static Catalog getCatalog(Context context, String contentId) {
		Catalog catalog = null;
		// Without a network only the cached catalog is tried, which may be null.
		if (!Util.hasNetwork(context)) {
			return getCatalogFromLocal(context, contentId);
		} else {
			String url = Config.getBaseUrl(context)
					+ URLConstants.CATALOG_DATA_URL + "?contentId="
					+ contentId;
			Log log = new Log(LogConstants.CATALOG_DATA_LOG, contentId);
			String retStr = null;
			try {
				LogUtil.debug("get catalog data[" + url + "]");
				retStr = HttpUtils.requestURL(url, null,
						Util.buildStaticHeaders(context));
			} catch (Exception e) {
				LogUtil.error("连接登录服务器失败", e);
				// Every failure path uploads the log before falling back, so the server-side log
				// records the failed attempt.
				uploadLog(context, log, false);
				return getCatalogFromLocal(context, contentId);
			}

			LogUtil.info("服务器返回的内容：" + retStr);
			if (Validators.isEmpty(retStr)) {
				uploadLog(context, log, false);
				// 从本地获取
				return getCatalogFromLocal(context, contentId);
			} else {
				try {
					JSONObject json = new JSONObject(retStr);
					log.setBusinessRequestTime(JsonUtils.getString(json,
							"startTime", ""));
					log.setBusinessResponseTime(JsonUtils.getLong(json,
							"accessTime", 0));
					JSONObject dataJson = JsonUtils.getJSONObject(json, "data");
					int status = JsonUtils.getInt(json, "status", -1);
					// Only status 1000 counts as success; a response without "status" reads as -1
					// and falls back to the local copy.
					if (status != 1000) {
						uploadLog(context, log, false);
						// 从本地获取
						return getCatalogFromLocal(context, contentId);
					} else {
						if (dataJson == null) {
							uploadLog(context, log, false);
							// 从本地获取
							return getCatalogFromLocal(context, contentId);
						} else {
							// buildCatalog returns null for an empty chapter list or an unreadable
							// entry, which is treated like any other failure.
							catalog = buildCatalog(dataJson);
							if (catalog == null) {
								uploadLog(context, log, false);
								// 从本地获取
								return getCatalogFromLocal(context, contentId);
							} else {
								// If saveCatalogData throws, the outer catch uploads the log a
								// second time with the success flag already set and returns the
								// local copy instead of the fetched catalog.
								log.setRequestSuccess(true);
								uploadLog(context, log, false);
								saveCatalogData(contentId, catalog);
								return catalog;
							}
						}
					}
				} catch (Exception e) {
					LogUtil.error(e);
					uploadLog(context, log, false);
					// 从本地获取
					return getCatalogFromLocal(context, contentId);
				}
			}
		}
	}
	
	/**
	 * Returns null when the directory or catalog.data is missing, the JSON is invalid or there is
	 * no "articles" array. Missing ids default to "1" and missing names to a placeholder title.
	 */
	public static Catalog getCatalogFromLocal(Context context, String contentId) {
		String path = Constants.HTML_PATH + contentId + "/";
		File dir = new File(path);
		if(!dir.exists()) {
			return null;
		}
		
		try {
			// The directory can exist without catalog.data because getData creates it; the read
			// then throws and null is returned.
			String catalogstr = FileUtils.readFileToString(new File(path+"catalog.data"));
			JSONObject json = new JSONObject(catalogstr);
			JSONArray array = JsonUtils.getJSONArray(json, "articles");
			if(array == null) {
				return null;
			}
			Catalog catalog = new Catalog();
			int floors = JsonUtils.getInt(json, "floors", 0);
			catalog.setFloors(floors);
			List<Article> articles = new ArrayList<Article>();
			catalog.setArticles(articles);
			for(int i=0;i<array.length();i++) {
				JSONObject json2 = array.getJSONObject(i);
				Article article = new Article();
				article.setArticleId(JsonUtils.getString(json2, "articleId", "1"));
				article.setArticleName(JsonUtils.getString(json2, "articleName", "未知标题"));
				articles.add(article);
			}
			return catalog;
		} catch(Exception e) {
			LogUtil.error(e);
			return null;
		}
	}
	
	/**
	 * Converts the server's "catalogList" into a Catalog, reading "id" and "name" per entry;
	 * missing ids become "0".
	 */
	private static Catalog buildCatalog(JSONObject dataJson) {
		JSONArray array = JsonUtils.getJSONArray(dataJson, "catalogList");
		// 章节表为空
		if(array.length() == 0) {
			return null;
		}
		Catalog catalog = new Catalog();
		List<Article> articles = new ArrayList<Article>();
		catalog.setArticles(articles);
		try {
			for (int i=0;i<array.length();i++) {
				JSONObject json = array.getJSONObject(i);
				Article article = new Article();
				article.setArticleId(JsonUtils.getString(json, "id", "0"));
				article.setArticleName(JsonUtils.getString(json, "name", "未知标题"));
				articles.add(article);
				// Floors come only from the last entry's floorEnd; for entries ending with
				// floorEnd 120, floors is 120.
				if(i==array.length()-1) {
					catalog.setFloors(JsonUtils.getInt(json, "floorEnd", 0));
				}
			}
		} catch(JSONException e) {
			LogUtil.error(e);
			return null;
		}
		return catalog;
	}

	/**
	 * 每看一篇文章 ，就记录一条到文章表中
	 */
	public static void add(Context context, String contentId) {
		// Reads the stored set, appends the id, trims and writes the whole list back, so order is
		// oldest first.
		Set<String> set = get(context);
		// A repeated id keeps its earlier position in the LinkedHashSet and does not change the
		// size, so no eviction happens.
		set.add(contentId);
		if(set.size()==MAX_NUM) {
			// The first element of a LinkedHashSet's iterator is the earliest inserted, so the
			// oldest read is dropped.
			set.remove(set.iterator().next());
		}
		PreferenceModel.instance(context).saveSystemProperties(
				"content_info_key",
				StringUtils.join(set.iterator(), SPLITER), Types.STRING);
	}
	
	/**
	 * 获取每看文章表
	 */
	public static Set<String> get(Context context) {
		// An unset preference gives "", which splits to a single empty piece and yields an empty
		// set.
		String contentInfo = (String) PreferenceModel.instance(context)
				.getSystemProperties("content_info_key", "",
						Types.STRING);
		Set<String> set = new LinkedHashSet<String>();
		String[] arr = contentInfo.split(SPLITER);
		for(int i=0;i<arr.length;i++) {
			// Skips empty pieces produced by an empty string or adjacent separators.
			if(StringUtil.isEmpty(arr[i])) {
				continue;
			}
			set.add(arr[i]);
		}
		return set;
	}
	
	/**
	 * 设备有网络，从网络获取文章内容，并记录到HTML_PATH下的[contentId]/目录中<br/>
	 * 设备没网络，无法获取<br/>
	 */
	public static boolean getData(Context context, String contentId, String articleId) {
		if (!Util.hasNetwork(context)) {
			return false;
		} else {
			String url = Config.getBaseUrl(context)
					+ URLConstants.CONTENT_URL + "?contentId=" + contentId + "&articleId=" + articleId;
			Log log = new Log(LogConstants.CONTENT_LOG, contentId + "_" + articleId);
			String retStr = null;
			try {
				LogUtil.debug("get content data[" + url + "]");
				retStr = HttpUtils.requestURL(url, null,
						Util.buildStaticHeaders(context));
			} catch (Exception e) {
				LogUtil.error("连接登录服务器失败", e);
				uploadLog(context, log, false);
				return false;
			}

			LogUtil.info("服务器返回的内容：" + retStr);
			if (Validators.isEmpty(retStr)) {
				uploadLog(context, log, false);
				return false;
			} else {
				try {
					JSONObject json = new JSONObject(retStr);
					log.setBusinessRequestTime(JsonUtils.getString(json,
							"startTime", ""));
					log.setBusinessResponseTime(JsonUtils.getLong(json,
							"accessTime", 0));
					JSONObject dataJson = JsonUtils.getJSONObject(json, "data");
					int status = JsonUtils.getInt(json, "status", -1);
					if (status != 1000) {
						uploadLog(context, log, false);
						return false;
					} else {
						if (dataJson == null) {
							uploadLog(context, log, false);
							return false;
						} else {
							String html = JsonUtils.getString(dataJson, "html", "");
							if(StringUtil.isEmpty(html)) {
								uploadLog(context, log, false);
								return false;
							} else {
								// The log is uploaded as successful before the file is written, so
								// a write failure still returns false from the catch after a
								// second upload.
								log.setRequestSuccess(true);
								uploadLog(context, log, false);
								String path = Constants.HTML_PATH + contentId + "/";
								File dir = new File(path);
								if(!dir.exists()) {
									// forceMkdir also creates missing parent directories.
									FileUtils.forceMkdir(dir);
								}
								FileUtils.writeStringToFile(new File(path + contentId + "_" + articleId + ".html"), html);
								return true;
							}
						}
					}
				} catch (Exception e) {
					LogUtil.error(e);
					uploadLog(context, log, false);
					return false;
				}
			}
		}
	}
	
	/**
	 * Writes {"floors":N,"articles":[...]} by hand, placing a comma only between entries; two
	 * articles give [a,b]. IOException reaches the caller.
	 */
	private static void saveCatalogData(String contentId, Catalog catalog) throws IOException {
		if(catalog==null) {
			return;
		}
		String path = Constants.HTML_PATH + contentId + "/";
		File dir = new File(path);
		if(!dir.exists()) {
			FileUtils.forceMkdir(dir);
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"floors\":" + catalog.getFloors());
		sb.append(",\"articles\":[");
		List<Article> articles = catalog.getArticles();
		for(int i=0;i<articles.size();i++) {
			Article article = articles.get(i);
			sb.append(JsonUtils.toJSON(article).toString());
			if(i!=articles.size()-1) {
				sb.append(",");
			}
		}
		sb.append("]");
		sb.append("}");
		FileUtils.writeStringToFile(new File(path+"catalog.data"), sb.toString());
	}
	
	/**
	 * Same flow as getData but requests CATALOG_URL and writes <contentId>_catalog.html; articleId
	 * is used only in the query and the log key, and the log type is CONTENT_LOG.
	 */
	public static boolean getCatalogData(Context context, String contentId, String articleId) {
		if (!Util.hasNetwork(context)) {
			return false;
		} else {
			String url = Config.getBaseUrl(context)
					+ URLConstants.CATALOG_URL + "?contentId=" + contentId + "&articleId=" + articleId;
			Log log = new Log(LogConstants.CONTENT_LOG, contentId + "_" + articleId);
			String retStr = null;
			try {
				LogUtil.debug("get catalog data[" + url + "]");
				retStr = HttpUtils.requestURL(url, null,
						Util.buildStaticHeaders(context));
			} catch (Exception e) {
				LogUtil.error("连接登录服务器失败", e);
				uploadLog(context, log, false);
				return false;
			}

			LogUtil.info("服务器返回的内容：" + retStr);
			if (Validators.isEmpty(retStr)) {
				uploadLog(context, log, false);
				return false;
			} else {
				try {
					JSONObject json = new JSONObject(retStr);
					log.setBusinessRequestTime(JsonUtils.getString(json,
							"startTime", ""));
					log.setBusinessResponseTime(JsonUtils.getLong(json,
							"accessTime", 0));
					JSONObject dataJson = JsonUtils.getJSONObject(json, "data");
					int status = JsonUtils.getInt(json, "status", -1);
					if (status != 1000) {
						uploadLog(context, log, false);
						return false;
					} else {
						if (dataJson == null) {
							uploadLog(context, log, false);
							return false;
						} else {
							// An empty or missing "html" is treated as failure, so no empty file
							// is ever written.
							String html = JsonUtils.getString(dataJson, "html", "");
							if(StringUtil.isEmpty(html)) {
								uploadLog(context, log, false);
								return false;
							} else {
								log.setRequestSuccess(true);
								uploadLog(context, log, false);
								String path = Constants.HTML_PATH + contentId + "/";
								File dir = new File(path);
								if(!dir.exists()) {
									FileUtils.forceMkdir(dir);
								}
								// A later call for the same content overwrites this file, whatever
								// articleId was passed.
								FileUtils.writeStringToFile(new File(path + contentId + "_catalog.html"), html);
								return true;
							}
						}
					}
				} catch (Exception e) {
					LogUtil.error(e);
					uploadLog(context, log, false);
					return false;
				}
			}
		}
	}
}
