package com.dratatra.entity;

/**
 * 章节. Stored in catalog.data with JsonUtils.toJSON as articleId and articleName.
 */
public class Article {
	private String articleId;
	private String articleName;
	
	public String getArticleId() {
		return articleId;
	}
	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}
	public String getArticleName() {
		return articleName;
	}
	public void setArticleName(String articleName) {
		this.articleName = articleName;
	}
}
