/*
 * Base for JSON list adapters that can be narrowed by a text filter on one key of each record. The
 * constructor puts the caller's list into the inherited field a, which getCount and getItemAt
 * read, and keeps a separate copy in allItems as the source every search runs over. SearchFilter
 * computes the matching subset in performFiltering; publishResults then calls the inherited a()
 * and, if anything matched, hands the matches to a(List) and notifies the list. Subclasses supply
 * the row views.
 */
package in.alnovo.gstar.adapter;

import android.widget.Filter;
import android.widget.Filterable;

import com.google.gson.JsonObject;

import in.alnovo.gstar.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchableAdapter extends com.paging.listview.b<JsonObject> implements Filterable {
    private Filter filter;
    private String serviceKey;
    /**
     * A new list holding the same records at construction, so later changes to the caller's list
     * do not reach it unless setAllItems is called.
     */
    protected ArrayList<JsonObject> allItems;

    protected SearchableAdapter(String serviceKey, ArrayList<JsonObject> items) {
        super();
        this.serviceKey = serviceKey;
        // This is the caller's own list reference, not a copy.
        this.a = items;
        this.allItems = new ArrayList<>();
        this.allItems.addAll(items);
        this.filter = new SearchFilter();
    }

    public JsonObject getItemAt(int position) {
        // An empty list yields null instead of throwing; on a non-empty list an out-of-range
        // position still throws from ArrayList.get.
        return a.size() > 0 ? a.get(position) : null;
    }

    public void setAllItems(ArrayList<JsonObject> allItems) {
        // Stores the given reference as is, so that list becomes the filter's search source.
        this.allItems = allItems;
    }

    public ArrayList<JsonObject> getAllItems(){
        return allItems;
    }

    @Override
    public int getCount() {
        return a.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Case-insensitive substring match on the configured key over the unfiltered list
    private class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filteredResults = new FilterResults();

            // A null or empty constraint returns every record in allItems.
            if (constraint != null && constraint.length() != 0) {
                List<JsonObject> filteredItems = new ArrayList<>();

                for (JsonObject item : allItems) {
                    // A record lacking the key is compared as "", so it matches nothing; the
                    // constraint "RTR" matches an alias "edge-rtr-01".
                    if (JsonUtils.getStringOrDefault(item.get(serviceKey), "").toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredItems.add(item);
                    }
                }

                filteredResults.values = filteredItems;
                filteredResults.count = filteredItems.size();
            } else {
                // The result values are the allItems list itself, not a copy.
                filteredResults.values = allItems;
                filteredResults.count = allItems.size();
            }

            return filteredResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            SearchableAdapter.this.a();

            // With no matches nothing is passed to a(List); the list is invalidated after a()
            // instead.
            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                SearchableAdapter.this.a((List<JsonObject>) results.values);
                notifyDataSetChanged();
            }
        }
    }
}
