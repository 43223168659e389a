/*
 * Expandable question-and-answer list built on BaseQuickAdapter, inflating one row layout for
 * every item. Each bean's clickTag flag decides whether its row shows the answer text and image.
 * Tapping a row flips that flag, redraws the whole list, and sends a statistics event for the
 * first five data positions.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageConfig;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.StringUtils;
import com.renmelio.earn.fastread.doudou.R;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.MakeMoneyStrategyBean;

import java.util.List;

public class MakeMoneyStrategyAdapter extends BaseQuickAdapter<MakeMoneyStrategyBean> {

    public MakeMoneyStrategyAdapter(Context context) {
        super(context);
    }

    public MakeMoneyStrategyAdapter(Context context, List<MakeMoneyStrategyBean> datas) {
        super(context, datas);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_makemoney_strategy_asked_questions;
    }

    @Override
    protected void convert(BaseViewHolder holder, MakeMoneyStrategyBean data, int position) {
        holder.setText(R.id.question, data.question);

        ImageView indicator = holder.getView(R.id.indicator);
        // The indicator is rotated 90 degrees while the row is expanded and 0 while collapsed.
        indicator.setRotation(data.clickTag ? 90 : 0);

        if (data.clickTag) {

            holder.setVisible(R.id.answer, true);
            holder.setText(R.id.answer_text, data.reply);

            // The image is loaded only when a URL is present.
            if (!TextUtils.isEmpty(data.img_url)) {
                GlideImageLoader.load(
                        data.img_url,
                        holder.getView(R.id.answer_image),
                        GlideImageConfig.parseBuilder(GlideImageLoader.getEmptyConfig())
                                .setCropType(1)
                                .setPlaceHolderResId(0)
                                .build()

                );
                holder.setVisible(R.id.answer_image, true);
            } else {
                // Hidden explicitly so a recycled row does not keep an earlier item's image.
                holder.setVisible(R.id.answer_image, false);
            }

        } else {
            holder.setVisible(R.id.answer, false);
        }

        // The listener is set again on each bind so it captures this row's bean and position.
        holder.getConvertView().setOnClickListener(v -> {
            data.clickTag = !data.clickTag;

            // A full refresh rebinds every row, applying the new expand state.
            notifyDataSetChanged();

            // Position minus header count gives the data index, e.g. index 2 reports
            // ZQGL_POSITION3; index 5 and beyond send nothing.
            switch (position - getHeaderViewsCount()) {
                case 0:
                    AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.ZQGL_POSITION1));
                    break;
                case 1:
                    AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.ZQGL_POSITION2));
                    break;
                case 2:
                    AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.ZQGL_POSITION3));
                    break;
                case 3:
                    AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.ZQGL_POSITION4));
                    break;
                case 4:
                    AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.ZQGL_POSITION5));
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * 设置数据
     * @param data 赚钱攻略数据
     */
    public void setData(List<MakeMoneyStrategyBean> data) {
        // Replaces the inherited list reference and redraws all rows.
        mData = data;
        notifyDataSetChanged();
    }
}
