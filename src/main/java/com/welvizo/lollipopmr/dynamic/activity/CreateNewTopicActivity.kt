/*
 * Lets the user type a name for a new topic, creates it on the server through
 * DynamicMethods.createTopicItemData, and hands the created TopicListItemData back to the calling
 * activity as the result under CREATE_DATA with RESULT_OK. The right toolbar action starts
 * disabled, and the text watcher keeps it selectable only while the field holds text. rightClick
 * reads the field at the moment of the tap, shows progress until the observer answers, and on
 * success finishes this activity.
 */
package com.welvizo.lollipopmr.dynamic.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.entity.dybamic.TopicListItemData
import com.welvizo.lollipopmr.acommon.network.ApiException
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.dynamic.net.DynamicMethods

class CreateNewTopicActivity : BaseActivity() {
    companion object {

        /**
         * Result-extra key for the created topic; DynamicSelectTopicActivity reads the result back
         * through this same constant.
         */
        const val CREATE_DATA: String = "create_data"
    }

    override fun getLayoutId(): Int = R.layout.activity_create_new_topic

    override fun initView() {
        showOrHideToolBar()
        setMiddleToolBar(middleTitle = "自定义")
        setRightToolBar(rightTitle = "创建",enabled = false)

        val createTopicEdit = findViewById<EditText>(R.id.mCreateTopicEdit)
        createTopicEdit.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, so clearing the field back to zero characters turns the
                // right action off again.
                setRightToolBarSelect(!(s == null || s.isEmpty()))
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        })
    }

    override fun initData() {

    }

    /**
     * Sends the current text as the topic name; the progress shown here is closed in both observer
     * callbacks.
     */
    override fun rightClick() {
        showProgress()
        DynamicMethods.getInstance()
                .createTopicItemData(findViewById<EditText>(R.id.mCreateTopicEdit).text.toString(),
                        object :BaseObserver<TopicListItemData>(mDisposables){
                            override fun doOnNext(t: TopicListItemData) {
                                closeProgress()
                                val intent = Intent()
                                intent.putExtra(CREATE_DATA,t)
                                setResult(RESULT_OK,intent)
                                finish()
                            }

                            // Only ApiException carries a message that is toasted; other errors
                            // are silent, and since finish is not called the user can edit and
                            // retry.
                            override fun doOnError(e: Throwable) {
                                closeProgress()
                                if (e is ApiException){
                                    e.detailMessage.toast()
                                }
                            }

                        })
    }
}
