package com.renmelio.personal.fastread.doudou.module.personal.activity

import com.renmelio.earn.fastread.doudou.module.makemoney.view.MakeMoneyHeaderLayout

/**
 * The pool amount (fen) in yuan, or 万元 above a million yuan, as the earn tab's header shows it.
 */
fun formatYuan(num: Int): MakeMoneyHeaderLayout.RMBYuan = MakeMoneyHeaderLayout.formatYuan(num)
