/*
 * Edits either the nickname or the signature, whichever the launching Intent names, with length
 * measured in width units. A character below 0x80 counts as 1 and any other as 2. maxLen is 16 for
 * the nickname and 60 otherwise. The InputFilter cuts input at that width, and the TextWatcher
 * shows the room left in the counter line. Submitting sends the edited field, updates
 * App.registerData and mCurrentString, and then finishes. Closing with unsaved text triggers a
 * save prompt in finish.
 */
package com.welvizo.lollipopmr.my.activity

import android.annotation.SuppressLint
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.entity.UserInfoModifyEven
import com.welvizo.lollipopmr.acommon.entity.register.ModifyUserInfoImageData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.my.netApi.MyMethods
import kotlinx.android.synthetic.main.activity_modify_user_description_info.*
import org.greenrobot.eventbus.EventBus

/**
 * 修改用户名称、个性签名
 */
class ModifyUserDescriptionInfoActivity : BaseActivity() {
    /**
     * Width budget in units, where ASCII is 1 and other characters 2. initView sets it before the
     * filter is attached.
     */
    private var maxLen = 30
    /**
     * One of the two companion titles. It selects the field to edit and also serves as the toolbar
     * title.
     */
    var mModifyUserInfoType: String? = null
    /**
     * The last saved text. finish compares it with the editor to decide whether to prompt.
     */
    var mCurrentString: String? = null
    override fun finish() {
        // After a successful submit, rightClick sets this to the sent text, so its own finish()
        // call closes without prompting.
        if ((mCurrentString ?: "") == mModifyUserDescriptionInfoEdit.text.toString()) {
            super.finish()
        } else {
            showTipsDialog("是否需要保存修改？") {
                if (it) {
                    // Saying yes submits instead of closing. The screen closes only once the
                    // server call succeeds.
                    rightClick()
                } else {
                    super.finish()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        mModifyUserInfoType = intent.getStringExtra(MODIFY_USER_INFO_TYPE)
        mCurrentString = intent.getStringExtra(CURRENT_STRING) ?: ""
        // A missing or empty type ends the screen at once.
        if (mModifyUserInfoType.isNullOrEmpty()) {
            toast("数据异常")
            finish()
            return
        }
        maxLen = if (mModifyUserInfoType == MODIFY_USER_INFO_NICKNAME) 16 else 60
        showOrHideToolBar()
        setMiddleToolBar(middleTitle = mModifyUserInfoType!!)
        setRightToolBar(rightTitle = "提交")
        // Initial counter from the full budget: 16 gives "8 个汉字或者 16 个英文字母".
        mModifyUserDescriptionInfoCount.text = "您可以输入 ${(maxLen) / 2} 个汉字或者 $maxLen 个英文字母"
        // The filter and watcher are attached before setText, so the initial text passes through
        // the filter and updates the counter.
        mModifyUserDescriptionInfoEdit.filters = arrayOf(filter)
        mModifyUserDescriptionInfoEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                LogE(message = "mModifyUserInfoEdit-->${s}")
                val ss = s.toString()
                var length = 0
                for (i in ss.indices) {
                    // Same width rule as the filter. With maxLen 16 and "ab中", length is 4, so the
                    // counter shows 6 Chinese characters or 12 letters.
                    length += if (ss[i].toInt() < 0x80) 1 else 2
                }
                mModifyUserDescriptionInfoCount.text =
                    "您可以输入 ${(maxLen - length) / 2} 个汉字或者 ${(maxLen - length)} 个英文字母"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        mModifyUserDescriptionInfoEdit.setText(mCurrentString)
    }

    /** filter*/
    private val filter = object : InputFilter {
        // Counts the width of the existing text that stays (the replaced range dstart..dend left
        // out), then keeps the longest prefix of the inserted text that still fits; the character
        // that crosses maxLen is dropped. With maxLen 16 and 15 letters present, inserting "中"
        // reaches 17 and returns an empty string.
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
            var dindex = 0
            var count = 0

            if (dest.isNotEmpty()) {
                while (count <= maxLen && dindex < dest.length) {
                    val dchar = dest[dindex]
                    // Characters inside dstart..dend are being replaced, so they are left out of
                    // the count.
                    if (dindex < dstart || dindex >= dend) count += if (dchar.toInt() < 128) 1 else 2
                    dindex++
                }
            }
            if (count > maxLen) {
                return dest.subSequence(0, dindex - 1)
            }

            var sindex = 0
            if (source.isNotEmpty())
                while (count <= maxLen && sindex < source.length) {
                    val schar = source[sindex]
                    count += if (schar.toInt() < 128) 1 else 2
                    sindex++
                }
            return source.subSequence(0, if (count > maxLen) sindex - 1 else sindex)
        }
    }

    override fun rightClick() {
        showProgress()
        // Only the field being edited carries text; the other is sent as an empty string.
        val nickName = if (mModifyUserInfoType == MODIFY_USER_INFO_NICKNAME) mModifyUserDescriptionInfoEdit.text.toString() else ""
        val signature = if (mModifyUserInfoType == MODIFY_USER_INFO_SIGNATURE) mModifyUserDescriptionInfoEdit.text.toString() else ""

        MyMethods.instance.apply {
            modifyUserInfoData(nickName, signature,
                observer = object : BaseObserver<ModifyUserInfoImageData>(mDisposables) {
                    override fun doOnError(e: Throwable) {
                        closeProgress()
                    }

                    override fun doOnNext(t: ModifyUserInfoImageData) {
                        closeProgress()
                        toast("修改成功")
                        if (mModifyUserInfoType == MODIFY_USER_INFO_NICKNAME) {
                            // The global profile and mCurrentString are updated before finish so
                            // that the save prompt does not appear.
                            App.registerData?.userData?.username = nickName
                            mCurrentString = nickName
                        } else {
                            App.registerData?.userData?.signature = signature
                            mCurrentString = signature
                        }
                        EventBus.getDefault().post(UserInfoModifyEven())
                        finish()
                    }
                }
            )
        }
    }

    companion object {
        const val MODIFY_USER_INFO_NICKNAME = "更改您的昵称"
        const val MODIFY_USER_INFO_SIGNATURE = "更改您的个性签名"
        /**
         * These are Intent extra keys; the type value must be one of the two titles above.
         */
        const val MODIFY_USER_INFO_TYPE = "modify_user_description_info_type"
        const val CURRENT_STRING = "current_string"
    }

    override fun initData() {

    }

    override fun getLayoutId() = R.layout.activity_modify_user_description_info
}
