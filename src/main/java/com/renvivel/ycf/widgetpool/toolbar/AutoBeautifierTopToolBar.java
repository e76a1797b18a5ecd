/*
 * Fragment that runs the top toolbar of the auto beautifier screen: back, apply and advance clicks
 * go to listener objects built in the constructor, each given this fragment. The view must be
 * created (onCreateView) before onActivityCreated binds the buttons and registers with the
 * buttons, StatusManager and NetworkManager; onDestroyView undoes the registration and drops the
 * panel. Leaving the screen goes through exit, reached from handleBackKey or from onApplyComplete,
 * unless editAfterApply sends control to openEditor instead. The global busy flag and network
 * state changes both drive whether the back and apply buttons accept clicks.
 */
package com.renvivel.ycf.widgetpool.toolbar;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renvivel.ycf.DataStore;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.AutoBeautifierActivityForCamList;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.clflurry.CLFlurryAgentHelper;
import com.renvivel.ycf.clflurry.YCP_SavingPageEvent;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DataEditCenter;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.widgetpool.panel.AutoBeautifierPanel;

public class AutoBeautifierTopToolBar extends Fragment implements NetworkManager.NetworkStateListener, StatusManager.ToolMarker, TopToolBarHandler
{

    // define button ids on this layout
    public enum TopToolBarButton
    {
        APPLY, BACK, MORE
    }

    /**
     * Set in onCreateView and read by bindViews, so it is null until the view has been inflated.
     */
    private View rootView;
    private View backButton;
    private View applyButton;
    public View advanceButton;
    public Boolean applyPending;
    /**
     * Released and cleared in exit, and cleared again in onDestroyView so a destroyed view keeps
     * no panel reference.
     */
    AutoBeautifierPanel panel;
    public String pageName;
    public String pageTag;
    long createdTime;
    public boolean ignoreBackKey;
    private View.OnClickListener backClickListener;
    private View.OnClickListener applyClickListener;
    /**
     * Chooses the path taken by onApplyComplete: true opens the editor, false exits.
     */
    public boolean editAfterApply;
    private View.OnClickListener advanceClickListener;
    private View.OnClickListener moreClickListener;

    /**
     * Listeners are created once per fragment instance, so the same objects are reattached if the
     * view is rebuilt.
     */
    public AutoBeautifierTopToolBar()
    {
        ignoreBackKey = false;

        backClickListener = new AutoBeautifierBackClickListener(this);

        applyClickListener = new AutoBeautifierApplyClickListener(this);

        editAfterApply = false;

        advanceClickListener = new AutoBeautifierAdvanceClickListener(this);

        moreClickListener = new AutoBeautifierMoreClickListener(this);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = layoutinflater.inflate(R.layout.auto_beautifier_toolbar_top, viewgroup, false);
        createdTime = System.currentTimeMillis();
        // pageName and pageTag must be set before the view is created, because they are read here
        // for the page-view event.
        CLFlurryAgentHelper.recordEvent(new YCP_SavingPageEvent(0L, 0L, YCP_SavingPageEvent.OperationType.pageview, YCP_SavingPageEvent.getSourceType(pageName), pageTag, null, -1));

        return rootView;
    }

    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // Must run before registerListeners, which dereferences the button fields that bindViews
        // fills.
        bindViews();
        registerListeners();
    }

    public void onResume()
    {
        super.onResume();
        checkActivity();
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        // Removes this fragment from StatusManager and NetworkManager so neither calls back into
        // it after its view is gone.
        unregisterListeners();
        panel = null;
    }

    /**
     * Cache views from id
     */
    private void bindViews()
    {
        advanceButton = rootView.findViewById(R.id.autoBeautifierAdvance);
        backButton = rootView.findViewById(R.id.autoBeautifierBackBtn);
        applyButton = rootView.findViewById(R.id.autoBeautifierApplyBtn);
        afterBindViews();
    }

    private void afterBindViews()
    {
    }

    /**
     * Register listeners to components
     */
    private void registerListeners()
    {
        backButton.setOnClickListener(backClickListener);
        applyButton.setOnClickListener(applyClickListener);
        advanceButton.setOnClickListener(advanceClickListener);

        StatusManager.getInstance().addToolListener(this);
        NetworkManager networkmanager = NetworkManager.getInstance();

        // NetworkManager.getInstance may return null here, in which case no network updates are
        // received.
        if (networkmanager != null)
        {
            networkmanager.addNetworkListener(this);
        }
    }

    /**
     * Unregister listeners from components
     */
    private void unregisterListeners()
    {
        // Only the back and apply listeners are cleared here.
        backButton.setOnClickListener(null);
        applyButton.setOnClickListener(null);
        StatusManager.getInstance().removeToolListener(this);
        NetworkManager networkmanager = NetworkManager.getInstance();

        if (networkmanager != null)
        {
            networkmanager.removeNetworkListener(this);
        }
    }

    public void setPanel(AutoBeautifierPanel panel)
    {
        this.panel = panel;
    }

    public void setPageName(String pageName)
    {
    }

    public void handleBackKey()
    {
        // Back presses are ignored while StatusManager reports busy, which includes the span
        // inside exit where the panel is released.
        if (!StatusManager.getInstance().getBusy())
        {
            Globals.log("[AutoBeautifierTopToolBar:onBackKeyUp] exit enter");
            exit();
            Globals.log("[AutoBeautifierTopToolBar:onBackKeyUp] exit leave");
        }
    }

    final void exit()
    {
        Globals.log("[AutoBeautifierTopToolBar:exit] enter");
        // Busy is raised around the panel release, which also makes back and apply unclickable
        // until it is lowered again.
        setBusy(Boolean.valueOf(true));

        if (panel != null)
        {
            panel.release();
            panel = null;
        }

        setBusy(Boolean.valueOf(false));

        long imageId = 0L;

        // The image id depends on the hosting activity: the camera-list activity uses the fixed id
        // below and the two-argument clearCache with false, any other activity uses the current
        // image id.
        if ((getActivity() instanceof AutoBeautifierActivityForCamList))
        {
            // fixed image id used when started from the camera list
            imageId = -8L;
            ViewEngine.getInstance().clearCache(-8L, false);
        }
        else
        {
            imageId = StatusManager.getInstance().getCurrentImageId();
            Globals.log("[AutoBeautifierTopToolBar][exit] imageId=" + imageId);
            ViewEngine.getInstance().clearCache(imageId);
        }

        // Writes the chosen id back, so after leaving from the camera list the current image id
        // becomes -8.
        StatusManager.getInstance().setCurrentImageId(imageId);
        Globals.log("[AutoBeautifierTopToolBar:exit] leave");
    }

    /**
     * Called when an apply finishes.
     */
    public void onApplyComplete()
    {
        if (editAfterApply)
        {
            openEditor();
        }
        else
        {
            Globals.log("[AutoBeautifierTopToolBar:triggerOnApplyComplete] exit enter");
            exit();
            Globals.log("[AutoBeautifierTopToolBar:triggerOnApplyComplete] exit leave");
        }
    }

    final void openEditor()
    {
        try
        {
            long imageId = StatusManager.getInstance().getCurrentImageId();
            // The file id comes from the image record; if no file info exists for it, a toast is
            // shown and the screen stays open.
            long fileId = DataStore.getImageDao().getFileId(imageId);

            if (DataStore.getFileDao().getFileInfo(fileId) == null)
            {
                String s = getResources().getString(R.string.Message_Dialog_File_Not_Found);
                Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
            }
            else
            {

                // go to edit view in face beautify mode
                Activity activity = getActivity();
                // getActivity can be null once the fragment is detached; then nothing happens.
                if (activity != null)
                {
                    // The edit center and Globals.editViewImageId are set up before launching so
                    // the editor opens on the same image.
                    DataEditCenter.getInstance().initImage(StatusManager.getInstance().getCurrentImageId());
                    Globals.getInstance().editViewImageId = imageId;
                    Intent intent = new Intent(getActivity(), EditViewActivity.class);
                    // These flags clear the existing task so the editor starts as the new root,
                    // and the current activity is then finished.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    BottomToolBar.BottomMode.FACE_BEAUTIFY.applyToIntent(intent);
                    // go to EditViewActivity.java
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        }
        catch (Exception exception)
        {
            // Any exception in the lookup or launch is only printed; the user stays on this
            // screen.
            exception.printStackTrace();
        }
    }

    @Override
    public void onNetworkStateChanged(boolean flag)
    {
        // A true flag makes back and apply unclickable, a false flag makes them clickable again.
        setButtonsClickable(!flag);
    }

    /** public methods for making this whole panel "busy" */

    public void setBusy(Boolean busy)
    {
        // Sets the global busy state and the local button clickability together, busy true meaning
        // not clickable.
        StatusManager.getInstance().setBusy(busy);
        setButtonsClickable(!busy);
    }

    private void setButtonsClickable(boolean clickable)
    {
        // When disabling, the pressed state is cleared first so a button held down at that moment
        // does not stay highlighted.
        if (!clickable)
        {
            resetPressed(backButton);
            resetPressed(applyButton);
        }

        backButton.setClickable(clickable);
        applyButton.setClickable(clickable);
    }

    private void resetPressed(View v)
    {
        if (v.isPressed())
            v.setPressed(false);
    }

    public void setTopButtonsEnabled(Boolean enabled)
    {
        setButtonEnabled(TopToolBarButton.APPLY, enabled);
        setButtonEnabled(TopToolBarButton.BACK, enabled);
        setButtonEnabled(TopToolBarButton.MORE, enabled);
    }

    /** public methods to control button appearance */
    public void setButtonEnabled(TopToolBarButton btn, Boolean enabled)
    {
        // Null checks let this run before bindViews has cached the buttons; such calls are then
        // ignored.
        switch (btn)
        {
        case APPLY:
        {
            if (applyButton != null)
                applyButton.setEnabled(enabled);
            break;
        }
        case BACK:
        {
            if (backButton != null)
                backButton.setEnabled(enabled);
            break;
        }
        case MORE:
        {
            break;
        }
        default:
            break;
        }
    }

    private void checkActivity()
    {
        if (getActivity() instanceof AutoBeautifierActivityForCamList)
            return;
    }

    @Override
    public void onEditorClosed()
    {
    }

}
