/*
 * Collects a user's height and weight from two wheel pickers during registration and passes them
 * on with the registration record to the next step. initView fills each wheel with strings that
 * carry their unit and starts it on the entry that matches the default field value. Each selection
 * overwrites the matching field and refreshes the summary text. When the next button is clicked,
 * onClick copies both strings into the PersonInformation received through the intent and starts
 * NicknamesProfessionsActivity with it.
 */
package com.welvizo.lollipopmr.register

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.entity.register.PersonInformation
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.StatUtil

class HeightAndWeightActivity : BaseActivity() {

    private lateinit var mPersonInformation: PersonInformation

    /**
     * This default must equal the weight wheel's starting item (index 35 of 30..150 gives "65kg"),
     * so the summary and the submitted value agree before the user scrolls.
     */
    private var mWeight = "65kg"

    /**
     * This default matches the height wheel's starting item: index 75 of 100..200 gives "175cm".
     */
    private var mHeight = "175cm"

    override fun getLayoutId(): Int = R.layout.activity_heigh_and_weight

    @SuppressLint("SetTextI18n")
    private fun setData(mHeight: String, mWeight: String) {
        // Joins the two strings with a dot, so the defaults show as "175cm.65kg".
        findViewById<TextView>(R.id.mTvHeightWeight).text = "$mHeight.$mWeight"
    }

    override fun initData() {
        // This record comes from the previous registration step; onClick fills it in and sends it
        // on.
        mPersonInformation = intent.getSerializableExtra("PersonInformation") as PersonInformation
        setData(mHeight, mWeight)
    }

    override fun initView() {
        showOrHideToolBar(false, false, false, false)
        findViewById<TextView>(R.id.mHeighWeighNext).setOnClickListener(this)

        findViewById<WheelView>(R.id.mWheelViewHeight).setCyclic(false)
        findViewById<WheelView>(R.id.mWheelViewHeight).setTextSize(18F)
        val heights = mutableListOf<String>()
        // Builds 101 entries, from 100cm to 200cm; a selected index maps back to its string by
        // list position.
        for (value in 100..200) {
            heights.add("${value}cm")
        }
        heights.run {
            findViewById<WheelView>(R.id.mWheelViewHeight).adapter = ArrayWheelAdapter(this)
            findViewById<WheelView>(R.id.mWheelViewHeight).currentItem = 75
            findViewById<WheelView>(R.id.mWheelViewHeight).setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(index: Int) {
                    LogE("wheelview_heigh:${heights[index]}")
                    mHeight = heights[index]
                    setData(mHeight, mWeight)
                }
            })
        }

        findViewById<WheelView>(R.id.mWheelViewWeight).setCyclic(false)
        findViewById<WheelView>(R.id.mWheelViewWeight).setTextSize(18F)
        val weights = mutableListOf<String>()
        // Builds 121 entries, from 30kg to 150kg.
        for (value in 30..150) {
            weights.add("${value}kg")
        }
        weights.run {
            findViewById<WheelView>(R.id.mWheelViewWeight).adapter = ArrayWheelAdapter(this)
            findViewById<WheelView>(R.id.mWheelViewWeight).currentItem = 35
            findViewById<WheelView>(R.id.mWheelViewWeight).setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(index: Int) {
                    LogE("wheelview_heigh:${weights[index]}")
                    mWeight = weights[index]
                    setData(mHeight, mWeight)
                }
            })
        }
    }

    override fun pageCode(): String = "mr16"

    override fun leftClick() {
        super.leftClick()
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.mHeighWeighNext -> {
                // Both values are stored as the displayed strings with their units, not as
                // numbers.
                mPersonInformation.run {
                    height = mHeight
                    weight = mWeight
                }
                val intent = Intent()
                intent.putExtra("PersonInformation", mPersonInformation)
                intent.setClass(this@HeightAndWeightActivity, NicknamesProfessionsActivity::class.java)
                startActivity(intent)
                // The click is recorded after the next screen starts; finish is not called, so
                // this screen stays on the back stack.
                StatUtil.getInstance().onClick(pageCode(), "mr1601", "mr160101")
            }
            else -> super.onClick(v)
        }
    }
}
