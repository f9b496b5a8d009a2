/*
 * Shows a bottom-sheet list of report reasons taken from the shared Config tag list and hands the
 * chosen reason's tagId to the caller's listener. The layout is set first so the synthetic view
 * references resolve, then the recycler view gets its layout manager, divider and adapter.
 */
package com.welvizo.lollipopmr.acommon.dialog

import android.content.Context
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.SimpleBaseAdapter
import com.welvizo.lollipopmr.acommon.entity.register.ReportFriendItemData
import com.welvizo.lollipopmr.acommon.utils.Config
import com.welvizo.lollipopmr.acommon.view.CustomLinearLayoutManager
import com.welvizo.lollipopmr.acommon.view.RVItemDividerDecoration
import kotlinx.android.synthetic.main.dialog_friend_report_list.*
import kotlinx.android.synthetic.main.dialog_friend_report_list_item.view.*

class ReportFriendListDialog(context: Context, val listener: (tagId: Int) -> Unit) : BottomSheetDialog(context, R.style.BottomSheetDialog) {

    private val mAdapter: SimpleBaseAdapter<ReportFriendItemData>

    init {
        setContentView(R.layout.dialog_friend_report_list)
        mDialogReportFriendListRecyclerView.layoutManager = CustomLinearLayoutManager(context)
        mDialogReportFriendListRecyclerView.addItemDecoration(RVItemDividerDecoration(context))
        mAdapter = object : SimpleBaseAdapter<ReportFriendItemData>(context, R.layout.dialog_friend_report_list_item) {
            override fun bindData(containerView: View, position: Int, itemData: ReportFriendItemData) {
                containerView.mItemReportFriendTv.text = itemData.name
                // Dismissing before calling the listener means the sheet is already closing when
                // the caller reacts; each row reports only its own tagId.
                containerView.setOnClickListener {
                    dismiss()
                    listener(itemData.tagId)
                }
            }
        }
        mDialogReportFriendListRecyclerView.adapter = mAdapter
        // When either the config holder or its list is null, setNewData is skipped and the sheet
        // shows no rows.
        Config.instance.tipTagList?.tipTagList?.let { mAdapter.setNewData(it) }
        mDialogReportCancel.setOnClickListener { dismiss() }

    }
}
