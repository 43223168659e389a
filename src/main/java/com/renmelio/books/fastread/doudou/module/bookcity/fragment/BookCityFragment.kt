/*
 * Builds the book-city tab: a search bar that opens the search screen, and a pager of five channel
 * fragments tied to a tab strip. The 精选 and 男频 channels are both HomeFemaleFragment instances,
 * each given a banner type. 女频 uses HomeFemaleFragment's plain constructor, and 出版 and 排行 have
 * fragments of their own.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.book.constants.BookConstants.BookCityBannerType
import com.renmelio.common.fastread.doudou.base.baseadapter.CustomFragmentAdapter
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import kotlinx.android.synthetic.main.fragment_book_city.*

/**
 * description:  书城tab: search bar over the channels 精选 / 男频 / 女频 / 出版 / 排行
 */
@Route(path = "/book/home_book_city_fragment")
class BookCityFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_book_city, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        search_layout.setOnClickListener {
            ARouterUtils.toActivity("/book/search")
        }

        val mFragments = arrayListOf<Fragment>().apply {
            add(HomeFemaleFragment.newInstance(BookCityBannerType.TYPE_SELECTED))
            add(HomeFemaleFragment.newInstance(BookCityBannerType.TYPE_MALE))
            add(HomeFemaleFragment())
            add(HomePublishFragment())
            add(HomeRankingFragment())
        }

        // Titles must match the fragment list above in order and count.
        val titles = arrayOf("精选", "男频", "女频", "出版", "排行")
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        home_view_pager.adapter = CustomFragmentAdapter(childFragmentManager, mFragments)

        home_tab_layout.setSnapOnTabClick(true)
        home_tab_layout.setViewPager(home_view_pager, titles)
        // A limit equal to the page count keeps all five pages around the current one alive, so
        // switching tabs does not rebuild them.
        home_view_pager.offscreenPageLimit = titles.size
    }
}
