/*
 * Keeps app settings and cached server data in one private SharedPreferences file, reached through
 * the single instance the companion creates. Booleans and strings go straight into preferences.
 * Each entity property goes through setObject and getObject: the object is Java-serialized,
 * Base64-encoded and stored as a string, then decoded and deserialized on read. Most entity
 * setters save on a fresh thread, and each property decides for itself whether it keeps values in
 * its backing field. So some reads hit storage every time while others come from memory. App.app
 * must be ready before the companion first loads.
 */
package com.welvizo.lollipopmr.acommon.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.acommon.entity.home.EnjoyAvatarList
import com.welvizo.lollipopmr.acommon.entity.message.MessageSearchHistoryLocalData
import com.welvizo.lollipopmr.acommon.entity.register.AdConfData
import com.welvizo.lollipopmr.acommon.entity.register.HomeActiveConf
import com.welvizo.lollipopmr.acommon.entity.register.HomeShareConf
import com.welvizo.lollipopmr.acommon.entity.register.LogData
import com.welvizo.lollipopmr.acommon.entity.register.RegisterData
import com.welvizo.lollipopmr.acommon.entity.register.ReportFriendListData
import com.welvizo.lollipopmr.acommon.entity.register.VipDataConf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * The constructor is private, so the only instance is the one the companion builds.
 */
class Config private constructor() {

    companion object {
        /**
         * Name of the preferences file; every key below addresses one entry in it.
         */
        private const val APP_CONFIG_FILE_NAME = "lollipop_config"
        private const val IS_FIRST_START = "is_first_start"
        private const val   USER_LOGIN_DATA = "user_login_data"
        private const val   HOME_ACTIVE_DATA = "home_active"
        private const val AD_SPLASH_CONF = "ad_splash_conf"
        private const val AD_MESSAGE_CONF = "ad_message_conf"
        private const val USER_HOME_FILTER_AGE = "user_home_filter_age"
        private const val SHARETITLE = "shareTitle"
        private const val SHARECONTENT = "shareContent"
        private const val STAT_CONF = "stat_conf"
        private const val USER_LIKES_AVATAR_LIST = "user_likes_avatar_list"
        private const val USER_VIP_PRICE_DATA = "user_vip_price_data"
        private const val HOME_SHARE_DATA = "home_share_data"
        private const val MESSAGE_SEARCH_HISTORY_DATA = "message_search_history_data"
        private const val REPORT_FRIEND_LIST_DATA = "report_friend_list_Data"

        /**
         * Belongs to the companion but is assigned by Config's init block, so it is usable only
         * once instance below has been constructed.
         */
        private lateinit var sharedPreferences: SharedPreferences

        /**
         * Built while the companion initializes, which runs init and opens the preferences file;
         * getInstance returns this same object.
         */
        @JvmField var instance = Config()
        fun getInstance() = instance
    }

    init {
        sharedPreferences =
            App.app.getSharedPreferences(APP_CONFIG_FILE_NAME, Context.MODE_PRIVATE)
    }


    private fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        sharedPreferences.getBoolean(key, defaultValue)

    private fun getInt(key: String, defaultValue: Int): Int =
        sharedPreferences.getInt(key, defaultValue)

    /**
     * A missing key reads as the default string. Any failure while opening or reading the object
     * stream is printed and gives null, so callers only check for null and the expected type.
     */
    private fun getObject(key: String): Any? {
        val base64Text = getString(key, "")
        var obj: Any? = null
        val base64Bytes = Base64.decode(base64Text.toByteArray(), Base64.DEFAULT)
        val bais = ByteArrayInputStream(base64Bytes)
        try {
            val ois = ObjectInputStream(bais)

            obj = ois.readObject()
            ois.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return obj
    }

    /**
     * The default passed in is non-null, so a missing key never reaches the !!.
     */
    private fun getString(key: String, defaultValue: String): String =
        sharedPreferences.getString(key, defaultValue)!!

    private fun setBoolean(key: String, value: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    private fun setInt(key: String, value: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    /**
     * value must be Serializable for writeObject to succeed. On an IOException, base64Text stays
     * null and null is stored, which SharedPreferences treats as removing the key. A null value
     * serializes as a null reference and reads back as null.
     */
    private fun setObject(key: String, value: Any?) {
        val baos = ByteArrayOutputStream()
        var oos: ObjectOutputStream
        var base64Text: String? = null
        try {
            oos = ObjectOutputStream(baos)
            oos.writeObject(value)
            val base64 = Base64.encode(baos.toByteArray(), Base64.DEFAULT)
            base64Text = String(base64)
            oos.close()
        } catch (e: java.io.IOException) {
            e.printStackTrace()
        }

        setString(key, base64Text)

    }

    private fun setString(key: String, value: String?) {
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * Loaded from storage on the first read and then kept in the field, so later reads skip
     * storage.
     */
    var adConfMessage: AdConfData? = null
        get() {
            if (field == null) {
                val any = getObject(AD_MESSAGE_CONF)
                if (any != null && (any is AdConfData)) {
                    field = any
                    return field
                }
            }
            return field
        }
        set(value) {
            // The save and the cache update both run on a new thread. A read right after setting
            // returns the old cached value until that thread assigns the field. Two quick sets run
            // on separate threads in no fixed order.
            Thread(Runnable {
                setObject(AD_MESSAGE_CONF, value)
                field = value
            }).start()
        }


    /**
     * Same load-once cache and threaded save as adConfMessage, under its own key.
     */
    var adConfSplash: AdConfData? = null
        get() {
            if (field == null) {
                val any = getObject(AD_SPLASH_CONF)
                if (any != null && (any is AdConfData)) {
                    field = any
                    return field
                }
            }
            return field
        }
        set(value) {
            Thread(Runnable {
                setObject(AD_SPLASH_CONF, value)
                field = value
            }).start()
        }

    /**
     * Reads true until something has been written.
     */
    var isFirstStart: Boolean
        get() = getBoolean(IS_FIRST_START, true)
        set(value) = setBoolean(IS_FIRST_START, value)

    /**
     * Deserialized from storage on every read. The setter never assigns the backing field, so the
     * field only supplies null when nothing valid is stored. Writes run on a saver thread, so a read
     * straight after setting may still return the earlier data.
     */
    var userInfo: RegisterData? = null
        get() {
            val any = getObject(USER_LOGIN_DATA)
            if (any != null && (any is RegisterData)) {
                return any
            }
            return field
        }
        set(newValue) {
            // One saver thread, so saves land in the order they were made.
            userSaver.execute {
                setObject(USER_LOGIN_DATA, newValue)
            }
        }
    /**
     * Used only by userInfo's setter. It is initialized during construction, so it exists before
     * any setter call.
     */
    private val userSaver = java.util.concurrent.Executors.newSingleThreadExecutor()
    /**
     * Neither the getter nor the setter assigns the field, so it stays null and every read
     * deserializes storage afresh. A read soon after setting may still see the previous stored
     * value.
     */
    var userLikesAvatarBean: EnjoyAvatarList? = null
        get() {
            if (field == null) {
                val any = getObject(USER_LIKES_AVATAR_LIST)
                if (any != null && (any is EnjoyAvatarList)) {
                    return any
                }
            }
            return field
        }
        set(newValue) {
            Thread(Runnable {
                setObject(USER_LIKES_AVATAR_LIST, newValue)
            }).start()
        }

    /**
     * Same uncached pattern as userLikesAvatarBean: every read deserializes, and every set saves
     * on a new thread.
     */
    var userVipPriceData: VipDataConf? = null
        get() {
            if (field == null) {
                val any = getObject(USER_VIP_PRICE_DATA)
                if (any != null && (any is VipDataConf)) {
                    return any
                }
            }
            return field
        }
        set(newValue) {
            Thread(Runnable {
                setObject(USER_VIP_PRICE_DATA, newValue)
            }).start()
        }
    /**
     * The setter caches the new value at once, so that HomeFragment, reading it on ConfComplete, sees
     * it, and writes it on a background thread. Once it is cached, reads skip storage.
     */
    var homeActivityConf: HomeActiveConf? = null
        get() {
            // The getter returns what it loaded without keeping it, so until the setter runs, each
            // read deserializes again.
            if (field == null) {
                val any = getObject(HOME_ACTIVE_DATA)
                if (any != null && (any is HomeActiveConf)) {
                    return any
                }
            }
            return field
        }
        set(value) {
            field = value
            Thread(Runnable {
                setObject(HOME_ACTIVE_DATA, value)
            }).start()
        }

    /**
     * The field is assigned on the new thread just before the write. Until that thread runs, reads
     * return the old field value, or load from storage while the field is null. A loaded value is
     * not kept.
     */
    var homeShareConf: HomeShareConf? = null
        get() {
            if (field == null) {
                val any = getObject(HOME_SHARE_DATA)
                if (any != null && (any is HomeShareConf)) {
                    return any
                }
            }
            return field
        }
        set(value) {
            Thread(Runnable {
                field = value
                setObject(HOME_SHARE_DATA, value)
            }).start()
        }


    /**
     * Cached on the background thread before the write.
     */
    var messageSearchHistoryData: MessageSearchHistoryLocalData? = null
        get() {
            // A value loaded here is not kept, so before any set, each read deserializes again.
            if (field == null) {
                val any = getObject(MESSAGE_SEARCH_HISTORY_DATA)
                if (any != null && (any is MessageSearchHistoryLocalData)) {
                    return any
                }
            }
            return field
        }
        set(value) {
            Thread(Runnable {
                field = value
                setObject(MESSAGE_SEARCH_HISTORY_DATA, value)
            }).start()
        }


    /**
     * Stored as a raw string, not serialized; reads an empty string when unset.
     */
    var shareTitle: String
        get() = getString(SHARETITLE, "")
        set(value) = setString(SHARETITLE, value)

    var shareContent: String
        get() = getString(SHARECONTENT, "")
        set(value) = setString(SHARECONTENT, value)

    /**
     * Uncached, like userLikesAvatarBean: each read deserializes this entry, and each set saves on
     * a new thread.
     */
    var tipTagList: ReportFriendListData? = null
        get() {
            if (field == null) {
                val any = getObject(REPORT_FRIEND_LIST_DATA)
                if (any != null && (any is ReportFriendListData)) {
                    return any
                }
            }
            return field
        }
        set(newValue) {
            Thread(Runnable {
                setObject(REPORT_FRIEND_LIST_DATA, newValue)
            }).start()
        }

    /**
     * Cached on the background thread before the write.
     */
    var statConf: LogData.StatConf? = null
        get() {
            // Only the setter's thread fills the field; loaded values are not kept.
            if (field == null) {
                val any = getObject(STAT_CONF)
                if (any != null && (any is LogData.StatConf)) {
                    return any
                }
            }
            return field
        }
        set(newValue) {
            Thread(Runnable {
                field = newValue
                setObject(STAT_CONF, newValue)
            }).start()
        }


}
