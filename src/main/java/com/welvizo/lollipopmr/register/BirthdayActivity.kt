/*
 * Lets the user pick a birth date on three wheels for year, month and day. It keeps the picks in
 * the year, month and day fields as labelled strings such as "1992年" and mirrors them in a date
 * label and a constellation label. Each wheel's listener updates its field and then refreshes the
 * labels; year and month changes also rebuild the day wheel through fitDays so the day count fits
 * the month. The next button turns the fields into a plain "year-month-day" string, pairs it with
 * the shown constellation in a PersonInformation and opens HeightAndWeightActivity with it.
 */
package com.welvizo.lollipopmr.register

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.view.View

import androidx.annotation.RequiresApi

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.entity.register.PersonInformation
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.StatUtil
import com.welvizo.lollipopmr.acommon.utils.dateToConstellationString
import kotlinx.android.synthetic.main.activity_birthday.*

import java.util.ArrayList
import java.util.Calendar

class BirthdayActivity : BaseActivity() {
    /**
     * These defaults match the wheels' starting items set in initView: index 42 of a year list
     * starting at 1950 is 1992, and index 2 of the month and day lists is 03.
     */
    var year = "1992年"
    var month = "03月"
    var day = "03日"
    /**
     * Drops the last character (the unit sign) and parses the rest, so "03月" gives 3; any failure,
     * including a string too short to cut, yields 1.
     */
    private fun dateStringToInt(string: String): Int {
        return try {
            val value = string.substring(0, string.length - 1)
            value.toInt()
        } catch (e: Exception) {
            1
        }
    }
    private fun setConstellation(month: String, day: String) {
        tv_data1.text = dateToConstellationString(dateStringToInt(month), dateStringToInt(day))
    }
    /**
     * The day wheel lists the days of the chosen month in the chosen year; a chosen day past its
     * end becomes its last day.
     */
    private fun fitDays() {
        // clear() resets every field so that nothing left over from the current time affects the
        // month lookup; Calendar months are 0-based, hence the minus one.
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(dateStringToInt(year), dateStringToInt(month) - 1, 1)
        val days = ArrayList<String>()
        // getActualMaximum gives the month's real length, e.g. 29 for 1992年02月 and 28 for
        // 1993年02月.
        for (i2 in 1..calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            days.add(if (i2 > 9) "${i2}日" else "0${i2}日")
        }
        // Keeps the chosen position if it still exists, otherwise clamps it: with 31日 (index 30)
        // picked, switching to February 1992 gives min(30, 28) = 28, so day becomes 29日.
        val index = Math.min(wheelview_day.currentItem, days.size - 1)
        wheelview_day.adapter = ArrayWheelAdapter(days)
        wheelview_day.currentItem = index
        day = days[index]
    }

    @SuppressLint("SetTextI18n")
    private fun setData(year: String, month: String, day: String) {
        tv_data.text = "$year$month$day"
    }

    override fun initData() {
        setData(year, month, day)
        setConstellation(month, day)
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun initView() {
        showOrHideToolBar(show = false)
        birthday_next.setOnClickListener(this)
        //年
        wheelview_year.setCyclic(false)
        wheelview_year.setTextSize(18f)
        val year: ArrayList<String> = ArrayList()
        // The newest selectable year is 16 years before the current year.
        val lastYear: Int = Calendar.getInstance().get(Calendar.YEAR) - 16
        val firstYear = 1950
        for (i2 in firstYear..lastYear) {
            year.add("${i2}年")
            if (i2 == lastYear)
                break
        }
        wheelview_year.adapter = ArrayWheelAdapter(year)
        wheelview_year.currentItem = 42
        // A year change refreshes the day wheel (February's days) and the date label. The
        // constellation depends on month and day alone.
        wheelview_year.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                LogE(msg = "wheelview_year:${year[index]}")
                this@BirthdayActivity.year = year[index]
                fitDays()
                setData(this@BirthdayActivity.year, month, day)
            }
        })
        //月
        wheelview_month.setCyclic(false)
        wheelview_month.setTextSize(18f)
        val month: ArrayList<String> = ArrayList()
        for (i2 in 1..12) {
            if (i2 > 9)
                month.add("${i2}月")
            else month.add("0${i2}月")
        }
        wheelview_month.adapter = ArrayWheelAdapter(month)
        wheelview_month.currentItem = 2
        wheelview_month.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                LogE(msg = "wheelview_month:${month[index]}")
                this@BirthdayActivity.month = month[index]
                fitDays()
                setData(this@BirthdayActivity.year, this@BirthdayActivity.month, day)
                setConstellation(this@BirthdayActivity.month, day)
            }
        })
        //日
        wheelview_day.setCyclic(false)
        wheelview_day.setTextSize(18f)
        val day: ArrayList<String> = ArrayList()
        for (i2 in 1..31) {
            if (i2 > 9)
                day.add("${i2}日")
            else day.add("0${i2}日")
        }
        wheelview_day.adapter = ArrayWheelAdapter(day)
        wheelview_day.currentItem = 2

        // This listener reads from the 31-entry list built above even after fitDays swaps the
        // adapter; both lists hold "01日" upward in the same order, so an index picks the same
        // string in either.
        wheelview_day.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                LogE(msg = "wheelview_day:${day[index]}")
                this@BirthdayActivity.day = day[index]
                setData(this@BirthdayActivity.year, this@BirthdayActivity.month, this@BirthdayActivity.day)
                setConstellation(this@BirthdayActivity.month, this@BirthdayActivity.day)
            }
        })


    }

    /**
     * Closes this screen after the base class handles the left toolbar action.
     */
    override fun leftClick() {
        super.leftClick()
        finish()
    }


    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.birthday_next -> {
                // Numbers lose their zero padding here, so 1992年, 03月, 03日 becomes "1992-3-3".
                val date = "${dateStringToInt(year)}-${dateStringToInt(month)}-${dateStringToInt(day)}"
                // The constellation is read back from the label rather than recomputed, so it is
                // whatever setConstellation last wrote.
                val constellation = tv_data1.text.toString()
                val personInfo = PersonInformation(date, constellation)
                val intent = Intent().putExtra("PersonInformation", personInfo)
                intent.setClass(this, HeightAndWeightActivity::class.java)
                startActivity(intent)
                StatUtil.getInstance().onClick(pageCode(), "mr1501", "mr150101")
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_birthday
    }
    override fun pageCode(): String {
        return "mr15"
    }
}
