/*
 * Shows a book's details in a bottom-sheet dialog fragment, for the book id and source passed in
 * its arguments. onCreateView reads those arguments, registers with EventBus and calls initView,
 * which binds the views, wires the tap and swipe handlers and fetches the details through
 * HomeService. The fetched details fill the title, label, intro, chapter text and the collect
 * button. isCollect starts from the fetched join_bookcase flag and changes later on ShelfEvent
 * posts. Opening the reader sets isShouldClose, so the host activity finishes on the next onPause
 * or onStop, and dismissing the sheet also finishes it.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter
import com.renmelio.books.fastread.doudou.module.bookcity.bean.BookDetailsBean
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.HomeService
import com.renmelio.books.fastread.doudou.module.bookcity.view.StrongBottomSheetDialog
import com.renmelio.books.fastread.doudou.module.bookcity.view.VerticalGesture
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.retrofit.SimpleRetrofit
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.common.fastread.doudou.common.view.CollapsedTextView
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BookDetailFragment : BaseFragment() {
    private var mBookId: String? = null
    private lateinit var mEmptyLayout: EmptyLayout
    private lateinit var bookTitle: TextView
    private lateinit var bookLabel: TextView
    private lateinit var bookIntro: CollapsedTextView
    private lateinit var chapterContent: TextView
    private lateinit var collect: TextView
    /**
     * True stops the collect button from calling joinBookShelf again; set from the fetched details
     * and from ShelfEvent results.
     */
    private var isCollect: Boolean = false
    /**
     * Created lazily on the first collect tap and reused after that.
     */
    private var mBookPresenter: BookPresenter? = null
    var mBookSource: String? = null
    /**
     * Kept so the close button can toggle the sheet; it is assigned only in the else branch of
     * onCreateDialog.
     */
    private var bottomDialog: StrongBottomSheetDialog? = null
    /**
     * Set true whenever the reader is launched and reset in initView; onPause and onStop read it
     * to finish the host activity.
     */
    private var isShouldClose: Boolean = false

    /**
     * With a context, the sheet's peek height and max height are both 508 dp converted to pixels,
     * so it opens at the same height it may grow to.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomDialog: Dialog
        if (context == null) {
            bottomDialog = BottomSheetDialog(context!!, theme)
        } else {
            this.bottomDialog = StrongBottomSheetDialog(context!!, R.style.TransparentBottomSheetStyle)
            this.bottomDialog?.peekHeight = DisplayUtils.dip2px(context!!, 508f)
            this.bottomDialog?.maxHeight = DisplayUtils.dip2px(context!!, 508f)
            bottomDialog = this.bottomDialog!!
        }
        return bottomDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.book_detail_bottom_sheet_layout, container, false)
        mBookId = arguments?.getString("book_id")
        mBookSource = arguments?.getString("book_source")
        // Registered here and unregistered in onDestroyView, so ShelfEvent delivery follows the
        // view's lifetime.
        EventBus.getDefault().register(this)
        // The button label depends on whether SettingManager has a reading record for this book
        // id.
        if (SettingManager.getInstance().isReadBook(mBookId)) {
            view.findViewById<TextView>(R.id.start_read).text = getString(R.string.continue_read_book)
        } else {
            view.findViewById<TextView>(R.id.start_read).text = getString(R.string.start_read_book)
        }
        initView(view)
        return view
    }

    private fun initView(view: View) {
        isShouldClose = false
        mEmptyLayout = view.findViewById(R.id.empty_layout)
        bookTitle = view.findViewById(R.id.book_title)
        bookLabel = view.findViewById(R.id.book_label)
        bookIntro = view.findViewById(R.id.intro)
        chapterContent = view.findViewById(R.id.chapter_content)
        collect = view.findViewById(R.id.collect)
        // A swipe with negative dyScroll and a ratio above 0.15 opens the reader. For example, dy
        // -40 with ratio 0.2 opens it, while ratio 0.1 or a positive dy does nothing.
        view.findViewById<VerticalGesture>(R.id.verticalGesture).listener = { dyScroll, scrollRatio ->
            if (dyScroll < 0 && scrollRatio > 0.15) {
                Utils.jumpToHomeIfNeed()
                val params = ReaderInputParams()
                params.book_id = mBookId
                // A null source is sent to the reader as "0".
                params.book_source = if (mBookSource == null) "0" else mBookSource
                ReaderJumpConfig.startReaderActivity(context, params)
                // Marks the host activity to finish once the reader covers this screen.
                isShouldClose = true
            }
        }
        addClickEvent(view)
        getData()

        //是否显示阅读指引
        if (!MMKVUserManager.getInstance().getIsShowBookDetailGuide()) {
            showGuide(view, R.mipmap.reader_book_guide)
            MMKVUserManager.getInstance().saveIsShowBookDetailGuide()
        }
    }

    /**
     * Puts a full-area guide image over the sheet; a tap or a long tap hides it.
     */
    fun showGuide(view: View, resId: Int) {
        var vs = view.findViewById<ViewStub>(R.id.guide_viewstub)
        // A ViewStub has a parent only until it is inflated, so this check keeps it from being
        // inflated twice.
        if (vs.parent != null) {
            vs.inflate()
        }
        val guideView = view.findViewById<ImageView>(R.id.guide_img)
        guideView.also {
            it.setImageResource(resId)
            it.setOnClickListener { guideView.visibility = View.GONE }
            it.setOnLongClickListener {
                guideView.visibility = View.GONE
                // Returning true consumes the long press, so no normal click follows it.
                true
            }
        }
    }

    private fun addClickEvent(container: View) {
        container.findViewById<TextView>(R.id.start_read).setOnClickListener {
            Utils.jumpToHomeIfNeed()
            val params = ReaderInputParams()
            params.book_id = mBookId
            params.book_source = if (mBookSource == null) "0" else mBookSource
            ReaderJumpConfig.startReaderActivity(context, params)
            isShouldClose = true
        }
        container.findViewById<ImageView>(R.id.close_book_detail).setOnClickListener {
            // Toggles the sheet: dismissing it also reaches onDismiss, which finishes the
            // activity.
            if (bottomDialog!!.isShowing) {
                bottomDialog?.dismiss();
            } else {
                bottomDialog?.show();
            }
        }
        // Retry repeats the whole details request.
        mEmptyLayout.setRetryListener { getData() }
        // Tapping the expanded intro opens the reader exactly like the start button.
        bookIntro.setExpandedClickListener {
            Utils.jumpToHomeIfNeed()
            val params = ReaderInputParams()
            params.book_id = mBookId
            params.book_source = if (mBookSource == null) "0" else mBookSource
            ReaderJumpConfig.startReaderActivity(context, params)
            isShouldClose = true
        }
        // Only adds to the shelf; the button's new state comes later through handleShelfEvent, not
        // from this call.
        collect.setOnClickListener {
            if (!isCollect) {
                if (mBookPresenter == null) {
                    mBookPresenter = BookPresenter(PublishSubject.create())
                }
                mBookPresenter?.joinBookShelf(mBookId, mBookSource)
            }
        }
    }

    /**
     * Loads the details and fills the views; without a book id it hides the empty layout and sends
     * no request.
     */
    private fun getData() {
        if (mBookId == null) {
            mEmptyLayout.hide()
            return
        }
        RetrofitHelper.getInstance().createService(SimpleRetrofit::class.java, HomeService::class.java)
                .getBookDetails(mBookId!!, mBookSource!!).compose(asyncRequest())
                .subscribe(object : BaseObserver<BookDetailsBean>() {
                    override fun onResponse(tBaseResult: BaseResult<BookDetailsBean>?, bean: BookDetailsBean?, d: Disposable?) {
                        // Skips the update when the activity is finishing, since its views are no
                        // longer shown.
                        if (activity?.isFinishing == true) {
                            return
                        }
                        val info = bean?.book_info
                        if (info != null) {
                            bookTitle.text = info.book_title
                            bookLabel.text = BookUtils.getBookLabel(info)
                            bookIntro.text = info.book_intro
                            // top_content is preferred; when it is null or empty, chapter_content
                            // is used, and a null chapter_content becomes empty text.
                            if (TextUtils.isEmpty(info.top_content)) {
                                chapterContent.text = info.chapter_content ?: ""
                            } else {
                                chapterContent.text = info.top_content
                            }
                            // For logged-in users, a join_bookcase of "0" gives the not-collected
                            // style and any other value gives the collected style. Logged-out
                            // users get only the not-collected label, and isCollect keeps its
                            // value.
                            if (UserUtils.isLogin()) {
                                if ("0" == info.join_bookcase) {
                                    collect.text = "+  收藏"
                                    collect.setBackgroundResource(R.drawable.bg_book_collect_btn)
                                    collect.setTextColor(resources.getColor(R.color.text_color_3))
                                    isCollect = false
                                } else {
                                    collect.text = "已收藏"
                                    collect.setBackgroundResource(R.drawable.bg_book_collect_yes_btn)
                                    collect.setTextColor(Color.parseColor("#ffd6d6d6"))
                                    isCollect = true
                                }
                            } else {
                                collect.text = "+  收藏"
                            }

                            // The empty layout is hidden only after a response that has book_info.
                            mEmptyLayout.hide()
                        } else {
                            // A response without book_info and a request error both set the same
                            // status 2.
                            mEmptyLayout.setEmptyStatus(2)
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        mEmptyLayout.setEmptyStatus(2)
                    }
                })
    }

    /**
     * Runs on the main thread, so it can update the collect button directly. Codes other than add
     * and delete are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleShelfEvent(event: ShelfEvent) {
        when (event.code) {
            ShelfEvent.ADD_TO_SHELF_SUCCESS -> {
                isCollect = true
                collect.text = "已收藏"
                collect.setTextColor(Color.parseColor("#ffd6d6d6"))
                collect.setBackgroundResource(R.drawable.bg_book_collect_yes_btn)
                ToastUtil.showStaticMessage("收藏成功")
            }
            ShelfEvent.DEL_FROM_SHELF_SUCCESS -> {
                isCollect = false
                collect.text = "+  收藏"
                collect.setTextColor(resources.getColor(R.color.text_color_3))
                collect.setBackgroundResource(R.drawable.bg_book_collect_btn)
                ToastUtil.showStaticMessage("已取消收藏")
            }
        }
    }

    /**
     * Finishes the host activity before the dialog fragment's own dismiss handling.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        activity?.finish()
        super.onDismiss(dialog)
    }

    /**
     * Both onPause and onStop check the flag, so the activity finishes on whichever comes first
     * after the reader opens.
     */
    override fun onPause() {
        super.onPause()
        if (isShouldClose) activity?.finish()
    }

    override fun onStop() {
        super.onStop()
        if (isShouldClose) activity?.finish()
    }

    /**
     * Matches the register call in onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this);
    }
}
