package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.BackendServer.*;

/**
 * Backend stand-in (see {@link BackendServer}): the end-of-book page's update subscription
 * (BookService.queryUpdateBook / addBookUpdate / delBookUpdate). Table book_updates: per user, the
 * books whose updates the user asked to be told of. The query answers ok while subscribed, else
 * {@link #NOT_SUBSCRIBED}.
 */
class ReaderHandlers {
    static final int NOT_SUBSCRIBED = 10005;
    private final BackendServer s;

    ReaderHandlers(BackendServer s) {
        this.s = s;
    }

    void register() {
        s.routes.put("app/bookupdate/info", r -> withSubscriptions(r, (list, bookId) -> {
            JsonObject e = find(list, "book_id", bookId);
            return e == null ? err(NOT_SUBSCRIBED, "not subscribed") : s.ok(e);
        }));
        s.routes.put("app/bookupdate/add", r -> withSubscriptions(r, (list, bookId) -> {
            if (find(list, "book_id", bookId) == null) {
                JsonObject e = new JsonObject();
                e.addProperty("book_id", bookId);
                e.addProperty("add_time", System.currentTimeMillis() / 1000);
                list.add(e);
                s.save("book_updates");
            }
            return s.ok(bookId);
        }));
        s.routes.put("app/bookupdate/del", r -> withSubscriptions(r, (list, bookId) -> {
            JsonObject e = find(list, "book_id", bookId);
            if (e != null) {
                list.remove(e);
                s.save("book_updates");
            }
            return s.ok(bookId);
        }));
    }

    private JsonElement withSubscriptions(BackendServer.Req r, java.util.function.BiFunction<JsonArray, String, JsonElement> f) {
        if (r.p("book_id").isEmpty()) return err(BAD_PARAM, "book_id is empty");
        if (find(s.arr("books"), "book_id", r.p("book_id")) == null) return err(BAD_PARAM, "no such book");
        JsonObject u = s.user(r);
        if (u == null) return err(NO_USER, "no user");
        return f.apply(s.userList("book_updates", s(u, "user_id")), r.p("book_id"));
    }
}
