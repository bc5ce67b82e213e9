/*
 * Turns a per-item key function into an index-based one; an index outside the list throws.
 */
package com.example.agripredict.ui.screens.history

import com.example.agripredict.domain.model.DiagnosticResult

internal class ItemKeyOf(
    private val key: (DiagnosticResult) -> Any,
    private val items: List<DiagnosticResult>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
