/*
 * An activity that slides up from below, with its own title bar and a fragment container. onCreate
 * sets the layout, pads the container and plays the enter animation. It then reads an ARouter path
 * from the intent and shows the Fragment it resolves to. Subclasses put their content under the
 * title bar through setContentView, and can change titles, colours and heights with the helper
 * methods. finish plays the matching swipe-down exit animation.
 */
package com.renmelio.common.fastread.doudou.base.baseui

import android.os.Build
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.annotation.DimenRes
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.renmelio.common.fastread.doudou.R
import com.renmelio.common.fastread.doudou.common.util.RightTitleClickListener
import com.renmelio.common.fastread.doudou.common.view.StatusBarLayout

@Route(path = "/base/slide_up_fragment_container")
open class SlideUpFragmentContainerActivity : BaseActivity() {
    /**
     * Each getter looks the view up on every access and yields null when the current layout has no
     * such id.
     */
    val centerTitle: TextView?
        get() = findViewById(R.id.center_title)
    val rightTitle: TextView?
        get() = findViewById(R.id.right_title)
    val leftTitle: TextView?
        get() = findViewById(R.id.left_title)
    val backBtn: View?
        get() = findViewById<LinearLayout>(R.id.back_btn)
    val statusBarLayout: StatusBarLayout?
        get() = findViewById(R.id.status_bar_layout)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        goneTitlebar()
        // Calls the super version because this class's setContentView inflates into
        // fragment_container, which exists only after this layout is set.
        super.setContentView(R.layout.activity_slide_up_fragment_container2)
        findViewById<LinearLayout>(R.id.back_btn).setOnClickListener { finish() }
        // Pushes the fragment content down by the px_135 dimension unless a subclass passes
        // another value.
        setContainerPadding()
        setHeadButtonColor()

        overridePendingTransition(R.anim.activity_slide_up, android.R.anim.fade_out)

        // Nothing is shown if the extra is missing or the route does not produce a Fragment.
        val path = intent.getStringExtra(ARG_PARAM_FRAGMENT_PATH)
        path?.let {
            val fragment = ARouter.getInstance().build(it).navigation() as? Fragment
            fragment?.let { showFragment(it, path) }
        }
    }

    fun setStatusColor(@ColorInt color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0以上可以用系统的状态栏设置属性
                window.statusBarColor = color
            } else {
                val mParentView = window.decorView as ViewGroup
                // Before Lollipop, the colour is painted onto the decor view's first child, and
                // only when the decor view's tag is true.
                if (mParentView.tag is Boolean && mParentView.tag as Boolean) {
                    mParentView.getChildAt(0)?.setBackgroundColor(color)
                }
            }
        }
    }

    fun setTitleHeight(@DimenRes height: Int) {
        val lp = findViewById<ConstraintLayout>(R.id.constraint_title).layoutParams
        // Converts the dimension resource to pixels, for example a 48dp resource on a 3x density
        // screen gives 144.
        lp.height = resources.getDimensionPixelSize(height)
        findViewById<ConstraintLayout>(R.id.constraint_title).layoutParams = lp
    }


    override fun getDirectionMode(): Int {
        return 4
    }

    override fun setContentView(layoutResID: Int) {
        findViewById<FrameLayout>(R.id.fragment_container).removeAllViews()
        // Clears the container and attaches the new layout inside it, so subclass layouts sit
        // below the title bar instead of replacing the whole window.
        LayoutInflater.from(this).inflate(layoutResID, findViewById<FrameLayout>(R.id.fragment_container), true)
    }

    protected fun setHeadButtonColor(@ColorInt color: Int = resources.getColor(R.color.personal_center_close)) {
    }

    protected fun setContainerPadding(t: Int = resources.getDimensionPixelSize(R.dimen.px_135)) {
        findViewById<FrameLayout>(R.id.fragment_container).setPadding(0, t, 0, 0)
    }

    override fun setTitle(s: CharSequence?) {
        findViewById<TextView>(R.id.center_title).text = s
    }

    protected fun setRightTitle(s: CharSequence?) {
        findViewById<TextView>(R.id.right_title).text = s
    }

    fun setTitleTextColor(color: Int) {
        findViewById<TextView>(R.id.center_title).setTextColor(color)
        findViewById<TextView>(R.id.right_title).setTextColor(color)
    }

    protected fun setRightTitleClickListener(l: RightTitleClickListener) {
        findViewById<TextView>(R.id.right_title).setOnClickListener(l)
    }

    override fun finish() {
        super.finish()
        // Placed after super.finish so this fade-in and swipe-down pair replaces the default exit
        // transition.
        overridePendingTransition(android.R.anim.fade_in, R.anim.activity_swipe_down)
    }

    override fun getContentId(): Int {
        return R.id.fragment_container
    }

    override fun setDayNightMask(enable: Boolean) {
        super.setDayNightMask(enable)
        centerTitle?.setTextColor(resources.getColor(R.color.text_color_0))
        leftTitle?.setTextColor(resources.getColor(R.color.text_color_0))
        rightTitle?.setTextColor(resources.getColor(R.color.text_color_6))
        if (!enable) {
            // The back icon is only reset when the mask is off, and dayNightMode 2 picks the night
            // variant.
            findViewById<ImageView>(R.id.back_img).setImageResource(if (dayNightMode == 2) R.mipmap.back_night else R.mipmap.back)
        }

    }
}
