/*
 * Renders a list of reader items for the ad-book reader screen, choosing one of four row layouts
 * from each ReaderItem's itemType: body text, chapter title, book info card or chapter purchase
 * panel. Display settings (font size, colours, ad type, read-by-one mode) are copied from
 * SettingManager into fields at construction, and setFontSize and refreshTextColor re-read them
 * and rebind every row. Ads are drawn through adCache into each row's ad container only while
 * adOn, set by refreshAdConfig, and the shared adType allow it. Taps, chapter navigation, login,
 * recharge and purchase actions are all handed back to the owning AdBookReaderActivity.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.adapter

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.reader.page.PageStyle
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager
import com.renmelio.common.fastread.doudou.common.bean.UserData
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.common.fastread.doudou.common.view.CollapsedTextView
import com.renmelio.ksgb.fastread.doudou.module.book.activity.AdBookReaderActivity
import com.renmelio.ksgb.fastread.doudou.module.book.bean.ReaderItem
import com.renmelio.ksgb.fastread.doudou.module.book.utils.AdCache2

/**
 * data is read by position in getItemViewType and onBindViewHolder; the buy row also looks at the
 * item before it, so callers must keep list order and notify the adapter after changing it.
 */
class ReaderAdapter(var context: AdBookReaderActivity, var data: MutableList<ReaderItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until a caller assigns it; while null, showAd draws nothing even when ads are
     * switched on.
     */
    var adCache: AdCache2? = null
    private val typeChapter = 1
    private val typeBook = 2
    private val typeBuy = 3
    /**
     * Read-by-one mode adds previous / catalog / next controls under the last content row of a
     * chapter and trims the spacing above a following buy row.
     */
    var readByOne: Boolean
    private var adOn = false

    /**
     * Recomputes adOn: false when ADConfigs.showAD("11") returns null; otherwise true, except for
     * books whose type flag is "1", where ads stay on only when the activity's read type is 1.
     */
    fun refreshAdConfig() {
        adOn = true
        val adToken = ADConfigs.showAD("11")
        if (adToken == null) {
            adOn = false
            return
        }

        if ("1" == context.getBookTypeFlag()) {
            if (context.getReadType() == 1) {
                adOn = true
            } else {
                adOn = false
            }
        }
    }

    /**
     * These display values are cached here so binding does not query SettingManager per row; they
     * only change through the init block, setFontSize or refreshTextColor.
     */
    private var textColor = 0
    private var chapterTitleColor = 0
    private var fontSize = 0
    private var leftPadding = 0
    private var otherPadding = 0

    /**
     * adType lives in the companion object, so constructing any adapter overwrites the value every
     * instance sees with the current SettingManager setting.
     */
    init {
        readByOne = true
        adOn = true

        fontSize = SettingManager.getInstance().getReadFontSize()
        initTextColor()

        adType = SettingManager.getInstance().adType

        refreshAdConfig()
        leftPadding = DisplayUtils.dip2px(context, 11f)
        otherPadding = DisplayUtils.dip2px(context, 5f)

        // Replaces the placeholder true set at the start of this block with the saved setting.
        readByOne = SettingManager.getInstance().isReadByOne
    }

    /**
     * Chapter titles use the page text colour in NIGHT style and a fixed title colour in every
     * other style.
     */
    private fun initTextColor() {
        val manager = SettingManager.getInstance()
        val pageStyle: PageStyle = manager.getPageStyle()
        textColor = ContextCompat.getColor(context, pageStyle.fontColor)
        chapterTitleColor = if (pageStyle == PageStyle.NIGHT) {
            textColor
        } else {
            ContextCompat.getColor(context, R.color.book_reader_chapter_title_color)
        }
    }

    /**
     * Rebuilds the activity's pages before reloading the size, then rebinds every row so both body
     * text and the 1.2x chapter titles pick it up.
     */
    fun setFontSize() {
        context.refreshPages(false)
        val manager = SettingManager.getInstance()
        fontSize = manager.getReadFontSize()
        notifyDataSetChanged()
    }

    fun refreshTextColor() {
        initTextColor()
        notifyDataSetChanged()
    }

    /**
     * An unknown view type falls back to the content layout, matching the fallback in
     * getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == this.typeContent) {
            holder = ContentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_reader_content, parent, false))
        } else if (viewType == this.typeChapter) {
            holder = ChapterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_reader_chapter, parent, false))
        } else if (viewType == this.typeBook) {
            holder = BookViewHolder(LayoutInflater.from(context).inflate(R.layout.item_reader_book, parent, false))
        } else if (viewType == this.typeBuy) {
            holder = BuyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_reader_buy, parent, false))
        } else {
            holder = ContentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_reader_content, parent, false))
        }

        // Every row shares one tap handler: an open menu is closed first, otherwise an open input
        // is dismissed together with the soft keyboard, and only when neither is showing does a
        // tap open the menu.
        holder.itemView.setOnClickListener(View.OnClickListener {
            if (context.isMenuShowing()) {
                context.hideMenu()
            } else if (context.isInputShowing()) {
                Utils.hideSoftKeyboard(context)
                context.hideInput(true)
            } else {
                context.showMenu()
            }
        })
        return holder
    }

    /**
     * Declared after the init block, but init never reads it, so it already holds 0 by the time
     * RecyclerView asks for view types.
     */
    private var typeContent = 0
    private fun showAd(layout: FrameLayout?) {
        if (adCache != null) {
            adCache!!.showAd(layout)
        }
    }

    /**
     * itemType 0 to 3 maps to content, chapter, book and buy; any other value, such as 7, is shown
     * as content.
     */
    override fun getItemViewType(position: Int): Int {
        val itemType = data[position].itemType
        when (itemType) {
            0 -> return typeContent
            1 -> return typeChapter
            2 -> return typeBook
            3 -> return typeBuy
        }

        return typeContent
    }

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ContentViewHolder) {
            holder.contentText.textSize = fontSize.toFloat()
            // Two ideographic spaces (U+3000) indent the first line of each paragraph.
            holder.contentText.text = "\u3000\u3000" + data[position].content
            holder.contentText.setTextColor(textColor)
            // Holders are recycled, so the ad container is emptied on every bind before an ad may
            // be added back.
            holder.adContainer.removeAllViews()
            // Only the last content row of a chapter gets trailing space. A short chapter followed
            // by a buy row gets none in read-by-one mode (or two line breaks otherwise); any other
            // short chapter gets eight line breaks plus bottom padding of a third of the screen,
            // e.g. 640 px on a 1920 px screen; a normal chapter gets four line breaks.
            if (data[position].isLast) {
                holder.blankText.visibility = View.VISIBLE
                //短章节且下一项是购买项
                if (data[position].isShortChapter) {

                    if (position + 1 < data.size && data[position + 1].itemType == 3) {
                        holder.blankText.text = if (readByOne) "" else "\r\n\r\n"
                        holder.blankText.setPadding(0, 0, 0, 0)
                    } else {
                        holder.blankText.text = "\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n"
                        holder.blankText.setPadding(0, 0, 0, context.getScreenHeight() * 1 / 3)
                    }
                } else {
                    holder.blankText.text = "\r\n\r\n\r\n\r\n"
                    holder.blankText.setPadding(0, 0, 0, 0)
                }
            } else {
                holder.blankText.visibility = View.GONE
            }

            // adType 1 puts ads inside content rows flagged showAd; adType 0 puts them on chapter
            // title rows instead.
            if (adOn && adType == 1 && data[position].showAd) {
                showAd(holder.adContainer)
            }


            //一键阅读的布局
            val flRoot = holder.itemView.findViewById<View>(R.id.flReadByOneRoot) as FrameLayout
            // This local shadows the readByOne field. The controls view is inflated once and
            // reused within a recycled row, and removed again when the row no longer needs it.
            var readByOne = flRoot.findViewById<View>(R.id.llReadByOne)
            if (this.readByOne && data[position].isLast) {
                if (readByOne == null) {
                    readByOne = LayoutInflater.from(context).inflate(R.layout.layout_read_by_one, null)
                    flRoot.addView(readByOne)
                }

                // The previous-chapter button is hidden on order 1 and the next-chapter button on
                // the last order. Both navigation taps pass through Utils.isDoubleClick(2000)
                // first, so repeated taps do not trigger several chapter loads.
                if (data[position].order == 1) {
                    (readByOne.findViewById<View>(R.id.tvLast)).visibility = View.GONE
                } else {
                    (readByOne.findViewById<View>(R.id.tvLast)).visibility = View.VISIBLE
                    readByOne.findViewById<View>(R.id.tvLast).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (!Utils.isDoubleClick(2000)) {
                                context.readPreviousChapter()
                            }
                        }
                    })
                }
                readByOne.findViewById<View>(R.id.tvMenu).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        context.showCatalog()
                    }
                })

                if (data[position].isLastOrder) {
                    (readByOne.findViewById<View>(R.id.tvNext)).visibility = View.GONE
                } else {
                    (readByOne.findViewById<View>(R.id.tvNext)).visibility = View.VISIBLE
                    readByOne.findViewById<View>(R.id.tvNext).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (!Utils.isDoubleClick(2000)) {
                                context.readNextChapter()
                            }
                        }
                    })
                }

            } else {
                if (readByOne != null) {
                    flRoot.removeView(readByOne)
                }
            }
        } else if (holder is ChapterViewHolder) {
            // Titles are 1.2x the body size, e.g. body size 20 gives 24.
            holder.chapterName.textSize = fontSize * 1.2f
            holder.chapterName.setTextColor(chapterTitleColor)
            holder.chapterName.text = data[position].content.trim()
            holder.adContainer.removeAllViews()
            // With the default adChapterNum of 2, title ads appear on orders 2, 4, 6 and so on;
            // order 1 never gets one whatever the divisor.
            if (adOn && adType == 0 && data[position].order > 1 && data[position].order % adChapterNum == 0) {
                showAd(holder.adContainer)
            }
        } else if (holder is BookViewHolder) {
            val bookInfo = data[position].bookInfo
            if (bookInfo != null) {
                holder.bookName.setText(bookInfo.book_title)
                holder.author.setText(bookInfo.author_name)
                val state = if (("1" == bookInfo.writing_process)) "已完结" else "连载中"
                val wordCount = bookInfo.word_count
                // Integer division gives whole units of ten thousand words, e.g. a word_count of
                // 356000 is shown as 35.
                val wordCountDouble = wordCount.toInt() / 10000
                holder.state.text = "共${wordCountDouble}万字    $state"
                holder.bookType.text = bookInfo.category_id_1?.short_name
                holder.bookIntro.setText(bookInfo.book_intro)
                holder.bookIntro.setOnClickListener(BookIntroClickListener(holder))
                if (context.isShowCpInfo()) {
                    DisplayUtils.visible(holder.goDetail)
                    holder.goDetail.setOnClickListener {
                        context.showCpInfoDialog(holder.goDetail)
                    }
                } else {
                    DisplayUtils.gone(holder.goDetail)
                }

            }
        } else if (holder is BuyViewHolder) {
            val bookId = data[position].bookId
            val priceString = SettingManager.getInstance().getSimpleChapterInfo(bookId, data[position].order).price
            // A chapter with no stored price is treated as costing 0.
            val price = if ((priceString != null)) Integer.parseInt(priceString) else 0
            // Logged-out users see only a login button; price, balance and the auto-buy box are
            // hidden until they sign in.
            if (!UserUtils.isLogin()) {
                //未登录
                DisplayUtils.gone(holder.secondLabel, holder.price, holder.balance, holder.autoBuyCheckbox)
                holder.buy.setText("登录阅读")
                holder.buy.setOnClickListener(LoginClickListener)
            } else {
                DisplayUtils.visible(holder.secondLabel, holder.price, holder.balance, holder.autoBuyCheckbox)
                holder.secondLabel.setTextColor(textColor)
                holder.balance.setTextColor(textColor)
                // Price is blanked until the user info callback fills in balance and price, so a
                // recycled row does not briefly show the previous chapter's price.
                holder.price.text = " "
                context.requestUserInfo({ userInfo: UserData? ->
                    if (userInfo != null) {
                        val money = Integer.parseInt(userInfo.account_info.account_balance)
                        holder.balance.text = "我的金额：" + money + "金币"
                        holder.price.text = price.toString() + "金币"
                        // When the balance is below the price the button leads to recharge;
                        // otherwise it buys directly.
                        if (money < price) {
                            holder.buy.setText("充值并购买")
                            holder.buy.setOnClickListener(RechargeClickListener)
                        } else {
                            holder.buy.setText("购买")
                            holder.buy.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    //自动购买标识
                                    if (holder.autoBuyCheckbox.isSelected) {
                                        Utils.setAutoBuy(true)
                                    }
                                    context.buyChapter(true)
                                }
                            })
                        }
                    }
                }, false)

                //自动购买checkbox
                val autoBuy = Utils.getAutoBuy()
                // With auto-buy already on, the box is made invisible but still takes up its
                // space.
                holder.autoBuyCheckbox.visibility = if (autoBuy) View.INVISIBLE else View.VISIBLE
                if (!autoBuy) {
                    //自动购买没有开启
                    //未手动设置过自动购买时默认选中
                    holder.autoBuyCheckbox.setSelected(!Utils.getManualAutoBuy(bookId) || autoBuy)
                    holder.autoBuyCheckbox.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Each tap flips the box, records that this book has been set by hand,
                            // saves the new state as the global auto-buy setting, and then tells
                            // the activity.
                            holder.autoBuyCheckbox.setSelected(!holder.autoBuyCheckbox.isSelected)
                            val isOn = holder.autoBuyCheckbox.isSelected

                            //记录手动设置过自动购买的标识
                            Utils.setManualAutoBuy(bookId)
                            //保存自动购买开启还是关闭的状态
                            Utils.setAutoBuy(isOn)

                            context.onAutoBuyChanged()
                        }
                    })
                }
            }
        }
    }

    /**
     * All holder fields are looked up once here so binding never calls findViewById for them, and
     * the ids must exist in the matching layout or the cast fails.
     */
    inner class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var contentText: TextView
        var adContainer: FrameLayout
        var blankText: TextView

        init {
            contentText = view.findViewById<View>(R.id.tvContent) as TextView
            adContainer = view.findViewById<View>(R.id.flAd) as FrameLayout
            blankText = view.findViewById<View>(R.id.tvBlank) as TextView
        }
    }

    inner class ChapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var chapterName: TextView
        var adContainer: FrameLayout

        init {
            chapterName = view.findViewById<View>(R.id.tvChapterName) as TextView
            adContainer = view.findViewById<View>(R.id.flAd) as FrameLayout
        }
    }

    inner class BookViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var bookName: TextView
        var goDetail: TextView
        var author: TextView
        var state: TextView
        var bookType: TextView
        var bookIntro: CollapsedTextView


        init {
            bookName = view.findViewById<View>(R.id.tvBookName) as TextView
            goDetail = view.findViewById<View>(R.id.tvGoDetail) as TextView
            author = view.findViewById<View>(R.id.tvAuthor) as TextView
            state = view.findViewById<View>(R.id.tvState) as TextView
            bookType = view.findViewById<View>(R.id.tvBookType) as TextView
            bookIntro = view.findViewById<View>(R.id.tvBookIntro) as CollapsedTextView
        }
    }

    inner class BuyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var firstLabel: TextView
        var secondLabel: TextView
        var price: TextView
        var balance: TextView
        var buy: TextView
        var autoBuyCheckbox: TextView

        init {
            firstLabel = view.findViewById<View>(R.id.tv0) as TextView
            secondLabel = view.findViewById<View>(R.id.tv1) as TextView
            price = view.findViewById<View>(R.id.tvPrice) as TextView
            balance = view.findViewById<View>(R.id.tvBalance) as TextView
            buy = view.findViewById<View>(R.id.tvBuy) as TextView
            autoBuyCheckbox = view.findViewById<View>(R.id.cbAutoBuy) as TextView
        }
    }

    /**
     * Shared by every adapter instance: adType picks where ads go, and adChapterNum is the
     * chapter-order divisor for title ads, exposed as a plain static field to Java.
     */
    companion object {
        var adType: Int = 1
        @JvmField
        var adChapterNum: Int = 2
    }
}
