/*
 * Searches devices by a typed keyword and hands the picked one back to the caller. Pressing the
 * editor action clears the list, posts the encoded keyword through ApiClient with this activity as
 * the callback, and keeps the returned Call in search. onResponse parses the reply's "object"
 * array on the network thread, then applies it on the UI thread only if its call is still the
 * latest one. Tapping a row sets a result holding isClicked and the device id, then finishes.
 */
package in.alnovo.gstar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import in.alnovo.gstar.controller.ApiClient;
import in.alnovo.gstar.util.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener,
        AdapterView.OnItemClickListener, okhttp3.Callback {
    /**
     * Backing list of the adapter, changed only on the UI thread and each time followed by
     * notifyDataSetChanged.
     */
    private final ArrayList<JsonObject> devices = new ArrayList<>();
    private ArrayAdapter<JsonObject> adapter;
    /**
     * The latest search call, or null after a blank keyword; onResponse compares against it to
     * drop stale replies.
     */
    private Call search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ((EditText) findViewById(R.id.edit_keyword)).setOnEditorActionListener(this);

        // Rows are filled by hand: text1 is the device alias, and text2 joins the type and
        // organization aliases with " · ", using "" as the default for either.
        adapter = new ArrayAdapter<JsonObject>(this, android.R.layout.simple_list_item_2, devices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when the list offers one and inflates a new row only
                // otherwise.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
                JsonObject device = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(device.get("device_device_alias").getAsString());
                ((TextView) view.findViewById(android.R.id.text2)).setText(
                        JsonUtils.getStringOrDefault(device.get("device_devicetype_alias"), "") + " · "
                                + JsonUtils.getStringOrDefault(device.get("organization_organization_alias"), ""));
                return view;
            }
        };
        ListView listView = (ListView) findViewById(R.id.list_search);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /*Searches devices for the keyword typed*/
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        String keyword = view.getText().toString().trim();
        // Clearing the rows and forgetting the previous call before posting means a late reply to
        // an older keyword can no longer replace the list.
        devices.clear();
        adapter.notifyDataSetChanged();
        search = null;
        // A keyword that trims to empty sends no request, so the list stays empty and search stays
        // null.
        if (!keyword.equals(""))
            search = ApiClient.post(this, ApiClient.DEVICES_BY_KEYWORD_URL, "keyword=" + Uri.encode(keyword), this);
        return true;
    }

    /*Returns the device picked to the dashboard*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes devices directly, which matches the rows because the adapter shares
        // this list.
        setResult(RESULT_OK, new Intent().putExtra("isClicked", true)
                .putExtra("device_id", devices.get(position).get("device_device_device_id").getAsString()));
        finish();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // okhttp calls this on its own thread, so the toast is posted to the UI thread.
        runOnUiThread(new ToastRunnable(R.string.request_failure));
    }

    @Override
    public void onResponse(final Call call, Response response) throws IOException {
        // The body is read and parsed here, off the main thread; only the list update is posted.
        final ArrayList<JsonObject> result = JsonUtils.parseArray(response.body().string(), "object");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A reply for an earlier keyword is dropped.
                if (call != search)
                    return;
                // Replacing rather than appending keeps only the latest keyword's results.
                devices.clear();
                devices.addAll(result);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
