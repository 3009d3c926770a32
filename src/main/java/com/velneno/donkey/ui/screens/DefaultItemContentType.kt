/*
 * Provides a content-type function that ignores its item and always returns null.
 */
package com.velneno.donkey.ui.screens

inline val DefaultItemContentType: (Any?) -> Nothing? get() = { _ -> null }
