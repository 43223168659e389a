package app.ixtavex

import java.util.SortedSet
import java.util.TreeSet

/**
 * 排序扩展
 */

fun CharSequence.toSortedSet(): SortedSet<Char> = toCollection(TreeSet<Char>())
