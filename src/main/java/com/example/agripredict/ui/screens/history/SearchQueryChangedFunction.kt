/*
 * Wraps the view model's query handler as a (String) -> Unit, forwarding every query unchanged.
 */
package com.example.agripredict.ui.screens.history

internal class SearchQueryChangedFunction(
    private val viewModel: HistoryViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.onSearchQueryChanged(query)
    }
}
