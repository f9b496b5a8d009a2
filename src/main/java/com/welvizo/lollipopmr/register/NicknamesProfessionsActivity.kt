/*
 * Collects a nickname, a three-level region and a profession during registration, then passes the
 * accumulated PersonInformation on to SelectPictureActivity. initData reads that object from the
 * launching intent and starts two requests. The interest list fills a four-column grid, and
 * tapping an item stores the chosen profession. The address tree is flattened into three parallel
 * name lists for the region picker, whose callback maps the chosen indices back to province, city
 * and area ids on the same PersonInformation. The next button checks nickname, address text and
 * profession in turn before forwarding.
 */
package com.welvizo.lollipopmr.register

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.entity.register.Address
import com.welvizo.lollipopmr.acommon.entity.register.ConfigInterestSelectionData
import com.welvizo.lollipopmr.acommon.entity.register.Interest
import com.welvizo.lollipopmr.acommon.entity.register.IntersetData
import com.welvizo.lollipopmr.acommon.entity.register.NewAddressData
import com.welvizo.lollipopmr.acommon.entity.register.PersonInformation
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.StatUtil
import com.welvizo.lollipopmr.acommon.utils.hideKeyboard
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.register.adapter.JobContentAdapter
import com.welvizo.lollipopmr.register.netApi.RegisterMethods
import kotlinx.android.synthetic.main.activity_nicknames_professions.*

/**
 * 昵称职业
 */
class NicknamesProfessionsActivity : BaseActivity() {

    override fun pageCode(): String {
        return "mr17"
    }

    // Must arrive as the "PersonInformation" extra; the picker callback and the next button both
    // write into it before it is forwarded.
    lateinit var mPersonInformation: PersonInformation
    var jobContentAdapter: JobContentAdapter? = null
    // Null until the interest request succeeds; showJob only fills the grid when it is set.
    private var interestList: List<Interest>? = null
    // provincelist, citylist and arealist run parallel to maddressList: citylist[p] holds the city
    // names of province p and arealist[p][c] the area names of its city c, so the picker's indices
    // can be used directly on maddressList.
    val provincelist = java.util.ArrayList<String>()
    val citylist = java.util.ArrayList<java.util.ArrayList<String>>()
    val arealist = java.util.ArrayList<java.util.ArrayList<java.util.ArrayList<String>>>()
    // Set only by a grid tap, so isInitialized tells the next button whether a profession was
    // chosen.
    lateinit var intersetData: IntersetData
    lateinit var maddressList: List<Address>


    private fun showAddress() { //弹出选择器
        // The three indices from the picker address maddressList directly, because the name lists
        // were built from it in the same order. Example: province P1 with cities C1 (areas A1, A2)
        // and C2 (area A3) gives provincelist [P1], citylist [[C1, C2]], arealist [[[A1, A2],
        // [A3]]]; choosing 0, 1, 0 shows P1C2A3 and stores the ids of P1, C2 and A3.
        val pvOptions = OptionsPickerBuilder(this,
                OnOptionsSelectListener { options1, option2, options3, v ->
                    //返回的分别是三个级别的选中位置
                    address.text = maddressList[options1].province + maddressList[options1].sub[option2].city + maddressList[options1].sub[option2].sub[options3].area
                    //选择之后赋值
                    mPersonInformation.provinces_id = maddressList[options1].provincesId
                    mPersonInformation.cities_id = maddressList[options1].sub[option2].cityId
                    mPersonInformation.areas_id = maddressList[options1].sub[option2].sub[options3].areaId

                    LogE("addressData", "3=>"+mPersonInformation.toString()+"=======" + maddressList[options1].toString())
                })
                .setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("城市选择")
                .build<String>()
        pvOptions.setPicker(provincelist, citylist, arealist)//三级选择器
        pvOptions.show()
    }

    /**
     * 职业选择
     */
    private fun showJob() {

        val layoutManager = GridLayoutManager(this, 4)
        job_recycle.layoutManager = layoutManager
        // A new adapter is built on every call, so each interest response replaces the grid's
        // contents.
        jobContentAdapter = JobContentAdapter(this)

        job_recycle.adapter = jobContentAdapter
        //设置数据
        if (interestList != null)
            jobContentAdapter!!.setItemJobData(interestList!!)

        jobContentAdapter!!.onItemClickListener = object : JobContentAdapter.OnItemClickListener {
            override fun onClick(itemData: Interest) {
                LogE("------content--->" + itemData.name)
                // The numeric id is kept as a string; nick_next later copies it into profession.
                intersetData = IntersetData(itemData.id.toString(), itemData.name)
            }
        }
    }

    /**
     *  请求数据
     */
    override fun initData() {
        // The progress shown here is closed when the address request is answered.
        showProgress(false)
        // The cast admits no null, so a missing or wrongly typed extra throws here.
        mPersonInformation = intent.getSerializableExtra("PersonInformation") as PersonInformation
        RegisterMethods.getInstance().getConfigInterest(2, object : BaseObserver<ConfigInterestSelectionData>(mDisposables) {

            override fun doOnError(e: Throwable) {
                LogE("doOnError-------ConfigInterestSelectionData" + e.message)
            }

            override fun doOnNext(t: ConfigInterestSelectionData) {
                LogE("doOnNext-------ConfigInterestSelectionData" + t)
                val interestList = t.interestList!!
                // Clears every item's selection flag so the grid starts with nothing marked.
                for (i in interestList.indices) {
                    interestList[i].isselect = false
                }
                // Qualified so the field is assigned rather than the local list of the same name.
                this@NicknamesProfessionsActivity.interestList = interestList
                showJob()
            }
        })

        //请求获取地址
        RegisterMethods.getInstance().getAddress(object : BaseObserver<NewAddressData>(mDisposables) {

            override fun doOnError(e: Throwable) {
                closeProgress()
                LogE("doOnError-------getaddress" + e.message)
            }

            override fun doOnNext(t: NewAddressData) {
                LogE("doOnNext-------getaddress" + t)
                // The progress is closed on both success and error of this request.
                closeProgress()
                maddressList = t.addressList

                //添加数据
                val lastProvince = maddressList.size - 1
                // An empty addressList gives the range 0..-1, so nothing is added and the picker
                // has no rows; a province without cities or a city without areas behaves the same
                // way one level down.
                for (index in 0..lastProvince) {
                    provincelist.add(maddressList[index].province)
                    //第二级
                    val cityList = maddressList[index].sub
                    //2级添加数据
                    val cityNames: ArrayList<String> = ArrayList()
                    //第三级
                    val areaNamesByCity: ArrayList<ArrayList<String>> = ArrayList()

                    val lastCity = cityList.size - 1
                    for (s in 0..lastCity) {
                        cityNames.add(cityList[s].city)
                        //第三级
                        val areaNames: ArrayList<String> = ArrayList()
                        //每个city的area
                        val areas = maddressList[index].sub[s].sub
                        val lastArea = areas.size - 1
                        for (i in 0..lastArea) {
                            areaNames.add(areas[i].area)
                            if (i == lastArea) {
                                break
                            }
                        }
                        areaNamesByCity.add(areaNames)

                        if (s == lastCity) {
                            break
                        }
                    }
                    // Appended at the same index as the province name, which keeps the three lists
                    // aligned.
                    arealist.add(areaNamesByCity)
                    citylist.add(cityNames)
                    if (index == lastProvince) {
                        break
                    }
                }

            }

        })
    }

    override fun initView() {
        showOrHideToolBar(true, true, false, false)
        // Taps on both views arrive in onClick below.
        ll_address.setOnClickListener(this)
        nick_next.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_nicknames_professions
    }

    override fun leftClick() {
        super.leftClick()
        this@NicknamesProfessionsActivity.finish()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.ll_address -> {
                // No address list yet (its request failed): there is nothing to pick from.
                if (this::maddressList.isInitialized) showAddress()
                // Runs whether or not the picker was shown.
                hideKeyboard(this, ll_address)
            }

            R.id.nick_next -> { //下一步
                // Checks run in the order nickname, address, profession; the first missing one
                // shows a toast and stops. The address text is written only by the picker
                // callback.
                if (TextUtils.isEmpty(edt_nickName.text.toString())) {
                    toast("请填写昵称")
                    return
                }
                if (TextUtils.isEmpty(address.text.toString())) {
                    toast("请选择地址")
                    return
                }
                if (!this::intersetData.isInitialized) {
                    toast("请选择职业")
                    return
                }
                // Username and profession are written only once all checks pass; the object then
                // travels on under the same extra key.
                mPersonInformation.username = edt_nickName.text.toString()
                mPersonInformation.profession = intersetData.id
                val intent = Intent()
                intent.putExtra("PersonInformation", mPersonInformation)
                intent.setClass(this, SelectPictureActivity::class.java)
                startActivity(intent)
                StatUtil.instance.onClick(pageCode(), "mr1701","mr170101")
            }

        }
    }
}
