/*
 * Shows a centered, full-width dialog whose title names friendData's user, with both users'
 * avatars drawn as circles. onCreate sets the layout first and only then runs initView and
 * initData, because both look up views from that layout. The send button dismisses the dialog and
 * opens ChatActivity for the friend. The continue button only dismisses.
 */
package com.welvizo.lollipopmr.acommon.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.entity.home.HomeAdapterData
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import com.welvizo.lollipopmr.acommon.view.FixedRatioImageView
import com.welvizo.lollipopmr.message.activity.ChatActivity

class HomeMutualLikingDialog(context: Context, private val friendData: HomeAdapterData) : Dialog(context, R.style.IOSDialogStyle) {


    @SuppressLint("SetTextI18n")
    private fun initData() {
        // Inserts friendData.username into the title text.
        findViewById<TextView>(R.id.tv_mutual_title).text="你和${friendData.username}相互喜欢了对方"
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        val myAvatarImage=findViewById<FixedRatioImageView>(R.id.itemLikeCoverImage)
        // The user's own avatar is read from App.registerData and is null when that data or its
        // userData is null; it is passed to setImageCircle unchanged.
        val avatar = App.registerData?.userData?.avatar
        setImageCircle(myAvatarImage,context, avatar)
        val friendAvatarImage=findViewById<FixedRatioImageView>(R.id.itemLikeCoverImage1)
        setImageCircle(friendAvatarImage,context,friendData.avatar)
        findViewById<TextView>(R.id.tv_mutual_like_send).setOnClickListener {
            dismiss()
            val chatIntent= Intent(context, ChatActivity::class.java)
            // ChatActivity receives the friend's lollipopNum under the key target_user_id.
            chatIntent.putExtra("target_user_id", friendData.lollipopNum)
            context.startActivity(chatIntent)
        }
        findViewById<TextView>( R.id.tv_mutual_like_continue).setOnClickListener {
            dismiss()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_home_mutual_liking_layout)
        val window = window
        // window is nullable here, so width and gravity are set only when a window exists.
        if (window != null) {
            val lp: WindowManager.LayoutParams = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            //居中显示
            window.setGravity(Gravity.CENTER)
            // Writing the attributes back applies the changed width to the window.
            window.attributes = lp
        }

        initView()
        initData()
     }

}
