package com.example.agripredict.ui.screens.history

internal class SearchQueryChangedFunction(
    private val viewModel: HistoryViewModel,
) : Function1<String, Unit> {
    /**
     * Passes each search text change to the view model as is, with no trimming here.
     */
    override fun invoke(p1: String) {
        viewModel.onSearchQueryChanged(p1)
    }
}
