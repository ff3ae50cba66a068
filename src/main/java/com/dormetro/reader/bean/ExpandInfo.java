/*
 * Plain data holder with getter and setter pairs for two integer ids, several text and URL
 * strings, and an array of image URLs. Values are stored and returned as given, with no checks.
 */
package com.dormetro.reader.bean;

public class ExpandInfo {


	/**
	 * These fields have package access, so other classes in com.dormetro.reader.bean can read and
	 * write them without the accessors.
	 */
	int app_id;
	int ad_id;
	String title;
	String description;
	String app_name;
	String download_url;
	String html_url;
	String jump_url;
	String[] img_url;

	public int getAd_id() {
		return ad_id;
	}

	public int getApp_id() {
		return app_id;
	}

	public String getApp_name() {
		return app_name;
	}

	public String getDescription() {
		return description;
	}

	public String getDownload_url() {
		return download_url;
	}

	public String getHtml_url() {
		return html_url;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to it show up in this object.
	 */
	public String[] getImg_url() {
		return img_url;
	}

	public String getJump_url() {
		return jump_url;
	}

	public String getTitle() {
		return title;
	}

	public void setAd_id(int ad_id) {
		this.ad_id = ad_id;
	}

	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public void setHtml_url(String html_url) {
		this.html_url = html_url;
	}

	public void setImg_url(String[] img_url) {
		// Keeps the caller's array reference rather than a copy.
		this.img_url = img_url;
	}

	public void setJump_url(String jump_url) {
		this.jump_url = jump_url;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
