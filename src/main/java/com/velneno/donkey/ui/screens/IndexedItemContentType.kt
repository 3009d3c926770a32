/*
 * Adapts a per-item content-type function into one looked up by list index.
 */
package com.velneno.donkey.ui.screens

@Suppress("NOTHING_TO_INLINE")
private inline fun IndexedItemContentType(
    crossinline contentType: (Any?) -> Any?,
    items: List<Any?>
): (index: Int) -> Any? =
    { index: Int -> contentType(items[index]) }
