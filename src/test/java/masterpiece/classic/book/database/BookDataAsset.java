/*
 * Builds the bundled sample database in two steps: SQLite fills a temporary file with one row per
 * entry of CHAPTERS, then the file's bytes are read back whole and passed through XorOutputStream
 * with the key read from BookDatabaseManager. The database is closed before the read so the file
 * on disk is complete. The asset path is relative, so the run has to start in the module
 * directory.
 */
package masterpiece.classic.book.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import masterpiece.classic.book.crypto.XorOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tool, not a test (surefire does not pick it up by itself): writes src/main/assets/data, the sample
 * book database. It builds a plain SQLite file with table "book" and the columns BookDao reads, then
 * encodes it with the app's XorOutputStream and BookDatabaseManager's key; the app's copy undoes it.
 * Run: mvn -B -o test -Dtest=BookDataAsset -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class BookDataAsset {
    // title, subtitle, content, translate, comment, example: sample chapters written for this project
    private static final String[][] CHAPTERS = {
        {"第一回", "石家村夜雨闻钟 少年郎初学拳棒",
            "话说江南有个石家村，村后一座青山，山上一口古钟。那年秋雨连绵，夜夜钟声自鸣，村人皆以为怪。"
            + "村中少年石青，年方十六，家贫力大，每日上山砍柴。一夜冒雨寻钟，遇一老者坐于钟下，自称姓林，"
            + "言道：“钟不自鸣，心动则鸣。”石青不解，拜他为师，从此朝习拳棒，暮读诗书。",
            "江南有个石家村，村后有座青山，山上挂着一口古钟。那年秋天雨下个不停，夜里钟总是自己响，村里人都觉得奇怪。"
            + "少年石青十六岁，家里穷，力气大，每天上山砍柴。一天夜里他冒雨去找那口钟，碰到一位姓林的老人，"
            + "老人说钟不会自己响，是人心动了才听见它响。石青不明白，就拜他为师，早上练拳棒，晚上读书。",
            "开篇以钟声起兴，写少年心志。老者一语，是全书之眼：外物本静，动的是人心。",
            "石青雨夜寻钟，不畏艰险，正合“敢为人先”之意；林老者因势利导，收徒授艺，可谓知人善任。"},
        {"第二回", "",
            "却说石青随林师习艺三年，拳脚渐熟。一日县中来了一伙强人，夺了粮车，声言三日后再来。"
            + "村人惶惶，石青道：“彼众我寡，不可力敌，只可智取。”遂令众人于山道两旁堆石，又遣小童扮作樵夫，"
            + "引强人入谷。是夜钟声大作，乱石齐下，强人弃车而走。",
            "石青跟着林师父学了三年，拳脚越来越熟练。有一天县里来了一伙强盗，抢走了运粮的车，还说三天后再来。"
            + "村里人都很害怕。石青说：“他们人多，我们人少，不能硬拼，只能用计。”于是让大家在山路两边堆好石头，"
            + "又派小孩扮成砍柴的人，把强盗引进山谷。那天夜里钟声大响，石头一齐滚下，强盗丢下车就跑了。",
            "此回写以少胜多。不与敌争力，而与敌争地；钟声既是号令，也应了首回之伏笔。",
            "山谷设伏：先择险地，再以诱兵引敌入彀，以号令齐发，敌虽众而不能展其力。"},
        {"第三回", "林老者夜话江湖 石青辞家远行",
            "转眼又是一年秋。林师唤石青至钟下，言道：“你本事已成，然天下之大，非一村可限。”"
            + "遂取出一卷旧书相赠，书中尽是山川道路。石青拜别老母，背了书卷，踏着晨霜下山去了。"
            + "村人送至岭口，只听得身后钟声悠悠，一声远似一声。",
            "一转眼又到了秋天。林师父把石青叫到钟下，对他说：“你的本事已经学成了，可是天下这么大，不该只守着一个村子。”"
            + "说完拿出一卷旧书送给他，书里画满了山川道路。石青拜别母亲，背着书卷，踩着早上的霜下山去了。"
            + "村里人送他到岭口，只听见身后的钟声一声比一声远。",
            "以钟声收束上卷，一声远似一声，离情与志向并写，文字简而意长。",
            "行前先知地理：林师以舆图相赠，正是“知彼知己”之先务。"},
        {"第四回", "渡口逢雨识豪杰 酒店论剑结同心",
            "石青行至大江渡口，正值风雨，舟子不肯开船。店中坐着一条大汉，面如重枣，独自饮酒。"
            + "二人言语投机，论起刀剑拳法，各有所长。大汉自称姓赵名远，原是漕船上的舵手。"
            + "雨歇时分，二人同登一舟，赵远把舵，石青立于船头，只见江水茫茫，前路未知。",
            "石青走到大江边的渡口，正赶上刮风下雨，船夫不肯开船。酒店里坐着一个脸色发红的大汉，一个人喝酒。"
            + "两人说话很投缘，谈起刀剑拳法，各有各的长处。大汉说自己叫赵远，原来是运粮船上掌舵的。"
            + "雨停以后，两人上了同一条船，赵远掌舵，石青站在船头，只见江水茫茫，前面的路还不知道通向哪里。",
            "两雄相遇，不写打斗而写谈论，以静写动，为后文伏笔。",
            "同舟共济：一人把舵，一人瞭望，分工明而心意同。"},
    };

    @Test
    public void write() throws Exception {
        // createTempFile reserves a unique name by creating an empty file; deleting it leaves only
        // the name, so openOrCreateDatabase makes a fresh database there.
        File plain = File.createTempFile("book", ".db");
        plain.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(plain, null);
        // is_read and is_fav take their default 0, so every sample chapter is shipped unread and
        // not bookmarked; AUTOINCREMENT numbers _id from 1 in insertion order.
        db.execSQL("CREATE TABLE book (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, subtitle TEXT,"
                + " content TEXT, translate TEXT, comment TEXT, example TEXT,"
                + " is_read INTEGER NOT NULL DEFAULT 0, is_fav INTEGER NOT NULL DEFAULT 0)");
        // The order matches each CHAPTERS row, from index 0, the title, to index 5, the example.
        // An empty subtitle, as in the second chapter, is stored as an empty string, not null.
        String[] columns = {"title", "subtitle", "content", "translate", "comment", "example"};
        for (String[] chapter : CHAPTERS) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < columns.length; i++) {
                values.put(columns[i], chapter[i]);
            }
            // insertOrThrow raises an exception on a failed insert instead of returning -1, so the
            // tool stops before the asset is opened for writing.
            db.insertOrThrow("book", null, values);
        }
        // Closing ends SQLite's work on the file before its bytes are read below.
        db.close();

        // key is a private static field, so it is read by reflection; get(null) works only because
        // it is static, and the cast requires a byte array.
        Field keyField = BookDatabaseManager.class.getDeclaredField("key");
        keyField.setAccessible(true);
        // The whole plain file is held in memory and written with a single bulk call, so the XOR
        // positions start at the file's first byte.
        byte[] bytes = Files.readAllBytes(plain.toPath());
        // FileOutputStream truncates by default, so the previous asset is replaced rather than
        // appended to.
        try (OutputStream out = new XorOutputStream((byte[]) keyField.get(null),
                new FileOutputStream("src/main/assets/data"))) {
            out.write(bytes, 0, bytes.length);
        }
        plain.delete();
    }
}
