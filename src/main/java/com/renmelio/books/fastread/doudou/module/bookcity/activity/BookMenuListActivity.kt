/*
 * Shows one book set, identified by an id extra. onCreate sets the layout, puts the refresh layout
 * in pure-scroll mode, reads the id and builds the list. initView adds a header to the adapter,
 * sets up the recycler view and requests the set through HomeService. On success it fills the
 * header's title, description and cover and appends the books. On failure it shows an error status
 * in the empty layout. finish jumps home if needed before closing.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dl7.recycler.helper.RecyclerViewHelper
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.BookMenuListAdapter
import com.renmelio.books.fastread.doudou.module.bookcity.bean.BookSet
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.BookSetRequestParams
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.HomeService
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.retrofit.SimpleRetrofit
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.makeramen.roundedimageview.RoundedImageView
import io.reactivex.disposables.Disposable
import sjj.alog.Log

@Route(path = "/book/book_menu_detail")
class BookMenuListActivity : SlideUpFragmentContainerActivity() {

    /**
     * Key of the intent extra holding the menu id, read in parseIntent.
     */
    private val EXTRA_ID = "id"
    private var mAdapter: BookMenuListAdapter? = null
    private var mMenuId: String? = null
    /**
     * Assigned in initView before the request starts, so both callbacks can use it.
     */
    private lateinit var mEmptyLayout: EmptyLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_list)
        findViewById<TwinklingRefreshLayout>(R.id.swipe_refresh).setPureScrollModeOn()
        // parseIntent must run before initView, because the request reads mMenuId.
        parseIntent()
        initView()
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        // Logs each title change together with a new exception, so the calling stack is recorded.
        Log.i(title, Exception())
    }

    private fun initView() {
        mEmptyLayout = findViewById(R.id.empty_layout)
        // Inflated with no parent, so the layout params of the header XML root are not applied.
        val headerView = LayoutInflater.from(this).inflate(R.layout.item_header_book_menu_layout, null)
        mAdapter = BookMenuListAdapter(this)
        mAdapter?.addHeaderView(headerView)
        RecyclerViewHelper.initRecyclerViewV(this, findViewById(R.id.recyler_view), mAdapter)
        val bookSetParams = BookSetRequestParams()
        // If the extra is missing, the id is sent as null.
        bookSetParams.id = mMenuId
        RetrofitHelper.getInstance().createService(SimpleRetrofit::class.java, HomeService::class.java)
                .getBookMenuList(bookSetParams).compose(asyncRequest()).subscribe(object : BaseObserver<BookSet>() {
                    override fun onResponse(result: BaseResult<BookSet>?, data: BookSet?, disposable: Disposable?) {
                        mEmptyLayout.hide()
                        // Goes through the overridden setTitle, so this change is logged too.
                        title = data?.title
                        headerView.findViewById<TextView>(R.id.book_menu_name).text = data?.title
                        headerView.findViewById<TextView>(R.id.book_menu_desc).text = data?.title_desc
                        val url: String? = data?.title_big_img
                        GlideImageLoader.load(url, headerView.findViewById<RoundedImageView>(R.id.book_menu_cover))
                        // Books are appended rather than replaced, so any later response would add
                        // to the existing rows.
                        if (data?.book_ids != null) {
                            mAdapter?.data?.addAll(data.book_ids)
                        }
                        mAdapter?.notifyDataSetChanged()
                    }

                    override fun onError(code: Int, message: String?) {
                        // Code -11282 selects empty status 3, and every other error selects 2.
                        mEmptyLayout.setEmptyStatus(if (code == -11282) 3 else 2)
                    }
                })
    }

    private fun parseIntent() {
        mMenuId = intent.getStringExtra(EXTRA_ID)
    }

    override fun finish() {
        Utils.jumpToHomeIfNeed()
        super.finish()
    }
}
