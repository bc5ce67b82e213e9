/*
 * Maps a list position to the content type of the plant name there, using the supplied function.
 */
package com.example.agripredict.ui.screens.diseases

class PlantItemContentTypeAt(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
