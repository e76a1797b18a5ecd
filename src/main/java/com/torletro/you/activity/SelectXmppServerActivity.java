/*
 * Lists the chat servers known to the ChatManager2 singleton and lets the user switch between
 * them. Tapping a row selects that server by its position and reconnects, while the disconnect
 * button passes -1 before reconnecting. Connection errors are shown as toasts only while the
 * activity is started, because the listener is registered in onStart and cleared in onStop.
 */
package com.torletro.you.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.torletro.you.LayoutRes;
import com.torletro.you.ViewIds;
import com.torletro.you.chat.ChatManager2;

public class SelectXmppServerActivity extends Activity {

    ListView serverList;
    ArrayAdapter<String> serverAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.u_activity_select_xmpp_server);

        serverAdapter = new ArrayAdapter<String>(this, LayoutRes.u_view_item_text);
        serverList = (ListView) findViewById(ViewIds.listViewXmppServer);
        serverList.setAdapter(serverAdapter);

        // Hosts are added in the order getServerList returns them, so a row's position matches its
        // index there.
        for (String host :  ChatManager2.getInstance().getServerList()) {
            serverAdapter.add(host);
        }

        serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatManager2.getInstance().selectServer(position);
                ChatManager2.getInstance().reconnect();
            }

        });

        findViewById(ViewIds.buttonDisconnect).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // -1 is never a row position; it is what the disconnect button passes instead of a
                // tapped index.
                ChatManager2.getInstance().selectServer(-1);
                ChatManager2.getInstance().reconnect();
            }

        });

    }

    @Override
    protected void onStart() {
        ChatManager2.getInstance().setConnectionListener(connectionListener);
        super.onStart();
    }

    @Override
    protected void onStop() {
        ChatManager2.getInstance().clearConnectionListener();
        super.onStop();
    }

    ChatManager2.ConnectionListener connectionListener = new ChatManager2.ConnectionListener() {

        @Override
        public void onError(final String error) {
            // Posting through the list view runs the toast on the main thread, whichever thread
            // reports the error.
            serverList.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                }

            });
        }

    };

}
