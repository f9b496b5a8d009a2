/*
 * Lets the user change either their job or their interests, chosen by the integer extra read in
 * initView: 1 loads the list of config kind 2 into a four-column single-choice grid, and 2 loads
 * the list of config kind 1 into a three-column multi-choice grid. Each fetched list goes into
 * mInterestList and is handed to an adapter, whose click callback writes the pending choice into
 * mInterSetData. The toolbar's right button sends that choice through modifyUserInfoData. On
 * success the activity updates the cached user data in App.registerData, posts UserInfoModifyEven
 * and finishes. initData branches on mType, so initView must have run before it.
 */
package com.welvizo.lollipopmr.my.activity

import androidx.recyclerview.widget.GridLayoutManager
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.entity.UserInfoModifyEven
import com.welvizo.lollipopmr.acommon.entity.register.ConfigInterestSelectionData
import com.welvizo.lollipopmr.acommon.entity.register.Interest
import com.welvizo.lollipopmr.acommon.entity.register.IntersetData
import com.welvizo.lollipopmr.acommon.entity.register.ModifyUserInfoImageData
import com.welvizo.lollipopmr.acommon.entity.register.UserDataInterestItemData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.my.netApi.MyMethods
import com.welvizo.lollipopmr.register.adapter.IntersetContentAdapter
import com.welvizo.lollipopmr.register.adapter.JobContentAdapter
import com.welvizo.lollipopmr.register.netApi.RegisterMethods
import kotlinx.android.synthetic.main.activity_my_job_or_interest.*
import org.greenrobot.eventbus.EventBus

class MyJobOrInterestActivity :BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_my_job_or_interest

    private var mRegisterContent:IntersetContentAdapter?=null
    private var mJobContentAdapter: JobContentAdapter? = null
    /**
     * Holds the most recently fetched option list, shared by the interest and job screens. It is
     * null until a fetch succeeds.
     */
    private var mInterestList: List<Interest>? = null
    /**
     * Holds the pending choice that gets submitted. It stays null until the first click, so
     * submitting without a click sends an empty string.
     */
    private var mInterSetData: IntersetData?=null
    /**
     * The default is 0 when the extra is missing, and 0 matches neither branch in initData or
     * submitJobOrInterest.
     */
    private var mType =0
    /**
     * mStrId, mStrName and mSelectedInterests are only used in interest mode.
     */
    private var mStrId = ""
    private var mStrName = ""
    private val mSelectedInterests = mutableListOf<Interest>()


    /**
     * Fetches config kind 1, with the observer registered on mDisposables. On success it stores
     * the list and builds the three-column grid.
     */
    private fun initInterest() {
                  //1 兴趣 2 职业
        RegisterMethods.instance.getConfigInterest(1,object :BaseObserver<ConfigInterestSelectionData>(mDisposables){
            override fun doOnNext(t: ConfigInterestSelectionData) {
                 val interestList = t.interestList
                 // interestList is asserted non-null. Every isselect is cleared so the grid starts
                 // with nothing chosen, matching the empty mSelectedInterests.
                 val size = interestList!!.size
                 for (i in 0..size - 1){
                     interestList[i].isselect = false
                 }
                 mInterestList = interestList
                 showInterestsUI()
            }

            override fun doOnError(e: Throwable) {
                 // A failed fetch is only logged, so the grid stays empty and mInterestList keeps
                 // its earlier value.
                 LogE(msg = "doOnError-------getConfigInterest"+e.message)
            }

        })
    }
    /**
     * Works like initInterest but fetches config kind 2 and shows the result with showJob. The
     * same reset clears every isselect, so nothing appears chosen.
     */
    private fun initJob() {
        //1 兴趣 2 职业
        RegisterMethods.instance.getConfigInterest(2,object :BaseObserver<ConfigInterestSelectionData>(mDisposables){
            override fun doOnNext(t: ConfigInterestSelectionData) {
                LogE(msg = "doOnNext----职业---ConfigInterestSelectionData"+t)
                val interestList =t.interestList
                val size = interestList!!.size
                for (i in 0..size - 1){
                    interestList[i].isselect = false
                }
                mInterestList = interestList
                showJob()
            }

            override fun doOnError(e: Throwable) {
                LogE(msg = "doOnError-------ConfigInterestSelectionData"+e.message)
            }

        })
    }

    private fun showInterestsUI() {
        val gridLayoutManager = GridLayoutManager(this@MyJobOrInterestActivity, 3)
        myjobinterest_recycle.layoutManager = gridLayoutManager
        // A new adapter is created on every call and replaces any previous one on the
        // RecyclerView.
        mRegisterContent= IntersetContentAdapter(this)
        myjobinterest_recycle.adapter = mRegisterContent
        mRegisterContent?.apply {
            // The list is copied into a mutable list before it is handed to the adapter. The !!
            // means this must only be called after mInterestList has been set.
            setItemIntersetData(mInterestList!!.toMutableList())
        }
        mRegisterContent!!.onItemClickListener = object : IntersetContentAdapter.OnItemClickListener{
            override fun onClick(itemData: Interest) {
                     LogE(msg = "------content--->"+itemData.name)
                     val isselect = itemData.isselect
                     // A false isselect drops the entry with the same id from mSelectedInterests. A true one
                     // appends the item without a duplicate check, so mSelectedInterests keeps the order of
                     // selection.
                     if (!  isselect){
                    val size = mSelectedInterests.size
                    for (i in 0..size - 1){
                        if (itemData.id == mSelectedInterests[i].id){
                               // The item is removed by object and the loop then breaks. The list
                               // has just shrunk, so continuing up to the old size would index
                               // past its end.
                               mSelectedInterests.remove(mSelectedInterests[i])
                               break
                        }
                    }
                }else{
                    mSelectedInterests.add(itemData)
                }
                     // Both strings are rebuilt from mSelectedInterests on every click. For ids 3 and 7 named
                     // "Art" and "Music" this gives "3,7" and "Art Music". An empty mSelectedInterests leaves
                     // both as "".
                     mStrId = ""
                     mStrName = ""
                val size = mSelectedInterests.size
                for (i in 0..size - 1){
                    if (i==0){
                        mStrId = mSelectedInterests[i].id.toString()
                        mStrName = mSelectedInterests[i].name
                    }else{
                        mStrId += "," + mSelectedInterests[i].id
                        mStrName += " " + mSelectedInterests[i].name
                    }
                }
                     // Interest mode submits the comma-joined ids, for example "3,7", and caches
                     // the space-joined names.
                     mInterSetData=IntersetData(mStrId,mStrName)
                LogE(msg = "----id---------->$mStrId----name------>$mStrName")
            }

        }

    }

    private fun showJob() {
        // Jobs are shown four per row, while interests are shown three per row.
        val gridLayoutManager = GridLayoutManager(this@MyJobOrInterestActivity, 4)
        myjobinterest_recycle.layoutManager = gridLayoutManager
        mJobContentAdapter= JobContentAdapter(this)
        myjobinterest_recycle.adapter = mJobContentAdapter
        if(mInterestList !=null){
            mJobContentAdapter!!.setItemJobData(mInterestList!!.toMutableList())
        }
        mJobContentAdapter!!.onItemClickListener = object : JobContentAdapter.OnItemClickListener{
            override fun onClick(itemData: Interest) {
                LogE(msg = "------content--->"+itemData.name)
                // Only a single job can be chosen, and each click overwrites the choice. Clicking
                // id 5 and then id 9 submits "9", and there is no way to clear the choice.
                mInterSetData=IntersetData(itemData.id.toString(),itemData.name)
            }

        }
    }


    companion object {
        /**
         * These are the intent extra keys that callers use. MODIFY_USER_INFO_TYPE carries 1 or 2,
         * and CURRENT_STRING carries the toolbar title.
         */
        const val MODIFY_USER_INFO_TYPE = "modify_job_interest_type"
        const val MODIFY_USER_INFO_JOB = "选择您的职业"
        const val MODIFY_USER_INFO_INTEREST = "选择您的兴趣爱好"
        const val CURRENT_STRING = "current_string"
    }

    override fun initView() {
        showOrHideToolBar()
        mType = intent.getIntExtra(MODIFY_USER_INFO_TYPE,0)
        val stringExtra = intent.getStringExtra(CURRENT_STRING)
        // When no title is passed, the middle of the toolbar shows an empty string.
        setMiddleToolBar(false,stringExtra?:"")
        setRightToolBar(false,"确定")


    }

    override fun initData() {
        if (mType == 1){
            initJob()
        }else if(mType==2){
            initInterest()
        }
    }
    override fun rightClick() {
        super.rightClick()
        // The superclass handler runs first, and then the current choice is submitted.
        submitJobOrInterest()
    }

    /**
     *  接口访问
     *  职业的更改
     *  兴趣的更改
     */
    private fun submitJobOrInterest() {
        // The progress indicator opens before the request, and both callbacks close it.
        showProgress(false)
        if (mType == 1){
            // In job mode the chosen job id is sent as profession. When nothing has been picked,
            // an empty string is sent instead.
            MyMethods.instance.modifyUserInfoData(profession = mInterSetData?.id?:"",
                    observer = object :BaseObserver<ModifyUserInfoImageData>(mDisposables){
                        override fun doOnNext(t: ModifyUserInfoImageData) {
                            closeProgress()
                            LogE(msg = "doOnNext-------getPersonEdit$t")
                            // Only the cached profession name is updated, and only when
                            // registerData and userData are both non-null.
                            App.registerData?.apply {
                                      userData?.profession=mInterSetData?.intersetname?:""
                            }
                            //发送个人信息更新成功的消息
                            EventBus.getDefault().post(UserInfoModifyEven())
                            // The event is posted before finish so that other screens can refresh
                            // the user info.
                            finish()
                        }

                        override fun doOnError(e: Throwable) {
                            // On error the screen stays open with its selection intact, so the
                            // user can press the button again to retry.
                            closeProgress()
                            LogE(msg = "doOnError-------getPersonEdit${e.message}")
                        }

                    })
        }else if(mType == 2){
            // In interest mode the comma-joined id string built in showInterestsUI is sent as
            // interestId.
            MyMethods.instance.modifyUserInfoData(interestId = mInterSetData?.id?:"",
                    observer = object :BaseObserver<ModifyUserInfoImageData>(mDisposables){
                        override fun doOnNext(t: ModifyUserInfoImageData) {
                            closeProgress()
                            LogE(msg = "doOnNext-------getPersonEdit$t")
                            // The cached interestArr is rebuilt from mSelectedInterests in selection order, so
                            // it matches the ids sent.
                            val list = mutableListOf<UserDataInterestItemData>()
                            for (item in mSelectedInterests) {
                                list.add(UserDataInterestItemData(item.id,item.name))
                            }
                            App.registerData?.apply {
                                userData?.interestArr=list
                            }
                            //发送个人信息更新成功的消息
                            EventBus.getDefault().post(UserInfoModifyEven())
                            finish()
                        }

                        override fun doOnError(e: Throwable) {
                            closeProgress()
                            LogE(msg = "doOnError-------getPersonEdit${e.message}")
                        }

                    })
        }

    }
}
