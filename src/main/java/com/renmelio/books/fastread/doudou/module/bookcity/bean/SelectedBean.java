package com.renmelio.books.fastread.doudou.module.bookcity.bean;

/**
 * One block (module) of a book-city channel: its type, titles and where its paging stands.
 */
public class SelectedBean {
    public String type;
    public String name;
    public String sub_name;
    public PageInfo page_info;

    public static class PageInfo {
        public String num;
        public String cur_page;
        public int total_page;
    }
}
