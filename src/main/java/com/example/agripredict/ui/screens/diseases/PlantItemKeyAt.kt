/*
 * Resolves the key for the plant name at an index using the supplied function.
 */
package com.example.agripredict.ui.screens.diseases

class PlantItemKeyAt(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
