/*
 * Hosts a BookDetailFragment. onCreate hides the title bar, copies the book id and source from the
 * launching intent into the fragment's arguments, and shows the fragment through the support
 * fragment manager on a fresh start only. It then makes the root transparent and records two
 * statistics events. finish jumps home if needed, then closes with a fade and swipe-down
 * animation.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.activity

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.bookcity.fragment.BookDetailFragment
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter
import com.renmelio.common.fastread.doudou.common.util.Utils

/**
 * 容器Activity 作为{[BookDetailFragment]}承载者,
 * 具体逻辑可以关注 [BookDetailFragment]
 */
@Route(path = "/book/detail")
class BookDetailsActivity : BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        goneTitlebar()

        val f = BookDetailFragment()
        val bundle = Bundle()

        val bookId = intent.getStringExtra(EXTRA_BOOK_ID)
        val bookSource = intent.getStringExtra(EXTRA_BOOK_SOURCE)

        bundle.putString(EXTRA_BOOK_ID, bookId)
        // A missing source falls back to "0", so the fragment always gets a non-null source, while
        // a missing id is passed on as null.
        bundle.putString(EXTRA_BOOK_SOURCE, bookSource ?: "0")
        f.arguments = bundle
        // On recreation the fragment manager restores the shown fragment itself, so showing it
        // again would add a second copy.
        if (savedInstanceState == null) f.show(supportFragmentManager,null)

        mRoot.setBackgroundColor(resources.getColor(R.color.transparent))
         //用户在书籍详情页面的行为
        AdPresenter.pvuvStaticsBookStatus(intent.getStringExtra(EXTRA_BOOK_ID))
        AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GYM_POSITION21)
    }

    override fun isNeedRemoveWindowBackground(): Boolean {
        return false
    }

    override fun onBeforeSetContentView() {
        // isNeedRemoveWindowBackground returns false here, so the window background is kept.
        if (isNeedRemoveWindowBackground) {
            window.setBackgroundDrawable(null)
        }
    }

    override fun finish() {
        Utils.jumpToHomeIfNeed()
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, com.renmelio.common.fastread.doudou.R.anim.activity_swipe_down)
    }

    override fun getDirectionMode(): Int {
        return 1
    }
}
