package com.example.agripredict.ui.screens.history

internal class DefaultItemKey : Function1<Any, Nothing?> {
    /**
     * Returns null for every item, so no item gets its own key.
     */
    override fun invoke(p1: Any): Nothing? = null
}
