/*
 * Supplies a stateless content-type function that gives every list item the same type.
 */
package com.example.agripredict.ui.screens.diseases

/**
 * Always returns null, whatever the item, including a null item, so all items share one content type.
 */
object MaladieItemNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
