/*
 * Provides a text-bubble submenu fragment for picking a fill color, a border color and an opacity
 * for each. Two horizontal grids share one list of color strings, and two tab views supplied by
 * the caller decide which grid is visible and which value the single opacity slider edits. A tap
 * on a grid cell checks that cell, stores the picked color and forwards its string to the
 * ColorChangeListener; slider moves do the same for the active tab's opacity. The tab views must
 * be set before onActivityCreated, which builds the grids, attaches the handlers and then
 * highlights any initial colors set through the setters.
 */
package com.renvivel.ycf.widgetpool.textbubble.submenu;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.renvivel.ycf.R;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ColorSubmenuFragment extends Fragment{


    /**
     * Callbacks for the host. Opacity values are slider progress in 0..100, and colors are passed
     * as the exact strings from colorValues, such as "#ffffffff", not as parsed ints.
     */
    public interface ColorChangeListener{
        void onColorOpacityChanged(int progress);
        void onBorderOpacityChanged(int progress);
        void onColorSelected(String color);
        void onBorderColorSelected(String color);
    }

    private SeekBar opacitySlider;
    private HorizontalGridView colorGridView ;
    private HorizontalGridView borderGridView ;

    private View rootView;

    /**
     * Opacity is kept per tab in the slider's 0..100 range so switching tabs can restore the
     * slider. Both start at full scale, matching the slider's initial progress.
     */
    private int colorOpacity = 100;
    private int borderOpacity = 100;
    /**
     * The initial or last picked colors, as ARGB ints. The default 0 formats to "#00000000", which
     * matches the first entry of colorValues, so with no setter call the first cell of each grid
     * is highlighted.
     */
    private int selectedColor = 0;
    private int selectedBorderColor = 0;

    /**
     * One list backs both grids, so a position means the same color in the fill grid and the
     * border grid.
     */
    private List<String> colorValues;
    private ColorSelectAdapter colorAdapter;
    private ColorSelectAdapter borderAdapter;

    /**
     * Index into colorValues of the checked cell, or -1 after a clear.
     */
    private int selectedColorPosition;
    private int selectedBorderPosition;

    // call back event interface
    private ColorChangeListener colorChangeListener;
    private View opacityContainer;
    private View colorTab;
    private View borderTab;

    /**
     * Forwards grid taps to onColorItemSelected, so a tap and a direct call take the same path,
     * including the listener notification.
     */
    private AdapterView.OnItemClickListener colorItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

            ColorSubmenuFragment.this.onColorItemSelected(view, position);

        }
    };

    private AdapterView.OnItemClickListener borderItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

            ColorSubmenuFragment.this.onBorderItemSelected(view, position);

        }
    };

    /**
     * Shows the fill grid and restores the fill opacity on the shared slider. The tab states are
     * switched before setProgress because a changed progress fires opacityChangeListener, which
     * reads the tab states to decide whose opacity the value belongs to; in the reverse order the
     * fill value would be written into borderOpacity.
     */
    View.OnClickListener colorTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if( colorTab != null )
                colorTab.setSelected(true);
            if( borderTab != null )
                borderTab.setSelected(false);

            if( colorGridView != null)
                colorGridView.setVisibility(View.VISIBLE);
            if( borderGridView != null )
                borderGridView.setVisibility(View.INVISIBLE);

            if( opacitySlider != null){
                opacitySlider.setProgress(colorOpacity);
            }
        }
    };



    /**
     * Border counterpart of colorTabClickListener, showing the border grid and restoring
     * borderOpacity.
     */
    View.OnClickListener borderTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if( colorTab != null )
                colorTab.setSelected(false);
            if( borderTab != null )
                borderTab.setSelected(true);

            if( colorGridView != null)
                colorGridView.setVisibility(View.INVISIBLE);
            if( borderGridView != null )
                borderGridView.setVisibility(View.VISIBLE);


            if( opacitySlider != null){
                opacitySlider.setProgress(borderOpacity);
            }
        }
    };


    /**
     * Formats an ARGB int as '#' followed by eight uppercase hex digits; for example, -1 gives
     * "#FFFFFFFF". gotoColor compares strings case-insensitively, so this matches the lowercase
     * entries in colorValues. Locale.US keeps the digits ASCII.
     */
    public static String toHexColor(int color){
        return String.format(Locale.US, "#%08X", color);
    }

    /**
     * Sends slider changes, including those made by setProgress, to whichever tab is selected. If
     * no listener is set, or no tab is selected, the stored opacities are left unchanged.
     */
    SeekBar.OnSeekBarChangeListener opacityChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if( colorChangeListener != null  ) {
                if( colorTab != null && colorTab.isSelected()){
                    colorOpacity = progress;
                    colorChangeListener.onColorOpacityChanged(progress);
                }

                if( borderTab != null && borderTab.isSelected() ) {

                    borderOpacity = progress;
                    colorChangeListener.onBorderOpacityChanged(progress);

                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Attaches every handler. Any of these views may be missing, so each one is checked first, and
     * the tab handlers are attached only if setTabViews ran earlier.
     */
    private void bindListeners(){
        if( opacitySlider != null){
            opacitySlider.setOnSeekBarChangeListener(opacityChangeListener);
        }

        if( colorGridView != null ){
            colorGridView.setOnItemClickListener(colorItemClickListener);
        }

        if( borderGridView != null ){
            borderGridView.setOnItemClickListener(borderItemClickListener);
        }

        if( colorTab != null ){
            colorTab.setOnClickListener(colorTabClickListener);
        }

        if( borderTab != null ){
            borderTab.setOnClickListener(borderTabClickListener);
        }

    }

    /**
     * Looks up the slider and both grids in rootView, which onCreateView must already have set. It
     * fills the shared color list and builds, for each grid's adapter, one FILL or BORDER
     * ColorItem per color.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews(){
        opacitySlider = (SeekBar)rootView.findViewById(R.id.colorOpacitySlider);
        if( opacitySlider != null ){
            // The slider range 0..100 matches the opacity fields and the values sent to the
            // listener.
            opacitySlider.setMax(100);
            opacitySlider.setProgress(100);
        }
        colorGridView = (HorizontalGridView)rootView.findViewById(R.id.colorSelectGridView);

        // add color
        colorValues = new ArrayList<String>();
        colorValues.add("#00000000");
        colorValues.add("#ffffffff");
        colorValues.add("#ff000000");
        colorValues.add("#ffaa0001");
        colorValues.add("#fff72030");
        colorValues.add("#fffc9900");
        colorValues.add("#ffffba00");
        colorValues.add("#fffffe03");
        colorValues.add("#ff3c7e34");
        colorValues.add("#ff7bf806");
        colorValues.add("#ff0078ff");
        colorValues.add("#ff00afff");
        colorValues.add("#ff380047");
        colorValues.add("#ff4d0a5f");



        List<ColorItem> items = new ArrayList<ColorItem>();

        if( colorValues != null ){
            for(int i=0; i<colorValues.size(); i++){
                items.add(new ColorItem(getActivity(), ColorItem.ItemType.FILL ));
            }
        }

        // bind to adapter
        colorAdapter = new ColorSelectAdapter(getActivity(),items, colorValues, ColorItem.ItemType.FILL);
        if( colorGridView != null )
            colorGridView.setAdapter(colorAdapter);

        borderGridView = (HorizontalGridView)rootView.findViewById(R.id.colorSelectBorderGridView);
        items = new ArrayList<ColorItem>();
        if( colorValues != null ){
            for(int i=0; i<colorValues.size(); i++){
                items.add(new ColorItem(getActivity(), ColorItem.ItemType.BORDER ));
            }
        }

        // bind to adapter
        borderAdapter = new ColorSelectAdapter(getActivity(),items, colorValues, ColorItem.ItemType.BORDER);
        // The border grid starts hidden and the fill tab starts selected, matching the state that
        // colorTabClickListener sets.
        if( borderGridView != null ) {
            borderGridView.setAdapter(borderAdapter);
            borderGridView.setVisibility(View.INVISIBLE);
        }

        if( colorTab != null )
            colorTab.setSelected(true);

        if( borderTab != null )
            borderTab.setSelected(false);

        // Highlighting is posted to run after the current pass so the grids can lay out their
        // children first. The clear methods and the visible-position check only see child views
        // that are attached.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                gotoColor(toHexColor(selectedColor), true);
                gotoBorderColor(toHexColor(selectedBorderColor), true);
            }
        });

    }

    /**
     * Stores the color only; the grid highlight changes through gotoBorderColor or a tap.
     */
    public void setSelectedBorderColor(int color){

        this.selectedBorderColor = color;
    }


    public void setSelectedColor(int color){

        this.selectedColor = color;
    }




    private void releaseResources(){
    }


    /**
     * Clear color selection.
     */
    public void clearColorSelection() {

        // Only attached child views are visited, and each one must be a ColorItem; cells scrolled
        // out of view are not touched here.
        for (int i = 0; i < colorGridView.getChildCount(); i++) {
            ColorItem colorItem = (ColorItem)colorGridView.getChildAt(i);
            colorItem.setChecked(false);

        }

        // -1 marks that no cell is selected.
        selectedColorPosition = -1;

    }

    /**
     * Clear border color selection.
     */
    public void clearBorderSelection() {

        // Same as clearColorSelection, applied to the border grid and selectedBorderPosition.
        for (int i = 0; i < borderGridView.getChildCount(); i++) {
            ColorItem colorItem = (ColorItem)borderGridView.getChildAt(i);
            colorItem.setChecked(false);

        }

        selectedBorderPosition = -1;

    }

    /**
     * Runs after onCreateView, so rootView is set. The views are built before the listeners are
     * bound so that bindListeners sees the widgets that were looked up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        bindListeners();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept because initViews looks up the slider and grids from it later.
        rootView = inflater.inflate(R.layout.text_bubble_submenu_color,container,false);

        opacityContainer = rootView.findViewById(R.id.colorOpacitySliderContainer);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseResources();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();

    }



    /**
     * Go to the given border color.
     *
     * @param gotoColor
     *            the color to select
     * @param smoothScroll
     *            whether to scroll the grid to the selection
     */
    public void gotoBorderColor(final String gotoColor, final boolean smoothScroll) {
        // Nothing happens when the list or the color is null.
        if (colorValues == null || gotoColor == null) {
            return;
        }

        int idx = -1;

        // A linear, case-insensitive search where the first match wins. A color that is not in the
        // list is logged and leaves the current selection unchanged.
        for (int i = 0; i < colorValues.size(); i++) {
            if (gotoColor.equalsIgnoreCase(colorValues.get(i))) {
                idx = i;
                break;
            }
        }

        if (idx == -1) {
            Log.i("BC_LOG", "gotoBorderColor, can't find color: " + gotoColor);
            return;
        }

        // Clearing first leaves only the new cell checked.
        clearBorderSelection();
        selectedBorderPosition = idx;
        if (borderGridView != null) {
            borderGridView.setItemChecked(selectedBorderPosition,true);

            // If the index already lies between the first and last visible positions, nothing
            // scrolls. Otherwise setSelection is posted so it runs after pending layout; for
            // example, with positions 0..5 visible and index 9, setSelection(9) is posted.
            if (smoothScroll) {
                final int firstVisibleItemPos = borderGridView.getFirstVisiblePosition();
                final int lastVisibleItemPos = borderGridView.getLastVisiblePosition();
                if (selectedBorderPosition >= firstVisibleItemPos && selectedBorderPosition <= lastVisibleItemPos) {
                    // Do nothing.
                } else {
                    borderGridView.post(new Runnable() {
                        @Override
                        public void run() {
                            borderGridView.setSelection(selectedBorderPosition);
                        }
                    });
                }
            }
        }
    }

    /**
     * Go to the given color.
     *
     * @param gotoColor
     *            the color to select
     * @param smoothScroll
     *            whether to scroll the grid to the selection
     */
    public void gotoColor(final String gotoColor, final boolean smoothScroll) {
        if (colorValues == null || gotoColor == null)
        {
            return;
        }

        int idx = -1;

        // The same search and highlight steps as gotoBorderColor, applied to the fill grid and
        // selectedColorPosition.
        for (int i = 0; i < colorValues.size(); i++) {
            if (gotoColor.equalsIgnoreCase(colorValues.get(i))) {
                idx = i;
                break;
            }
        }

        if (idx == -1) {
            Log.i("BC_LOG", "gotoColor, can't find color: " + gotoColor);
            return;
        }

        clearColorSelection();
        selectedColorPosition = idx;
        if (colorGridView != null) {
            colorGridView.setItemChecked(selectedColorPosition,true);

            if (smoothScroll) {
                final int firstVisibleItemPos = colorGridView.getFirstVisiblePosition();
                final int lastVisibleItemPos = colorGridView.getLastVisiblePosition();
                if (selectedColorPosition >= firstVisibleItemPos && selectedColorPosition <= lastVisibleItemPos) {
                    // Do nothing.
                } else {
                    colorGridView.post(new Runnable() {
                        @Override
                        public void run() {
                            colorGridView.setSelection(selectedColorPosition);
                        }
                    });
                }
            }
        }
    }


    /**
     * Handles a tap on, or a direct call for, a border cell; a position not below the list size is
     * ignored. Color.parseColor reads the #AARRGGBB form of each entry, so "#ffffffff" is stored
     * as -1, while the original string is what the listener receives.
     */
    public void onBorderItemSelected(View view, int position ){


        if( colorValues != null && position < colorValues.size() ) {

            clearBorderSelection();
            if( borderGridView != null)
                borderGridView.setItemChecked(position, true);
            selectedBorderPosition = position;
            String color = colorValues.get(position);
            int cAsInt = Color.parseColor(color);
            setSelectedBorderColor(cAsInt);
            if (colorChangeListener != null) {
                colorChangeListener.onBorderColorSelected(color);
            }
		}
    }


    /**
     * Fill counterpart of onBorderItemSelected: it stores into selectedColor and reports through
     * onColorSelected.
     */
    public void onColorItemSelected(View view, int position ){


        if( colorValues != null && position < colorValues.size() ) {

            clearColorSelection();
            if( colorGridView != null )
                colorGridView.setItemChecked(position, true);
            selectedColorPosition = position;
            String color = colorValues.get(position);
            int cAsInt = Color.parseColor(color);
            setSelectedColor(cAsInt);
            if (colorChangeListener != null) {
                colorChangeListener.onColorSelected(color);
            }

        }



    }



    /**
     * Without a listener, slider moves change no stored opacity, and color picks are stored but
     * not reported.
     */
    public void setColorChangeListener(ColorChangeListener cl){
        this.colorChangeListener = cl;
    }


    /**
     * Must be called before onActivityCreated for the tabs to get click handlers and their initial
     * selected states. The tabs come from the caller, not from this fragment's layout.
     */
    public void setTabViews(View color, View border){
        this.colorTab = color;
        this.borderTab = border;
    }


}
