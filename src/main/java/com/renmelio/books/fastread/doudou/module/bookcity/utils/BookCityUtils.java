/*
 * Static helpers for the book-city screen, with no fields and no shared state. They map module
 * type strings to integer view types and build ItemRefreshBean records from a SelectedBean list.
 * The network helpers call BookCityPresenter, write each response into both the ItemRefreshBean
 * and its backing list at item.pos, then notify an optional INetCommCallback or, when it is null,
 * the IRefresh view. WrapBookInfo turns BookInfo lists into adapter rows. The remaining helpers
 * inflate a footer, highlight a number in text, rotate a switch icon and cancel it later, and
 * update bookshelf flags in BookInfo lists.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.ItemRefreshBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.WrapBookInfo;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.bookcity.view.IRefresh;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BookCityUtils {
    /**
     * item不为null时,按其type判断是否执行操作
     */
    public static void takeIf(ItemRefreshBean item, String type, Action action){
        // A null item is silently ignored, so callers can pass the result of getItemRefreshBean
        // without checking it first.
        if (item != null){
            takeIf(item.type, type, action);
        }
    }


    /**
     * 尝试数据满足某个条件,执行一段操作
     */
    public static void takeIf(String src, String dst, Action action){
            // TextUtils.equals treats two nulls as equal, so a null src with a null dst still runs
            // the action.
            if (TextUtils.equals(src, dst)){
                // Any exception from the action is caught and printed here, so a failing action
                // never reaches the caller.
                try {
                    action.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * 获取模块type对应的int类型
     */
    public static int getIntType(String type) {
        // Switching on a String calls hashCode on it, so a null type throws NullPointerException
        // here. Callers must pass a non-null type.
        switch (type){

            // Several module types from the jingxuan, nanpin and nvpin channels share one layout
            // number. For example, "nanpin_sirendingzhi" and "nvpin_lijian" both map to 1.
            case "jingxuan_zhongbangtuijan":
            case "jingxuan_benzhouqiangtui": //本周强推
            case "nanpin_nanpinjingdian":
            case "nanpin_sirendingzhi": //私人定制
            case "nvpin_jingdian":
            case "nvpin_lijian":
                return 1;

            case "jingxuan_jingxuanhaoshu":
            case "nanpin_wanjiejingdian"://完结精典
            case "nanpin_dushishenghuo": //都市生活
            case "nanpin_huanfenlei_2":
            case "nvpin_quanben"://全本
            case "nvpin_gongweiqingchou"://宫闱情仇
            case "nvpin_huanfenlei_1":
                return 2;

            case "jingxuan_wanjiejingdian"://完结精典
                return 3;

            case "jingxuan_zhuanti_small":
                return 5;

            case "jingxuan_renqizhuanqu"://人气专区
            case "nanpin_huanfenlei_1":
            case "nanpin_xuanhuankehuan"://玄幻科幻
            case "nvpin_zongcaihaomen"://总裁豪门
            case "nvpin_huanfenlei_2":
                return 8;

            case "jingxuan_xinshuqiangxian":
                return 4;

            case "jingxuan_zhongjiyouhuo":
                return 10;

            case "jingxuan_quanzhanchangdu":
            case "nvpin_huanfenlei_3":
            case "nvpin_jiakonglishi"://架空历史
                return 6;

            case "nvpin_remenbiaoqian"://女频热门标签
            case "nanpin_remenbiaoqian"://男频热门标签
            case "jingxuan_remenbiaoqian"://精选热门标签
                return 7;

            case "nanpin_benzhouresou":
            case "nvpin_benzhouresou":
                return 11;

            case "nanpin_renqizhuanqu":
            case "nvpin_renqizhuanqu":
                return 12;

            case "nanpin_remenfenlei":
            case "nvpin_remenfenlei":
                return 13;

            case "nanpin_huanfenlei_3":
                return 14;
             // Any type not listed, including an empty string, falls back to 0.
             default:
                return 0;
        }
    }


    /**
     * An empty or null list yields null. Otherwise pos must be a valid index into list, or
     * list.get throws. The item keeps references to the same list and adapter, so later list.set
     * calls through the item change the adapter's data directly.
     */
    public static ItemRefreshBean getItemRefreshBean(int tabType, int pos, List<SelectedBean> list, RecyclerView.Adapter adapter){
        if (Utils.isEmptyList(list)){
            return null;
        }
        ItemRefreshBean item = new ItemRefreshBean();
        SelectedBean selectedBean = list.get(pos);
        item.adapter = adapter;
        item.pos = pos;
        item.type = selectedBean.type;
        item.selectionName = selectedBean.name;
        item.subTitle = selectedBean.sub_name;
        item.selectedItem = selectedBean;
        item.list = list;
        item.tabType = tabType;



        // Only tabType 0, 1 and 2 get an indicator icon. Any other value leaves selectionIcon at
        // its default.
        if (tabType == 0){
            item.selectionIcon = R.mipmap.ic_selected_indicator;
        }else if (tabType == 1){
            item.selectionIcon = R.mipmap.ic_male_indicator;
        }else if (tabType == 2){
            item.selectionIcon = R.mipmap.ic_female_indicator;
        }

        return item;
    }

    /**
     * 更新item的当前页,超过总页数时回到第一页
     */
    public static int updateItemPage(ItemRefreshBean item) {
        // With no page_info the method returns 1 and changes nothing.
        if (item.selectedItem.page_info == null){
            return 1;
        }
        // cur_page is held as a String and must parse as an integer, or NumberFormatException is
        // thrown. The page stored back into it advances or wraps.
        int curPage = Integer.parseInt(item.selectedItem.page_info.cur_page);
        // For example, with total_page 3, a cur_page of "2" becomes "3" and 3 is returned. A
        // cur_page of "3" wraps to "1" and 1 is returned.
        if (curPage >= item.selectedItem.page_info.total_page){
            item.selectedItem.page_info.cur_page = "1";
            return 1;
        }else{
            item.selectedItem.page_info.cur_page = String.valueOf(curPage + 1);
            return curPage + 1;
        }

    }

    public static void refreshModuleInfos(final ItemRefreshBean item, final IRefresh<SelectedBean> view, final BookCityPresenter presenter) {
        refreshModuleInfos(item,view,null,presenter);
    }
    /**
     * The item is updated before anyone is notified. A non-null callback replaces the view as the
     * receiver for both success and error, so the view is never told when a callback is given.
     */
    public static void refreshModuleInfos(final ItemRefreshBean item, final IRefresh<SelectedBean> view, final INetCommCallback<SelectedBean> callback, final BookCityPresenter presenter) {
        if (item == null){
            return;
        }
        presenter.getSelectedItem(item, new INetCommCallback<SelectedBean>(){
            @Override
            public void onResponse(SelectedBean data) {
                item.selectedItem = data;
                // Replacing the entry at item.pos keeps the shared list in step with
                // item.selectedItem, so a later rebind shows the new data.
                item.list.set(item.pos, data);
                if (callback != null){
                    callback.onResponse(data);
                }else{
                    view.refresh(data,item);
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                if (callback != null){
                    callback.onError(errCode,msg);
                }else{
                    view.onError(errCode,msg);
                }
            }
        });

    }

    /**切换男频频道分类模块
     */
    public static void switchMaleCategory(final ItemRefreshBean item, final IRefresh<SelectedBean>
            view, final
                           INetCommCallback<SelectedBean> callback, final BookCityPresenter presenter) {
        if (item == null){
            return;
        }
        presenter.getMaleSwitchCategory(new INetCommCallback<SelectedBean>(){
            @Override
            public void onResponse(SelectedBean data) {
                // The switch-category response is stamped with the module's own type before it is
                // stored. This keeps getIntType and takeIf matching this module after the swap.
                data.type = item.type;
                item.selectedItem = data;
                item.list.set(item.pos, data);
                if (callback != null){
                    callback.onResponse(data);
                }else{
                    view.refresh(data,item);
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                if (callback != null){
                    callback.onError(errCode,msg);
                }else{
                    view.onError(errCode,msg);
                }
            }
        });
    }

    /**切换女频频道分类模块
     */
    public static void switchFemaleCategory(final ItemRefreshBean item, final IRefresh<SelectedBean>
            view, final
                                        INetCommCallback<SelectedBean> callback, final BookCityPresenter presenter) {
        if (item == null){
            return;
        }
        presenter.getFemaleSwitchCategory(new INetCommCallback<SelectedBean>(){
            @Override
            public void onResponse(SelectedBean data) {
                // As in the male variant, the response takes the item's type so that the module
                // keeps its view type.
                data.type = item.type;
                item.selectedItem = data;
                item.list.set(item.pos, data);
                if (callback != null){
                    callback.onResponse(data);
                }else{
                    view.refresh(data,item);
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                if (callback != null){
                    callback.onError(errCode,msg);
                }else{
                    view.onError(errCode,msg);
                }
            }
        });
    }


    /**获取热门标签数据
     */
    public static void getHotLabel(final ItemRefreshBean item, final IRefresh<SelectedBean>
            view, final
                                           INetCommCallback<SelectedBean> callback, final BookCityPresenter presenter) {
        if (item == null){
            return;
        }
        presenter.getHotLabel(item,new INetCommCallback<SelectedBean>(){
            @Override
            public void onResponse(SelectedBean data) {
                // The hot-label result is stored in the item and the shared list before notifying,
                // the same way as in refreshModuleInfos.
                item.selectedItem = data;
                item.list.set(item.pos, data);
                if (callback != null){
                    callback.onResponse(data);
                }else{
                    view.refresh(data,item);
                }
            }

            // Errors go to the callback; with no callback the view is told.
            @Override
            public void onError(int errCode, String msg) {
                if (callback != null){
                    callback.onError(errCode,msg);
                }else{
                    view.onError(errCode,msg);
                }
            }
        });
    }

    /**将bookinfo转换成可以设置多种ViewType的bean
     */
    public static List<WrapBookInfo> WrapBookInfo(int tabType, List<BookInfo> bookInfos, int count
    ,int totalPage) {
       // Passing a null dataList sends the call down the branch that builds a grouped first row.
       return WrapBookInfo(tabType,null,bookInfos,count,totalPage);
    }


    public static List<WrapBookInfo> WrapBookInfo(int tabType, List<WrapBookInfo> dataList,
                                                  List<BookInfo> bookInfos, int count,
                                                  int totalPage){
        List<WrapBookInfo> wrapList = new ArrayList<>();
        // dataList is only tested for emptiness and is never merged into the result. Tab 1, or a
        // first page with no earlier rows, gets a grouped first row; later pages on other tabs get
        // flat rows only.
        if (tabType == 1 || Utils.isEmptyList(dataList)) {
            WrapBookInfo wrapBookInfo = new WrapBookInfo();
            // In this branch only the grouped type-1 row carries totalPage, while the type-2 rows
            // after it leave it unset.
            wrapBookInfo.totalPage = totalPage;
            wrapBookInfo.type = 1;
            wrapBookInfo.items = new ArrayList<>();
            // count is capped at the list size. For example, 5 books with count 3 give one type-1
            // row holding books 0 to 2, then two type-2 rows for books 3 and 4. With count 8, the
            // type-1 row holds all 5 books and no type-2 rows follow.
            if (count > bookInfos.size()){
                count = bookInfos.size();
            }
            for (int i = 0; i < count; i++) {
                wrapBookInfo.items.add(bookInfos.get(i));
            }
            wrapList.add(wrapBookInfo);

            for (int i = count; i < bookInfos.size(); i++){
                WrapBookInfo wrap = new WrapBookInfo();
                wrap.type = 2;
                wrap.item = bookInfos.get(i);
                wrapList.add(wrap);
            }
        }else{
            for (int i = 0; i < bookInfos.size(); i++){
                WrapBookInfo wrap = new WrapBookInfo();
                wrap.type = 2;
                wrap.item = bookInfos.get(i);
                // In the flat branch every row carries totalPage, because no grouped row exists to
                // hold it.
                wrap.totalPage = totalPage;
                wrapList.add(wrap);
            }
        }


        return wrapList;
    }


    public static View addEmptyFooter(Context context, int paddingTop, int paddingBottom) {
        // The layout is inflated with no parent, so layout params from its root element are not
        // applied until the view is attached somewhere.
        View inflate = LayoutInflater.from(context).inflate(R.layout
                .item_empty_footer_layout, null);
        // When both paddings are zero, the layout's own padding is left untouched. Otherwise
        // root_footer's left and right padding are set to 0.
        if (paddingTop == 0 && paddingBottom == 0){
            return inflate;
        }
        inflate.findViewById(R.id.root_footer).setPadding(0,paddingTop,0,paddingBottom);
        return inflate;
    }

    public static void showHighLightNum(TextView textView, String UpText, int num) {
        SpannableString sp = new SpannableString(UpText);

        String numStr = String.valueOf(num);
        // Only the first occurrence of the number's decimal text is coloured. For example, with
        // UpText "共12本" and num 12 the index is 1, so characters 1 to 2 get the theme colour. If
        // the digits are absent, the text is set without any span.
        int index = UpText.indexOf(numStr);
        if (index > -1){
            sp.setSpan(new ForegroundColorSpan(textView.getContext().getResources().getColor(R.color
                    .theme)),index,index+numStr.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        textView.setText(sp);
    }

    /**旋转
     */
    public static void rotate(View rotateView) {
        if (rotateView == null){
            return;
        }
        // Clearing first lets a repeated tap restart the animation from the beginning rather than
        // be ignored.
        rotateView.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(rotateView.getContext(),R.anim
                .anim_selected_swtich);
        rotateView.startAnimation(animation);
    }

    /**延迟550毫秒后取消旋转动画
     */
    public static void rotateCancel(final View change) {
        if (change == null){
            return;
        }
        // The cancel runs on the main thread 550 ms later, giving a started rotation time to be
        // visible. It does nothing if the view no longer has an animation attached by then.
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                Animation animation = change.getAnimation();
                if (animation != null){
                    animation.cancel();
                    change.clearAnimation();
                }
            }
        }, 550, TimeUnit.MILLISECONDS);
    }


    /**根据书籍增加--> 列表中书籍的是否加入书架状态 1表示加入
     */
    public static boolean isUpdateListAddCollect(String bookId,List<BookInfo> dataList) {
        // The search stops at the first BookInfo whose book_id matches, so any duplicate entries
        // for that book keep their old flag.
        for (BookInfo info : dataList) {
            if (TextUtils.equals(info.book_id,bookId)){
                info.join_bookcase = "1";
                return true;
            }
        }
        return false;
    }

    /**根据书籍删除--> 列表中书籍的是否加入书架状态 0表示没有加入
     */
    public static boolean isUpdateListDelCollect(@NonNull List<String> bookIds,List<BookInfo> dataList) {
        boolean isRemove = false;
        for (String bookId : bookIds) {

            // For each id only the first matching BookInfo is set to "0". The result is true if
            // any id matched, and an empty bookIds list returns false.
            for (BookInfo info : dataList) {
                if (TextUtils.equals(info.book_id,bookId)){
                    info.join_bookcase = "0";
                    isRemove = true;
                    break;
                }
            }
        }
        return isRemove;
    }
}
