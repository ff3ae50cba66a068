/*
 * Serializable record of a user's counts: read, fav, share, subs and todayread. It also holds a
 * ranked value kept as a String and a list of per-tag Ratio entries. Each Ratio holds a tag id, a
 * name and a double value. toString prints every field, including the list, which prints each
 * Ratio through its own toString.
 */
package com.dormetro.reader.bean;

import java.io.Serializable;
import java.util.List;

public class UserAchievement implements Serializable {

	private int read;
	private int fav;
	private int share;
	private int subs;
	private int todayread;
	/**
	 * Stored as text, not as a number.
	 */
	private String ranked;

	/**
	 * Stays null until setRatio is called. toString then prints "ratio=null".
	 */
	private List<Ratio> ratio;

	public int getFav() {
		return fav;
	}

	public String getRanked() {
		return ranked;
	}

	public List<Ratio> getRatio() {
		return ratio;
	}

	public int getRead() {
		return read;
	}

	public int getShare() {
		return share;
	}

	public int getSubs() {
		return subs;
	}

	public int getTodayread() {
		return todayread;
	}


	public void setFav(int fav) {
		this.fav = fav;
	}

	public void setRanked(String ranked) {
		this.ranked = ranked;
	}

	public void setRatio(List<Ratio> ratio) {
		this.ratio = ratio;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public void setSubs(int subs) {
		this.subs = subs;
	}

	public void setTodayread(int todayread) {
		this.todayread = todayread;
	}


	@Override
	public String toString() {
		return "UserAchievement [read=" + read + ", fav=" + fav + ", share=" + share + ", subs=" + subs + ", todayread=" + todayread + ", ranked=" + ranked + ", ratio=" + ratio + "]";
	}

	/**
	 * A non-static inner class, so each Ratio instance is tied to an enclosing UserAchievement.
	 */
	public class Ratio {

		private int tagid;
		private String tagname;
		private double tagvalue;

		public int getTagid() {
			return tagid;
		}

		public String getTagname() {
			return tagname;
		}

		public double getTagvalue() {
			return tagvalue;
		}

		public void setTagid(int tagid) {
			this.tagid = tagid;
		}

		public void setTagname(String tagname) {
			this.tagname = tagname;
		}

		public void setTagvalue(double tagvalue) {
			this.tagvalue = tagvalue;
		}

		@Override
		public String toString() {
			return "Ratio [tagid=" + tagid + ", tagname=" + tagname + ", tagvalue=" + tagvalue + "]";
		}

	}
}
