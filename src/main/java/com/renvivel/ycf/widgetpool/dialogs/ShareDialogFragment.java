package com.renvivel.ycf.widgetpool.dialogs;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivel.ycf.R;
import com.renvivel.ycf.StyledDialogFragment;
import com.renvivel.ycf.clflurry.UInstallTrackEvent;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.ShareActionProvider;
import com.renvivel.ycf.pages.shareview.ShareAdapter2;
import com.renvivel.ycf.utility.PackageUtils;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class ShareDialogFragment extends StyledDialogFragment
{
    private View rootView;

    private ArrayList<Uri> uris;
    private String mimeType;
    private ShareAdapter2 shareAdapter;

    static
    {
        // The generated value is not kept.
        UUID.randomUUID();
    }

    private View backButton;
    private View waitingCursor;
    private ListView shareMenu;

    /**
     * Both controls are disabled before dismissing, so no further tap or back key is handled
     * during dismissal.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            setShareEnabled(false);
            dismiss();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
        {
            // A tap is ignored when no URI was given or the adapter has not been built yet.
            if (uris == null || shareAdapter == null)
            {
                return;
            }
            view.setPressed(true);
            // The controls are disabled around shareAt, then re-enabled, and the waiting cursor is
            // hidden.
            setShareEnabled(false);
            shareAdapter.shareAt(pos, uris);
            setShareEnabled(true);
            hideWaitingCursor();
        }
    };

    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener()
    {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            // While the back button is disabled, every key is consumed. Otherwise a released back
            // key runs the back button's click, which dismisses the dialog, and other keys pass
            // through.
            if (!backButton.isEnabled())
                return true;
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
            {
                backButton.performClick();
                return true;
            }
            return false;
        }
    };

    private void bindAdapter()
    {
        shareAdapter = new ShareAdapter2(getActivity(), mimeType, ShareActionProvider.ShareFilterType.single);
        shareMenu.setAdapter(shareAdapter);
    }

    /**
     * With no URI the waiting cursor stays visible.
     */
    private void hideWaitingCursor()
    {
        if (uris == null)
            return;
        waitingCursor.setVisibility(View.GONE);
    }

    public static ShareDialogFragment newInstance(Uri uri, String mimeType)
    {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle b = new Bundle();
        // A null uri is stored as a null string. onCreate reads it back as null.
        String uriStr = uri != null ? uri.toString() : null;
        b.putString("BUNDLE_KEY_URI", uriStr);
        b.putString("BUNDLE_KEY_MIME_TYPE", mimeType);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * The back button's enabled state also gates the key listener.
     */
    private void setShareEnabled(boolean enabled)
    {
        backButton.setEnabled(enabled);
        shareMenu.setEnabled(enabled);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The views are found here rather than in onCreateView. The key listener is set on
        // getDialog(), which exists by this point.
        backButton = rootView.findViewById(R.id.topToolBarBackBtn);
        waitingCursor = rootView.findViewById(R.id.shareWaitingCursor);
        shareMenu = (ListView) rootView.findViewById(R.id.shareMenu);

        TextView title = (TextView) rootView.findViewById(R.id.moduleTitle);
        if(title != null)
            title.setText(R.string.common_Share_To);
        View exportButton = rootView.findViewById(R.id.topToolBarExportBtn);
        if(exportButton != null)
            exportButton.setVisibility(View.GONE);

        backButton.setOnClickListener(backClickListener);
        shareMenu.setOnItemClickListener(itemClickListener);
        getDialog().setOnKeyListener(keyListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null)
        {
            // Bundle.getString returns null for a missing key or a null value, so uris stays null
            // when no URI was given.
            String uriStr = b.getString("BUNDLE_KEY_URI");

            if (uriStr != null)
                uris = new ArrayList<Uri>(Collections.singletonList(Uri.parse(uriStr)));

            mimeType = b.getString("BUNDLE_KEY_MIME_TYPE");
            if(mimeType == null)
                mimeType = "image/*";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.share_dialog, container);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        Log.d("BC_LOG", "[onPause]");
        super.onPause();
    }

    @Override
    public void onResume()
    {
        Log.d("BC_LOG", "[onResume]");
        super.onResume();

        // A new ShareAdapter2 is built on each resume with the stored MIME type.
        bindAdapter();
        setShareEnabled(true);

        // An empty status means nothing is being tracked. A stored Tile_Clicked status becomes
        // Installed once the checked package is enabled, and a stored Installed status becomes
        // Uninstalled once it is not. Each change is saved before its event is sent, so the same
        // transition is reported only once. For example, Tile_Clicked with the package enabled
        // stores and sends Installed, and the next resume then checks for Uninstalled.
        String currentInstallStatus = PreferenceHelper.getUInstallTrackStatus();
        if (!currentInstallStatus.isEmpty())
        {
            if (currentInstallStatus.equalsIgnoreCase(UInstallTrackEvent.STATUS.UInstallTrack_Tile_Clicked.toString()))
            {
                if (PackageUtils.isPackageEnabled("com.torletro.U"))
                {
                    PreferenceHelper.setUInstallTrackStatus(UInstallTrackEvent.STATUS.UInstallTrack_Installed);
                    new UInstallTrackEvent(UInstallTrackEvent.STATUS.UInstallTrack_Installed).send();
                }
            }
            else if (currentInstallStatus.equalsIgnoreCase(UInstallTrackEvent.STATUS.UInstallTrack_Installed.toString()))
            {
                if (!PackageUtils.isPackageEnabled("com.torletro.U"))
                {
                    PreferenceHelper.setUInstallTrackStatus(UInstallTrackEvent.STATUS.UInstallTrack_Uninstalled);
                    new UInstallTrackEvent(UInstallTrackEvent.STATUS.UInstallTrack_Uninstalled).send();
                }
            }
        }

        hideWaitingCursor();
    }
}
