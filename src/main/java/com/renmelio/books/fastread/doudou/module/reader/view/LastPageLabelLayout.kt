/*
 * Builds the reader's end-of-book page from an inflated layout. It reads the book's cached
 * attribute string to choose between finished and ongoing status and to pick the category used for
 * recommendations. A shake detected by ShakeListener shows a random flower image and runs the two
 * panel animations; handleMsg reacts to messages 102 and 103 on the WeakHandler passed to the up
 * animation. The update-notify button switches between add and delete requests, with
 * isNotifyUpdate and setDrawable keeping its icon in step. Owners call startShake to begin
 * listening, and stopShake or destroy to stop the sensor and clear pending messages.
 */
package com.renmelio.books.fastread.doudou.module.reader.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Message
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dl7.recycler.adapter.BaseQuickAdapter
import com.dl7.recycler.adapter.BaseViewHolder
import com.dl7.recycler.helper.RecyclerViewHelper
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.book.bean.ShakeBean
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter
import com.renmelio.books.fastread.doudou.module.book.utils.NeedForAnim
import com.renmelio.books.fastread.doudou.module.book.utils.NeedForSound
import com.renmelio.books.fastread.doudou.module.book.utils.ShakeListener
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager
import com.renmelio.books.fastread.doudou.module.reader.utils.ThemeManager
import com.renmelio.common.fastread.doudou.base.basemvp.IGenrialMvpView
import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.WeakHandler
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.util.Utils

import io.reactivex.disposables.Disposable

import java.util.Random

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@SuppressLint("ViewConstructor")
class LastPageLabelLayout : LinearLayout, WeakHandler.IHandler, IGenrialMvpView<BaseResult<MutableList<BookInfo>>>, View.OnClickListener {

    /**
     * Built with no view; getBookLike registers this layout as the list view before it fetches, so
     * showContent receives the result.
     */
    private val bookPresenter = BookPresenter(null)
    private var shakeListener: ShakeListener.OnShakeListenerCallBack? = null
    private var mShakeListener: ShakeListener? = null
    private var mHandler: WeakHandler? = null
    val mContext: Context get() = context
    val bookId: String
    /**
     * Decides whether a tap on notify_book_update deletes or adds the subscription, and which icon
     * setDrawable shows; the query, add and delete callbacks overwrite it.
     */
    private var isNotifyUpdate: Boolean = true
    /**
     * "1" marks a finished book (see queryUpdateBook) and stays the value when no attribute is
     * cached.
     */
    private var writingProcess: String? = "1"
    /**
     * Sent to getBookLike as the recommendation category; keeps "0" when no attribute is cached.
     */
    private var categoryId: String? = "0"

    private var mImgUp: RelativeLayout? = null
    private var mImgDn: RelativeLayout? = null
    private var mImgUpLine: LinearLayout? = null
    private var mImgDnLine: LinearLayout? = null
    private var back_book_shelf: TextView? = null
    private var notify_book_update: TextView? = null
    private var shakeDownIv: ImageView? = null
    private var shakeUpIv: ImageView? = null
    private var shake_flower: ImageView? = null
    private var shakeImgUp: RelativeLayout? = null
    private var shakeImgDown: RelativeLayout? = null
    private var night_mode_trans: View? = null
    private var book_status: TextView? = null
    private var root_layout: View? = null
    private var recycler_view: RecyclerView? = null
    private var like_book_tv: TextView? = null
    private var writing: TextView? = null

    constructor(mContext: Context, bookId: String) : super(mContext) {
        this.mContext = mContext
        this.bookId = bookId
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        LayoutInflater.from(getContext()).inflate(R.layout.layout_reader_last_page, this)
        mImgUp = findViewById(R.id.shakeImgUp)
        mImgDn = findViewById(R.id.shakeImgDown)
        mImgUpLine = findViewById(R.id.shakeImgUp_line)
        mImgDnLine = findViewById(R.id.shakeImgDown_line)
        back_book_shelf = findViewById(R.id.back_book_shelf)
        notify_book_update = findViewById(R.id.notify_book_update)
        shakeDownIv = findViewById(R.id.shakeDownIv)
        shakeUpIv = findViewById(R.id.shakeUpIv)

        shake_flower = findViewById(R.id.shake_flower)
        shakeImgUp = findViewById(R.id.shakeImgUp)
        shakeImgDown = findViewById(R.id.shakeImgDown)
        night_mode_trans = findViewById(R.id.night_mode_trans)
        book_status = findViewById(R.id.book_status)
        root_layout = findViewById(R.id.root_layout)
        recycler_view = findViewById(R.id.recycler_view)
        like_book_tv = findViewById(R.id.like_book_tv)
        writing = findViewById(R.id.writing)
        // Assigning flags replaces the whole flag set, so underline ends up as the only flag set
        // on this paint.
        back_book_shelf?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
        notify_book_update?.setOnClickListener(this)
        back_book_shelf?.setOnClickListener(this)
        shakeDownIv?.setOnClickListener(this)
        shakeUpIv?.setOnClickListener(this)

        // The attribute is read as "process#category": "0#12" gives writingProcess "0" and
        // categoryId "12". With no "#", first and last are the same whole string. An empty or null
        // value leaves both defaults in place.
        val bookAttribute = MMKVDefaultManager.getInstance().getBookAttribute(bookId)
        if (!TextUtils.isEmpty(bookAttribute)) {
            val split = bookAttribute.split("#")
            writingProcess = split.first()
            categoryId = split.last()
        }
        // queryUpdateBook depends on writingProcess and getBookLike on categoryId, so both calls
        // must come after the attribute is parsed.
        initTheme()
        initShake()
        queryUpdateBook()
        getBookLike()
    }

    private fun initShake() {
        // Reuses an existing sensor listener and callback, so repeated calls do not stack
        // registrations.
        if (mShakeListener == null) {
            mShakeListener = ShakeListener(mContext)
        }
        if (shakeListener == null) {
            shakeListener = object : ShakeListener.OnShakeListenerCallBack {
                override fun onShake() {
                    // nextInt(6) gives 0 to 5 and indexes only the first six entries of
                    // shake_flower_array; getResourceId returns the fallback 0 when an entry holds
                    // no resource.
                    val randomResId: Int = Random().nextInt(6)
                    val ta: TypedArray = resources.obtainTypedArray(R.array.shake_flower_array)
                    shake_flower?.setImageResource(ta.getResourceId(randomResId, 0))
                    // The TypedArray is recycled once the single id has been read.
                    ta.recycle()
                    startShakeAnim()
                    // Stopping the sensor makes one shake start exactly one sequence; startShake
                    // must be called again before another shake is detected.
                    mShakeListener?.stop()
                    NeedForSound.getInstance().playStartSound()
                }

            }
        }
        mShakeListener?.setOnShakeListener(shakeListener)
        NeedForSound.getInstance().addSound(mContext)
        // The handler must exist before the first shake, because startShakeAnim passes it to the
        // up animation; each call replaces the previous handler.
        mHandler = WeakHandler(this)
    }

    private fun initTheme() {
        // Night mode turns the panels black and shows the overlay. Otherwise the saved read theme
        // is applied to the root and both panels, and the overlay is hidden.
        if (SettingManager.getInstance().isNight()) {
            setBackgroundResource(R.drawable.theme_night_bg)
            shakeImgUp?.setBackgroundColor(Color.BLACK)
            shakeImgDown?.setBackgroundColor(Color.BLACK)
            DisplayUtils.visible(night_mode_trans)
        } else {
            ThemeManager.setReaderTheme(SettingManager.getInstance().getReadTheme(), root_layout)
            ThemeManager.setReaderTheme(SettingManager.getInstance().getReadTheme(), shakeImgUp)
            ThemeManager.setReaderTheme(SettingManager.getInstance().getReadTheme(), shakeImgDown)
            DisplayUtils.gone(night_mode_trans)
        }
    }

    override fun handleMsg(msg: Message?) {
        // 102 shows the divider lines; 103 hides them and opens the shake screen. A null message
        // or any other code is ignored.
        when (msg?.what) {
            102 -> {
                setHandLineVisible(true)
            }
            103 -> {
                setHandLineVisible(false)
                ARouterUtils.toActivity("/book/shake")
            }
        }
    }

    private fun startShakeAnim() {
        // Only the up animation receives the handler, so any 102/103 messages come from it; the
        // down animation is given none.
        mImgUp?.startAnimation(NeedForAnim.getInstance().getUpAnim(mHandler))
        mImgDn?.startAnimation(NeedForAnim.getInstance().getDownAnim())
    }

    private fun setHandLineVisible(isVisible: Boolean) {
        // A NullPointerException from the visibility helpers is swallowed, leaving the lines as
        // they were.
        try {
            if (isVisible) {
                DisplayUtils.visible(mImgUpLine, mImgDnLine)
            } else {
                DisplayUtils.gone(mImgUpLine, mImgDnLine)
            }
        } catch (e: NullPointerException) {
        }
    }

    private fun queryUpdateBook() {
        // Finished books only show their status: no update query runs, and writing and the notify
        // button keep their layout visibility.
        if (TextUtils.equals(writingProcess, "1")) {//表示全本完
            book_status?.text = "全本完"
        } else {
            DisplayUtils.visible(writing, notify_book_update)
            book_status?.text = "待续未完"
            // A successful query marks the book as subscribed and an error marks it unsubscribed;
            // both paths refresh the icon.
            bookPresenter.queryUpdateBook(bookId, object : BaseObserver<ShakeBean>() {
                override fun onResponse(tBaseResult: BaseResult<ShakeBean>?, t: ShakeBean?, disposable: Disposable?) {
                    isNotifyUpdate = true;
                    setDrawable()
                }

                override fun onError(code: Int, errDesc: String?) {
                    isNotifyUpdate = false;
                    setDrawable()

                }
            })
        }

    }

    /**
     * On success the state becomes subscribed; on failure only the button is re-enabled, so both
     * state and icon stay as they were.
     */
    private fun addBookUpdate() {
        bookPresenter.addBookUpdate(bookId, object : Callback<ResponseBody> {

            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                notify_book_update?.isEnabled = true;
            }

            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                isNotifyUpdate = true;
                setDrawable()
                notify_book_update?.isEnabled = true;
            }
        })
    }

    /**
     * Mirror of addBookUpdate: success clears the subscription, and failure re-enables the button
     * without changing state.
     */
    private fun delBookUpdate() {
        bookPresenter.delBookUpdate(bookId, object : Callback<ResponseBody> {

            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                notify_book_update?.isEnabled = true;
            }

            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                isNotifyUpdate = false;
                setDrawable()
                notify_book_update?.isEnabled = true;
            }
        })
    }

    private fun setDrawable() {
        var drawable: Drawable? = null
        if (isNotifyUpdate) {
            drawable = resources.getDrawable(R.mipmap.ic_choice_book_press)
        } else {
            drawable = resources.getDrawable(R.mipmap.ic_choice_book_nor)
        }
        // setCompoundDrawables draws using the drawable's own bounds, so without these bounds the
        // icon would have zero size.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        notify_book_update?.setCompoundDrawables(drawable, null, null, null)
    }

    private fun getBookLike() {
        bookPresenter.setBookLikeListView(this)
        bookPresenter.getBookLike(categoryId)
    }


    override fun showContent(t: BaseResult<MutableList<BookInfo>>?) {
        //显示数据
        val data = t?.result?.data
        // With null or empty data the header stays hidden and no adapter is attached.
        if (data != null && !Utils.isEmptyList(data)) {
            DisplayUtils.visible(like_book_tv)
            val bookAdapter = BookLikeAdapter(mContext, data)
            RecyclerViewHelper.initRecyclerViewH(mContext, recycler_view, bookAdapter)
        }

    }


    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.notify_book_update -> {
                if (isNotifyUpdate) {
                    delBookUpdate()
                } else {
                    addBookUpdate()
                }
                // Disabled straight after the request is sent, so a second tap cannot send another
                // one; the add and delete callbacks re-enable it on success or failure.
                notify_book_update?.isEnabled = false;
            }
            R.id.back_book_shelf -> {
                // The route only fires when the view was built with an Activity context. tab_index
                // 2 selects the shelf tab of the main page.
                if (mContext is Activity) {
                    UrlRouter.from(mContext).jump("client://renmelio/main?tab_index=" + 2)
                }
            }
            // Both hand images open the shake screen directly, without waiting for a shake.
            R.id.shakeDownIv -> {
                ARouterUtils.toActivity("/book/shake")
            }
            R.id.shakeUpIv -> {
                ARouterUtils.toActivity("/book/shake")

            }
        }
    }


    /**
     * Binds each recommended book's cover and title; a tap on the cover opens the detail screen
     * with that book's book_id.
     */
    class BookLikeAdapter(val context: Context, data: List<BookInfo>?) : BaseQuickAdapter<BookInfo>(context, data) {

        override fun convert(holder: BaseViewHolder, item: BookInfo?, position: Int) {
            // A null item leaves the recycled row showing whatever was bound to it before.
            if (item != null) {
                GlideImageLoader.load(item.cover_url, holder.getView(R.id.cover) as ImageView)
                holder.setText(R.id.book_title, item.book_title)
                (holder.getView(R.id.cover) as ImageView).setOnClickListener {
                    ARouterUtils.toActivity("/book/detail", "book_id", item.book_id)
                }
            }
        }

        override fun attachLayoutRes(): Int {
            return R.layout.item_shelf_good_book
        }

    }

    /**
     * Pauses detection; the listener stays attached, so startShake can resume it.
     */
    fun stopShake(){
        mShakeListener?.stop()
    }


    /**
     * Stops the sensor and drops every queued message, so a pending 103 cannot open the shake
     * screen after teardown.
     */
    fun destroy() {
        mShakeListener?.stop()
        mHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Detection is not started by the constructor, and it stops after every detected shake, so the
     * owner must call this to listen.
     */
    fun startShake() {
        mShakeListener?.start()
    }

    /**
     * The loading and error callbacks do nothing; after a failed fetch the recommendation header
     * simply stays hidden.
     */
    override fun showLoading(label: String?) {

    }

    override fun dismissLoading() {
    }

    override fun showError(errCode: Int, errDesc: String?) {
    }

}
