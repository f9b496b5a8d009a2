package com.welvizo.lollipopmr.acommon.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatEditText

/**
 * The SMS code input: CODE_LENGTH boxes in a row, one digit in each. It is an EditText, so the
 * code is typed (or set) into the view itself; it draws the boxes instead of the text.
 */
class CodeEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    companion object {
        /** Digits of an SMS code. */
        const val CODE_LENGTH = 4
        private val BOX_COLOR = Color.parseColor("#D8D8D8")
        private val CURRENT_BOX_COLOR = Color.parseColor("#0066ED")
        private val TEXT_COLOR = Color.parseColor("#333333")
    }

    /**
     * afterTextChanged hears every change of the code; input hears the code once all its digits
     * are in.
     */
    interface InputEndListener {
        fun afterTextChanged(text: String?)
        fun input(text: String?)
    }

    private var mInputEndListener: InputEndListener? = null
    private val mDensity = resources.displayMetrics.density
    private val mBoxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = mDensity
    }
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = TEXT_COLOR
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24f, resources.displayMetrics)
    }
    private val mBox = RectF()

    init {
        background = null
        isCursorVisible = false
        isLongClickable = false
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(CODE_LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val code = s?.toString() ?: ""
                mInputEndListener?.afterTextChanged(code)
                if (code.length == CODE_LENGTH) {
                    mInputEndListener?.input(code)
                }
            }
        })
    }

    fun setOnInputEndCallBack(listener: InputEndListener) {
        mInputEndListener = listener
    }

    /**
     * Empties the boxes for a new code.
     */
    fun clearText() {
        setText("")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Square boxes of 48dp with 12dp between them unless the layout says otherwise.
        val boxSize = (48 * mDensity).toInt()
        val gap = (12 * mDensity).toInt()
        val width = boxSize * CODE_LENGTH + gap * (CODE_LENGTH - 1) + paddingLeft + paddingRight
        val height = boxSize + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        // The boxes stay in place even if the EditText has scrolled its text.
        canvas.translate(scrollX.toFloat(), scrollY.toFloat())
        val code = text?.toString() ?: ""
        val contentWidth = (width - paddingLeft - paddingRight).toFloat()
        val contentHeight = (height - paddingTop - paddingBottom).toFloat()
        val boxSize = minOf(contentHeight, contentWidth / CODE_LENGTH)
        val gap = if (CODE_LENGTH > 1) (contentWidth - boxSize * CODE_LENGTH) / (CODE_LENGTH - 1) else 0f
        val top = paddingTop + (contentHeight - boxSize) / 2
        val half = mBoxPaint.strokeWidth / 2
        val textBaseline = top + boxSize / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2

        for (i in 0 until CODE_LENGTH) {
            val left = paddingLeft + i * (boxSize + gap)
            mBox.set(left + half, top + half, left + boxSize - half, top + boxSize - half)
            // The box the next digit goes into is marked while the view has focus.
            mBoxPaint.color = if (isFocused && i == code.length) CURRENT_BOX_COLOR else BOX_COLOR
            canvas.drawRoundRect(mBox, 4 * mDensity, 4 * mDensity, mBoxPaint)
            if (i < code.length) {
                canvas.drawText(code.substring(i, i + 1), mBox.centerX(), textBaseline, mTextPaint)
            }
        }
    }
}
