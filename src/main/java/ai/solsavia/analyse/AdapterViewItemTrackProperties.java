package ai.solsavia.analyse;

import org.json.JSONObject;

/** Implemented by a ListView / GridView / Spinner adapter to add properties to item clicks. */
public interface AdapterViewItemTrackProperties {
    JSONObject getItemTrackProperties(int position);
}
