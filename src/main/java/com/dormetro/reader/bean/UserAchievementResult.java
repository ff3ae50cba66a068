/*
 * Result type extending BaseResult whose payload is a list of UserAchievement, read from the JSON
 * key "r".
 */
package com.dormetro.reader.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserAchievementResult extends BaseResult {

	/**
	 * Gson fills this field from the key "r", whatever the Java field name.
	 */
	@SerializedName("r")
	private List<UserAchievement> mUserAchievement;

	public List<UserAchievement> getmUserAchievement() {
		return mUserAchievement;
	}

	public void setmUserAchievement(List<UserAchievement> mUserAchievement) {
		this.mUserAchievement = mUserAchievement;
	}

	@Override
	public String toString() {
		// Prints only this list, not any BaseResult state.
		return "UserAchievementResult [mUserAchievement=" + mUserAchievement + "]";
	}
}
