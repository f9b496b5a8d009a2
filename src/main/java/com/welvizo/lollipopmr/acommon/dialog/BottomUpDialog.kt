/*
 * Shows a bottom sheet with two lists: a vertical list built from the Interest entries passed in,
 * and a three-column grid of the Pid entries that belong to whichever Interest row was tapped.
 * Tapping a row refills the grid. Tapping a grid cell records that cell's id and name in
 * intersetData, replacing any earlier pick. The confirm button hands that record to listener and
 * closes the sheet, while the cancel button only closes it.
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
import com.welvizo.lollipopmr.register.adapter.RegisterSelectionContentAdapter
import com.welvizo.lollipopmr.register.adapter.RegisterSelectionTitleAdapter

class BottomUpDialog(context: Context, interestList: List<Interest>, var listener: IIntersetDialogListener) :BottomSheetDialog(context), View.OnClickListener{

    /**
     * Holds the list given to the constructor. Inside init the name refers to the constructor
     * parameter, so reassigning this property later leaves the title list unchanged.
     */
    var interestList: List<Interest>? = interestList

    var contentAdapter: RegisterSelectionContentAdapter?=null

    /**
     * Set only by a grid tap, so it stays uninitialized until one happens. Reading it before then
     * would throw, which is why onClick checks isInitialized first.
     */
    lateinit var  intersetData:IntersetData

    init {

        val inflate = layoutInflater.inflate(R.layout.pop_selector_selection_layout, null)
        setContentView(inflate)
        // Touches outside the sheet do not close it.
        setCanceledOnTouchOutside(false)
        // The dialog handles clicks on both header buttons itself; its onClick tells them apart by
        // view id.
        findViewById<TextView>(R.id.tv_back_cancel)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_select_title)!!.text="行业选择"
        findViewById<TextView>(R.id.tv_sure)!!.setOnClickListener(this)
        //标题数据
          val selectionTitleRecycle = inflate.findViewById<RecyclerView>(R.id.selection_title_recycle)
          selectionTitleRecycle.layoutManager=LinearLayoutManager(context)
          val registerSelectionTitleAdapter = RegisterSelectionTitleAdapter(context)
          registerSelectionTitleAdapter.mData=interestList as MutableList<Interest>
          selectionTitleRecycle.adapter=registerSelectionTitleAdapter
        registerSelectionTitleAdapter.setItemClickListener(object :RegisterSelectionTitleAdapter.titleOnItemClickListener{
            override fun onClick(itemData: List<Pid>?) {
                LogE("------title--->${itemData?.size}")
                // The grid's list is refilled in place. contentAdapter is assigned later in init,
                // but title clicks only arrive after construction, so it is set by then.
                contentAdapter?.mData?.clear()
                contentAdapter?.mData?.addAll(itemData.orEmpty())
                contentAdapter?.notifyDataSetChanged()
          }
        })
          //内容数据
          val selectionContentRecycle = inflate.findViewById<RecyclerView>(R.id.selection_content_recycle)
          // Lays the grid out three cells per row.
          selectionContentRecycle.layoutManager=GridLayoutManager(context,3)
          contentAdapter = RegisterSelectionContentAdapter(context)
          selectionContentRecycle.adapter=contentAdapter
        contentAdapter!!.onItemClickListener = object :RegisterSelectionContentAdapter.OnItemClickListener{
            override fun onClick(itemData: Pid) {
                LogE("------content--->${itemData.name}")
                // Each tap overwrites the previous pick, so only the last cell tapped is sent on
                // confirm. The numeric id is stored as a String.
                intersetData= IntersetData(
                    id =itemData.id.toString(),
                    intersetname = itemData.name
                )

            }
        }
    }
   //里面的界面操作
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_back_cancel ->{
               LogE("----兴趣爱高取消---")
               dismiss()
            }
            R.id.tv_sure ->{
                LogE("----兴趣爱高确定---")
              // If nothing was picked, an IntersetData with two empty strings is sent, so the
              // listener is still called once.
              if(!::intersetData.isInitialized){
                  intersetData= IntersetData("","")
              }
                listener.setOnBackData(intersetData)
                dismiss()
            }
        }
    }

}
