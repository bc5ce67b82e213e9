/*
 * Supplies a content-type function for non-null list items that puts them all in one type.
 */
package com.example.agripredict.ui.screens.history

internal class DefaultItemContentType : (Any) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any): Nothing? = null
}
