/*
 * Adds a foreach over SparseArray entries that visits each key and value pair by index.
 */
package com.renmelio.common.fastread.doudou.common.util

import android.util.SparseArray

inline fun <T> SparseArray<T>.foreach(action: (key :Int ,value:T) -> Unit) {
    for (i in 0 until size()) {
        action.invoke(keyAt(i),valueAt(i))
    }
}
