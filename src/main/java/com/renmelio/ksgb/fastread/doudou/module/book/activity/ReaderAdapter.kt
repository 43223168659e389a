/*
 * Shows a book's text as a RecyclerView list with three row kinds: body paragraphs, chapter
 * headings and a book information card, chosen by each item's itemType. Text size, colors,
 * paddings and the ad switch are read from SettingManager, ADConfigs and DisplayUtils when the
 * adapter is built. setFontSize and freshTextColor re-read them and rebind every row. Row taps are
 * routed back to the hosting activity, and binding may move a loaded ad view from the activity's
 * pool into a row's ad frame through showAd.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.activity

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
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.common.fastread.doudou.common.view.CollapsedTextView

class ReaderAdapter(var context: AdBookReaderActivity, var data: List<ReaderItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Body text size, applied through TextView.textSize (sp units); chapter titles use 1.2 times
     * this value.
     */
    var mTextSize: Int = 0
    var mContentColor: Int = 0
    var mChapterTitleColor: Int = 0
    /**
     * onCreateViewHolder picks the layout by comparing against these ids, and getItemViewType maps
     * itemType 0, 1 and 2 onto them, so the three values must stay distinct.
     */
    private var TYPE_CONTENT = 0
    private val TYPE_CHAPTER: Int
    private val TYPE_BOOK: Int
    /**
     * Set to false when ADConfigs.showAD returns null; then no row ever receives an ad.
     */
    var adOn = true
    /**
     * Pixel paddings converted from 11dp and 5dp; on a density-3 screen they come to about 33 and
     * 15 px.
     */
    var leftPadding: Int = 0
    var otherPadding: Int = 0

    init {
        mTextSize = SettingManager.getInstance().readFontSize
        initTextColor()
        // This writes the shared companion field, so building a new adapter changes the ad mode
        // seen by every instance.
        adType = SettingManager.getInstance().adType
        if (ADConfigs.showAD("11") == null) {
            adOn = false
        }
        leftPadding = DisplayUtils.dip2px(context, 11f)
        otherPadding = DisplayUtils.dip2px(context, 5f)
        TYPE_CHAPTER = 1
        TYPE_BOOK = 2
    }

    private fun initTextColor() {
        val pageStyle = SettingManager.getInstance().pageStyle
        mContentColor = ContextCompat.getColor(context, pageStyle.fontColor)
        // The night style reuses the body color for chapter titles; other styles use a fixed title
        // color resource.
        mChapterTitleColor = if (pageStyle == PageStyle.NIGHT) mContentColor else ContextCompat.getColor(context, R.color.book_reader_chapter_title_color)
    }

    fun setFontSize() {
        // Clears the activity's listDragged flag before the rows are rebound.
        context.listDragged = false
        mTextSize = SettingManager.getInstance().readFontSize
        // The size is only applied in onBindViewHolder, so every row has to be rebound to pick it
        // up.
        notifyDataSetChanged()
    }

    fun freshTextColor() {
        initTextColor()
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_CONTENT) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_reader_content, parent, false)
            holder = ContentViewHolder(view)
        } else if (viewType == TYPE_CHAPTER) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_reader_chapter, parent, false)
            holder = ChapterViewHolder(view)
        } else if (viewType == TYPE_BOOK) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_reader_book, parent, false)
            holder = BookViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_reader_content, parent, false)
            holder = ContentViewHolder(view)
        }
        // The listener reads activity state at click time, so it stays correct when the holder is
        // recycled. An open bottom panel is closed first; otherwise a shown keyboard is hidden
        // along with the barrage input; only when neither applies does the tap turn the page.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (context.isBottomShow) {
                    context.closeBottomView()
                } else if (context.keyboardShow) {
                    Utils.hideSoftKeyboard(context)
                    context.closeFastBarrages(true)
                } else {
                    context.turnPage()
                }
            }
        })
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // Unknown itemType values fall back to the paragraph row instead of failing.
        when (data[position].itemType) {
            0 -> return TYPE_CONTENT
            1 -> return TYPE_CHAPTER
            2 -> return TYPE_BOOK
            else -> return TYPE_CONTENT
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ContentViewHolder) {
            holder.tvContent.textSize = mTextSize.toFloat()
            // Two ideographic spaces (U+3000) indent each paragraph.
            holder.tvContent.setText("\u3000\u3000" + data[position].content)
            holder.tvContent.setTextColor(mContentColor)
            // Holders are recycled, so the ad frame is emptied before deciding whether this
            // position gets an ad; otherwise an ad from an earlier position would stay in the
            // reused view.
            holder.flAd.removeAllViews()
            if (data[position].isChapterLast) {
                // The last paragraph of a chapter gets bottom padding of a third of the screen
                // height, using integer math: a 1920 px screen gives 640 px.
                holder.tvContent.setPadding(leftPadding, otherPadding, otherPadding, context.screenHeight * 1 / 3)
            } else {
                holder.tvContent.setPadding(leftPadding, otherPadding, otherPadding, otherPadding)
            }
            if (adOn) {
                // In ad mode 1, ads sit under paragraphs flagged showAd; mode 0 places them under
                // chapter headings instead.
                if (adType == 1 && data[position].showAd) {
                    showAd(holder.flAd)
                }
            }
        } else if (holder is ChapterViewHolder) {
            holder.tvChapterName.textSize = mTextSize * 1.2f
            holder.tvChapterName.setTextColor(mChapterTitleColor)
            holder.tvChapterName.text = data[position].content.trim()
            holder.flAd.removeAllViews()
            if (adOn) {
                if (adType == 0) {
                    // With adChapterNum 2, chapters of order 2, 4 and 6 get an ad; order 1 never
                    // does, because order must exceed 1.
                    if (data[position].order > 1 && data[position].order % adChapterNum == 0) {
                        showAd(holder.flAd)
                    }
                }
            }
        } else if (holder is BookViewHolder) {
            val bookInfo = data[position].bookInfo
            if (bookInfo != null) {
                holder.tvBookName.text = bookInfo.book_title
                holder.tvAuthor.text = bookInfo.author_name
                // The first label is kept only when writing_process equals "1"; any other value
                // switches to the second.
                var wordCount = "已完结"
                if (!"1".equals(bookInfo.writing_process)) {
                    wordCount = "连载中"
                }
                // The count is shown in units of ten thousand using integer division, so 123456
                // becomes 12.
                wordCount = "共" + bookInfo.word_count.toInt() / 10000 + "万字" + "    " + wordCount
                holder.tvState.text = wordCount
                holder.tvBookType.text = bookInfo.category_id_1?.short_name
                holder.tvBookIntro.text = bookInfo.book_intro
                holder.tvBookIntro.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        holder.tvBookIntro.setIsResponseListener()
                    }
                })
                if (context.cpInfoValid()) {
                    // Visibility is set in both branches because a recycled card may still carry
                    // the state of an earlier bind.
                    DisplayUtils.visible(holder.tvGoDetail)
                    holder.tvGoDetail.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            context.showCpInfoDialog(holder.tvGoDetail)
                        }
                    })
                } else {
                    DisplayUtils.gone(holder.tvGoDetail)
                }
            }
        }
    }

    // Places the first loaded, unused ad view into flAd; ads passed over on the way are requested again.
    private fun showAd(flAd: FrameLayout) {
        flAd.removeAllViews()
        for (bean in context.getAdViews()) {
            if (bean.used || !bean.loaded) {
                context.getAd(bean)
                continue
            }
            // A view can have only one parent, so an ad still attached to another row's frame is
            // detached first; otherwise addView would throw.
            if (bean.container.parent != null) {
                (bean.container.parent as FrameLayout).removeView(bean.container)
            }
            flAd.addView(bean.container)
            // Marking the bean used stops later calls from taking the same view, and the break
            // means each call places at most one ad.
            bean.used = true
            context.getAdWithOut(bean)
            break
        }
    }

    /**
     * Holds the paragraph text and the frame that may receive an ad below it.
     */
    inner class ContentViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        var tvContent: TextView = view.findViewById(R.id.tvContent)
        var flAd: FrameLayout = view.findViewById(R.id.flAd)
    }

    inner class ChapterViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        var tvChapterName: TextView = view.findViewById(R.id.tvChapterName)
        var flAd: FrameLayout = view.findViewById(R.id.flAd)
    }

    /**
     * Views of the book information card, filled only when the item carries bookInfo.
     */
    inner class BookViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        var tvBookName: TextView = view.findViewById(R.id.tvBookName)
        var tvGoDetail: TextView = view.findViewById(R.id.tvGoDetail)
        var tvAuthor: TextView = view.findViewById(R.id.tvAuthor)
        var tvState: TextView = view.findViewById(R.id.tvState)
        var tvBookType: TextView = view.findViewById(R.id.tvBookType)
        var tvBookIntro: CollapsedTextView = view.findViewById(R.id.tvBookIntro)
    }

    companion object {
        /**
         * adChapterNum is the chapter interval for heading ads. adType selects heading ads (0) or
         * paragraph ads (1) and is overwritten from settings whenever an adapter is created.
         */
        var adChapterNum = 2
        var adType = 1
    }


}
