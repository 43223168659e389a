package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.*;

/**
 * Backend stand-in (see {@link BackendServer}): the book city's own paths of HomeService that no
 * other handler serves: the channels' lists (精选, 男频, 女频 and their "more" lists), banners, home skin, the ranking header, limited-time free books, book
 * details and book lists (书单). Data: bookcity.json (banners by type_name, skin, book lists, channel layouts, free
 * batches) and the books table.
 */
class CityHandlers {
    private final BackendServer s;
    private final BookHandlers books;

    CityHandlers(BackendServer s) {
        this.s = s;
        this.books = new BookHandlers(s);
    }

    void register() {
        channel("jingxuan", "0");
        channel("nanpin", "1");
        channel("nvpin", "2");
        s.routes.put("app/bookcity/banner", r -> {
            JsonElement list = s.obj("bookcity").getAsJsonObject("banners").get(r.p("type_name"));
            return s.ok(list == null ? new JsonArray() : list);
        });
        s.routes.put("app/bookcity/homeskin", r -> s.ok(s.obj("bookcity").get("skin")));
        s.routes.put("app/bookcity/recommendtop", r -> {
            JsonObject rank = new JsonObject();
            rank.addProperty("time_title", "本周");
            rank.add("wanben", top(r, "1"));
            rank.add("newbook", top(r, "0"));
            return s.ok(rank);
        });
        s.routes.put("app/bookcity/freebooks", this::freeBooks);
        s.routes.put("app/bookcity/bookdetail", r -> {
            JsonObject b = find(s.arr("books"), "book_id", r.p("book_id"));
            if (b == null) return err(BAD_PARAM, "no such book");
            if (!s(b, "is_online").equals("1")) return err(OFFLINE, "书籍已下架");
            JsonObject details = new JsonObject();
            details.add("book_info", books.book(r, b));
            return s.ok(details);
        });
        s.routes.put("app/bookcity/booklist", r -> {
            JsonObject set = find(s.obj("bookcity").getAsJsonArray("book_lists"), "id", r.p("id"));
            if (set == null) return err(BAD_PARAM, "no such book list");
            JsonObject o = set.deepCopy();
            o.add("book_ids", ids(r, set.getAsJsonArray("book_ids")));
            return s.ok(o);
        });
    }

    /**
     * A channel's two lists, paged: its picks (the PICKS books of the site most read this week, laid
     * out as rows) and "more" (the site's other books, most read first); site "0" is every site.
     */
    private void channel(String name, String site) {
        s.routes.put("app/bookcity/" + name, r -> page(rows(r, name, channelBooks(site).subList(0, PICKS)), r));
        s.routes.put("app/bookcity/" + name + "more", r -> {
            List<JsonObject> rest = channelBooks(site);
            rest.subList(0, PICKS).clear();
            rest.sort(Comparator.comparingInt(b -> -n(b, "total_click_num")));
            return page(list(r, rest), r);
        });
    }

    private static final int PICKS = 6;

    /**
     * The picks as the channel's layout (bookcity.json "layouts") places them: a row with a jump_url
     * is a link row as the data holds it; any other row takes the next pick and shows it in its
     * template (template_type, is_top, title1), with the covers and intro in the fields the templates
     * read. Picks the layout does not place follow as plain rows.
     */
    private JsonArray rows(BackendServer.Req r, String name, List<JsonObject> picks) {
        JsonArray layout = s.obj("bookcity").getAsJsonObject("layouts").getAsJsonArray(name), out = new JsonArray();
        int next = 0;
        for (JsonElement e : layout == null ? new JsonArray() : layout) {
            if (e.getAsJsonObject().has("jump_url")) {
                out.add(e);
                continue;
            }
            if (next == picks.size()) continue;
            JsonObject o = books.book(r, picks.get(next++));
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) o.add(kv.getKey(), kv.getValue());
            for (String k : new String[]{"vertical_cover_url1", "vertical_cover_url2", "vertical_cover_url3", "horizontal_cover_url1"})
                o.addProperty(k, s(o, "cover_url"));
            o.addProperty("content1", s(o, "book_intro"));
            out.add(o);
        }
        for (JsonObject b : picks.subList(next, picks.size())) out.add(books.book(r, b));
        return out;
    }

    private List<JsonObject> channelBooks(String site) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.arr("books")) {
            JsonObject b = e.getAsJsonObject();
            if (s(b, "is_online").equals("1") && (site.equals("0") || s(b, "site").equals(site))) found.add(b);
        }
        found.sort(Comparator.comparingInt(b -> -n(b, "week_click_num")));
        return found;
    }

    /** The three most read books of the site this week, finished ("1") or still being written ("0"). */
    private JsonArray top(BackendServer.Req r, String process) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.arr("books")) {
            JsonObject b = e.getAsJsonObject();
            if (s(b, "is_online").equals("1") && s(b, "writing_process").equals(process)
                    && (r.p("site").isEmpty() || s(b, "site").equals(r.p("site")))) found.add(b);
        }
        found.sort(Comparator.comparingInt(b -> -n(b, "week_click_num")));
        JsonArray out = new JsonArray();
        for (JsonObject b : found.subList(0, Math.min(3, found.size()))) out.add(books.book(r, b));
        return out;
    }

    /**
     * The batch free now (curr_free_books) and the next batch (next_free_books), each with the
     * seconds until it ends or starts (time_stamp_diff) and is_free_now.
     */
    private JsonElement freeBooks(BackendServer.Req r) {
        JsonArray batches = s.obj("bookcity").getAsJsonObject("free_books").getAsJsonArray(r.p("type_name"));
        if (batches == null) return err(BAD_PARAM, "no such type_name");
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : batches) sorted.add(e.getAsJsonObject());
        sorted.sort(Comparator.comparing(b -> s(b, "start_time")));
        long now = System.currentTimeMillis();
        JsonObject curr = null, next = null;
        for (JsonObject b : sorted) {
            long start = Timestamp.valueOf(s(b, "start_time")).getTime();
            long end = Timestamp.valueOf(s(b, "end_time")).getTime();
            if (curr == null && start <= now && now < end) curr = batch(r, b, end - now, "1");
            else if (next == null && start > now) next = batch(r, b, start - now, "0");
        }
        // One reply for both readers: SelectedFreeBookBean (the batch free now, else the next one)
        // and MoreFreeBookBean (curr_free_books, next_free_books).
        JsonObject o = curr != null ? curr.deepCopy() : next != null ? next.deepCopy() : new JsonObject();
        o.add("curr_free_books", curr);
        o.add("next_free_books", next);
        return s.ok(o);
    }

    private JsonObject batch(BackendServer.Req r, JsonObject b, long millis, String freeNow) {
        JsonObject o = new JsonObject();
        o.addProperty("time_stamp_diff", String.valueOf(millis / 1000));
        o.addProperty("is_free_now", freeNow);
        o.add("free_books", ids(r, b.getAsJsonArray("book_ids")));
        return o;
    }

    private JsonArray list(BackendServer.Req r, List<JsonObject> found) {
        JsonArray out = new JsonArray();
        for (JsonObject b : found) out.add(books.book(r, b));
        return out;
    }

    private JsonArray ids(BackendServer.Req r, JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject b = find(s.arr("books"), "book_id", id.getAsString());
            if (b != null && s(b, "is_online").equals("1")) out.add(books.book(r, b));
        }
        return out;
    }
}
