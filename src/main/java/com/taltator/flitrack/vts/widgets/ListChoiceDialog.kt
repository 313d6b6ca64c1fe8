package com.taltator.flitrack.vts.widgets

import android.app.Dialog
import android.content.Context
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.taltator.starvision.vts.R

/** A full-screen list of names, one of them checked; choosing one closes the dialog. */
abstract class ListChoiceDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    private val listView: ListView

    init {
        setContentView(R.layout.dialog_list)
        listView = findViewById(R.id.lvDialogItems)
        listView.setOnItemClickListener { _, _, position, _ ->
            onItemChosen(position)
            dismiss()
        }
    }

    protected abstract fun onItemChosen(position: Int)

    override fun setTitle(title: CharSequence?) {
        findViewById<TextView>(R.id.tvDialogTitle).text = title
    }

    protected fun showNames(names: List<String>) {
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, names)
    }

    /** Checks the item at position, or none when position is -1. */
    protected fun checkPosition(position: Int) {
        if (position < 0) listView.clearChoices() else listView.setItemChecked(position, true)
    }
}
