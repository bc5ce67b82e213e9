package com.example.agripredict.ui.screens.history

import com.example.agripredict.domain.model.DiagnosticResult

internal class ItemContentTypeOf(
    private val contentType: Function1<Any, Any?>,
    private val items: List<DiagnosticResult>,
) : Function1<Int, Any?> {
    /**
     * Maps a list index to that item's content type, which may be null.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
