package com.example.agripredict.ui.screens.diseases

/**
 * Always returns null, whatever the item, including a null item.
 */
object PlantItemNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
