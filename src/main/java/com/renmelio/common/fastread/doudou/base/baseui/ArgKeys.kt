/*
 * Intent extra key naming the fragment route to show.
 */
package com.renmelio.common.fastread.doudou.base.baseui

val ARG_PARAM_FRAGMENT_PATH = "ARG_PARAM_FRAGMENT_PATH"
