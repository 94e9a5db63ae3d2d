package th.ai.norlenia.ctrl.service_model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One user manual of the manual list: its title, its type ("web" opens a page, "pdf" the PDF
 * viewer) and the link to open.
 */
public class ManualListItemViewModel {

    private String title;
    private String type;
    private String link;

    private ManualListItemViewModel(String title, String type, String link) {
        this.title = title;
        this.type = type;
        this.link = link;
    }

    /**
     * One item per object of the "data" array of ManualListJson, in its order, from the keys
     * "title", "type" and "link"; entries that are not objects are skipped and a missing key reads
     * as "".
     */
    public static List<ManualListItemViewModel> fromJSON(JSONArray array) {
        List<ManualListItemViewModel> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            items.add(new ManualListItemViewModel(
                    item.optString("title"), item.optString("type"), item.optString("link")));
        }
        return items;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }
}
