/*
 * Wires up an inflated layout of twelve sign views for one horoscope tag. The matching sign is
 * marked selected and disabled, and the other views become links to post detail screens once the
 * list of post ids arrives from the network. Construction goes through create, which inflates the
 * ViewStub; the constructor then tags each view with its upper-case sign name, highlights the
 * current sign and starts the asynchronous post request. Logging data set through setLogInfo is
 * read at click time, so it may be supplied after create returns.
 */
package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.clflurry.PostEvent;
import com.torletro.beautycircle.model.Tags;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.pf.common.utility.PromisedTask;

import java.util.Iterator;

public class HoroscopeView {

    /**
     * Source and target details copied into the PostEvent that is built when a sign is clicked.
     */
    public static class HoroscopeLogInfo {
        public Long sourceId;
        public String sourceType;
        public String category;
        public Long targetId;
        public String targetType;
    }

    protected final Activity activity;
    protected final View ariesView, taurusView, geminiView, cancerView;
    protected final View leoView, virgoView, libraView, scorpioView;
    protected final View sagittariusView, capricornView, aquariusView, piscesView;
    /**
     * Order matters: bindItemClicks hands out post ids in this order, so the first id in the
     * response goes to the Aquarius view, not Aries.
     */
    protected final View[] signViews;
    protected final Tags.HoroscopeTag horoscope;

    private HoroscopeLogInfo logInfo;

    /**
     * Every findViewById result is dereferenced at once, so the inflated layout must contain all
     * twelve sign ids. The tag set on each view is the same string findSignView matches, and it
     * later becomes the click event label.
     */
    private HoroscopeView(Activity activity, View horoscopeLayout, Tags.HoroscopeTag horoscope) {
        this.horoscope = horoscope;
        this.activity = activity;
        this.ariesView = horoscopeLayout.findViewById(BeautyCircleResourceIds.bc_horo_aries);
        this.ariesView.setTag("ARIES");
        this.taurusView = horoscopeLayout.findViewById(BeautyCircleResourceIds.bc_horo_taurus);
        this.taurusView.setTag("TAURUS");
        this.geminiView = horoscopeLayout.findViewById(BeautyCircleResourceIds.bc_horo_gemini);
        this.geminiView.setTag("GEMINI");
        this.cancerView = horoscopeLayout.findViewById(BeautyCircleResourceIds.bc_horo_cancer);
        this.cancerView.setTag("CANCER");
        this.leoView = horoscopeLayout.findViewById(BeautyCircleResourceIds.bc_horo_leo);
        this.leoView.setTag("LEO");
        this.virgoView = horoscopeLayout.findViewById(BeautyCircleResourceIds.bc_horo_virgo);
        this.virgoView.setTag("VIRGO");
        this.libraView = horoscopeLayout.findViewById(BeautyCircleResourceIds.bc_horo_libra);
        this.libraView.setTag("LIBRA");
        this.scorpioView = horoscopeLayout.findViewById(BeautyCircleResourceIds.bc_horo_scorpio);
        this.scorpioView.setTag("SCORPIO");
        this.sagittariusView = horoscopeLayout.findViewById(BeautyCircleResourceIds.bc_horo_sagittarius);
        this.sagittariusView.setTag("SAGITTARIUS");
        this.capricornView = horoscopeLayout.findViewById(BeautyCircleResourceIds.bc_horo_capricorn);
        this.capricornView.setTag("CAPRICORN");
        this.aquariusView = horoscopeLayout.findViewById(BeautyCircleResourceIds.bc_horo_aquarius);
        this.aquariusView.setTag("AQUARIUS");
        this.piscesView = horoscopeLayout.findViewById(BeautyCircleResourceIds.bc_horo_pisces);
        this.piscesView.setTag("PISCES");
        this.signViews = new View[]{
            aquariusView,
            piscesView,
            ariesView,
            taurusView,
            geminiView,
            cancerView,
            leoView,
            virgoView,
            libraView,
            scorpioView,
            sagittariusView,
            capricornView,
        };
        applySelectedSign();
        bindItemClicks();
    }

    /**
     * Returns null instead of inflating when any argument or the horoscope id is null. A ViewStub
     * removes itself from its parent when inflated, so the same stub cannot be passed here a
     * second time.
     */
    public static HoroscopeView create(
        Activity activity, ViewStub viewStub, Tags.HoroscopeTag horoscope) {
        if (activity == null || viewStub == null || horoscope == null || horoscope.horoscopeId == null) {
            return null;
        }
        View inflateView = viewStub.inflate();
        return new HoroscopeView(activity, inflateView, horoscope);
    }

    /**
     * Maps a sign name, matched case-sensitively, to its view. Null or any other string gives
     * null, which leaves no view selected.
     */
    private View findSignView(String signString) {
        if (signString == null) {
            return null;
        }
        switch (signString) {
            case "ARIES":
                return ariesView;
            case "TAURUS":
                return taurusView;
            case "GEMINI":
                return geminiView;
            case "CANCER":
                return cancerView;
            case "LEO":
                return leoView;
            case "VIRGO":
                return virgoView;
            case "LIBRA":
                return libraView;
            case "SCORPIO":
                return scorpioView;
            case "SAGITTARIUS":
                return sagittariusView;
            case "CAPRICORN":
                return capricornView;
            case "AQUARIUS":
                return aquariusView;
            case "PISCES":
                return piscesView;
            default:
                return null;
        }
    }

    /**
     * Pairs the returned ids with signViews one by one. If fewer than twelve ids come back, the
     * remaining views get no listener, and ids beyond twelve are ignored. A null id still uses up
     * its view, which stays without a listener. A null result or result list leaves every view
     * without one.
     */
    private void bindItemClicks() {
        Long horoId = horoscope.horoscopeId;
        if (horoId == null) {
            return;
        }
        NetworkPost.listHoroscopePosts(horoId).done(new PromisedTask.TaskCallback<ListResult<Long>>() {
            @Override
            protected void onDone(ListResult<Long> result) {
                if (result != null && result.results != null) {
                    Iterator<Long> postIterator = result.results.iterator();
                    for (View ele : signViews) {
                        if (postIterator.hasNext()) {
                            final Long postId = postIterator.next();
                            if (postId != null) {
                                // The view's tag, such as "LEO", is captured as the event label
                                // for this click.
                                final String eventLabel = ele.getTag().toString();
                                ele.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A PostEvent is built only when log info was provided;
                                        // the post detail opens either way.
                                        if (logInfo != null){
                                            new PostEvent("postview", "horoscope", postId,
                                                    logInfo.sourceId, logInfo.sourceType, null, null, null, null, null, logInfo.category, eventLabel, logInfo.targetId, logInfo.targetType);
                                        }
                                        Intents.openPostDetail(activity, postId, true, 0, null, null, "Horoscope_Looks");
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The current sign is marked selected for styling and disabled, so it does not respond to taps
     * even if bindItemClicks later attaches a listener to it.
     */
    private void applySelectedSign() {
        View v = findSignView(horoscope.horoscopeType);
        if (v != null) {
            v.setSelected(true);
            v.setEnabled(false);
        }
    }

    public void setLogInfo(HoroscopeLogInfo logInfo) {
        this.logInfo = logInfo;
    }
}
