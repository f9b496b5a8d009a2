/*
 * Runs the registration step where the user picks interests from a three-column grid and submits
 * them. initView sets up the toolbar, click listeners and adapter. initData fetches the interest
 * list, clears every item's isselect flag, hands the list to the adapter and only then attaches
 * the item listener. Each item click updates selectedInterests and rebuilds the id and name
 * strings in intersetData. The next button sends intersetData's ids through modifyUserInfoData,
 * and on success the activity marks registration info as filled, opens MainActivity and finishes.
 */
package com.welvizo.lollipopmr.register

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.MainActivity
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.entity.register.ConfigInterestSelectionData
import com.welvizo.lollipopmr.acommon.entity.register.Interest
import com.welvizo.lollipopmr.acommon.entity.register.IntersetData
import com.welvizo.lollipopmr.acommon.entity.register.ModifyUserInfoImageData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.StatUtil
import com.welvizo.lollipopmr.my.netApi.MyMethods
import com.welvizo.lollipopmr.register.adapter.IntersetContentAdapter
import com.welvizo.lollipopmr.register.netApi.RegisterMethods

import kotlinx.android.synthetic.main.activity_interests_hobbies.*

class InterestsHobbiesActivity : BaseActivity() {

    var registercontent: IntersetContentAdapter? = null
    var interestList: List<Interest>? = null
    var totalNum: Int = 0
    var currentPage: Int = 0
    var str_id = ""
    var str_name = ""
    // Kept in tap order, so the joined id and name strings follow the order in which items were
    // picked.
    val selectedInterests = mutableListOf<Interest>()
    // Stays null until the first item click, so submitting before any tap sends an empty interest
    // id.
    var intersetData: IntersetData? = null
    override fun pageCode(): String = "mr19"

    override fun getLayoutId(): Int = R.layout.activity_interests_hobbies

    override fun initView() {
        showOrHideToolBar(true)
        setLeftToolBar(true)
        setMiddleToolBar(false, "兴趣爱好")
        setRightToolBar(false, "跳过")
        intestert_next.setOnClickListener(this)
        tv_for_another_batch.setOnClickListener(this)
        val gridLayoutManager = GridLayoutManager(this, 3)
        interest_recycle.layoutManager = gridLayoutManager
        registercontent = IntersetContentAdapter(this)
        interest_recycle.adapter = registercontent
    }

    private fun showInterestsUI() {
        registercontent!!.onItemClickListener = object : IntersetContentAdapter.OnItemClickListener {
            override fun onClick(itemData: Interest) {
                LogE("------content--->" + itemData.name)
                // A true isselect appends the item; a false one removes the first entry with the
                // same id.
                if (itemData.isselect) {
                    selectedInterests.add(itemData)
                } else {
                    // On an empty list the range 0..-1 is empty and nothing runs. The break is
                    // required, because the loop would go past the shrunk list after a removal.
                    for (i in 0..(selectedInterests.size - 1)) {
                        if (itemData.id == selectedInterests[i].id) {
                            selectedInterests.remove(selectedInterests[i])
                            break
                        }
                    }
                }
                // Rebuilt from scratch on every click. For example, picks with ids 3 and 7 and
                // names A and B give str_id "3,7" and str_name "A B".
                str_id = ""
                str_name = ""
                for (i in 0..(selectedInterests.size - 1)) {
                    if (i == 0) {
                        str_id = selectedInterests[i].id.toString()
                        str_name = selectedInterests[i].name
                    } else {
                        str_id = str_id + "," + selectedInterests[i].id
                        str_name = str_name + " " + selectedInterests[i].name
                    }
                }
                intersetData = IntersetData(str_id, str_name)
                LogE("----id---------->$str_id----name------>$str_name")
            }
        }
    }


    override fun initData() {
        RegisterMethods.instance.getConfigInterest(1,
                object : BaseObserver<ConfigInterestSelectionData>(mDisposables) {
                    override fun doOnError(e: Throwable) {
                        LogE("doOnError-------ConfigInterestSelectionData" + e.message)
                    }

                    override fun doOnNext(t: ConfigInterestSelectionData) {
                        LogE("doOnNext-------ConfigInterestSelectionData$t")
                        // The !! throws if the response has no interest list, and the rest of this
                        // callback is then skipped.
                        interestList = t.interestList!!
                        // Clearing the flags keeps the grid consistent with selectedInterests,
                        // which is empty at this point.
                        for (i in 0..(interestList!!.size - 1)) {
                            interestList!![i].isselect = false
                        }
                        totalNum = interestList!!.size
                        currentPage = 0
                        registercontent?.setItemIntersetData(interestList!!)
                        // The click listener is attached only after data arrives, so taps before
                        // then are not recorded in selectedInterests.
                        showInterestsUI()
                    }

                })
    }

    // MainActivity is started without finish(), so this screen stays on the back stack.
    override fun rightClick() {
        LogE("跳过")
        val intent = Intent()
        intent.setClass(this, MainActivity::class.java)
        startActivity(intent)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.intestert_next -> {
                showProgress()
                submitInterestInfo()
            }
            R.id.tv_for_another_batch -> {
                // Pages hold ten items and are shown by scrolling. With totalNum 25, clicks scroll
                // to 10, then 20, then page 3 gives 30, which is not below 25, so it wraps back to
                // position 0.
                currentPage++
                val totalPage = currentPage * 10
                if (totalNum > totalPage + 9) {
                    interest_recycle.scrollToPosition(totalPage)
                } else if (totalNum > totalPage) {
                    interest_recycle.scrollToPosition(totalPage)
                } else {
                    currentPage = 0
                    interest_recycle.scrollToPosition(currentPage)
                }
            }
        }
    }

    /**
     * 兴趣爱好请求
     */
    private fun submitInterestInfo() {
        // With no selection the id falls back to an empty string and is still submitted.
        MyMethods.instance.modifyUserInfoData(interestId = intersetData?.id ?: "",
                observer = object : BaseObserver<ModifyUserInfoImageData>(mDisposables) {
            override fun doOnError(e: Throwable) {
                // Both callbacks close the progress shown in onClick, so the dialog ends on
                // failure as well as success.
                closeProgress()
                LogE("doOnError-------getPersonEdit" + e.message)
            }

            override fun doOnNext(t: ModifyUserInfoImageData) {
                closeProgress()
                LogE("doOnNext-------getPersonEdit$t")
                // The safe call skips the flag when App.registerData is null, but navigation still
                // goes ahead.
                App.registerData?.isUserInformation = 1
                val intent = Intent()
                intent.setClass(this@InterestsHobbiesActivity, MainActivity::class.java)
                startActivity(intent)
                StatUtil.instance.onClick(pageCode(), "mr1901", "mr190101")
                // Finishing after startActivity means the back button will not return to this
                // step.
                finish()
            }
        })
    }
}
