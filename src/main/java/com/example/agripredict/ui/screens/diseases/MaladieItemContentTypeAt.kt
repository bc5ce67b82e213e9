/*
 * Maps a list position to the content type of the disease at that index, using the supplied
 * function.
 */
package com.example.agripredict.ui.screens.diseases

import com.example.agripredict.domain.model.Maladie

class MaladieItemContentTypeAt(
    private val contentType: (Maladie) -> Any?,
    private val items: List<Maladie>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
