/*
 * Hosts a PageLoader created lazily by getPageLoader and passes size changes to it; every page
 * image comes from PageLoader.draw, drawn either directly or into an offscreen bitmap. A turn runs
 * in order: snapshot captures the old page, the loader changes state, then startTurn animates
 * mProgress from 0 to 1 while onDraw combines bitmap and live page by PageMode. Touches are
 * classified on ACTION_UP as a center tap, side tap or horizontal swipe, after
 * TouchListener.onTouch could veto them at ACTION_DOWN.
 */
package com.renmelio.books.fastread.doudou.module.reader.page;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 翻页视图: 画出 PageLoader 的当前页; 点击左/右侧或左右滑动翻页, 点击中间区域呼出菜单。
 * 翻页时旧页先画进位图, 再按翻页模式从旧页过渡到新页。
 */
public class PageView extends View {
    private static final int TURN_DURATION = 300;

    private PageLoader mPageLoader;
    private TouchListener mTouchListener;
    private PageMode mPageMode = PageMode.SIMULATION;

    private Bitmap mPrevBitmap;
    /**
     * Cleared at each snapshot, so a turn without a fresh bitmap jumps straight to the new page.
     */
    private boolean mHasSnapshot;
    private ValueAnimator mAnimator;
    /**
     * 1 means no turn is running, and onDraw draws only the live page.
     */
    private float mProgress = 1;
    private boolean mTurnNext;

    private float mDownX;
    private float mDownY;
    private boolean mMoved;
    private boolean mCanTouch;
    private final int mTouchSlop;
    private final Paint mShadowPaint = new Paint();
    private final Paint mBackPaint = new Paint();

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Only the first call's bookId is used; later calls return the same loader. If the view is
     * already sized, onSizeChanged has already run, so the size is passed here.
     */
    public PageLoader getPageLoader(String bookId) {
        if (mPageLoader == null) {
            mPageLoader = new PageLoader(this, bookId);
            if (getWidth() > 0) {
                mPageLoader.prepareDisplay(getWidth(), getHeight());
            }
        }
        return mPageLoader;
    }

    public void setTouchListener(TouchListener touchListener) {
        mTouchListener = touchListener;
    }

    void setPageMode(PageMode pageMode) {
        mPageMode = pageMode;
    }

    void drawCurPage() {
        invalidate();
    }

    /**
     * 翻页前把当前页画进位图, 作为过渡的旧页
     */
    void snapshot() {
        // Cleared first so a skipped snapshot (NONE mode, no loader or no size) makes startTurn
        // redraw without animating.
        mHasSnapshot = false;
        if (mPageMode == PageMode.NONE || mPageLoader == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // The bitmap is reused while the view size matches and reallocated after a resize.
        if (mPrevBitmap == null || mPrevBitmap.getWidth() != getWidth() || mPrevBitmap.getHeight() != getHeight()) {
            mPrevBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        // Draws the loader's current state, which is why callers snapshot before changing the
        // page.
        mPageLoader.draw(new Canvas(mPrevBitmap));
        mHasSnapshot = true;
    }

    void startTurn(boolean next) {
        if (mAnimator != null) {
            // Cancelling lets a quick second turn start over from the page just captured.
            mAnimator.cancel();
        }
        mTurnNext = next;
        if (!mHasSnapshot) {
            mProgress = 1;
            invalidate();
            return;
        }
        mProgress = 0;
        // With ValueAnimator's default interpolator, p is 0.5 halfway through the 300 ms.
        mAnimator = ValueAnimator.ofFloat(0, 1).setDuration(TURN_DURATION);
        mAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    void closeBook() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mProgress = 1;
        mHasSnapshot = false;
        if (mPrevBitmap != null) {
            // The bitmap is released; the next snapshot allocates a new one.
            mPrevBitmap.recycle();
            mPrevBitmap = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without a loader there is nothing to size; getPageLoader passes the size itself when the
        // loader is created.
        if (mPageLoader != null) {
            mPageLoader.prepareDisplay(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPageLoader == null) {
            return;
        }
        // Falls back to the plain page when no turn is running or there is no old page to animate.
        if (mProgress >= 1 || !mHasSnapshot || mPrevBitmap == null) {
            mPageLoader.draw(canvas);
            return;
        }
        int w = getWidth();
        float p = mProgress;
        switch (mPageMode) {
            case SLIDE:
                // 旧页与新页并排移动
                canvas.save();
                // Example: next turn at p = 0.25 moves the old page w/4 left and starts the new
                // page at 3w/4.
                canvas.translate(mTurnNext ? -w * p : w * p, 0);
                canvas.drawBitmap(mPrevBitmap, 0, 0, null);
                canvas.restore();
                canvas.save();
                canvas.translate(mTurnNext ? w * (1 - p) : -w * (1 - p), 0);
                mPageLoader.draw(canvas);
                canvas.restore();
                break;
            case COVER:
                // 下一页: 旧页移出露出新页; 上一页: 新页从左侧盖上
                if (mTurnNext) {
                    mPageLoader.draw(canvas);
                    drawMoving(canvas, -w * p);
                } else {
                    canvas.drawBitmap(mPrevBitmap, 0, 0, null);
                    canvas.save();
                    canvas.translate(-w * (1 - p), 0);
                    mPageLoader.draw(canvas);
                    canvas.restore();
                    drawEdgeShadow(canvas, w * p);
                }
                break;
            case SIMULATION:
            default:
                drawSimulation(canvas, w, p);
                break;
        }
    }

    private void drawMoving(Canvas canvas, float dx) {
        canvas.save();
        canvas.translate(dx, 0);
        canvas.drawBitmap(mPrevBitmap, 0, 0, null);
        canvas.restore();
        drawEdgeShadow(canvas, getWidth() + dx);
    }

    private void drawEdgeShadow(Canvas canvas, float x) {
        // The shadow is w/30 wide and fades from semi-transparent black to clear to the right of
        // x.
        float shadow = getWidth() / 30f;
        mShadowPaint.setShader(new LinearGradient(x, 0, x + shadow, 0, 0x66000000, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawRect(x, 0, x + shadow, getHeight(), mShadowPaint);
    }

    /**
     * 仿真: 上层页从右边卷起 (下一页时为旧页) 或展开 (上一页时为新页), 卷起部分显示为纸背 (主题底色), 折线处有阴影
     */
    private void drawSimulation(Canvas canvas, int w, float p) {
        // fold is the x where the top page ends. Example: next turn at p = 0.25 gives fold 0.75w;
        // the old page shows left of it and the back strip spans 0.625w to 0.75w.
        float fold = mTurnNext ? w * (1 - p) : w * p;
        if (mTurnNext) {
            mPageLoader.draw(canvas);
        } else {
            canvas.drawBitmap(mPrevBitmap, 0, 0, null);
        }
        canvas.save();
        canvas.clipRect(0, 0, fold, getHeight());
        if (mTurnNext) {
            canvas.drawBitmap(mPrevBitmap, 0, 0, null);
        } else {
            mPageLoader.draw(canvas);
        }
        canvas.restore();
        // The back is half the curled-off width, capped at fold so it never starts left of 0.
        float back = Math.min((w - fold) / 2, fold);
        mBackPaint.setColor(mPageLoader.getBgColor());
        canvas.drawRect(fold - back, 0, fold, getHeight(), mBackPaint);
        drawEdgeShadow(canvas, fold);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mMoved = false;
                // The veto at ACTION_DOWN holds for the whole gesture, through ACTION_UP.
                mCanTouch = mTouchListener == null || mTouchListener.onTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop on either axis the gesture counts as a move, even if the
                // finger comes back.
                if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mCanTouch || mPageLoader == null) {
                    break;
                }
                if (!mMoved) {
                    int w = getWidth();
                    int h = getHeight();
                    // The middle third on both axes opens the menu; any other tap turns by which
                    // half was hit. Example: width 1080, tap at x 900 → next page.
                    if (x > w / 3f && x < w * 2 / 3f && y > h / 3f && y < h * 2 / 3f) {
                        if (mTouchListener != null) {
                            mTouchListener.center();
                        }
                        break;
                    }
                    turn(x > w / 2f);
                } else if (Math.abs(x - mDownX) > mTouchSlop) {
                    turn(x < mDownX);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mTouchListener != null) {
                    mTouchListener.cancel();
                }
                break;
            default:
                break;
        }
        // Returns true for every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * The listener is told before the loader acts, whether or not the loader actually turns.
     */
    private void turn(boolean next) {
        if (next) {
            if (mTouchListener != null) {
                mTouchListener.nextPage();
            }
            mPageLoader.skipToNextPage();
        } else {
            if (mTouchListener != null) {
                mTouchListener.prePage();
            }
            mPageLoader.skipToPrePage();
        }
    }

    public interface TouchListener {
        /**
         * 按下时调用; 返回 false 表示这次触摸不翻页 (例如只是关闭了菜单)
         */
        boolean onTouch();

        void center();

        void prePage();

        void nextPage();

        void cancel();
    }
}
