/*
 * Builds the bookshelf list from a remote-config JSON string that has the shape
 * {"books":[{"name":…,"packageName":…}]}. A built-in JSON document of that shape goes to the
 * config lookup as its second argument. Each entry becomes a StringPair of name and package name,
 * and the code then filters the pairs. JSON errors end parsing early, and the books collected up
 * to that point are still returned.
 */
package masterpiece.classic.book.display;

import android.content.Context;

import com.welvelix.common.remoteconfig.ConfigManager;
import com.welvelix.common.remoteconfig.ConfigRequest;
import masterpiece.classic.book.model.StringPair;
import masterpiece.classic.book.util.AppRequestFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BookshelfBookRepository {
    /**
     * Returns a new mutable list each call, which may be empty but never null.
     */
    public static List<StringPair> loadBookshelfBooks(Context context) {
        List<StringPair> books = new ArrayList<>();
        // The request is keyed by "BookshelfBooks", so a remote value under that key supplies the
        // list.
        ConfigRequest request = AppRequestFactory.createRequest(context, "BookshelfBooks");
        ConfigManager configManager = ConfigManager.getInstance();
        // The built-in document lists twelve entries: six base packages and the same six with a
        // ".tc" suffix.
        String responseString = configManager.getString(request,
                "{\n" +
                        "\t\"books\": [\n" +
                        "\t\t{\n" +
                        "\t\t\t\"name\": \"孙子兵法\",\n" +
                        "\t\t\t\"packageName\": \"book.classic.book.literature.sunzibingfa\"\n" +
                        "\t\t},\n" +
                        "\t\t{\n" +
                        "\t\t\t\"name\": \"论语\",\n" +
                        "\t\t\t\"packageName\": \"book.classic.literature.lunyu\"\n" +
                        "\t\t},\n" +
                        "\t\t{\n" +
                        "\t\t\t\"name\": \"三国演义\",\n" +
                        "\t\t\t\"packageName\": \"book.classic.literature.sanguoyanyi\"\n" +
                        "\t\t},\n" +
                        "\t\t{\n" +
                        "\t\t\t\"name\": \"红楼梦\",\n" +
                        "\t\t\t\"packageName\": \"book.classic.literature.hongloumeng\"\n" +
                        "\t\t},\n" +
                        "\t\t{\n" +
                        "\t\t\t\"name\": \"水浒传\",\n" +
                        "\t\t\t\"packageName\": \"book.classic.literature.shuihuzhuan\"\n" +
                        "\t\t},\n" +
                        "\t\t{\n" +
                        "\t\t\t\"name\": \"西游记\",\n" +
                        "\t\t\t\"packageName\": \"book.classic.literature.xiyouji\"\n" +
                        "\t\t},\n" +
                        "\t\t{\n" +
                        "\t\t\t\"name\": \"孫子兵法\",\n" +
                        "\t\t\t\"packageName\": \"book.classic.book.literature.sunzibingfa.tc\"\n" +
                        "\t\t},\n" +
                        "\t\t{\n" +
                        "\t\t\t\"name\": \"論語\",\n" +
                        "\t\t\t\"packageName\": \"book.classic.literature.lunyu.tc\"\n" +
                        "\t\t},\n" +
                        "\t\t{\n" +
                        "\t\t\t\"name\": \"三國演義\",\n" +
                        "\t\t\t\"packageName\": \"book.classic.literature.sanguoyanyi.tc\"\n" +
                        "\t\t},\n" +
                        "\t\t{\n" +
                        "\t\t\t\"name\": \"紅樓夢\",\n" +
                        "\t\t\t\"packageName\": \"book.classic.literature.hongloumeng.tc\"\n" +
                        "\t\t},\n" +
                        "\t\t{\n" +
                        "\t\t\t\"name\": \"水滸傳\",\n" +
                        "\t\t\t\"packageName\": \"book.classic.literature.shuihuzhuan.tc\"\n" +
                        "\t\t},\n" +
                        "\t\t{\n" +
                        "\t\t\t\"name\": \"西遊記\",\n" +
                        "\t\t\t\"packageName\": \"book.classic.literature.xiyouji.tc\"\n" +
                        "\t\t}\n" +
                        "\t]\n" +
                        "}");

        try {
            // If the root or the "books" array is missing or malformed, the JSONException skips
            // the loop and an empty list is returned.
            JSONObject rootObject = new JSONObject(responseString);
            JSONArray bookArray = rootObject.getJSONArray("books");
            for (int i = 0; i < bookArray.length(); ++i) {
                // A broken element at index i throws out of the loop, so entries before i are kept
                // and the later ones are lost.
                StringPair book = parseBook(bookArray.getJSONObject(i));
                // Skip unparsable entries, the shuihuzhuan book and all ".tc" editions
                if (book == null
                        || "book.classic.literature.shuihuzhuan".equalsIgnoreCase(book.second)
                        || book.second.endsWith(".tc")) {
                    // With the built-in document, the six ".tc" entries and the shuihuzhuan entry
                    // are skipped, which leaves five books.
                    continue;
                }

                books.add(book);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return books;
    }

    /**
     * optString returns an empty string for a missing key, so a missing name or packageName gives
     * a pair with "" rather than null.
     */
    private static StringPair parseBook(JSONObject object) {
        try {
            String bookName = object.optString("name");
            String packageName = object.optString("packageName");
            return new StringPair(bookName, packageName);
        } catch (Exception ex) {
            return null;
        }
    }
}
