/*
 * Stand-in for the report-detail view library's ReportDetailEditText, which no registry serves:
 * a label over an input field, written from this project's callers alone.
 */
package com.uffizio.report.detail.componentes

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/** android:text is the label; android:inputType goes to the field. */
class ReportDetailEditText(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    val valueEditText: EditText = EditText(context)

    init {
        orientation = VERTICAL
        val values = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text, android.R.attr.inputType))
        addView(TextView(context).apply { text = values.getText(0) })
        valueEditText.inputType = values.getInt(1, valueEditText.inputType)
        values.recycle()
        addView(valueEditText)
    }
}
