/*
 * Runs an on-device editor for collage templates and a small HTTP server that manages the same
 * templates from another machine on the local network. Installed templates load in the background
 * into a horizontal grid. Picking one parses it, shows it in the collage layout, and builds an
 * edit panel whose rows read and write model attributes by reflection. The server lists templates
 * as HTML, serves template resources or zipped packages, and stores uploaded zips, registering
 * collage uploads as new templates. The adapter's item list is shared by the UI thread and server
 * callbacks, so reads and writes of it synchronize on the adapter. The server starts in onCreate
 * and stops in onDestroy.
 */
package com.renvivel.ycf.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.MultipartFormDataBody;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.renvivel.model.ModelX;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.CollageLayoutType;
import com.renvivel.ycf.database.more.types.CollageType;
import com.renvivel.ycf.database.template.ArchiveFileStore;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageDateHighlightView;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageLayout;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageTemplateParser;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageTextView;
import com.renvivel.ycf.kernelctrl.font.FontCache;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.download.DownloadTemplateTask;
import com.renvivel.ycf.kernelctrl.networkmanager.download.ZipUtil;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomViewer;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.utility.FileUtils2;
import com.renvivel.ycf.utility.ViewAnimationUtils;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;
import com.renvivel.ycf.widgetpool.collageBasicView.CollageTemplateSource;
import com.renvivel.ycf.widgetpool.dialogs.ConfirmDialogFragment;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class CollageEditorActivity extends BaseActivity
{
    /**
     * One server per activity instance; routes are registered and listening begins in startServer,
     * and it is shut down in onDestroy through stopServer.
     */
    private com.koushikdutta.async.http.server.AsyncHttpServer server = new com.koushikdutta.async.http.server.AsyncHttpServer();

    /**
     * Holds both uploaded zip files and zips built for download, so upload and download names
     * resolve against this one folder and are checked with isWithin.
     */
    private File uploadDir = new File(NetworkManager.getSecondaryDownloadFolder(), "collage_editor/upload");

    /**
     * Besides backing the grid, this object is the lock that snapshotItems and the reload callback
     * both synchronize on.
     */
    private CollageAdapter adapter;

    private HorizontalGridView collageList;
    private CollageLayout collageLayout;

    private LinearLayout editPanel;
    private View editPanelScroller;

    /**
     * Order matters: index 0 is the template grid and index 1 is the edit panel scroller. onKeyUp
     * steps back by index and leaves the activity at index 0 or below.
     */
    private List<View> panels = new ArrayList<View>();

    /**
     * Kept so that a new slide can cancel an animation still running before it starts its own.
     */
    private AnimatorSet panelAnimator = null;

    /**
     * Stays null until the first slide-in, so panels.indexOf gives -1 and the back key leaves the
     * activity.
     */
    private View activePanel = null;

    private com.koushikdutta.async.http.server.HttpServerRequestCallback collageListHandler = new CollageListHandler();

    private com.koushikdutta.async.http.server.HttpServerRequestCallback fileRequestHandler = new FileRequestHandler();

    /**
     * The handler's constructor queries the archive database, so that query runs while the
     * activity object itself is being constructed.
     */
    private com.koushikdutta.async.http.server.HttpServerRequestCallback uploadHandler = new UploadHandler();

    /**
     * Created once when the class loads and reused for every selection; it is passed to
     * StatusManager together with the chosen image ids.
     */
    public static final java.util.UUID sessionId;

    static
    {
        sessionId = UUID.randomUUID();
    }

    /**
     * Prepares the upload folder before startServer so uploads have somewhere to go. collageList
     * must be assigned before the adapter is built, because the adapter's constructor attaches
     * itself to that grid.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collage_editor);

        FontCache.getInstance().downloadDefaultFonts();

        // A plain file at the folder's path is deleted and replaced by a directory, and a missing
        // folder is created. Failures are only logged, so later writes into the folder may fail.
        if (uploadDir.exists())
        {
            if (!uploadDir.isDirectory())
            {
                if (!uploadDir.delete())
                    Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("delete fail: ", uploadDir)));
                if (!uploadDir.mkdirs())
                    Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("mkdirs fail: ", uploadDir)));
            }
        }
        else if (!uploadDir.mkdirs())
        {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("mkdirs fail: ", uploadDir)));
        }

        startServer();

        collageList = (HorizontalGridView) findViewById(R.id.collage_list);
        // Both panels start hidden and are revealed only after the address dialog from onResume is
        // confirmed.
        collageList.setVisibility(View.INVISIBLE);

        editPanelScroller = findViewById(R.id.edit_panel_scroller);
        editPanelScroller.setVisibility(View.INVISIBLE);

        panels.add(collageList);
        panels.add(editPanelScroller);

        editPanel = (LinearLayout) findViewById(R.id.edit_panel);

        adapter = new CollageAdapter();
        // Loading runs in the background, so the grid stays empty until the result callback fills
        // the adapter.
        adapter.reloadItems();

        collageLayout = (CollageLayout) findViewById(R.id.collageLayout);
        // Each child of this layout may carry its model object as a tag; refreshCollageView relies
        // on that to find the view to update.
        collageLayout.setBorderDrawable(Globals.getDrawableCompat(R.drawable.collage_border_background));
    }

    /**
     * Copies the items while holding the adapter lock, so server threads iterate a stable list
     * even if reloadItems clears and refills the adapter on the UI thread.
     */
    private List<CollageTemplateSource.CollageItem> snapshotItems()
    {
        synchronized (adapter)
        {
            List<CollageTemplateSource.CollageItem> items = new ArrayList<CollageTemplateSource.CollageItem>();
            for (int i = 0; i < adapter.getCount(); ++i)
            {
                items.add(adapter.getItem(i));
            }
            return items;
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the comparison. The
     * separator appended to the base keeps a sibling such as "/x/upload2" from matching base
     * "/x/upload". For example, "/x/upload/../secret" becomes "/x/secret" and is rejected. The
     * base directory itself is also rejected, because it lacks the trailing separator. An
     * IOException from canonicalization propagates to the caller.
     */
    private static boolean isWithin(File base, File file) throws IOException
    {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    protected void onDestroy()
    {
        stopServer();

        super.onDestroy();
    }

    /**
     * Handles Back only when no fragment is on the back stack, and only for a tracked, uncancelled
     * key press, so a press that began elsewhere is ignored.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (getFragmentManager().getBackStackEntryCount() == 0)
            {
                if (event.isTracking() && !event.isCanceled())
                {
                    // From the edit panel (index 1) this returns to the grid. From the grid, or
                    // before any panel has been shown (index -1), it leaves the activity.
                    int index = panels.indexOf(activePanel);
                    if (index <= 0)
                    {
                        goBack();
                    }
                    else
                    {
                        slideInPanel(panels.get(index - 1));
                        // Null when no template has been picked yet; in that case there is nothing
                        // to save or pack.
                        CollageTemplateParser.Collage collage = collageLayout.getTemplate();
                        if (collage != null)
                        {
                            collage.save();
                            // The zip is named after the template's directory, the same name
                            // FileRequestHandler looks for, so the next download serves the edited
                            // package rather than an older zip.
                            File tppDir = new File(collage.templateInfo.directory);
                            // Re-pack the edited template so it can be downloaded again
                            ZipUtil.zip(new File(uploadDir, tppDir.getName() + ".zip"), tppDir, null);
                        }
                    }

                    return true;
                }
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Runs on every resume. It lists this device's private-network addresses as server URLs in a
     * confirm dialog, using the same port 8080 that startServer listens on.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        try
        {
            List<String> addressList = new ArrayList<String>();
            Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
            while (nics.hasMoreElements())
            {
                NetworkInterface nic = nics.nextElement();
                Enumeration<InetAddress> addrs = nic.getInetAddresses();
                while (addrs.hasMoreElements())
                {
                    InetAddress address = addrs.nextElement();
                    if (!address.isLoopbackAddress() && !address.isLinkLocalAddress() && address.isSiteLocalAddress())
                    {
                        addressList.add("http://" + address.getHostAddress() + ":8080/");
                    }
                }
            }

            final DialogUtils2 dialog = Globals.getInstance().getDialogUtils();
            dialog.showConfirmDialog(this);
            dialog.setConfirmMessage(ConfirmDialogFragment.DialogIconHolder.icon, "Resource management:\n" + TextUtils.join("\n", addressList));
            // The options object is built from four flags and two button labels; only the first
            // label carries text.
            dialog.applyConfirmOptions(new ConfirmDialogFragment.ConfirmDialogOptions(true, false, true, false, "OK", ""));
            dialog.setConfirmCallback(new ConfirmDialogFragment.ConfirmDialogListener()
            {
                @Override
                public void onNegativeClick()
                {
                    dialog.closeDialog(CollageEditorActivity.this);
                }

                @Override
                public void onPositiveClick()
                {
                    dialog.closeDialog(CollageEditorActivity.this);

                    // Pushing each panel down by its own height places it off the bottom edge, so
                    // the slide-in below starts from hidden.
                    for (View panel : panels)
                    {
                        panel.setTranslationY(panel.getHeight());
                    }
                    slideInPanel(collageList);
                }
            });
        }
        catch (SocketException e)
        {
            // If the network interfaces cannot be listed, the dialog is never shown and the panels
            // stay invisible.
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(e)));
        }
    }

    /**
     * Plays two animations one after the other, each lasting 300 ms: the old panel slides down by
     * its height, then the new panel slides from its height up to 0, for 600 ms in total. When the
     * new panel is already the active one, it first slides out and then slides back in.
     */
    private void slideInPanel(View panel)
    {
        if (panelAnimator != null)
        {
            panelAnimator.cancel();
            panelAnimator = null;
        }

        panel.setVisibility(View.VISIBLE);

        List<Animator> animList = new ArrayList<Animator>();
        View oldPanel = activePanel;
        if (oldPanel != null)
        {
            animList.add(ObjectAnimator.ofFloat(oldPanel, "translationY", oldPanel.getHeight())
                    .setDuration(300));
        }
        // Updated before the animation finishes, so a Back press during the slide already uses the
        // new panel's index.
        activePanel = panel;
        animList.add(ObjectAnimator.ofFloat(panel, "translationY", panel.getHeight(), 0)
                .setDuration(300));

        panelAnimator = new AnimatorSet();
        panelAnimator.playSequentially(animList);
        panelAnimator.addListener(new ViewAnimationUtils.AnimationCallback()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // When the animation ends, the collage's bottom margin is set to the active
                // panel's height, so the collage sits above the panel instead of under it.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collageLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, activePanel.getHeight());
                collageLayout.setLayoutParams(layoutParams);
            }
        });
        panelAnimator.start();
    }

    /**
     * Inflates against editPanel so the row gets that parent's layout params, but with
     * attachToRoot false; the explicit addView below is therefore what attaches the row.
     */
    private void addLabel(String label)
    {
        View row = getLayoutInflater().inflate(R.layout.item_collage_editor_label, editPanel, false);
        TextView labelTextView = (TextView) row.findViewById(R.id.collage_editor_label);
        labelTextView.setText(label);
        editPanel.addView(row);
    }

    /**
     * Kept apart from addEditRow so that a caller such as addColorEditor can hold the row and
     * update its color swatch later.
     */
    private View createEditRow()
    {
        return getLayoutInflater().inflate(R.layout.item_collage_editor_edit, editPanel, false);
    }

    /**
     * A null value leaves the EditText's text as the layout defines it. The listener fires on the
     * keyboard's editor action, not on each keystroke.
     */
    private View addEditRow(View row, String label, String value, TextView.OnEditorActionListener onEditorActionListener)
    {
        TextView labelTextView = (TextView) row.findViewById(R.id.collage_editor_label);
        labelTextView.setText(label);

        EditText editText = (EditText) row.findViewById(R.id.collage_editor_edit);
        editText.setOnEditorActionListener(onEditorActionListener);
        if (value != null)
        {
            editText.setText(value);
        }
        editPanel.addView(row);
        return row;
    }

    /**
     * Uses reflection to read the public field with this name from the model's class and treats it
     * as a ModelX.Attribute. Any failure, such as no such field, a null attribute or the wrong
     * type, is logged and leaves the field showing "". On an editor action, the typed text is
     * written back to the same attribute and the view is refreshed.
     */
    private void addTextField(final ModelX model, final String name)
    {
        String value = "";

        try
        {
            // getField finds only public fields, including inherited ones, so the names passed in
            // from showTemplate must match public fields of the model classes.
            value = ((ModelX.Attribute) model.getClass().getField(name).get(model)).value;
        }
        catch (Exception e)
        {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(e)));
        }

        addEditRow(createEditRow(), name, value, new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                try
                {
                    ((ModelX.Attribute) model.getClass().getField(name).get(model)).value = v.getText().toString();
                }
                catch (Exception e)
                {
                    Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(e)));
                }

                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList()));

                refreshCollageView(model);

                // Returning true consumes the action, so the keyboard's default behavior for it is
                // not run.
                return true;
            }
        });
    }

    /**
     * ORs alphaMask into the parsed color. With 0xFF000000, "#80FF0000" becomes 0xFFFF0000, so the
     * color is forced opaque. With mask 0, the alpha typed by the user is kept, and a six-digit
     * "#FF0000" already parses to 0xFFFF0000. If the stored value cannot be read or parsed, the
     * color is just the mask; with mask 0 that shows "#00000000".
     */
    private void addColorEditor(final int alphaMask, final ModelX model, final String name)
    {
        int color;

        try
        {
            String colorString = ((ModelX.Attribute) model.getClass().getField(name).get(model)).value;
            color = Color.parseColor(colorString) | alphaMask;
        }
        catch (Exception e)
        {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(e)));
            color = alphaMask;
        }

        Log.i("BC_LOG", String.format("#%08x", color));

        final View row = createEditRow();

        // The field is pre-filled with eight lowercase hex digits ("#aarrggbb"), the same form
        // later written back to the model.
        addEditRow(row, name, String.format("#%08x", color), new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                int c;

                try
                {
                    // Input that cannot be parsed returns false. The model, the swatch and the
                    // collage are then left unchanged, and the action is not consumed.
                    c = Color.parseColor(v.getText().toString()) | alphaMask;
                }
                catch (Exception e)
                {
                    return false;
                }

                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(v.getText())));

                // The swatch in this row is updated before the model, so it shows the masked color
                // that is about to be stored.
                ColorDrawable square = new ColorDrawable(c);

                ImageView image = (ImageView) row.findViewById(R.id.collage_editor_edit_color);
                image.setImageDrawable(square);
                row.findViewById(R.id.collage_editor_edit_color).setVisibility(View.VISIBLE);

                try
                {
                    ((ModelX.Attribute) model.getClass().getField(name).get(model)).value = String.format("#%08x", c);
                }
                catch (Exception e)
                {
                    Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(e)));
                }

                // Called even if the reflective write above failed, in which case the view is
                // redrawn from the unchanged model.
                refreshCollageView(model);

                return true;
            }
        });

        // The first swatch is drawn after the row has been added, using the value read at build
        // time or the mask fallback.
        ColorDrawable square = new ColorDrawable(color);

        ImageView image = (ImageView) row.findViewById(R.id.collage_editor_edit_color);
        image.setImageDrawable(square);
        row.findViewById(R.id.collage_editor_edit_color).setVisibility(View.VISIBLE);
    }

    /**
     * Mask 0 keeps whatever alpha the text gives, unlike the collage background, which
     * showTemplate forces opaque.
     */
    private void addColorField(final ModelX model, final String name)
    {
        addColorEditor(0, model, name);
    }

    /**
     * Scans the collage layout's children for the date highlight view and for the view whose tag
     * is this exact model object. It acts only once both are found. A CollageTextView is then
     * given the text item again, redrawn, and its text bounds are highlighted with an animation.
     * If no highlight view is among the children, no view is updated.
     */
    private void refreshCollageView(ModelX model)
    {
        Rect textBounds = null;
        View targetView = null;
        CollageDateHighlightView dateHighlightView = null;

        for (int i = 0; i < collageLayout.getChildCount(); ++i)
        {
            View view = collageLayout.getChildAt(i);

            if (view instanceof CollageDateHighlightView)
            {
                dateHighlightView = (CollageDateHighlightView)view;
            }
            else
            {
                Object obj = view.getTag();

                // Compares by identity, so only the view built from this same model instance
                // matches, not one built from an equal copy.
                if (obj == model)
                {
                    targetView = view;
                }
            }

            // Checked inside the loop, so the two views may appear in either order; the loop stops
            // after the first handling.
            if (targetView != null && dateHighlightView != null)
            {
                if ((targetView instanceof CollageTextView))
                {
                    CollageTextView textView = (CollageTextView)targetView;

                    // The cast assumes that a text view's tag model is a Collage.Text, which is
                    // how showTemplate's text items are created.
                    textView.setTemplateItem((CollageTemplateParser.Collage.Text)model);
                    targetView.postInvalidate();
                    textBounds = textView.getTextPainter().getTextBounds();
                }
                else if ((targetView instanceof PanZoomViewer))
                {

                }

                if (textBounds != null)
                {
                    dateHighlightView.clearHighlightRects();
                    dateHighlightView.addHighlightRect(textBounds);
                    dateHighlightView.startAnimation();
                }

                break;
            }
        }
    }

    /**
     * Builds a row that hides the text field and shows a spinner of fixed choices. The attribute's
     * current value is shown as the spinner's prompt. Each selection writes the chosen string into
     * the attribute, updates the prompt and refreshes the view.
     */
    private void addSpinnerField(final ModelX model, final String name, String... choices)
    {
        final View row = createEditRow();

        TextView labelTextView = (TextView) row.findViewById(R.id.collage_editor_label);
        labelTextView.setText(name);

        row.findViewById(R.id.collage_editor_edit).setVisibility(View.GONE);

        Spinner spinner = (Spinner) row.findViewById(R.id.collage_editor_spinner);
        spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.item_collage_editor_spinner, choices)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Forces black text on every item view the adapter returns; the drop-down layout
                // is assigned on each call as well.
                super.setDropDownViewResource(R.layout.item_collage_editor_spinner_list);
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(Color.BLACK);
                return view;
            }
        });

        try
        {
            String value = ((ModelX.Attribute) model.getClass().getField(name).get(model)).value;
            spinner.setPrompt(value);
        }
        catch (Exception e)
        {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(e)));
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    // getSelectedItem is the choice string itself, so the attribute receives
                    // exactly one of the values passed in, such as "bold italic".
                    String value = parent.getSelectedItem().toString();
                    ((ModelX.Attribute) model.getClass().getField(name).get(model)).value = value;
                    ((Spinner)parent).setPrompt(value);

                    refreshCollageView(model);
                }
                catch (Exception e)
                {
                    Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(e)));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // The row is added only after the adapter and listener are set, so it appears fully
        // configured.
        editPanel.addView(row);
    }

    /**
     * Clears the panel and rebuilds it from the parsed template. Collage rows come first, with an
     * opaque background color and the width and height. Then come each image's layout and zIndex,
     * and each text item's fields. Every name must match a public attribute field of its model
     * class. The finished panel then slides in.
     */
    private void showTemplate(CollageTemplateParser.Collage collage)
    {
        editPanel.removeAllViews();

        addLabel("Collage:");
        // The 0xFF000000 mask makes the background opaque whatever alpha the stored string has.
        addColorEditor(0xFF000000, collage, "bgColor");
        addTextField(collage, "width");
        addTextField(collage, "height");

        for (CollageTemplateParser.Collage.Image item : collage.images)
        {
            addLabel("Image Item:");
            addTextField(item, "layout");
            addTextField(item, "zIndex");
        }

        for (CollageTemplateParser.Collage.Text item : collage.texts)
        {
            // A text whose type is neither datetime nor normal gets no label but still receives
            // all the common rows below.
            if (item.type.isDatetime())
            {
                addLabel("DateTime Item:");
                addTextField(item, "format");
            }
            else if (item.type.isNormal())
            {
                addLabel("Text Item:");
            }
            addTextField(item, "layout");
            addTextField(item, "zIndex");
            addTextField(item, "fontFamily");
            // The four choices are the only style strings this row can write back.
            addSpinnerField(item, "fontStyle", "normal", "bold", "italic", "bold italic");
            addTextField(item, "size");
            addColorField(item, "color"); //fill color
            addSpinnerField(item, "align", "left", "center", "right");
            addColorField(item, "shadowColor");
            addTextField(item, "shadowOffset");
            addTextField(item, "shadowRadius");
            addTextField(item, "multiLineNumber");
            addTextField(item, "multiLineSpace");
        }

        slideInPanel(editPanelScroller);
    }

    /**
     * Resource 0 is passed because getView inflates its own layout. The class also handles clicks
     * from the custom horizontal grid.
     */
    private class CollageAdapter extends ArrayAdapter<CollageTemplateSource.CollageItem> implements com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView.OnItemClickListener
    {
        protected final CollageTemplateParser templateParser;

        protected CollageAdapter()
        {
            super(CollageEditorActivity.this, 0);

            // Binds itself to the grid during construction, which is why onCreate assigns
            // collageList first.
            collageList.setAdapter(this);
            collageList.setOnItemClickListener(this);

            templateParser = new CollageTemplateParser(CollageEditorActivity.this);
        }

        /**
         * Parses the clicked template, then builds the edit panel and counts the images whose type
         * is dynamic. That many media-store ids are then taken in set iteration order, and their
         * buffers are refreshed. The ids are published with sessionId before the template is set
         * on the layout. With zero dynamic images, one id is still added, because the size check
         * comes after the add.
         */
        @Override
        public void onItemClick(com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView<?> parent, View view, int position, long id)
        {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(position)));

            CollageTemplateSource.CollageItem item = getItem(position);
            CollageTemplateParser.Collage collage = templateParser.parseCollage(item.path, item.metadataName);

            showTemplate(collage);

            int imageCount = 0;
            for (CollageTemplateParser.Collage.Image image : collage.images)
            {
                if (image.type.isDynamic())
                {
                    imageCount++;
                }
            }
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("imageCount: ", imageCount)));

            List<Long> imageIds = new ArrayList<Long>();
            // Only the keys of the id map are used; their order depends on the map returned by
            // queryIdMap.
            Set<Long> idSet = DatabaseManager.getMediaStore().queryIdMap(android.provider.MediaStore.Images.Media._ID).keySet();

            // Fill the collage with the first images from the media store
            for (Long imageId : idSet)
            {
                imageIds.add(imageId);
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("add imageId: ", imageId)));
                ImageBufferWrapper imageBuffer = ViewEngine.getInstance().getImageBuffer(imageId,
                                                                                         null);
                if (imageBuffer != null)
                {
                    imageBuffer.refresh();
                }
                if (imageIds.size() >= imageCount)
                {
                    break;
                }
            }

            // The same sessionId is used on every click, so each selection replaces the ids
            // published before it.
            StatusManager.getInstance().setImageIds(imageIds, sessionId);

            collageLayout.setTemplate(collage);
        }

        /**
         * Reloads the template source in the background and flattens its nested maps into a single
         * list, in map iteration order. The list then replaces the adapter's contents under the
         * adapter lock. This runs from the constructor, after a delete, and after each upload from
         * the server's callback thread.
         */
        protected void reloadItems()
        {
            final PromisedTask<Void, Void, List<CollageTemplateSource.CollageItem>> reloadTask =
                    new PromisedTask<Void, Void, List<CollageTemplateSource.CollageItem>>()
                    {
                        @Override
                        protected List<CollageTemplateSource.CollageItem> doInBackground(Void param)
                        {
                            CollageTemplateSource.getInstance().reload();
                            List<CollageTemplateSource.CollageItem> items = new ArrayList<CollageTemplateSource.CollageItem>();
                            // The outer map's values are themselves maps from integer keys to item
                            // lists; both levels are walked.
                            for (HashMap<Integer, List<CollageTemplateSource.CollageItem>> itemMap : CollageTemplateSource.getInstance().templates.values())
                            {
                                for (List<CollageTemplateSource.CollageItem> itemList : itemMap.values())
                                {
                                    items.addAll(itemList);
                                }
                            }
                            return items;
                        }
                    };

            reloadTask.execute(null);
            reloadTask.done(new PromisedTask.TaskCallback<List<CollageTemplateSource.CollageItem>>()
            {
                @Override
                protected void onResult(List<CollageTemplateSource.CollageItem> value)
                {
                    // Same lock as snapshotItems, so a server request never sees the adapter half
                    // cleared.
                    synchronized (CollageAdapter.this)
                    {
                        CollageAdapter.this.clear();
                        CollageAdapter.this.addAll(value);
                    }
                }
            });
        }

        /**
         * Reuses convertView when one is given. The portrait or landscape container is chosen by
         * the item's direction, and the other is hidden. The more and new icons are always hidden.
         * The preview image URI is the item path followed by its preview suffix.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            CollageTemplateSource.CollageItem item = getItem(position);

            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(position, item.path, item.metadataName)));

            View view;

            if (convertView == null)
            {
                view = View.inflate(CollageEditorActivity.this, R.layout.collage_panel_grid_item, null);
            }
            else
            {
                view = convertView;
            }

            View visibleView = null;

            view.findViewById(R.id.collagePanelItemMore).setVisibility(View.GONE);

            if (item.direction == CollageTemplateSource.ItemDirection.PORTRAIT)
            {
                visibleView = view.findViewById(R.id.collagePanelItemPortrait);
                view.findViewById(R.id.collagePanelItemLandscape).setVisibility(View.GONE);
            }
            else
            {
                visibleView = view.findViewById(R.id.collagePanelItemLandscape);
                view.findViewById(R.id.collagePanelItemPortrait).setVisibility(View.GONE);
            }

            visibleView.findViewById(R.id.collagePanelItemNewIcon).setVisibility(View.GONE);

            View.OnClickListener closeImageListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reads the item by position when the button is clicked, not when the row was
                    // bound. It then removes the database record and the template folder before
                    // reloading the list.
                    CollageTemplateSource.CollageItem item = getItem(position);

                    // delete content
                    ArchiveDatabaseManager.getArchiveFileStore().deleteTemplate(item.id);
                    FileUtils2.deleteRecursively(new File(item.path));

                    reloadItems();
                }
            };

            visibleView.findViewById(R.id.collagePanelItemCloseButton).setOnClickListener(closeImageListener);

            ImageView collagePanelItemPreviewImage = (ImageView) visibleView.findViewById(R.id.collagePanelItemPreviewImage);
            collagePanelItemPreviewImage.setImageURI(Uri.parse(item.path + item.previewSuffix));
            return view;
        }
    }

    /**
     * Writes HTML with three-space indentation into a per-instance buffer. toString wraps the
     * subclass's head and body content in the fixed head and body tags and appends the closing
     * html tag. Each handler response creates a new anonymous subclass.
     */
    private abstract class HtmlBuilder
    {
        private StringBuilder html;

        private String indent;

        private final String title;

        protected HtmlBuilder(String title)
        {
            html = new StringBuilder("<!DOCTYPE html>\n<html>\n");
            indent = "";
            this.title = title;
        }

        private void unindent()
        {
            // Removes one level of three spaces; at a single level or less it resets to empty, so
            // the indent never goes negative.
            indent = indent.length() > 3 ? indent.substring(3) : "";
        }

        private void indent()
        {
            indent += "   ";
        }

        protected void appendLine(String content)
        {
            html.append(indent).append(content).append("\n");
        }

        /**
         * Without attributes, this writes "<tag>" on one line. With attributes, each attribute
         * goes on its own line one level deeper and ">" is written at that same level. For
         * example, at empty indent, openTag("form", "a", "b") gives "<form", "   a", "   b", "
         * >". Either way, the following content is indented one level.
         */
        protected void openTag(String tag, String... attributes)
        {
            html.append(indent).append('<').append(tag);
            if (attributes != null && attributes.length > 0)
            {
                html.append("\n");
                indent();
                for (String attribute : attributes)
                {
                    appendLine(attribute);
                }
                html.append(indent).append(">\n");
                unindent();
            }
            else
            {
                html.append(">\n");
            }
            indent();
        }

        /**
         * Must pair with an earlier openTag, because it undoes the level that openTag added before
         * writing the closing tag.
         */
        protected void closeTag(String tag)
        {
            unindent();
            html.append(indent).append("</").append(tag).append(">\n");
        }

        /**
         * Writes the whole element on one line with its attributes separated by spaces. Null or
         * empty content produces a self-closing tag, so appendElement("br", "") gives "<br/>".
         * Content is inserted verbatim, so markup inside it, such as a style comment, is kept as
         * markup.
         */
        protected void appendElement(String tag, String content, String... attributes)
        {
            html.append(indent).append('<').append(tag);
            if (attributes != null && attributes.length > 0)
            {
                for (String attribute : attributes)
                {
                    html.append(' ').append(attribute);
                }
            }
            if (content == null || content.isEmpty())
            {
                html.append("/>\n");
            }
            else
            {
                html.append(">").append(content).append("</").append(tag).append(">\n");
            }
        }

        @Override
        public String toString()
        {

            // Head and body are produced only here, so subclasses add content only through
            // writeHead and writeBody.
            openTag("head");
            appendElement("meta", null, "charset=\"UTF-8\"");
            appendElement("title", title);
            writeHead();
            closeTag("head");

            openTag("body");
            writeBody();
            closeTag("body");

            // The closing html tag is added at zero indent after the buffer is turned into a
            // string.
            return html + "</html>";
        }

        protected void writeHead()
        {
        }

        protected abstract void writeBody();
    }

    /**
     * Serves the page at "/". It shows a heading with the device model and manufacturer, a
     * drop-zone form posting to "/upload?type=collage", and an ordered list of templates. Each
     * list entry has a preview image and a zip download link, both pointing at "/res" with the
     * template id.
     */
    private class CollageListHandler implements com.koushikdutta.async.http.server.HttpServerRequestCallback
    {
        @Override
        public void onRequest(AsyncHttpServerRequest request, com.koushikdutta.async.http.server.AsyncHttpServerResponse response)
        {
            Log.i("BC_LOG", request.getPath());

            response.send(new HtmlBuilder("Collage List")
            {
                @Override
                protected void writeBody()
                {
                    // Build.MODEL and Build.MANUFACTURER come from the platform, so the heading
                    // identifies which device's server is being viewed.
                    String titleMessage = String.format("Collage Editor Center - %s (%s)", Build.MODEL, Build.MANUFACTURER);

                    appendElement("br", "");
                    appendElement("h3", titleMessage, "style=\"text-align: center;\"");

                    openTag("form", "action=\"/upload?type=collage\"", "class=\"dropzone\"", "id=\"collage-dropzone\"");
                    closeTag("form");

                    appendElement("p", "Drop collage template package zip files into below area to upload to YCP collage editor.", "style=\"text-align: center;\"");
                    appendElement("br", "");

                    openTag("ol");
                    // Uses the locked snapshot because this callback runs on the server's thread,
                    // not the UI thread.
                    List<CollageTemplateSource.CollageItem> items = snapshotItems();
                    for (int i = 0; i < items.size(); ++i)
                    {
                        CollageTemplateSource.CollageItem item = items.get(i);
                        openTag("li");
                        // The res value is a path relative to the template folder, which
                        // FileRequestHandler resolves and checks with isWithin.
                        appendElement("img", null, "src=\'/res?tid=" + item.id + "&res=" + item.resourceName + "\'", "alt=\'tinyPreview\'");
                        appendElement("a", "download", "href=\'/res?tid=" + item.id + "&res=zip\'");
                        closeTag("li");
                    }
                    closeTag("ol");
                }

                @Override
                protected void writeHead()
                {
                    // Content is a single space so the script element is written with an explicit
                    // closing tag; a self-closing script tag is not valid HTML and would not load.
                    appendElement("script", " ", "src=\"https://files.example/dropzone/dropzone.js\"");
                    appendElement("link", null, "rel=\"stylesheet\"", "href=\"https://files.example/dropzone/dropzone.css\"");
                    appendElement("STYLE", "<!-- BODY { color:black; font-family:verdana; } -->", "TYPE=\"text/css\"");
                }
            }.toString());
        }
    }

    /**
     * Parses tid and res from the query and looks for the template with that id in a snapshot. For
     * res "zip", it serves the packed template from the upload folder as an attachment, building
     * the zip first if it is missing. For any other res, it serves that path relative to the
     * template folder. A missing tid, a missing res, no matching id, or a path outside the folder
     * all end in 404.
     */
    private class FileRequestHandler implements com.koushikdutta.async.http.server.HttpServerRequestCallback
    {
        @Override
        public void onRequest(AsyncHttpServerRequest request, com.koushikdutta.async.http.server.AsyncHttpServerResponse response)
        {
            Multimap query = request.getQuery();

            try
            {
                // A missing tid makes parseLong throw NumberFormatException, which the catch below
                // turns into a 404.
                long tid = Long.parseLong(query.getString("tid"));
                String res = query.getString("res");

                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(tid, "; ", res)));

                List<CollageTemplateSource.CollageItem> items = snapshotItems();
                for (int i = 0; i < items.size(); ++i)
                {
                    CollageTemplateSource.CollageItem item = items.get(i);

                    if ((tid == item.id))
                    {
                        File file;
                        if (res.equals("zip"))
                        {
                            // Uses the same naming as the repack in onKeyUp. An existing zip is
                            // served as it is, and a new one is built only when none exists yet.
                            file = new File(uploadDir, new File(item.path).getName() + ".zip");
                            if (!file.exists())
                            {
                                ZipUtil.zip(file, new File(item.path), null);
                                // Zip failure is detected by the file still being absent, which
                                // answers 500 instead of 404.
                                if (!file.exists())
                                {
                                    response.code(500);
                                    response.send(new HtmlBuilder("Internal Server Error")
                                    {
                                        @Override
                                        protected void writeBody()
                                        {
                                            appendElement("h1", "Internal Server Error!");
                                        }
                                    }.toString());
                                    return;
                                }
                            }

                            response.setContentType("application/octet-stream");
                            // The attachment disposition makes the browser save the zip under its
                            // file name rather than display it.
                            response.getHeaders().set("content-disposition", "attachment; filename=\"" + file.getName() + "\"");
                        }
                        else
                        {
                            file = new File(item.path, res);
                            // Rejects res values such as "../other/x.png" that resolve outside the
                            // template folder. The break leaves the loop and falls through to the
                            // 404 below.
                            if (!isWithin(new File(item.path), file))
                            {
                                break;
                            }
                        }

                        response.sendFile(file);

                        return;
                    }
                }

            }
            catch (Exception e)
            {
            }

            // Reached when no item matches, when the path check fails, or after any exception,
            // since the catch above ignores it.
            response.code(404);
            response.send(new HtmlBuilder("File Not Found")
            {
                @Override
                protected void writeBody()
                {
                    appendElement("h1", "File Not Found!");
                }
            }.toString());
        }
    }

    /**
     * Accepts multipart uploads into the upload folder. tidCounter starts from the last id in the
     * stored list, or 0 when the list is empty. Each registration pre-increments it, so stored ids
     * [3, 7] give the next upload id 8.
     */
    private class UploadHandler implements com.koushikdutta.async.http.server.HttpServerRequestCallback
    {
        private ArchiveFileStore collageDb;

        private long tidCounter;

        protected UploadHandler()
        {
            // init
            collageDb = ArchiveDatabaseManager.getArchiveFileStore();
            // The cast assumes getAllTids returns an ArrayList; only the last element is used to
            // seed the counter.
            ArrayList<Long> tidList = (ArrayList<Long>)collageDb.getAllTids();
            tidCounter = tidList.size() > 0 ? tidList.get(tidList.size() - 1) : 0;
        }

        /**
         * Builds a JSON record with a new tid, the file name as the name, and fixed values for the
         * remaining keys. The record is wrapped in FunSticker and saved with the uploaded file.
         * Errors are logged, and the grid is reloaded either way so that it reflects whatever was
         * saved.
         */
        private void registerTemplate(File file)
        {
            JSONObject obj = new JSONObject();
            try
            {
                // The counter advances before saving, so a failed save still uses up that id.
                obj.put("tid", ++tidCounter);
                obj.put("guid", "testGUID_");
                obj.put("type", CategoryType.COLLAGES.name());
                obj.put("name", file.getName());
                obj.put("collagetype", CollageType.NONE);
                obj.put("collagelayout", CollageLayoutType.NONE);
                obj.put("thumbnail", "THUMBNAIL_URL");
                obj.put("downloadurl", "DOWNLOAD_URL");
                obj.put("downloadchecksum", "DOWNLOAD_CHECKSUM");

                DownloadTemplateTask.saveTemplate(new FunSticker(obj), file);
            }
            catch (Exception e)
            {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[CollageTemplateSource] generateTestContent()",
                                                                                     "occur an error: " + e.toString())));
            }

            // Runs on the server's callback thread; the reload's result is applied under the
            // adapter lock.
            adapter.reloadItems();
        }

        /**
         * Accepts only type "collage" or "cover" and answers 400 for anything else. A missing type
         * is mapped to "" first, because switching on a null String throws. Valid requests then
         * stream each file part of the multipart body to disk.
         */
        @Override
        public void onRequest(final AsyncHttpServerRequest request, final com.koushikdutta.async.http.server.AsyncHttpServerResponse response)
        {
            Log.i("BC_LOG", request.getPath());

            final String type = request.getQuery().getString("type");
            switch (type == null ? "" : type)
            {
                case "collage":
                case "cover":
                    break;
                default:
                    Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("Unknown type: ", type)));
                    response.code(400);
                    response.end();
                    return;
            }

            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("type=", type)));

            // The cast assumes the POST body was parsed as multipart form data, as the drop-zone
            // form sends.
            final MultipartFormDataBody upload = (MultipartFormDataBody) request.getBody();

            upload.setMultipartCallback(new MultipartFormDataBody.MultipartCallback()
            {
                // Shared by all parts of one request; an open stream is closed when the next file
                // part starts or when the body ends.
                private FileOutputStream outputStream;

                @Override
                public void onPart(com.koushikdutta.async.http.body.Part part)
                {
                    // Form fields that are not files are skipped and write nothing.
                    if (!part.isFile())
                    {
                        Log.i("BC_LOG", "Not a file.");
                        return;
                    }

                    try
                    {
                        if (outputStream != null)
                        {
                            outputStream.close();
                            outputStream = null;
                        }

                        // The client's file name is resolved inside the upload folder. A name such
                        // as "../x.zip" fails isWithin and is answered with 500 through the catch
                        // below.
                        File target = new File(uploadDir, part.getFilename());
                        if (!isWithin(uploadDir, target))
                        {
                            throw new IOException("Invalid file name: " + part.getFilename());
                        }
                        // Assigns the field and hands the same stream to the data callback, so the
                        // end callback below can close it.
                        upload.setDataCallback(new com.koushikdutta.async.stream.OutputStreamDataCallback(outputStream = new FileOutputStream(target)));
                        // When the body ends, the stream is closed. After an error, the partial
                        // file is deleted. Otherwise a collage upload is registered as a template,
                        // and a cover upload is kept in the folder without registration.
                        upload.setEndCallback(new com.koushikdutta.async.callback.CompletedCallback()
                        {
                            @Override
                            public void onCompleted(Exception e)
                            {
                                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(target)));

                                try
                                {
                                    if (outputStream != null)
                                    {
                                        outputStream.close();
                                        outputStream = null;
                                    }
                                }
                                catch (IOException e1)
                                {
                                    Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(e1)));
                                }

                                if (e != null)
                                {
                                    Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("Upload fail: ", e)));
                                    if (!target.delete())
                                        Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("Delete fail: ", target)));
                                    return;
                                }

                                // type is non-null here because the check at the top already
                                // returned for anything other than "collage" or "cover".
                                switch (type)
                                {
                                    case "collage":
                                        registerTemplate(target);
                                        break;
                                    case "cover":
                                        break;
                                    default:
                                        if (target.delete())
                                        {
                                            Log.d("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("Delete fail: ", target)));
                                        }
                                        break;
                                }
                            }
                        });
                    }
                    catch (Exception e2)
                    {
                        Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(e2)));
                        // Any error while preparing the target file ends the response with 500 and
                        // ignores that part.
                        response.code(500);
                        response.end();
                        return;
                    }
                    Log.i("BC_LOG", part.getFilename());

                    // The reply body is the file name. It is sent when the part starts, before the
                    // part's bytes have been written to disk.
                    response.send(part.getFilename());
                }
            });
        }
    }

    /**
     * Three routes are registered: GET "/" for the list page, GET "/res" for files and zips, and
     * POST "/upload" for uploads. The port 8080 must match the URLs onResume shows. Called once,
     * from onCreate.
     */
    private void startServer()
    {
        server.get("/", collageListHandler);
        server.get("/res", fileRequestHandler);
        server.post("/upload", uploadHandler);
        server.listen(8080);
    }

    /**
     * Called from onDestroy before the base class teardown, so the port is released when the
     * activity goes away.
     */
    private void stopServer()
    {
        server.stop();
    }
}
