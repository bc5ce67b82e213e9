/*
 * Turns an index into the key of the disease there, using the supplied function; an out-of-range
 * index throws.
 */
package com.example.agripredict.ui.screens.diseases

import com.example.agripredict.domain.model.Maladie

class MaladieItemKeyAt(
    private val key: (Maladie) -> Any,
    private val items: List<Maladie>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
