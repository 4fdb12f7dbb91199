package ai.solsavia.analyse;

import org.json.JSONObject;

/** Implemented by an ExpandableListView adapter to add properties to item clicks. */
public interface ExpandableListViewItemTrackProperties {
    JSONObject getGroupItemTrackProperties(int groupPosition);

    JSONObject getChildItemTrackProperties(int groupPosition, int childPosition);
}
