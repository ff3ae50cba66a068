/*
 * Keeps the reader's app flags, user profile and account-binding data in one private
 * SharedPreferences file. Each key is wrapped in a typed preference object that reads with a
 * fallback default and writes with a synchronous commit, reaching the file through the enclosing
 * instance's mGlobalPreferences. persistenceUser copies a User into these keys, unpersistenceUser
 * rebuilds a User from them, and clearUserInfo puts the user-related keys back to their defaults.
 * The preference fields are built before the constructor body runs, which works because they only
 * touch mGlobalPreferences when read or written.
 */
package com.dormetro.reader.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.libs.utils.LogUtil;
import com.dormetro.reader.bean.User;

import java.util.List;

public class ReaderSettings {
    private static final String SHARED_PREFERENCES_NAME = "com.dormetro.reader.settings";
    private String TAG = "ReaderSettings";

    /**
     * Base for all typed keys: it holds the key name and the fallback value, and leaves reading
     * and writing to subclasses so each can use the matching SharedPreferences getter and putter.
     */
    public abstract class CommonPreference<T> {

        private final String id;
        private T defaultValue;

        public String getId() {
            return this.id;
        }

        protected T getDefaultValue() {
            return this.defaultValue;
        }

        public abstract T getValue();

        /**
         * Writes the default back through setValue rather than removing the key, so after a reset
         * the key exists in the file holding the default value.
         */
        public void resetToDefault() {
            setValue(this.defaultValue);
        }

        /**
         * Subclasses return the boolean from commit(), so true means the write reached disk;
         * callers in this class ignore it.
         */
        public abstract boolean setValue(T t);

        public CommonPreference(String id, T defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }
    }

    public class IntPreference extends CommonPreference<Integer> {
        private IntPreference(String id, int defaultValue) {
            super(id, Integer.valueOf(defaultValue));
        }

        public Integer getValue() {
            // getInt falls back to the stored default only when the key is absent; a key holding
            // another type makes SharedPreferences throw ClassCastException, which this getter
            // does not catch.
            return Integer.valueOf(ReaderSettings.this.mGlobalPreferences.getInt(getId(), getDefaultValue().intValue()));
        }

        public boolean setValue(Integer val) {
            // Unboxes the argument, so passing null throws a NullPointerException before anything
            // is written.
            return ReaderSettings.this.mGlobalPreferences.edit().putInt(getId(), val.intValue()).commit();
        }
    }

    public class LongPreference extends CommonPreference<Long> {
        private LongPreference(String id, long defaultValue) {
            super(id, Long.valueOf(defaultValue));
        }

        public Long getValue() {
            return Long.valueOf(ReaderSettings.this.mGlobalPreferences.getLong(getId(), getDefaultValue().longValue()));
        }

        public boolean setValue(Long val) {
            return ReaderSettings.this.mGlobalPreferences.edit().putLong(getId(), val.longValue()).commit();
        }
    }

    public class BooleanPreference extends CommonPreference<Boolean> {
        private BooleanPreference(String id, boolean defaultValue) {
            super(id, Boolean.valueOf(defaultValue));
        }

        public Boolean getValue() {
            return Boolean.valueOf(ReaderSettings.this.mGlobalPreferences.getBoolean(getId(), getDefaultValue().booleanValue()));
        }

        public boolean setValue(Boolean val) {
            return ReaderSettings.this.mGlobalPreferences.edit().putBoolean(getId(), val.booleanValue()).commit();
        }
    }

    public class StringPreference extends CommonPreference<String> {
        public StringPreference(String id, String defaultValue) {
            super(id, defaultValue);
        }

        public String getValue() {
            return ReaderSettings.this.mGlobalPreferences.getString(getId(), getDefaultValue());
        }

        public boolean setValue(String val) {
            return ReaderSettings.this.mGlobalPreferences.edit().putString(getId(), val).commit();
        }
    }

    /**
     * Persists an enum as its ordinal and maps it back through the values array. The array must be
     * in declaration order, such as the result of values(), and reordering or inserting constants
     * changes what already-stored numbers decode to.
     */
    public class EnumIntPreference<E extends Enum<E>> extends CommonPreference<E> {
        private final E[] values;

        private EnumIntPreference(String id, E defaultValue, E[] values) {
            super(id, defaultValue);
            this.values = values;
        }

        public E getValue() {
            E defaultValue;
            try {
                // -1 marks a missing key. Any index outside 0..values.length-1, for example 5 for
                // a three-constant enum, also falls back to the default.
                int returnIndex = ReaderSettings.this.mGlobalPreferences.getInt(getId(), -1);
                if (returnIndex >= 0 && returnIndex < this.values.length) {
                    return this.values[returnIndex];
                }
                defaultValue = getDefaultValue();
                return defaultValue;
            } catch (ClassCastException e) {
                defaultValue = getDefaultValue();
                setValue(defaultValue);
                return defaultValue;
            }
        }

        public boolean setValue(E val) {
            // Stores val.ordinal(), so val must not be null.
            return ReaderSettings.this.mGlobalPreferences.edit().putInt(getId(), val.ordinal()).commit();
        }
    }

    private final Context mContext;
    /**
     * Opened in MODE_PRIVATE under SHARED_PREFERENCES_NAME, and shared by every preference object
     * of this instance.
     */
    private SharedPreferences mGlobalPreferences;

    public ReaderSettings(Context context) {
        this.mContext = context;
        this.mGlobalPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds a fresh wrapper for any key with default 0 on each call. Two wrappers for the same
     * key still read and write the same stored value.
     */
    public ReaderSettings.LongPreference getLongPreference(String perf) {
        return new ReaderSettings.LongPreference(perf, 0);
    }

    /**
     * Each of these is bound to this ReaderSettings instance through the inner-class reference, so
     * values are only visible through an instance created with a Context.
     */
    public final BooleanPreference IS_FIRST = new BooleanPreference("is_first", false);
    public final BooleanPreference IS_OPEN_GREEN = new BooleanPreference("is_open_green", false);
    public final BooleanPreference IS_INIT_APP_SETTING = new BooleanPreference("is_init_app_setting", false);
    public final BooleanPreference IS_INIT_USER = new BooleanPreference("is_init_user", false);
    public final BooleanPreference IS_INIT_USER_SETTING = new BooleanPreference("is_init_user_setting", false);
    public final BooleanPreference IS_INIT_TAG = new BooleanPreference("is_init_tag", false);
    public final BooleanPreference IS_INIT_SUBSCRIBE = new BooleanPreference("is_init_subscribe", false);
    public final BooleanPreference IS_INIT_SUCC = new BooleanPreference("is_init_succ", false);

    public final BooleanPreference IS_TAG_READER_CHANGED = new BooleanPreference("is_tag_reader_changed", false);
    public final BooleanPreference IS_TAG_SUBSCRIBE_CHANGED = new BooleanPreference("is_tag_subscribe_changed", false);
    public final BooleanPreference IS_TAG_FAVORITE_CHANGED = new BooleanPreference("is_tag_favorite_changed", false);

    public final BooleanPreference IS_INIT_SYS_TAG = new BooleanPreference("is_init_sys_tag", false);
    public final BooleanPreference IS_SIGN_OUT = new BooleanPreference("is_sign_out", false);
    public final StringPreference SUBSCRIBE_TYPE = new StringPreference("subscribe_type", "0");
    public final StringPreference IS_INIT_SUBSCRIBE_TYPE = new StringPreference("is_init_subscribe_type", "0");
    public final StringPreference NEWUSER_STARTUP = new StringPreference("newuser-startup", "recommend");
    public final StringPreference RECOMMEND_TAGID = new StringPreference("recommend-tagid", "0");
    public final StringPreference REFERER = new StringPreference("referer", "");

    public final StringPreference REFERER_QQ = new StringPreference("referer-qq", "");
    public final StringPreference REFERER_IFAN = new StringPreference("referer_ifan", "");

    public final StringPreference USER_ID = new StringPreference("user_id", "");
    public final StringPreference USER_NICK_NAME = new StringPreference("user_nick_name", "");
    public final StringPreference USER_HEADER = new StringPreference("user_header", "");
    public final StringPreference USER_SHARE_URL = new StringPreference("user_share_url", "");
    public final IntPreference USER_GENDER = new IntPreference("user_gender", 0);
    public final IntPreference USER_AGE = new IntPreference("user_age", 0);
    public final StringPreference USER_DESCRIPTION = new StringPreference("user_description", "");
    public final StringPreference USER_TOKEN = new StringPreference("user_token", "");
    public final IntPreference USER_INFO_MODIFY = new IntPreference("user_info_modify", 0);

    public final StringPreference BIND_QQ = new StringPreference("bind_qq", "");
    public final StringPreference BIND_SINA = new StringPreference("bind_sina", "");
    public final StringPreference BIND_USERNAME = new StringPreference("bind_username", "");
    public final StringPreference BIND_EMAIL = new StringPreference("bind_email", "");
    public final StringPreference BIND_TEL = new StringPreference("bind_tel", "");

    public final StringPreference SINA_TOKEN = new StringPreference("sina_token", "");
    public final StringPreference QQ_TOKEN = new StringPreference("qq_token", "");
    public final StringPreference SIGNUP_STATUS = new StringPreference("signup_status", "");

    public final LongPreference LAST_IN_APP_TIME = new LongPreference("last_in_app_time", 0);
    public final LongPreference QQ_EXPIRE_IN = new LongPreference("qq_expire_in", 0);
    public final LongPreference SINA_EXPIRE_IN = new LongPreference("sina_expire_in", 0);
    public final LongPreference DISCOVER_REFRESH = new LongPreference("discover_refresh", 0);
    public final LongPreference DISCOVER_REC_REFRESH = new LongPreference("discover_rec_refresh", 0);

    public final BooleanPreference GUIDE_RECOMMOND = new BooleanPreference("guide_recommond", false);
    public final BooleanPreference GUIDE_TAG = new BooleanPreference("guide_tag", false);
    public final BooleanPreference GUIDE_OFFLINE_CONTENT = new BooleanPreference("guide_offline_content", false);
    public final BooleanPreference GUIDE_MAIN = new BooleanPreference("guide_main", false);
    public final BooleanPreference GUIDE_FEED_DETAIL = new BooleanPreference("guide_feed_detail", false);
    public final BooleanPreference GUIDE_FEED_DETAIL_OPTION = new BooleanPreference("guide_feed_detail_option", false);

    public final BooleanPreference GUIDE_SETTING_OFFLINE = new BooleanPreference("guide_setting_offline", false);

    public final IntPreference SETTING_FONT_SIZE = new IntPreference("font_size", 1);
    public final BooleanPreference SETTING_DAY_NIGHT = new BooleanPreference("day_night", false);
    public final BooleanPreference SETTING_OFFLINE_SWITCH = new BooleanPreference("setting_offline_switch", true);
    public final BooleanPreference SETTING_OFFLINE_AUTO_SWITCH = new BooleanPreference("setting_offline_auto_switch", false);
    public final BooleanPreference SETTING_OFFLINE_TIME_IS_INIT = new BooleanPreference("setting_offline_time_is_init", false);
    public final StringPreference SETTING_OFFLINE_TIME = new StringPreference("setting_offline_time", "");

    public final BooleanPreference SETTING_PUSH_SWTICH = new BooleanPreference("setting_push_switch", true);

    /**
     * Each setValue call commits on its own, so this performs several separate disk writes, and a
     * failure part-way leaves some keys updated and others not.
     */
    public void persistenceUser(User user) {
        LogUtil.i(TAG, "persistenceUser");
        // Binding flags are only ever set to "1" here, never cleared: a provider missing from the
        // list keeps whatever value was stored before. clearUserInfo is what resets them.
        List<String> sns = user.getSns();
        if (sns != null) {
            if (sns.contains("qq")) {
                BIND_QQ.setValue("1");
            }
            if (sns.contains("sina")) {
                BIND_SINA.setValue("1");
            }
            if (sns.contains("username")) {
                BIND_USERNAME.setValue("1");
            }
        }
        // Strings from the User are stored as given; a null from a getter is written as a null
        // string, which later reads back as null instead of the default.
        USER_ID.setValue(user.getUid());
        USER_NICK_NAME.setValue(user.getNickname());
        USER_HEADER.setValue(user.getHeader());
        USER_GENDER.setValue(Integer.valueOf(user.getGender()));
        USER_DESCRIPTION.setValue(user.getDescription());
        USER_AGE.setValue(Integer.valueOf(user.getAge()));
        USER_INFO_MODIFY.setValue(Integer.valueOf(user.getModify()));
        USER_SHARE_URL.setValue(user.getShare_url());
    }

    /**
     * Returns null when no uid is stored, which includes the state after clearUserInfo has reset
     * USER_ID to "". Otherwise the returned User carries the profile fields, and carries Sina and
     * QQ ids and tokens when those keys are non-empty.
     */
    public User unpersistenceUser() {
        String uid = USER_ID.getValue();
        User user = null;
        if (uid != null && !TextUtils.isEmpty(uid)) {
            user = new User();
            user.setUid(uid);
            user.setGender(USER_GENDER.getValue());
            user.setHeader(USER_HEADER.getValue());
            // The value stored from getNickname is handed back through setUserName.
            user.setUserName(USER_NICK_NAME.getValue());
            user.setDescription(USER_DESCRIPTION.getValue());
            user.setShare_url(USER_SHARE_URL.getValue());
            user.setModify(USER_INFO_MODIFY.getValue());
            user.setAge(USER_AGE.getValue());


            // These token keys are not written by persistenceUser, only read here and reset in
            // clearUserInfo.
            String weiboToken = SINA_TOKEN.getValue();
            String qqToken = QQ_TOKEN.getValue();
            String[] temp, temp1, temp2;
            if (!TextUtils.isEmpty(weiboToken)) {
                // Expects two ";"-separated segments, each of the form name=value. The part after
                // "=" in the first segment becomes the uid and the part after "=" in the second
                // becomes the token. For "uid=123;token=abc" that gives uid "123" and token "abc".
                temp = weiboToken.split(";");
                temp1 = temp[0].split("=");
                temp2 = temp[1].split("=");
                user.setSinaWeiboUid(temp1[1]);
                // String.split drops trailing empty strings, so for "uid=123;token=" the second
                // segment splits to a single element and the token becomes "".
                user.setSinaWeiboTokan(temp2.length > 1 ? temp2[1] : "");
            }

            // The QQ token is parsed the same way as the Sina one: "uid=77;token=xyz" gives QQ uid
            // "77" and token "xyz".
            if (!TextUtils.isEmpty(qqToken)) {
                temp = qqToken.split(";");
                temp1 = temp[0].split("=");
                temp2 = temp[1].split("=");

                user.setQqUid(temp1[1]);
                user.setQqTokan(temp2.length > 1 ? temp2[1] : "");
            }
        }
        return user;
    }

    /**
     * Resets the startup init flags, subscription type, font, day/night and offline settings, then
     * identity, binding and token keys. Keys not listed here are kept, including IS_FIRST, the
     * guide flags, LAST_IN_APP_TIME, the push switch, USER_AGE, USER_INFO_MODIFY, BIND_EMAIL,
     * BIND_TEL, the referer keys and the token expiry times.
     */
    public void clearUserInfo() {
        IS_INIT_USER.resetToDefault();
        IS_INIT_USER_SETTING.resetToDefault();
        IS_INIT_SYS_TAG.resetToDefault();
        IS_INIT_TAG.resetToDefault();
        IS_INIT_SUBSCRIBE.resetToDefault();
        IS_INIT_SUCC.resetToDefault();
        IS_INIT_SUBSCRIBE_TYPE.resetToDefault();
        SUBSCRIBE_TYPE.resetToDefault();
        SETTING_FONT_SIZE.resetToDefault();
        SETTING_DAY_NIGHT.resetToDefault();
        SETTING_OFFLINE_SWITCH.resetToDefault();
        SETTING_OFFLINE_AUTO_SWITCH.resetToDefault();
        SETTING_OFFLINE_TIME_IS_INIT.resetToDefault();
        SETTING_OFFLINE_TIME.resetToDefault();
        // Logs SUBSCRIBE_TYPE right after its reset, so the logged value should be its default
        // "0".
        LogUtil.i("clear is no subscribe", SUBSCRIBE_TYPE.getValue());

        // Resetting USER_ID to "" is what makes unpersistenceUser return null afterwards, whatever
        // the other profile keys still hold.
        USER_ID.resetToDefault();
        USER_NICK_NAME.resetToDefault();
        USER_HEADER.resetToDefault();
        USER_GENDER.resetToDefault();
        USER_DESCRIPTION.resetToDefault();
        USER_SHARE_URL.resetToDefault();
        BIND_QQ.resetToDefault();
        BIND_SINA.resetToDefault();
        BIND_USERNAME.resetToDefault();
        SIGNUP_STATUS.resetToDefault();
        SINA_TOKEN.resetToDefault();
        QQ_TOKEN.resetToDefault();
        USER_TOKEN.resetToDefault();
    }

}
