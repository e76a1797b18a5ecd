/*
 * Shows a list of recorded HTTP connection log entries that must be handed in through
 * setConnections before the activity is created, and lets the user re-sort it from a popup menu.
 * The adapter is built directly on the static connections list, so sortBy reorders that list in
 * place and notifyDataSetChanged redraws the rows. The comparator and the row renderer both read
 * sortMode and sortDirection, so numbering, launch offsets and the right-hand metric column follow
 * the current sort. Rows open their URI in a web view, the left panel copies the URI, and a
 * separate button shows the query parameters in a dialog.
 */
package com.torletro.beautycircle.controller.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.DrawableResources;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.fragment.TopBarFragment;
import com.torletro.beautycircle.utility.ToastUtils;
import com.pf.common.utility.HttpLogEntry;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.StringUtils2;
import com.pf.common.utility.UriUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ConnectionHistoryActivity extends BaseActivity {
    /**
     * Shared with the adapter and replaced by setConnections; onCreate sorts it and calls isEmpty
     * on it, so it must be set before the activity is created.
     */
    private static ArrayList<HttpLogEntry> connections;
    /**
     * Start time of the earliest entry, captured once by the first onCreate; zero means not yet
     * captured, and being static it keeps that value for later instances of the activity.
     */
    private static long launchTime;
    private ArrayAdapter<HttpLogEntry> adapter;
    /**
     * Last key passed to sortBy; getView reads it to pick what the duration column shows and
     * whether launch offsets appear.
     */
    private int sortMode = USE_CASE_REQUEST_TIME;
    /**
     * Either +1 for ascending or -1 for descending; every comparator result except the null-path
     * cases is multiplied by it.
     */
    private int sortDirection = +1;

    public static final int USE_CASE_REQUEST_TIME        = 0;
    public static final int USE_CASE_RESPONSE_TIME       = 1;
    public static final int USE_CASE_REQUEST_SIZE        = 2;
    public static final int USE_CASE_RESPONSE_SIZE       = 3;
    public static final int USE_CASE_RESPONSE_DURATION   = 4;
    public static final int USE_CASE_PATH_NAME           = 5;

    /**
     * Copies the entries into a fresh list, so later adds or removals on the caller's list do not
     * change what this screen shows.
     */
    public static void setConnections(List<HttpLogEntry> i) {
        connections = new ArrayList<>();
        connections.addAll(i);
    }

    /**
     * Sorts the shared list in place with a comparator chosen by useCase, then records the key so
     * the row renderer and the Ascending toggle can reuse it.
     */
    private void sortBy(final int useCase) {
        Collections.sort(connections, new Comparator<HttpLogEntry>() {
            @Override
            public int compare(HttpLogEntry l, HttpLogEntry r) {
                switch (useCase) {
                    case USE_CASE_REQUEST_TIME:
                        return Long.compare(l.startTime, r.startTime) * sortDirection;
                    case USE_CASE_RESPONSE_TIME:
                        // Compares the moment each response finished; for example start 1000,
                        // connect 50 and stream 30 gives 1080.
                        return Long.compare(l.startTime+l.connectDuration+l.streamDuration,
                                r.startTime+r.connectDuration+r.streamDuration)
                                * sortDirection;
                    case USE_CASE_REQUEST_SIZE:
                        // Request size is measured as the character length of the full URI string.
                        return (l.uri.toString().length() - r.uri.toString().length())
                                * sortDirection;
                    case USE_CASE_RESPONSE_SIZE:
                        // Orders by the requestBytes field, with the long difference narrowed to
                        // int before the direction sign is applied.
                        return (int)(l.requestBytes - r.requestBytes)
                                * sortDirection;
                    // Only the connect part of the duration is compared; stream time is not
                    // included here.
                    case USE_CASE_RESPONSE_DURATION:
                        return (int)(l.connectDuration - r.connectDuration)
                                * sortDirection;
                    // Entries without a URI or path go before all others whatever the direction,
                    // because these returns are not multiplied by sortDirection.
                    case USE_CASE_PATH_NAME:
                        if (l.uri==null || l.uri.getPath()==null)
                            return (r.uri==null || r.uri.getPath()==null) ? 0 : -1;
                        if (r.uri==null || r.uri.getPath()==null)
                            return 1;
                        // Ascending puts shorter paths first, e.g. "/a" before "/abc"; paths of
                        // equal length fall back to URI order, and identical URIs to start time.
                        if (l.uri.getPath().length() == r.uri.getPath().length()) {
                            if (l.uri.equals(r.uri))
                                return Long.compare(l.startTime, r.startTime) * sortDirection;
                            else
                                return l.uri.compareTo(r.uri) * sortDirection;
                        }
                        else
                            return (l.uri.getPath().length() - r.uri.getPath().length())
                                * sortDirection;
                    default:
                        return (int)(l.startTime - r.startTime) * sortDirection;
                }
            }
        });
        // Stored only after sorting, so a comparator in progress still sees the previous mode.
        sortMode = useCase;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.bc_activity_connection_history);

        // Custom top bar setup; the title starts on the request-time sort that is applied just
        // below.
        useDefaultTopBar = false;
        initTopBarTitle("Sort by Request Time");

        // The right icon carries the sort label, and pressing it reaches onRightBtnClick, which
        // opens the sort menu.
        getTopBar().setButtons(
                TopBarFragment.BUTTON_BACK | TopBarFragment.BUTTON_TITLE | TopBarFragment.BUTTON_RIGHT_ICON | TopBarFragment.BUTTON_LOGO,
                TopBarFragment.Anchor.BACK,
                TopBarFragment.Anchor.MORE,
                0
        );
        getTopBar().setRightIconText(R.string.bc_lbl_top_bar_sort);

        // Initial order is ascending request time, since sortDirection starts at +1 for each new
        // instance.
        sortBy(USE_CASE_REQUEST_TIME);

        // After the ascending sort the first entry is the earliest request, so its start time
        // becomes the launch reference used in the date line.
        if (launchTime == 0 && !connections.isEmpty()) {
            HttpLogEntry i = connections.get(0);
            if (i != null)
                launchTime = i.startTime;
        }


        final ListView listView = (ListView)this.findViewById(BeautyCircleResourceIds.bc_log_browser_list_view);
        // Backed by the same list object that sortBy reorders, so a sort followed by
        // notifyDataSetChanged is enough to refresh the rows.
        adapter = new ArrayAdapter<HttpLogEntry>(
                this,
                LayoutRes.bc_view_item_connection,
                connections) {
          @Override
          public View getView(int position, View convertView, ViewGroup parent) {
              View itemView = convertView;

              // Inflate the View
              if (itemView == null) {
                  LayoutInflater vi = (LayoutInflater)getContext()
                          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  // With a non-null root, inflate attaches the item layout to that new
                  // LinearLayout and returns the wrapper, which later calls reuse as convertView.
                  itemView = vi.inflate(LayoutRes.bc_view_item_connection, new LinearLayout(getContext()));
              }

              HttpLogEntry i = getItem(position);
              // A null entry leaves the reused view with whatever content it had before.
              if (i == null)
                  return itemView;

              TextView tv;

              // Ascending shows position+1, descending counts down from the list size, e.g. with
              // 10 entries the top row shows #10; a trailing asterisk marks a non-zero bufferSize.
              if (null != (tv = (TextView)itemView.findViewById(BeautyCircleResourceIds.connection_number)))
                  if (sortDirection > 0)
                    tv.setText("#"+(position+1)+((i.bufferSize==0)?"":"*"));
                  else
                    tv.setText("#"+(connections.size()-position)+((i.bufferSize==0)?"":"*"));

              View panel = itemView.findViewById(BeautyCircleResourceIds.connection_item);
              // Colours the panel by host prefix: "live-" hosts blue, "app" hosts yellow, all
              // others white; with no host the reused background is kept.
              if (panel!=null && i.uri.getHost()!=null) {
                  if (i.uri.getHost().startsWith("live-"))
                      panel.setBackgroundResource(DrawableResources.bc_general_radius_lite_blue_background_no_border);
                  else if (i.uri.getHost().startsWith("app"))
                      panel.setBackgroundResource(DrawableResources.bc_general_radius_lite_yellow_background_no_border);
                  else
                      panel.setBackgroundResource(DrawableResources.bc_general_radius_white_background_no_border);
              }

              if (null != (tv = (TextView)itemView.findViewById(BeautyCircleResourceIds.connection_path)))
                  tv.setText(i.uri.getPath());
              if (null != (tv = (TextView)itemView.findViewById(BeautyCircleResourceIds.connection_uri)))
                  tv.setText(i.uri.toString());
              if (null != (tv = (TextView)itemView.findViewById(BeautyCircleResourceIds.connection_info))) {
                  if (i.requestMethod != null) {
                      // Builds a line such as "[4] GET, 120 -> 2048 Bytes, n/a", where 120 is the
                      // URI length and "n/a" stands in when the protocol is null; the bracket part
                      // appears only for a non-zero bufferSize.
                      String s = (i.bufferSize==0) ? "" : ("["+i.bufferSize+"] ");
                      s += (i.requestMethod + ", " + i.uri.toString().length() + " -> "
                              + i.requestBytes + " Bytes, "
                              + (i.requestProtocol==null?"n/a":i.requestProtocol));
                      tv.setVisibility(View.VISIBLE);
                      tv.setText(s);
                  } else {
                      tv.setVisibility(View.GONE);
                  }
              }
              if (null != (tv = (TextView)itemView.findViewById(BeautyCircleResourceIds.connection_date))) {
                  if (i.startTime != 0) {
                      Date d = new Date(i.startTime);
                      tv.setVisibility(View.VISIBLE);
                      String s = "";
                      // Offsets appear only in ascending request-time order, where the row above
                      // is the preceding request; for launch 1000, previous 1200 and this 1500 it
                      // appends ", launch: +500 ms (+300 ms) ".
                      if (sortDirection > 0 && sortMode == USE_CASE_REQUEST_TIME) {
                          long previous = launchTime;
                          // The first row has no row above, so its gap is measured from launchTime
                          // and both offsets are equal.
                          if (position > 0) {
                              HttpLogEntry p = getItem(position-1);
                              if (p != null)
                                  previous = p.startTime;
                          }
                          s = String.format(Locale.US, ", launch: +%,d ms (+%,d ms) ",
                                  (i.startTime-launchTime),
                                  (i.startTime-previous)
                          );
                      }
                      tv.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS",
                              Locale.US).format(d) + s);
                  } else {
                      tv.setVisibility(View.GONE);
                  }
              }
              // Shows connect and stream times and their sum as the total response time.
              if (null != (tv = (TextView)itemView.findViewById(BeautyCircleResourceIds.connection_time_stamp)))
                  tv.setText(String.format(Locale.US, "connect (%,d ms) + stream (%,d ms) = " +
                                    "resp.(%,d ms)",
                          i.connectDuration,
                          i.streamDuration,
                          i.connectDuration+i.streamDuration
                  ));

              View v = itemView.findViewById(BeautyCircleResourceIds.cache_info);
              if (v != null) {
                  // Only these two exact protocol strings show the cache marker, each with its own
                  // background; every other value hides it.
                  if (i.requestProtocol != null &&
                          (i.requestProtocol.equals("CACHE 200") ||
                           i.requestProtocol.equals("CONDITIONAL_CACHE 304"))) {
                      v.setVisibility(View.VISIBLE);
                      if (i.requestProtocol.equals("CACHE 200"))
                          v.setBackgroundResource(DrawableResources.bc_general_radius_connect_cache_background);
                      else
                          v.setBackgroundResource(DrawableResources.bc_general_radius_connect_post_background);
                  } else
                      v.setVisibility(View.GONE);
              }

              if (null != (tv = (TextView)itemView.findViewById(BeautyCircleResourceIds.connection_response))) {
                  tv.setVisibility(View.VISIBLE);
                  // A non-zero errorCode takes precedence over responseCode; three known codes get
                  // two-letter labels, any other is printed as a number, and all use the failure
                  // background.
                  if (i.errorCode != 0) {
                      if (i.errorCode == NetTask.ErrorCode.TIMEOUT.getCode()) {
                          tv.setText("TO");
                      } else if (i.errorCode == NetTask.ErrorCode.BAD_REQUEST.getCode()) {
                          tv.setText("BR");
                      } else if (i.errorCode == NetTask.ErrorCode.CONNECT_CANCELLED.getCode()) {
                          tv.setText("CC");
                      } else {
                          tv.setText(String.format("%d", i.errorCode));
                      }
                      tv.setBackgroundResource(DrawableResources.bc_general_radius_connect_fail_background);
                  } else {
                      // No response code yet on an unfinished entry means the request is still in
                      // flight.
                      if (i.responseCode == 0 && !i.finished) {
                          tv.setText("WAIT");
                          tv.setBackgroundResource(DrawableResources.bc_general_radius_connect_wait_background);
                      } else {
                          // A response code of -1 reads BAD, and only 200 gets the success
                          // background, so e.g. a 304 is shown on the failure background.
                          if (i.responseCode == -1) {
                              tv.setText("BAD");
                          } else {
                              tv.setText(String.format(Locale.US, "%d", i.responseCode));
                          }
                          if (i.responseCode == 200) {
                              tv.setBackgroundResource(DrawableResources.bc_general_radius_connect_success_background);
                          } else {
                              tv.setBackgroundResource(DrawableResources.bc_general_radius_connect_fail_background);
                          }
                      }
                  }
              }


              v = itemView.findViewById(BeautyCircleResourceIds.connection_leftpanel);
              if (v != null) {
                  // The entry is stored in the tag so the click handler copies the URI of the
                  // entry this row currently shows.
                  v.setTag(i);
                  v.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          HttpLogEntry i = (HttpLogEntry)view.getTag();
                          ClipboardManager clipboard =
                                  (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                          ClipData clip = ClipData.newPlainText(null, i.uri.toString());
                          clipboard.setPrimaryClip(clip);
                          ToastUtils.showText("Copy DeepLink to Clipboard: "+i.uri);
                      }
                  });
              }

              if (null != (tv = (TextView)itemView.findViewById(BeautyCircleResourceIds.connection_duration))) {
                  // Reset first because a reused row may still carry the yellow highlight from
                  // another entry.
                  tv.setBackgroundColor(Color.TRANSPARENT);
                  // The two size modes show a size here; every other mode, including path name and
                  // both time sorts, falls to default and shows total duration.
                  switch (sortMode) {
                      default:
                          // A connectDuration of -1 shows BAD; otherwise connect plus stream over
                          // 3000 ms is highlighted, e.g. 2500 + 600 = 3100 ms turns yellow.
                          if (i.connectDuration == -1) {
                              tv.setText("BAD");
                          } else {
                              long d = i.connectDuration + i.streamDuration;
                              tv.setText(String.format(Locale.US, " %,d ms ", d));
                              if (d > 3000)
                                  tv.setBackgroundColor(Color.YELLOW);
                          }
                          break;
                      case USE_CASE_REQUEST_SIZE:
                          tv.setText(String.format(Locale.US, " %,d Bytes ", i.uri.toString().length()));
                          // URIs longer than 500 characters are highlighted.
                          if (i.uri.toString().length() > 500)
                              tv.setBackgroundColor(Color.YELLOW);
                          break;
                      case USE_CASE_RESPONSE_SIZE:
                          tv.setText(String.format(Locale.US, " %,d Bytes ", i.requestBytes));
                          // Entries with requestBytes above 1000 are highlighted.
                          if (i.requestBytes > 1000)
                              tv.setBackgroundColor(Color.YELLOW);
                          break;
                  }
              }

              // This button opens the query-parameter dialog for the row's entry through
              // linkClickListener, which reads the entry from the tag.
              v = itemView.findViewById(BeautyCircleResourceIds.launch_by_web);
              if (v != null) {
                  v.setTag(i);
                  v.setOnClickListener(linkClickListener);
              }

              return itemView;
          }
        };
        listView.setAdapter(adapter);
        // Tapping anywhere else on a row opens its URI in a web view.
        listView.setOnItemClickListener(itemClickListener);

        // Scrolls to the last row, which in the initial ascending order is the most recent
        // request.
        listView.setSelection(listView.getCount()-1);
    }


    @Override
    public void onRightBtnClick(View v) {
        showMoreOption(v);
    }

    /**
     * Builds the menu fresh on each press, so the Ascending check mark reflects sortDirection at
     * that moment; each sort item re-sorts, refreshes the list and retitles the top bar.
     */
    public void showMoreOption(final View v) {
        PopupMenu menu = new PopupMenu(this, v);
        Menu m = menu.getMenu();

        m.add("Request Time")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortBy(USE_CASE_REQUEST_TIME);
                adapter.notifyDataSetChanged();
                setTopBarTitle("Sort by Request Time");
                return true;
            }
        });
        m.add("Response Time")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortBy(USE_CASE_RESPONSE_TIME);
                adapter.notifyDataSetChanged();
                setTopBarTitle("Sort by Response Time");
                return true;
            }
        });
        m.add("Request Size")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortBy(USE_CASE_REQUEST_SIZE);
                adapter.notifyDataSetChanged();
                setTopBarTitle("Sort by Request Size");
                return true;
            }
        });
        m.add("Response Size")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortBy(USE_CASE_RESPONSE_SIZE);
                adapter.notifyDataSetChanged();
                setTopBarTitle("Sort by Response Size");
                return true;
            }
        });
        m.add("Response Duration")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortBy(USE_CASE_RESPONSE_DURATION);
                adapter.notifyDataSetChanged();
                setTopBarTitle("Sort by Response Duration");
                return true;
            }
        });
        m.add("Path Name")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortBy(USE_CASE_PATH_NAME);
                adapter.notifyDataSetChanged();
                setTopBarTitle("Sort by Path Name");
                return true;
            }
        });
        m.add("Ascending")
                .setCheckable(true)
                .setChecked(sortDirection > 0)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Flips between +1 and -1 and re-sorts by the current key; the top bar title stays
                // unchanged.
                sortDirection *= -1;
                sortBy(sortMode);
                adapter.notifyDataSetChanged();
                return true;
            }
        });

        menu.show();
    }

    /**
     * Parses the entry's query string and shows the path in bold followed by each parameter, with
     * null and empty values marked explicitly; a parse failure is logged and the dialog then shows
     * only the path.
     */
    private final View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View viewClicked) {
            HttpLogEntry i = (HttpLogEntry)viewClicked.getTag();
            // Rows without an entry or URI produce no dialog.
            if (i==null || i.uri==null)
                return;
            Map<String, String> hash = null;
            try {
                hash = UriUtils.parseQuery(new URL(i.uri.toString()));
            } catch (UnsupportedEncodingException | MalformedURLException err) {
                Log.e("ConnectionHistoryActivity", "onLogFileItemClick", err);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    ConnectionHistoryActivity.this,
                    AlertDialog.THEME_HOLO_DARK);
            String msg = "<br><b>"+i.uri.getPath()+"</b><br><small>";
            if (hash != null) {
                for (Map.Entry<String,String> entry :
                        new TreeMap<>(hash).entrySet()) {
                    String v = entry.getValue();
                    if (v == null)
                        msg += String.format("<br>%s = <font color=\"#00ff00\">&lt;null&gt;</font>",
                                entry.getKey());
                    else if (v.length() == 0)
                        msg += String.format("<br>%s = <font color=\"#00ff00\">&lt;empty&gt;</font>",
                                entry.getKey());
                    else
                        msg += String.format(
                                "<br>%s = <font color=\"#00ff00\">%s</font>",
                                entry.getKey(),
                                v
                        );
                }
            }
            msg += "</small>";
            // The message is assembled as HTML and converted through StringUtils2.fromHtml so the
            // bold, small and coloured parts render.
            builder.setMessage(StringUtils2.fromHtml(msg));
            // Captured for the Copy button, which copies the full URI rather than the displayed
            // parameters.
            final String begin = i.uri.toString();
            builder.setPositiveButton("Ok", null);
            builder.setNegativeButton("Copy", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ClipboardManager clipboard =
                            (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(null, begin);
                    clipboard.setPrimaryClip(clip);
                    ToastUtils.showText("Copy Link to Clipboard: "+begin);
                }
            });
            builder.show();
        }
    };

    /**
     * Opens the tapped entry's URI in a web view through Intents.openWebView, passing two fixed
     * label strings along with it.
     */
    private final AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HttpLogEntry i = (HttpLogEntry)parent.getItemAtPosition(position);
            Intents.openWebView(ConnectionHistoryActivity.this, i.uri, "BeautyCircle", "connection_history");
        }
    };

}
