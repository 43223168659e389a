package com.renmelio.common.fastread.doudou.common.business.event

class ShowHideMainTabEvent @JvmOverloads constructor(val action: Int = SWITCH) {
    companion object {
        const val SHOW = 1
        const val HIDE = 2
        const val SWITCH = 3
        private var cur: ShowHideMainTabEvent? = null
    }

    /**
     * Each new event replaces the shared latest, making every earlier one inactive.
     */
    init {
        cur = this
    }

    // True while this is the most recently created event
    val isActive: Boolean
        get() = cur == this
}
