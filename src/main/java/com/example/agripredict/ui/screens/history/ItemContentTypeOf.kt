/*
 * Turns a per-item content type function into an index-based one over a list fixed at
 * construction.
 */
package com.example.agripredict.ui.screens.history

import com.example.agripredict.domain.model.DiagnosticResult

internal class ItemContentTypeOf(
    private val contentType: (DiagnosticResult) -> Any?,
    private val items: List<DiagnosticResult>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
