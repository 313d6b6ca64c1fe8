/*
 * Lists DefaultItem names with the current id checked, and passes the chosen item's id and name to
 * the listener.
 */
package com.taltator.flitrack.vts.widgets

import android.content.Context
import com.taltator.flitrack.vts.models.DefaultItem

/** Picks how long a shared location stays valid. */
class ValidityDialog(context: Context, themeResId: Int) : ListChoiceDialog(context, themeResId) {

    private var items: List<DefaultItem> = emptyList()
    private var listener: ((Int, String) -> Unit)? = null

    fun setItems(list: List<DefaultItem>, selectedId: Int) {
        items = list
        showNames(list.map { it.name })
        // An id that is not in the list gives -1, so nothing is checked.
        checkPosition(list.indexOfFirst { it.id == selectedId })
    }

    fun setOnValiditySelectedListener(listener: (id: Int, name: String) -> Unit) {
        this.listener = listener
    }

    override fun onItemChosen(position: Int) {
        // position indexes items directly, because the names were shown in list order.
        listener?.invoke(items[position].id, items[position].name)
    }
}
