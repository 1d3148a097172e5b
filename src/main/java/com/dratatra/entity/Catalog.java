/*
 * Holds a chapter list and its floor count; floors reads 0 until set, and the list passed to
 * setArticles is kept as given.
 */
package com.dratatra.entity;

import java.util.List;

/**
 * 章节表. articles stays null until set.
 */
public class Catalog {
	/** 楼层数 */
	private int floors;
	private List<Article> articles;
	
	public int getFloors() {
		return floors;
	}
	public void setFloors(int floors) {
		this.floors = floors;
	}
	public List<Article> getArticles() {
		return articles;
	}
	public void setArticles(List<Article> articles) {
		this.articles = articles;
	}
}
