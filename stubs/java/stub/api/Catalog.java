/*
 * Stand-in for the app's API server (main.API + "api.php?..."), which cannot be had: the catalogue
 * it serves. Twelve videos over three types; every list the server answers is computed from it.
 */
package stub.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Catalog {
    public static final String[] TYPE_NAMES = {"电影", "电视剧", "动漫"};
    /** Source 1 ("极速", m3u8) of this video is AES-128 encrypted. */
    public static final String AES_VOD = "1";
    public static final String[] SOURCES = {"高清", "极速"};

    // id, name, type_id, tag, year, hits, actor, lang, blurb
    private static final String[][] ROWS = {
        {"1", "星海迷航", "1", "动作", "2024", "9800", "林远,周晴", "国语", "一艘货船迷失在星海，船员们寻找回家的航线。"},
        {"2", "城市猎手", "1", "动作", "2023", "7600", "陈锋,白露", "国语", "退役特工重回城市，追查一桩旧案。"},
        {"3", "开心假期", "1", "喜剧", "2024", "5400", "王乐,李笑", "国语", "一家人的海边假期状况百出。"},
        {"4", "乌龙侦探", "1", "喜剧", "2022", "3100", "赵明", "粤语", "糊涂侦探误打误撞破了大案。"},
        {"5", "长安夜话", "2", "古装", "2024", "8700", "苏青,顾言", "国语", "长安城里，一间茶馆夜夜有故事。"},
        {"6", "江湖旧梦", "2", "古装", "2023", "4300", "萧然", "国语", "老剑客收下最后一个徒弟。"},
        {"7", "写字楼的春天", "2", "都市", "2024", "6500", "林夏,周宁", "国语", "几个年轻人在同一层写字楼里打拼。"},
        {"8", "小城故事", "2", "都市", "2022", "2900", "何琳", "国语", "回到小城的姑娘开了一家书店。"},
        {"9", "少年剑客", "3", "热血", "2024", "9100", "未知", "日语", "少年背剑下山，一路挑战强敌。"},
        {"10", "机甲少女", "3", "热血", "2023", "6900", "未知", "日语", "少女驾驶旧机甲守护小镇。"},
        {"11", "猫咪咖啡馆", "3", "治愈", "2024", "5800", "未知", "国语", "一间咖啡馆和七只猫的日常。"},
        {"12", "森林里的信", "3", "治愈", "2022", "2500", "未知", "国语", "森林邮差把信送到每一只动物手里。"},
    };

    public static final class Video {
        public final String id, name, tag, year, actor, lang, blurb;
        public final int type, hits, weekday, episodes;

        Video(String[] r) {
            id = r[0]; name = r[1]; type = Integer.parseInt(r[2]); tag = r[3]; year = r[4];
            hits = Integer.parseInt(r[5]); actor = r[6]; lang = r[7]; blurb = r[8];
            int n = Integer.parseInt(id);
            weekday = (n - 1) % 7 + 1;
            episodes = n % 2 == 1 ? 3 : 2;
        }

        public String typeName() { return TYPE_NAMES[type - 1]; }
        public String remarks() { return type == 1 ? "HD" : "全" + episodes + "集"; }
        public String pic(String base) { return base + "cover/" + id + ".png"; }
        public boolean aes(int src) { return id.equals(AES_VOD) && src == 1; }

        /** Episode URL: source 0 plays .mp4 files, source 1 .m3u8 playlists. */
        public String episodeUrl(String base, int src, int ep) {
            return base + "media/" + id + "/" + src + "/" + ep + (src == 0 ? ".mp4" : ".m3u8");
        }

        /** One text per source joined by $$$, each "name$url#name$url". */
        public String playUrl(String base) {
            StringBuilder sb = new StringBuilder();
            for (int s = 0; s < SOURCES.length; s++) {
                if (s > 0) sb.append("$$$");
                for (int e = 0; e < episodes; e++) {
                    if (e > 0) sb.append('#');
                    sb.append("第").append(e + 1).append("集$").append(episodeUrl(base, s, e));
                }
            }
            return sb.toString();
        }
    }

    public final List<Video> videos = new ArrayList<>();

    public Catalog() {
        for (String[] r : ROWS) videos.add(new Video(r));
    }

    public Video find(String id) {
        for (Video v : videos) if (v.id.equals(id)) return v;
        return null;
    }

    public List<Video> ofType(int type) {
        List<Video> out = new ArrayList<>();
        for (Video v : videos) if (v.type == type) out.add(v);
        return out;
    }

    public static List<Video> byHits(List<Video> in) {
        List<Video> out = new ArrayList<>(in);
        out.sort(Comparator.comparingInt((Video v) -> v.hits).reversed());
        return out;
    }

    public static List<Video> newest(List<Video> in) {
        List<Video> out = byHits(in);
        out.sort(Comparator.comparing((Video v) -> v.year).reversed());
        return out;
    }

    /** Distinct tags (field "tag") or years (field "year") of a type, as "a,b". */
    public String extend(int type, boolean years) {
        Set<String> set = new LinkedHashSet<>();
        for (Video v : years ? newest(ofType(type)) : ofType(type)) set.add(years ? v.year : v.tag);
        return String.join(",", set);
    }

    /** The `video` object: {vod_id, vod_name, vod_pic, vod_remarks}. */
    public static JSONObject brief(Video v, String base) {
        return ApiServer.obj("vod_id", v.id, "vod_name", v.name, "vod_pic", v.pic(base), "vod_remarks", v.remarks());
    }

    public static JSONArray briefs(List<Video> list, int max, String base) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < list.size() && i < max; i++) a.put(brief(list.get(i), base));
        return a;
    }
}
