/*
 * A reader overlay that inflates its error layout into itself and, from an error code, shows
 * either the offline panel or the chapter panel, whose message and retry button change with the
 * code. A tap on retry goes to the callback's onRetry. The back button builds a jump URL from two
 * string resources and opens it through UrlRouter. Both panels swallow every touch and report the
 * finger lifting to the callback's onTouch. The callback is optional, since each use checks it for
 * null.
 */
package com.renmelio.books.fastread.doudou.module.reader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.books.fastread.doudou.module.reader.utils.ThemeManager;
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.HashMap;

public class BookReadErrorLayout extends FrameLayout implements View.OnClickListener {

    /**
     * Panel shown only for code 21021, and hidden by the other two handled codes.
     */
    LinearLayout mOfflineContainer;

    /**
     * Panel shared by the no-network and loading states. Its tvInfo text and retry visibility are
     * rewritten on each refresh, so neither state keeps leftovers from the other.
     */
    LinearLayout mChapterErrorContainer;

    /**
     * Null until setCallback is called. Touches and retry taps that happen before then do nothing
     * beyond being consumed.
     */
    ReadErrCallback mCallback;

    public BookReadErrorLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public BookReadErrorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookReadErrorLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // Passing this as the root attaches the inflated views directly, so both panels are found
        // by id from the returned view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_book_error_handle_item, this);
        mOfflineContainer = view.findViewById(R.id.offline_container);
        mChapterErrorContainer = view.findViewById(R.id.chapter_error_container);
        // Only these two ids get this listener; onClick tells them apart by id.
        DisplayUtils.setOnClickListener(view, this, new int[]{R.id.back_to_book_city, R.id.retry});

        // Skips drawing this container itself; its children still draw as usual.
        setWillNotDraw(true);
        OnTouchListener touchListener = (v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mCallback != null) {
                    mCallback.onTouch();
                }
            }
            // Returning true also on ACTION_DOWN is what makes the later ACTION_UP reach this
            // listener, and it keeps every event away from the parent.
            return true;
        };

        // 拦截下点击事件，不让父容器响应
        mChapterErrorContainer.setOnTouchListener(touchListener);
        mOfflineContainer.setOnTouchListener(touchListener);
    }


    public void setCallback(ReadErrCallback callback) {
        mCallback = callback;
    }

    /**
     * The whole overlay becomes visible first, even for a code not handled below; such a code
     * leaves both panels as they were.
     */
    public void refreshByErrorCode(int code) {
        DisplayUtils.visible(this);
        if (code == 21021) {
            // 离线错误
            DisplayUtils.visible(mOfflineContainer);
            DisplayUtils.gone(mChapterErrorContainer);
        } else if (code == -1) {
            //没有网络
            DisplayUtils.gone(mOfflineContainer);
            DisplayUtils.visible(mChapterErrorContainer);
            // The reader theme is reapplied on each refresh, so the panel follows a theme change
            // made since the last error.
            ThemeManager.setReaderTheme(SettingManager.getInstance().getReadTheme(), mChapterErrorContainer);
            ((TextView) mChapterErrorContainer.findViewById(R.id.tvInfo)).setText("网络不给力，请检查网络设置");
            // Retry is offered for the network failure but hidden while loading (see 94), because
            // the loading state expects no user action.
            mChapterErrorContainer.findViewById(R.id.retry).setVisibility(View.VISIBLE);
        } else if (code == 70104) {
            //章节加载中
            DisplayUtils.gone(mOfflineContainer);
            DisplayUtils.visible(mChapterErrorContainer);
            ThemeManager.setReaderTheme(SettingManager.getInstance().getReadTheme(), mChapterErrorContainer);
            ((TextView) mChapterErrorContainer.findViewById(R.id.tvInfo)).setText("加载中...");
            mChapterErrorContainer.findViewById(R.id.retry).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.retry) {
            if (mCallback != null) {
                mCallback.onRetry();
            }

        } else if (i == R.id.back_to_book_city) {
            // The map is empty, so linkUrl adds no query parameters to the jump URL.
            HashMap<String, String> params = new HashMap<>();

            String url = getContext().getString(R.string.base_jump_url) + getContext().getString(R.string.main);
            UrlRouter.from(getContext()).jump(Utils.linkUrl(url, params));
        }
    }

    public interface ReadErrCallback {
        void onRetry();

        void onTouch();
    }
}
