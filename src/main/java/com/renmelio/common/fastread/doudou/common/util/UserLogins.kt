/*
 * Exposes the login flag from MMKVUserManager's singleton and reads it again on each access.
 */
package com.renmelio.common.fastread.doudou.common.util

import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager

val isUserLogin: Boolean
    get() {
        return MMKVUserManager.getInstance().isUserLogin()
    }
