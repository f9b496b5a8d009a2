/*
 * Shows a bottom sheet for picking interests, with a list of categories and a three-column grid of
 * items. Tapping a category replaces the grid contents with that category's Pid list. Tapping an
 * item adds it to pads or removes it by id, according to the pidselect flag it carries. Each item
 * tap then rebuilds comma-joined ids and space-joined names into intersetData. Confirm passes
 * intersetData to the listener, or a blank one built from pads if no item was tapped, then closes
 * the sheet; cancel just closes it.
 */
package com.welvizo.lollipopmr.acommon.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.entity.register.Interest
import com.welvizo.lollipopmr.acommon.entity.register.IntersetData
import com.welvizo.lollipopmr.acommon.entity.register.Pid
import com.welvizo.lollipopmr.acommon.interfaces.IIntersetDialogListener
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.register.adapter.RegisterIntersetContentAdapter
import com.welvizo.lollipopmr.register.adapter.RegisterSelectionTitleAdapter

class BottomIntersetDialog : BottomSheetDialog, View.OnClickListener{
    var interestList: List<Interest>?
    var listener: IIntersetDialogListener
    lateinit var intersetData: IntersetData
    /**
     * Holds the selected items in tap order and is the source for str_id, str_name and
     * intersetData.
     */
    val pads: MutableList<Pid> = mutableListOf()
    var str_id: String = ""
    var str_name: String = ""
    var contentAdapter: RegisterIntersetContentAdapter? = null
    constructor(context: Context, interestData: List<Interest>,iListener:IIntersetDialogListener):super(context){
        interestList = interestData
        listener = iListener
        val view =
            layoutInflater.inflate(R.layout.dialog_selector_interest_layout, null)
        setContentView(view)
        // Taps outside the sheet are ignored; the cancel and confirm buttons close it.
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_back_cancel)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_select_title)!!.setText("兴趣爱好")
        findViewById<TextView>(R.id.tv_sure)!!.setOnClickListener(this)

        view.findViewById<RecyclerView>(R.id.interest_title_recycle).apply {
            layoutManager = LinearLayoutManager(context)
            val adapter = RegisterSelectionTitleAdapter(context)
            // The caller's list must be a MutableList at runtime, or this cast throws.
            adapter.mData = interestData as MutableList<Interest>
            this.adapter = adapter
            adapter.setItemClickListener(object :RegisterSelectionTitleAdapter.titleOnItemClickListener{
                override fun onClick(itemData: List<Pid>?) {
                    LogE(msg = "------title--->" + itemData?.size)
                    // The list is cleared and refilled in place, so the content adapter keeps its
                    // own list object; a null category list leaves the grid empty.
                    contentAdapter?.mData?.clear()
                    contentAdapter?.mData?.addAll(itemData.orEmpty())
                    contentAdapter?.notifyDataSetChanged()
                }

            })
        }
        view.findViewById<RecyclerView>(R.id.interest_content_recycle).apply {
            layoutManager = GridLayoutManager(context,3)
            contentAdapter = RegisterIntersetContentAdapter(context)
            val data = (interestData as MutableList<Interest>).get(0)
            this.adapter = contentAdapter
            contentAdapter!!.onItemClickListener = object :RegisterIntersetContentAdapter.OnItemClickListener{
                override fun onClick(itemData: Pid) {

                    LogE(msg = "------content--->" + itemData.name)
                    // pidselect is read as the item's state after the tap: true appends the item,
                    // and false removes the first entry in pads with the same id.
                    if (itemData.pidselect) {
                        pads.add(itemData)
                    } else {
                        val p = pads.size - 1
                        for (z in 0..p) {
                            if (itemData.id == pads[z].id) {
                                pads.remove(pads[z])
                                break
                            }
                            if (z == p) {
                                break
                            }
                        }
                    }

                    // Both strings are rebuilt from scratch on each tap, so they always match
                    // pads.
                    str_id = ""
                    str_name = ""
                    // Example: items in pads with ids 3 and 7 and names A and B give str_id "3,7"
                    // and str_name "A B"; an empty pads leaves both strings empty.
                    for (i in 0..pads.size - 1) {
                        if (i == 0) {
                            str_id = pads[i].id.toString()
                            str_name = pads[i].name
                        } else {
                            str_id += "," + pads[i].id
                            str_name += " " + pads[i].name
                        }
                    }
                    // Replaced on every item tap, so confirm always sends the latest selection.
                    intersetData = IntersetData(str_id,str_name,pads)
                    LogE(msg = "----id---------->" + str_id + "----name------>" + str_name)
                }

            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back_cancel -> {
                LogE(msg = "----兴趣爱高取消---")
                dismiss()
            }
            R.id.tv_sure -> {
                LogE(msg = "----兴趣爱高确定---")
                // Covers confirm with no item tapped, where the lateinit field is still unset and
                // reading it would throw.
                if (!::intersetData.isInitialized) {
                    intersetData = IntersetData("","",pads)
                }
                // The result is delivered before the sheet is dismissed.
                listener.setOnBackData(intersetData)
                dismiss()
            }
            else -> {
            }
        }
    }
}
