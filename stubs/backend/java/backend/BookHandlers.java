/*
 * Fills the server's route table with handlers for books, chapters, the shelf, recent reads,
 * search, book-city lists, barrages, comments and downloads, so none of these paths answer until
 * register() has run. Each handler reads request parameters through r.p and r.i, looks up records
 * in the server's in-memory JSON tables, changes some of them in place and calls s.save for each
 * table it changed, then returns either an s.ok result or an err envelope. Most routes go through
 * withBook, which rejects an empty or unknown book_id and, except for contentinfo, a book whose
 * is_online is not "1". Access to a paid chapter is decided by bought(): a price of zero or less,
 * a content_id in the user's bought list, or an approved free-read application all allow it. The
 * content route takes a chapter's price from account_balance only when confirm_buy or auto_buy is
 * 1. Book lists are built with book(), which copies the stored book and adds the chapter count,
 * the last chapter, the categories and a shelf flag.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import static backend.BackendServer.*;

/**
 * Backend stand-in (see {@link BackendServer}): books, chapters and their content, paid chapters,
 * shelf, recent reads, search, book-city lists, barrages and chapter downloads
 * (BookService, ShelfService, BookCityService, DownloadChapterService).
 */
class BookHandlers {
    private final BackendServer s;

    BookHandlers(BackendServer s) {
        this.s = s;
    }

    void register() {
        s.routes.put("app/mfxsjchapter/lists", this::chapterList);
        s.routes.put("app/mfxsjchapter/allchapters", r -> withBook(r, b -> {
            JsonArray out = new JsonArray();
            for (JsonElement c : chapters(b)) out.add(simpleChapter(b, c.getAsJsonObject()));
            return s.ok(out);
        }));
        // a chapter's entry answers for a taken-down book too: the reader learns of it (21021) from the content
        s.routes.put("app/mfxsjchapter/contentinfo", r -> withBook(r, true, b -> {
            JsonObject c = chapterOf(b, r);
            if (c == null && r.p("need_skip").equals("1")) c = chapterAt(b, 1);
            return c == null ? err(BAD_PARAM, "no such chapter") : s.ok(simpleChapter(b, c));
        }));
        s.routes.put("app/mfxsjchapter/content", this::content);
        s.routes.put("app/mfxsjchapter/download_content", this::content);
        s.routes.put("app/mfxsjchapter/adduserread", r -> withBook(r, b -> {
            JsonObject c = chapterOf(b, r);
            return c == null ? err(BAD_PARAM, "no such chapter") : addRead(r, b, c) ? s.ok(null) : err(NO_USER, "no user");
        }));
        s.routes.put("app/mfxsjchapter/shareinfo", r -> withBook(r, b -> {
            JsonObject share = new JsonObject();
            JsonObject c = chapterOf(b, r);
            share.addProperty("title", s(b, "book_title"));
            share.addProperty("content", c == null ? s(b, "book_intro") : s(c, "title"));
            share.addProperty("url", "http://" + r.host + "/share/" + s(b, "book_id") + (c == null ? "" : "/" + s(c, "content_id")));
            share.addProperty("img_url", s(b, "cover_url"));
            share.addProperty("book_id", s(b, "book_id"));
            share.addProperty("content_id", c == null ? "" : s(c, "content_id"));
            return s.ok(share);
        }));
        s.routes.put("app/mfxsjbookcase/add", r -> withBook(r, b -> {
            JsonObject u = s.user(r);
            if (u == null) return err(NO_USER, "no user");
            JsonArray shelf = s.userList("shelves", s(u, "user_id"));
            if (find(shelf, "book_id", s(b, "book_id")) == null) {
                JsonObject e = new JsonObject();
                e.addProperty("book_id", s(b, "book_id"));
                e.addProperty("join_time", System.currentTimeMillis() / 1000);
                shelf.add(e);
                s.save("shelves");
            }
            return s.ok(book(r, b));
        }));
        s.routes.put("app/mfxsjbookcase/delv1", r -> {
            JsonElement removed = remove(r, "shelves");
            if (removed == null) return err(NO_USER, "no user");
            JsonObject data = new JsonObject();
            data.add("book_ids", removed);
            return s.ok(data);
        });
        s.routes.put("app/mfxsjuserread/delv1", r -> {
            JsonElement removed = remove(r, "reads");
            return removed == null ? err(NO_USER, "no user") : s.ok(removed);
        });
        s.routes.put("app/mfxsjbookcase/listsv1", r -> userBooks(r, "shelves"));
        s.routes.put("app/mfxsjuserread/listsv1", r -> userBooks(r, "reads"));
        s.routes.put("app/mfxsjuserread/add_batch", r -> {
            String[] ids = r.p("book_ids").split(","), orders = r.p("orders").split(",");
            if (r.p("book_ids").isEmpty() || ids.length != orders.length) return err(BAD_PARAM, "book_ids and orders differ");
            JsonArray added = new JsonArray();
            for (int i = 0; i < ids.length; i++) {
                JsonObject b = find(s.arr("books"), "book_id", ids[i].trim());
                JsonObject c = b == null ? null : chapterAt(b, parse(orders[i]));
                if (c != null && addRead(r, b, c)) added.add(ids[i].trim());
            }
            return s.ok(added);
        });
        s.routes.put("app/userreadaction/add", r -> withBook(r, b -> {
            JsonObject c = chapterOf(b, r);
            if (c != null) addRead(r, b, c);
            return s.ok(null);
        }));
        s.routes.put("app/userreadaction/addcount", r -> withBook(r, b -> {
            b.addProperty("total_read_time", n(b, "total_read_time") + Math.max(0, r.i("read_consume_time", 0)));
            s.save("books");
            return s.ok(String.valueOf(n(b, "total_read_time")));
        }));
        s.routes.put("app/statisticssharedetail/add", r -> withBook(r, b -> {
            JsonObject u = s.user(r);
            if (u == null) return err(NO_USER, "no user");
            UserHandlers.progress(s, u, 2, 1);
            return s.ok(s(b, "book_id"));
        }));
        s.routes.put("app/morebook/applists", r -> {
            // shake: up to 3 books of the asked channel that are not on the caller's shelf, turning with the clock
            JsonObject u = s.user(r);
            JsonArray shelf = u == null ? new JsonArray() : s.userList("shelves", s(u, "user_id"));
            List<JsonObject> pool = books(r, b -> (r.p("sex").isEmpty() || s(b, "site").equals(r.p("sex")))
                    && find(shelf, "book_id", s(b, "book_id")) == null);
            JsonArray out = new JsonArray();
            long turn = System.nanoTime() / 1000;
            for (int i = 0; i < Math.min(3, pool.size()); i++)
                out.add(book(r, pool.get((int) ((turn + i) % pool.size()))));
            return s.ok(out);
        });
        s.routes.put("app/book/like", r -> s.ok(list(r, books(r, b ->
                s(b, "category_id_1").equals(r.p("category_id_1"))))));
        s.routes.put("app/mfxsj103/appfreereadapply/get_apply_book", r -> withBook(r, b -> {
            JsonObject u = s.user(r);
            if (u == null) return err(NO_USER, "no user");
            // only an approved application is a free read (pending ones answer no data)
            JsonObject f = freeRead(u, b);
            if (f == null) return s.ok(null);
            JsonObject out = f.deepCopy();
            out.addProperty("suggest_id", s(f, "id"));
            out.remove("suggest_reply");
            return s.ok(out);
        }));
        s.routes.put("app/barrage/li", r -> page(filter(s.arr("barrages"), o ->
                s(o, "book_id").equals(r.p("book_id")) && s(o, "content_id").equals(r.p("content_id"))), r));
        s.routes.put("app/fastbarrage/lists", r -> page(s.obj("config").getAsJsonArray("fast_barrages"), r));
        s.routes.put("app/barrage/add", r -> withBook(r, b -> {
            JsonObject u = s.user(r);
            if (u == null) return err(NO_USER, "no user");
            if (r.p("content").isEmpty() || chapterOf(b, r) == null) return err(BAD_PARAM, "empty barrage");
            JsonObject e = new JsonObject();
            e.addProperty("barrage_id", String.valueOf(s.arr("barrages").size() + 1));
            e.addProperty("book_id", s(b, "book_id"));
            e.addProperty("content_id", r.p("content_id"));
            e.addProperty("content", r.p("content"));
            e.addProperty("is_fast", r.p("is_fast"));
            e.addProperty("user_id", s(u, "user_id"));
            e.addProperty("nickname", s(u, "nickname"));
            e.addProperty("headimgurl", s(u, "headimgurl"));
            e.addProperty("sex", s(u, "sex"));
            e.addProperty("barrage_type", 0);
            e.addProperty("click", 0);
            e.addProperty("createtime", UserHandlers.now());
            s.arr("barrages").add(e);
            s.save("barrages");
            return s.ok(s(e, "barrage_id"));
        }));
        s.routes.put("app/barrage/click", r -> {
            JsonObject e = find(s.arr("barrages"), "barrage_id", r.p("barrage_id"));
            if (e == null) return err(BAD_PARAM, "no such barrage");
            e.addProperty("click", n(e, "click") + 1);
            s.save("barrages");
            return s.ok(String.valueOf(n(e, "click")));
        });
        s.routes.put("app/bookcity/searchcount", r -> withBook(r, b -> {
            b.addProperty("search_count", n(b, "search_count") + 1);
            s.save("books");
            return s.ok(String.valueOf(n(b, "search_count")));
        }));
        s.routes.put("yd/comment/add", r -> withBook(r, b -> {
            JsonObject u = s.user(r);
            if (u == null) return err(NO_USER, "no user");
            String text = r.p("comment_content").isEmpty() ? r.p("content") : r.p("comment_content");
            if (text.isEmpty()) return err(BAD_PARAM, "empty comment");
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(s.arr("comments").size() + 1));
            c.addProperty("user_id", s(u, "user_id"));
            c.addProperty("user_name", s(u, "nickname"));
            c.addProperty("book_id", s(b, "book_id"));
            c.addProperty("book_title", s(b, "book_title"));
            c.addProperty("comment_content", text);
            c.addProperty("comment_like_num", "0");
            c.addProperty("comment_time", UserHandlers.now());
            s.arr("comments").add(c);
            s.save("comments");
            UserHandlers.progress(s, u, 3, 1);
            return s.ok(s(c, "id"));
        }));
        s.routes.put("app/doudouv4/book/brief_info", r -> withBook(r, b -> {
            JsonObject o = new JsonObject();
            o.addProperty("book_id", s(b, "book_id"));
            o.addProperty("chapter_count", chapters(b).size());
            return s.ok(o);
        }));
        s.routes.put("app/advideoconfig/applists", r -> s.ok(s.obj("config").get("reader_ad")));

        // search and book city
        s.routes.put("app/bookcity/searchv1", r -> r.p("keyword").isEmpty() ? err(BAD_PARAM, "empty keyword")
                : page(list(r, books(r, b -> matches(b, r.p("keyword")) && siteOk(b, r))), r));
        s.routes.put("app/bookcity/searchfuzzyv1", r -> {
            if (r.p("keyword").isEmpty()) return err(BAD_PARAM, "empty keyword");
            List<JsonObject> found = books(r, b -> matches(b, r.p("keyword")) && siteOk(b, r));
            return s.ok(list(r, found.subList(0, Math.min(10, found.size()))));
        });
        s.routes.put("app/bookcity/seachlabel", r -> {
            List<JsonObject> hot = sorted(books(r, b -> true), "total_click_num");
            JsonArray out = new JsonArray();
            for (JsonObject b : hot.subList(0, Math.min(8, hot.size()))) {
                JsonObject o = book(r, b);
                o.addProperty("title", s(b, "book_title"));
                out.add(o);
            }
            return s.ok(out);
        });
        // "you may like" (every book) and the ranking (book_source "0" free, "1" selected: that ranking's books,
        // each with its rank and the ranking's name), most collected first
        s.routes.put("app/mfxsj103/search/like", r -> {
            String source = r.p("book_source");
            JsonArray out = list(r, sorted(books(r, b -> siteOk(b, r)
                    && (source.isEmpty() || s(b, "book_source").equals(source))), "total_collect_num"));
            for (int i = 0; i < out.size() && !source.isEmpty(); i++) {
                out.get(i).getAsJsonObject().addProperty("index", i + 1);
                out.get(i).getAsJsonObject().addProperty("top_title", source.equals("1") ? "精选榜" : "免费榜");
            }
            return page(out, r);
        });
        s.routes.put("app/mfxsj103/search/yuewenlike", r -> page(list(r, sorted(books(r, b ->
                s(b, "writing_process").equals("1")), "total_collect_num")), r));
        s.routes.put("app/bookcity/usersearch", r -> page(list(r, sorted(books(r, b -> siteOk(b, r)), "search_count")), r));
        s.routes.put("app/appbook/huoqudanbenshujibypage", r -> selected(r, r.p("type_name"),
                books(r, b -> r.p("type_name").isEmpty() || s(b, "book_keyword").contains(r.p("type_name"))
                        || s(category(s(b, "category_id_1")), "short_name").equals(r.p("type_name")))));
        s.routes.put("app/appbook/huoqunanpinhuanfenleibypage", r -> switchCategory(r, "1"));
        s.routes.put("app/appbook/huoqunvpinhuanfenleibypage", r -> switchCategory(r, "2"));
        s.routes.put("app/appbook/huoquremenbiaoqianbypage", r -> {
            JsonArray labels = new JsonArray();
            for (JsonObject b : sorted(books(r, b -> siteOk(b, r)), "search_count")) {
                for (String k : s(b, "book_keyword").split(",")) {
                    JsonObject l = new JsonObject();
                    l.addProperty("title", k.trim());
                    l.addProperty("type_name", k.trim());
                    if (!k.trim().isEmpty() && !labels.contains(l)) labels.add(l);
                }
            }
            JsonObject sel = selection(r, "hot_label", "热门标签", labels);
            return s.ok(one(sel));
        });
        s.routes.put("app/appbook/huoqujingdianwanjiebypage", r -> selected(r, "finished",
                books(r, b -> s(b, "writing_process").equals("1") && siteOk(b, r))));
        s.routes.put("app/appbook/huoqujingxuanfenlei", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.arr("categories")) {
                JsonObject c = e.getAsJsonObject();
                if (s(c, "level").equals("1") && siteOk(c, r)) out.add(categoryWithSubs(c));
            }
            return s.ok(out);
        });
        s.routes.put("app/appbook/huoqujingxuanfenleitab", r -> {
            JsonObject c = category(r.p("category_id_1"));
            return c.size() == 0 ? err(BAD_PARAM, "no such category") : s.ok(categoryWithSubs(c));
        });

        // downloads
        s.routes.put("app/mfxsjchapter/download_chapter", r -> withBook(r, b -> {
            JsonObject u = s.user(r);
            JsonArray groups = new JsonArray();
            JsonArray all = chapters(b);
            for (int g = 0; g * 20 < all.size(); g++) {
                JsonObject group = new JsonObject();
                JsonArray list = new JsonArray();
                int beans = 0;
                boolean open = true;
                for (int i = g * 20; i < Math.min(all.size(), g * 20 + 20); i++) {
                    JsonObject c = all.get(i).getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.addProperty("id", s(c, "content_id"));
                    o.addProperty("content_id", s(c, "content_id"));
                    o.addProperty("book_id", s(b, "book_id"));
                    o.addProperty("title", s(c, "title"));
                    o.addProperty("order", n(c, "order"));
                    o.addProperty("beans", n(c, "price"));
                    list.add(o);
                    beans += n(c, "price");
                    open &= bought(u, b, c);
                }
                group.addProperty("id", s(b, "book_id") + "_" + (g + 1)); // unique across books, as the service compares ids
                group.addProperty("book_id", s(b, "book_id"));
                group.addProperty("book_title", s(b, "book_title"));
                group.addProperty("title", (g * 20 + 1) + "-" + (g * 20 + list.size()));
                group.addProperty("group_beans", beans);
                group.addProperty("is_download", open);
                group.add("chapters", list);
                groups.add(group);
            }
            return s.ok(groups);
        }));
        s.routes.put("app/mfxsjchapter/download_make", r -> withBook(r, b -> {
            JsonObject u = s.user(r);
            if (u == null) return err(NO_USER, "no user");
            if (r.p("chapter_ids").isEmpty()) return err(BAD_PARAM, "no chapters");
            for (String id : r.p("chapter_ids").split(",")) {
                JsonObject c = find(chapters(b), "content_id", id.trim());
                if (c == null) return err(BAD_PARAM, "no such chapter " + id);
                if (!bought(u, b, c)) return err(BUY_TO_READ, "含付费章节，请先购买");
            }
            JsonArray downloads = s.userList("downloads", s(u, "user_id"));
            JsonObject d = find(downloads, "book_id", s(b, "book_id"));
            if (d == null) {
                d = new JsonObject();
                d.addProperty("book_id", s(b, "book_id"));
                downloads.add(d);
            }
            d.addProperty("download_count", n(d, "download_count") + r.p("chapter_ids").split(",").length);
            s.save("downloads");
            JsonObject out = new JsonObject();
            out.addProperty("book_id", s(b, "book_id"));
            out.addProperty("download_count", n(d, "download_count"));
            return s.ok(out);
        }));
        s.routes.put("app/mfxsjchapter/download_book", r -> {
            JsonObject u = s.user(r);
            if (u == null) return err(NO_USER, "no user");
            JsonArray out = new JsonArray();
            for (JsonElement e : s.userList("downloads", s(u, "user_id"))) {
                JsonObject b = find(s.arr("books"), "book_id", s(e.getAsJsonObject(), "book_id"));
                if (b == null) continue;
                JsonObject o = book(r, b);
                o.addProperty("download_count", n(e.getAsJsonObject(), "download_count"));
                out.add(o);
            }
            return s.ok(out);
        });
    }

    // ---- chapters ----

    private JsonElement chapterList(BackendServer.Req r) {
        return withBook(r, b -> {
            JsonObject u = s.user(r);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : chapters(b)) list.add(e.getAsJsonObject());
            if (r.p("order_by").endsWith("desc")) list.sort(Comparator.comparingInt(c -> -n(c, "order")));
            JsonArray out = new JsonArray();
            for (JsonObject c : list) {
                JsonObject o = chapterHead(b, c);
                o.addProperty("is_buy", bought(u, b, c) && n(c, "price") > 0 ? 1 : 0);
                out.add(o);
            }
            return page(out, r);
        });
    }

    /** Chapter content; a paid chapter needs to be bought (confirm_buy/auto_buy buy it from the balance). */
    private JsonElement content(BackendServer.Req r) {
        return withBook(r, b -> {
            JsonObject c = chapterOf(b, r);
            if (c == null) return err(BAD_PARAM, "no such chapter");
            JsonObject u = s.user(r);
            JsonObject out = chapterHead(b, c);
            out.addProperty("is_user_payed", bought(u, b, c) && n(c, "price") > 0 ? 1 : 0);
            if (!bought(u, b, c)) {
                if (u == null || (r.i("confirm_buy", 0) != 1 && r.i("auto_buy", 0) != 1))
                    return envelope(BUY_TO_READ, "本章为付费章节", out);
                if (n(u, "account_balance") < n(c, "price"))
                    return envelope(NO_BALANCE, "余额不足", out);
                u.addProperty("account_balance", n(u, "account_balance") - n(c, "price"));
                if (!u.has("bought")) u.add("bought", new JsonArray());
                u.getAsJsonArray("bought").add(s(c, "content_id"));
                s.save("users");
                UserHandlers.consume(s, u, b, c);
                out.addProperty("is_user_payed", 1);
                out.addProperty("is_buy", 1);
            }
            out.addProperty("content", s(c, "content"));
            out.addProperty("is_can_cache", 1);
            return s.ok(out);
        });
    }

    private JsonObject chapterHead(JsonObject b, JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("book_id", s(b, "book_id"));
        o.addProperty("book_title", s(b, "book_title"));
        o.addProperty("book_source", s(b, "book_source"));
        o.addProperty("content_id", s(c, "content_id"));
        o.addProperty("order", String.valueOf(n(c, "order")));
        o.addProperty("title", s(c, "title"));
        o.addProperty("price", n(c, "price"));
        o.addProperty("org_price", n(c, "price"));
        o.addProperty("words_count", String.valueOf(s(c, "content").length()));
        o.addProperty("createtime", s(b, "update_time"));
        o.add("book_info", bookInfoOfChapter(b));
        JsonObject last = chapterAt(b, n(c, "order") - 1), next = chapterAt(b, n(c, "order") + 1);
        o.add("last_chapter", last == null ? null : neighbour(last));
        o.add("next_chapter", next == null ? null : neighbour(next));
        JsonObject cp = new JsonObject();
        cp.addProperty("cp_name", s(b, "author_name"));
        o.add("cp_info", cp);
        return o;
    }

    private JsonObject neighbour(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("order", String.valueOf(n(c, "order")));
        o.addProperty("price", n(c, "price"));
        o.addProperty("title", s(c, "title"));
        o.addProperty("content_id", s(c, "content_id"));
        o.addProperty("words_count", String.valueOf(s(c, "content").length()));
        return o;
    }

    private JsonObject bookInfoOfChapter(JsonObject b) {
        JsonObject o = new JsonObject();
        for (String k : Arrays.asList("book_id", "book_title", "book_intro", "author_id", "author_name",
                "writing_process", "is_online", "book_source")) o.addProperty(k, s(b, k));
        o.addProperty("cover_url", s(b, "cover_url"));
        o.addProperty("word_count", s(b, "word_count"));
        o.addProperty("chapter_count", String.valueOf(chapters(b).size()));
        JsonObject last = chapterAt(b, chapters(b).size());
        o.addProperty("last_chapter_title", last == null ? "" : s(last, "title"));
        o.addProperty("c_order", last == null ? "" : String.valueOf(n(last, "order")));
        o.addProperty("is_free_book", chapters(b).toString().contains("\"price\":0") ? 1 : 0);
        o.add("category_id_1", category(s(b, "category_id_1")));
        o.add("category_id_2", category(s(b, "category_id_2")));
        return o;
    }

    private JsonObject simpleChapter(JsonObject b, JsonObject c) {
        JsonObject o = new JsonObject();
        int order = n(c, "order");
        JsonObject last = chapterAt(b, order - 1), next = chapterAt(b, order + 1);
        o.addProperty("book_id", s(b, "book_id"));
        o.addProperty("book_title", s(b, "book_title"));
        o.addProperty("title", s(c, "title"));
        o.addProperty("content_id", s(c, "content_id"));
        o.addProperty("price", String.valueOf(n(c, "price")));
        o.addProperty("order", String.valueOf(order));
        o.addProperty("last_content_id", last == null ? "" : s(last, "content_id"));
        o.addProperty("next_content_id", next == null ? "" : s(next, "content_id"));
        o.addProperty("last_order", last == null ? "" : String.valueOf(order - 1));
        o.addProperty("next_order", next == null ? "" : String.valueOf(order + 1));
        o.addProperty("chapter_count", String.valueOf(chapters(b).size()));
        return o;
    }

    JsonArray chapters(JsonObject b) {
        JsonElement list = s.obj("chapters").get(s(b, "book_id"));
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    JsonObject chapterAt(JsonObject b, int order) {
        for (JsonElement e : chapters(b)) if (n(e.getAsJsonObject(), "order") == order) return e.getAsJsonObject();
        return null;
    }

    /** The chapter named by content_id, else by order, else the first one. */
    private JsonObject chapterOf(JsonObject b, BackendServer.Req r) {
        if (!r.p("content_id").isEmpty()) return find(chapters(b), "content_id", r.p("content_id"));
        return chapterAt(b, r.i("order", 1));
    }

    /** Free, bought, or in the user's approved free-read window for the book. */
    boolean bought(JsonObject u, JsonObject b, JsonObject c) {
        if (n(c, "price") <= 0) return true;
        if (u == null) return false;
        if (u.has("bought") && u.getAsJsonArray("bought").toString().contains("\"" + s(c, "content_id") + "\"")) return true;
        JsonObject free = freeRead(u, b);
        return free != null && (s(free, "start_time").startsWith("0000") || inWindow(s(free, "start_time"), s(free, "end_time")));
    }

    /** The user's approved free-read application (feedback with apply_book 1, apply_status 1) for the book. */
    private JsonObject freeRead(JsonObject u, JsonObject b) {
        for (JsonElement e : s.arr("feedback")) {
            JsonObject f = e.getAsJsonObject();
            if (s(f, "user_id").equals(s(u, "user_id")) && s(f, "apply_book").equals("1")
                    && s(f, "book_id").equals(s(b, "book_id")) && s(f, "apply_status").equals("1")) return f;
        }
        return null;
    }

    private static boolean inWindow(String start, String end) {
        long now = System.currentTimeMillis();
        return java.sql.Timestamp.valueOf(start).getTime() <= now && now <= java.sql.Timestamp.valueOf(end).getTime();
    }

    private boolean addRead(BackendServer.Req r, JsonObject b, JsonObject c) {
        JsonObject u = s.user(r);
        if (u == null) return false;
        JsonArray reads = s.userList("reads", s(u, "user_id"));
        JsonObject e = find(reads, "book_id", s(b, "book_id"));
        if (e != null) reads.remove(e);
        e = new JsonObject();
        e.addProperty("book_id", s(b, "book_id"));
        e.addProperty("content_id", s(c, "content_id"));
        e.addProperty("c_order", String.valueOf(n(c, "order")));
        e.addProperty("time", System.currentTimeMillis() / 1000);
        reads.add(e);
        s.save("reads");
        return true;
    }

    /** Removes book_ids from the caller's shelf or reads; the ids removed, or null without a user. */
    private JsonArray remove(BackendServer.Req r, String table) {
        JsonObject u = s.user(r);
        if (u == null) return null;
        JsonArray list = s.userList(table, s(u, "user_id")), removed = new JsonArray();
        for (String id : r.p("book_ids").split(",")) {
            JsonObject e = find(list, "book_id", id.trim());
            if (e != null) {
                list.remove(e);
                removed.add(id.trim());
            }
        }
        s.save(table);
        return removed;
    }

    /** The caller's shelf or recent reads, newest first, one page. */
    private JsonElement userBooks(BackendServer.Req r, String table) {
        JsonObject u = s.user(r);
        if (u == null) return err(NO_USER, "no user");
        JsonArray list = s.userList(table, s(u, "user_id")), out = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject e = list.get(i).getAsJsonObject();
            JsonObject b = find(s.arr("books"), "book_id", s(e, "book_id"));
            if (b == null || !r.p("book_source").isEmpty() && !r.p("book_source").equals(s(b, "book_source"))) continue;
            JsonObject o = book(r, b);
            if (e.has("join_time")) o.addProperty("join_time", s(e, "join_time"));
            JsonObject read = find(s.userList("reads", s(u, "user_id")), "book_id", s(b, "book_id"));
            if (read != null) {
                o.addProperty("c_order", s(read, "c_order"));
                o.addProperty("content_id", s(read, "content_id"));
                o.addProperty("time_stamp_diff", String.valueOf(System.currentTimeMillis() / 1000 - n(read, "time")));
                // updated: chapters beyond the one read, published after that read
                o.addProperty("is_updated", chapters(b).size() > n(read, "c_order")
                        && java.sql.Timestamp.valueOf(s(b, "update_time")).getTime() / 1000 > n(read, "time"));
            }
            out.add(o);
        }
        return page(out, r);
    }

    // ---- books ----

    private JsonElement withBook(BackendServer.Req r, java.util.function.Function<JsonObject, JsonElement> f) {
        return withBook(r, false, f);
    }

    private JsonElement withBook(BackendServer.Req r, boolean offlineToo, java.util.function.Function<JsonObject, JsonElement> f) {
        String id = r.p("book_id");
        if (id.isEmpty()) return err(BAD_PARAM, "book_id is empty");
        JsonObject b = find(s.arr("books"), "book_id", id);
        if (b == null) return err(BAD_PARAM, "no such book");
        if (!offlineToo && !s(b, "is_online").equals("1")) return err(OFFLINE, "书籍已下架");
        return f.apply(b);
    }

    private List<JsonObject> books(BackendServer.Req r, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.arr("books")) {
            JsonObject b = e.getAsJsonObject();
            if (s(b, "is_online").equals("1") && keep.test(b)) out.add(b);
        }
        return out;
    }

    private static List<JsonObject> sorted(List<JsonObject> list, String key) {
        list.sort(Comparator.comparingInt(b -> -n(b, key)));
        return list;
    }

    private static boolean matches(JsonObject b, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT);
        return (s(b, "book_title") + "|" + s(b, "author_name") + "|" + s(b, "book_keyword")).toLowerCase(Locale.ROOT).contains(k);
    }

    private static boolean siteOk(JsonObject o, BackendServer.Req r) {
        return r.p("site").isEmpty() || r.p("site").equals("0") || s(o, "site").equals(r.p("site"));
    }

    private static JsonArray filter(JsonArray a, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a) if (keep.test(e.getAsJsonObject())) out.add(e);
        return out;
    }

    private static int parse(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private JsonArray list(BackendServer.Req r, List<JsonObject> books) {
        JsonArray out = new JsonArray();
        for (JsonObject b : books) out.add(book(r, b));
        return out;
    }

    /** A book as BookInfo: stored fields plus chapter count, last chapter, categories, shelf flag. */
    JsonObject book(BackendServer.Req r, JsonObject b) {
        JsonObject o = b.deepCopy();
        o.addProperty("id", s(b, "book_id"));
        o.addProperty("title", s(b, "book_title"));
        o.addProperty("cover_url", s(b, "cover_url"));
        o.addProperty("img_url", s(b, "cover_url"));
        JsonArray ch = chapters(b);
        o.addProperty("chapter_count", String.valueOf(ch.size()));
        JsonObject last = chapterAt(b, ch.size());
        if (last != null) {
            o.addProperty("last_chapter_id", s(last, "content_id"));
            o.addProperty("last_chapter_title", s(last, "title"));
            o.addProperty("last_chapter_date", s(b, "update_time"));
            o.addProperty("last_chapter_time", s(b, "update_time"));
        }
        JsonObject c1 = category(s(b, "category_id_1"));
        o.add("category_id_1", c1);
        o.add("category_id_2", category(s(b, "category_id_2")));
        o.add("category_info", c1);
        o.addProperty("category", s(c1, "name"));
        JsonObject u = s.user(r);
        boolean onShelf = u != null && find(s.userList("shelves", s(u, "user_id")), "book_id", s(b, "book_id")) != null;
        o.addProperty("join_bookcase", onShelf ? "1" : "0");
        o.remove("search_count");
        o.remove("total_read_time");
        return o;
    }

    JsonObject category(String id) {
        JsonObject c = find(s.arr("categories"), "category_id", id);
        return c == null ? new JsonObject() : c;
    }

    private JsonObject categoryWithSubs(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.add("list", filter(s.arr("categories"), x -> s(x, "parent_id").equals(s(c, "category_id"))));
        return o;
    }

    /** A SelectedBean: one titled block of items with its page_info. */
    private JsonObject selection(BackendServer.Req r, String type, String name, JsonArray items) {
        JsonObject page = page(items, r).getAsJsonObject("result");
        JsonObject sel = new JsonObject();
        sel.addProperty("type", type);
        sel.addProperty("name", name);
        sel.addProperty("sub_name", items.size() + "");
        JsonObject info = new JsonObject();
        info.addProperty("num", String.valueOf(page.get("num").getAsInt()));
        info.addProperty("cur_page", String.valueOf(page.get("cur_page").getAsInt()));
        info.addProperty("total_page", page.get("total_page").getAsInt());
        sel.add("page_info", info);
        sel.add("list", page.get("data"));
        return sel;
    }

    private static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private JsonElement selected(BackendServer.Req r, String type, List<JsonObject> books) {
        return s.ok(one(selection(r, type, type, list(r, books))));
    }

    private JsonElement switchCategory(BackendServer.Req r, String site) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.arr("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (!s(c, "level").equals("1") || !s(c, "site").equals(site)) continue;
            out.add(selection(r, s(c, "short_name"), s(c, "name"),
                    list(r, books(r, b -> s(b, "category_id_1").equals(s(c, "category_id"))))));
        }
        return s.ok(out);
    }
}
