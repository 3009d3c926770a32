/*
 * Turns an optional per-item key into an index-based key; a null key stays null.
 */
package com.velneno.donkey.ui.screens

@Suppress("NOTHING_TO_INLINE")
private inline fun IndexedItemKey(
    noinline key: ((Any) -> Any)?,
    items: List<Any>
): ((Int) -> Any)? =
    key?.let { { index: Int -> it(items[index]) } }
