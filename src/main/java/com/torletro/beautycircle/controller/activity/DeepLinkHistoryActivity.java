/*
 * Shows the deep-link URIs held by DeepLinkActivity's pending list as a scrollable developer log,
 * one row per URI. The anonymous ArrayAdapter binds each row: it numbers the row, shows the scheme
 * and host plus the full URI, hides the info, timestamp and date fields, and tints the row
 * background by scheme. Tapping a row, or its left panel, copies that URI to the clipboard and
 * shows a toast. The launch-by-web view hands its URI to Intents.openUri. Both row-level listeners
 * find their URI through view tags or the row position, so they depend on rebinding keeping those
 * in step with the list.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.DrawableResources;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.utility.ToastUtils;

import java.util.List;
import java.util.Locale;

public class DeepLinkHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.bc_activity_history_deeplink);

        setTopBarTitle(StringResourceIds.bc_developer_deeplink_history);
        ListView listView = (ListView) findViewById(BeautyCircleResourceIds.bc_log_browser_list_view);
        // The list is read once here and backs the adapter, so rows reflect its contents at each
        // bind, not a copy taken now.
        final List<Uri> connections = DeepLinkActivity.getPendingUris();
        listView.setAdapter(new ArrayAdapter<Uri>(this, LayoutRes.bc_view_item_connection, connections) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as they are, so every field below is reset on each bind
                // rather than only when a row is first inflated.
                View item = convertView;
                if (item == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
                    // With a non-null root, inflate attaches the row layout to that new
                    // LinearLayout and returns the LinearLayout itself, so the lookups below
                    // search inside that wrapper.
                    item = inflater.inflate(LayoutRes.bc_view_item_connection, new LinearLayout(getContext()));
                }

                TextView connectionNumber = (TextView) item.findViewById(BeautyCircleResourceIds.connection_number);
                // Positions are zero-based, so position 0 shows "#1". Locale.US keeps the digits
                // in ASCII whatever the device language is.
                connectionNumber.setText(String.format(Locale.US, "#%d", (position + 1)));

                final Uri connection = getItem(position);
                TextView connectionPath = (TextView) item.findViewById(BeautyCircleResourceIds.connection_path);
                if (connectionPath != null && connection != null) {
                    connectionPath.setText( connection.getScheme() + "://" + connection.getHost() );
                }

                TextView connectionInfo = (TextView) item.findViewById(BeautyCircleResourceIds.connection_info);
                if (connectionInfo != null) {
                    connectionInfo.setVisibility(View.GONE);
                }

                TextView connectionTimeStamp = (TextView) item.findViewById(BeautyCircleResourceIds.connection_time_stamp);
                if (connectionTimeStamp != null) {
                    connectionTimeStamp.setVisibility(View.GONE);
                }

                TextView connectionTime = (TextView) item.findViewById(BeautyCircleResourceIds.connection_date);
                if (connectionTime != null) {
                    connectionTime.setVisibility(View.GONE);
                }

                TextView connectionUri = (TextView) item.findViewById(BeautyCircleResourceIds.connection_uri);
                if (connectionUri != null && connection != null) {
                    connectionUri.setText(connection.toString());
                }

                View connectionItemLeftPanel = item.findViewById(BeautyCircleResourceIds.connection_leftpanel);
                if (connectionItemLeftPanel != null) {
                    // The tag is overwritten on every bind because recycled views would otherwise
                    // keep an earlier row's URI. The click handler reads the URI back from this
                    // tag rather than from the position.
                    connectionItemLeftPanel.setTag(connections.get(position));
                    connectionItemLeftPanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uri uri = (Uri)view.getTag();
                            ClipboardManager clipboard = (ClipboardManager) DeepLinkHistoryActivity.this.getSystemService(CLIPBOARD_SERVICE);
                            // The clip label is null, and the clip text is the URI's full string
                            // form.
                            clipboard.setPrimaryClip(ClipData.newPlainText(null ,uri.toString()));
                            ToastUtils.showText("Copy DeepLink to Clipboard: " + uri);
                        }
                    });
                }

                View connectionItem = item.findViewById(BeautyCircleResourceIds.connection_item);
                // The scheme check is a case-sensitive equals, so "ymk" is tinted pink but "YMK"
                // falls through to the white default. A null scheme leaves whatever background the
                // recycled view already had.
                if (connectionItem != null && connection != null && connection.getScheme() != null) {
                    if (connection.getScheme().equals("ymk")) {
                        connectionItem.setBackgroundResource(DrawableResources.bc_general_radius_lite_pink_background_no_border);
                    } else if (connection.getScheme().equals("ycp")) {
                        connectionItem.setBackgroundResource(DrawableResources.bc_general_radius_lite_blue_background_no_border);
                    } else if (connection.getScheme().equals("ycn") || connection.getScheme().equals("ycf")) {
                        connectionItem.setBackgroundResource(DrawableResources.bc_general_radius_lite_yellow_background_no_border);
                    } else {
                        connectionItem.setBackgroundResource(DrawableResources.bc_general_radius_white_background_no_border);
                    }
                }


                View launchByWeb = item.findViewById(BeautyCircleResourceIds.launch_by_web);
                if (launchByWeb != null) {
                    // The connection may be null here, in which case the shared listener receives
                    // a null URI from the tag.
                    launchByWeb.setTag(connection);
                    launchByWeb.setOnClickListener(launchByWebClickListener);
                }

                return item;
            }
        });

        listView.setOnItemClickListener(itemClickListener);
        // After setAdapter, getCount equals the list size, so this moves to the last entry. For
        // example, 5 URIs select index 4.
        listView.setSelection(listView.getCount()-1);
    }

    /**
     * A single listener is shared by all rows. It learns which URI to open only from the tag set
     * during binding.
     */
    private final View.OnClickListener launchByWebClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Uri uri = (Uri) v.getTag();
            Intents.openUri(DeepLinkHistoryActivity.this, uri, "BeautyCircle", "connection_history");
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This reads the pending list again by position instead of using the adapter's
            // captured list, so the position must still index the same entry.
            Uri uri = DeepLinkActivity.getPendingUris().get(position);
            ClipboardManager clipboard = (ClipboardManager) DeepLinkHistoryActivity.this.getSystemService(CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, uri.toString()));
            ToastUtils.showText("Copy DeepLink to Clipboard: " + uri);
        }
    };
}
