package com.example.agripredict.ui.screens.history

import com.example.agripredict.domain.model.DiagnosticResult

internal class ItemKeyOf(
    private val key: Function1<Any, Any>,
    private val items: List<DiagnosticResult>,
) : Function1<Int, Any> {
    /**
     * Maps a list index to that item's key; an index outside the list throws.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
