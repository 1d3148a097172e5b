/*
 * Carries one comment as plain strings: its id and text, the content item it belongs to, the id of
 * the comment it answers and the input hint, all read and written through accessors with no
 * checks.
 */
package com.dratatra.entity;

/**
 * 评论. Plain holder; every field is null until set.
 */
public class Comment {
	private String commentId;
	private String content;
	/**
	 * The content fields are independent strings; nothing here links them to each other or to
	 * commentId.
	 */
	private String contentId;
	private String contentTitle;
	private String imageUrl;
	private String wapUrl;
	/** 回复的评论id */
	private String replyCommentId;
	/** 输入框提示文字 */
	private String placeHolder;
	
	public String getCommentId() {
		return commentId;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getContentId() {
		return contentId;
	}
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	public String getContentTitle() {
		return contentTitle;
	}
	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getWapUrl() {
		return wapUrl;
	}
	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}
	public String getReplyCommentId() {
		return replyCommentId;
	}
	public void setReplyCommentId(String replyCommentId) {
		this.replyCommentId = replyCommentId;
	}
	/**
	 * The hint is kept exactly as given, so null stays null.
	 */
	public String getPlaceHolder() {
		return placeHolder;
	}
	public void setPlaceHolder(String placeHolder) {
		this.placeHolder = placeHolder;
	}
}
