/*
 * Stand-in for the report-detail view library's ReportDetailTextView, which no registry serves:
 * a label over a tappable value, written from this project's callers alone.
 */
package com.uffizio.report.detail.componentes

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/** android:text is the label, android:hint the value's hint. */
class ReportDetailTextView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    val valueTextView: TextView = TextView(context)

    var valueText: String?
        get() = valueTextView.text.toString()
        set(value) {
            valueTextView.text = value
        }

    init {
        orientation = VERTICAL
        val values = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text, android.R.attr.hint))
        addView(TextView(context).apply { text = values.getText(0) })
        valueTextView.hint = values.getText(1)
        valueTextView.textSize = 18f
        valueTextView.setPadding(0, 8, 0, 16)
        values.recycle()
        addView(valueTextView)
    }

    fun setOnValueTextViewClick(listener: View.OnClickListener) {
        valueTextView.setOnClickListener(listener)
    }
}
