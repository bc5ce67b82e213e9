/*
 * Adapts the view model's search handler into a plain String callback, forwarding each query
 * unchanged.
 */
package com.example.agripredict.ui.screens.diseases

internal class DiseasesSearchQueryChanged(
    private val viewModel: DiseasesViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.onSearchQueryChanged(query)
    }
}
