/*
 * Takes a phone number for either phone login or phone binding and hands it to EmsCheckActivity.
 * The PHONE_TYPE extra, default 1, chooses the title and is passed on unchanged. The next button
 * is enabled only while the field holds exactly 11 characters, checked once in initData and again
 * after every edit.
 */
package com.welvizo.lollipopmr.register

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.utils.StatUtil
import kotlinx.android.synthetic.main.activity_phone_bind.*

class PhoneBindActivity:BaseActivity() {

    // PHONE_TYPE is also the key under which type is forwarded to EmsCheckActivity.
    companion object {
        // 绑定手机号
        const val PHONE_TYPE = "phone_bind_type"
    }
    override fun pageCode(): String {
        return "mr13"
    }

    var type = 1 // 1 手机登录  2 绑定手机号

    override fun getLayoutId(): Int {
        return R.layout.activity_phone_bind
    }

    override fun initData() {
        type = intent.getIntExtra(PHONE_TYPE,1)
        // Any value other than 1 or 2 leaves the title as the layout sets it.
        if (1 == type){
            title_phone.text = "手机登录"
        }else if (2 == type){
            title_phone.text = "绑定手机号"
        }
        validatePhoneNumber()
    }


    override fun initView() {
        showOrHideToolBar(showRight = false)
        initListener()
    }

    private fun initListener() {
        img_next.setOnClickListener {
            val intent = Intent()
            // The text is sent as typed; only its length was checked.
            intent.putExtra(EmsCheckActivity.PHONE_NUMBER,phone_edit.text.toString())
            intent.putExtra(PHONE_TYPE,type)
            intent.setClass(this,EmsCheckActivity::class.java)
            startActivity(intent)
            // 统计效果统计
            StatUtil.instance.onClick(pageCode(),"mr1301","mr130101")
        }
        phone_edit.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                validatePhoneNumber()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun validatePhoneNumber() {
        // Only the length counts: 10 digits keep the button disabled, while any 11 characters
        // enable it.
        if (phone_edit.text.length == 11){
            img_next.isEnabled = true
        }else{
            img_next.isEnabled = false
        }
    }

    override fun leftClick() {
        finish()
    }

}
