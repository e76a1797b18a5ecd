/*
 * ImageView that outlines eyes that are closed in a processed photo but open in a reference shot.
 * A caller sets the source data and, optionally, the reference eye list through setEyeBorder, then
 * calls processBitmap, which hands the bitmap to a PerfectShotProcessor. drawPerfectShot strokes a
 * rectangle around each such eye directly on the given bitmap, then posts a DrawCompleteTask to
 * the view. Without source data nothing is processed or drawn.
 */
package com.renvivel.ycf.widgetpool.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torletro.youperfect.jniproxy.EyeInfo;
import com.torletro.youperfect.jniproxy.EyePoint;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.VenusHelper;
import com.pf.common.utility.Log;

import java.util.ArrayList;

public class PerfectShotImageViewer extends ImageView{
    /**
     * Eyes from the reference shot. They are matched to the current eyes by list index only.
     */
    ArrayList<EyeInfo> referenceEyeInfoList;
    private boolean drawEyeBorder = false;
    RenderCallback renderCallback;
    private VenusHelper.SourceDataWrapper sourceData;

    public interface RenderCallback{
        void onRenderDone();
    }

    public PerfectShotImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Drops the source data and recycles the bitmap of the current drawable. If there is no
     * drawable, or it isn't a BitmapDrawable, the resulting exception is silently ignored.
     */
    public void recycleBitmap(){
        if(sourceData != null){
            sourceData = null;
        }

        try{
            BitmapDrawable bitmapDrawable = (BitmapDrawable)this.getDrawable();
            bitmapDrawable.getBitmap().recycle();
        }catch (Exception e){
        }
    }

    public void setRenderCallback(RenderCallback callback){
        this.renderCallback = callback;
    }

    public void setSourceData(VenusHelper.SourceDataWrapper sourceData){
        this.sourceData = sourceData;
    }

    /**
     * Eyes are outlined only when drawEyeBorder is set and a reference list is given.
     */
    public void setEyeBorder(boolean drawEyeBorder, ArrayList<EyeInfo> referenceEyeInfoList){
        this.drawEyeBorder = drawEyeBorder;
        this.referenceEyeInfoList = referenceEyeInfoList;
    }

    public Bitmap getPerfectShotBitmap(boolean draw){
        return null;
    }

    public void processBitmap(Bitmap bitmap){
        // Without source data the bitmap is only logged and dropped, so setSourceData must be
        // called first.
        if(sourceData == null){
            Log.d("BC_LOG", "mSourceDataWrapper == null");
        }
        else {
            (new PerfectShotProcessor(this)).execute(bitmap).addCallback(new ProcessCallback(this));
        }
    }

    final void drawPerfectShot(Bitmap bitmap){
        Log.d("BC_LOG", "[drawPerfectShotBitmap] Enter");
        // Nothing is drawn or posted unless the source data, its face rect list and the bitmap are
        // all present.
        if(sourceData != null && sourceData.getFaceRectList() != null &&bitmap != null){
            Log.d("BC_LOG", "[drawPerfectShotBitmap] ImageId :"+sourceData.getImageId()+", hashCode :"+sourceData.hashCode());

            if(drawEyeBorder){
                // Any failure while drawing, such as Canvas rejecting an immutable bitmap, is
                // reported, and the bitmap is still posted.
                try{
                    ArrayList<EyeInfo> eyeInfoList = sourceData.getEyeInfoList();
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    paint.setColor(Globals.getColorCompat(R.color.spot_detect_detecting));
                    paint.setStrokeWidth(Globals.getInstance().getResources().getDimension(R.dimen.t1dp));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setAntiAlias(true);
                    Log.d("BC_LOG", "[drawPerfectShotBitmap] Eye info count :"+eyeInfoList.size());
                    if(referenceEyeInfoList != null){
                        for(int i = 0; i < eyeInfoList.size(); ++i){
                            EyeInfo eye = eyeInfoList.get(i);
                            EyeInfo eyeOld = null;
                            // Current eyes beyond the end of the reference list get a null
                            // reference and are never outlined.
                            if (i < referenceEyeInfoList.size()) {
                                eyeOld = referenceEyeInfoList.get(i);
                            }
                            Log.d("BC_LOG", "[drawPerfectShotBitmap] isEyeClose :"+eye.isEyeClosed());
                            if(eye.isEyeClosed()  == true && eyeOld != null && eyeOld.isEyeClosed() == false){
                                //Drawing proceed only when the eye is closed here but open in the reference

                                EyePoint leftup = eye.getEyeRect().getLeftTop();
                                EyePoint rightup = eye.getEyeRect().getRightTop();
                                EyePoint leftdown = eye.getEyeRect().getLeftBottom();
                                EyePoint rightdown = eye.getEyeRect().getRightBottom();

                                //Getting top-left and bottome-right corner
                                RectF r = new RectF();
                                // The box spans the extremes of the four corners, so a tilted eye
                                // is fully enclosed. For example, corners left-top (10,20),
                                // right-top (30,18), left-bottom (12,40) and right-bottom (32,41)
                                // give left 10, top 18, right 32 and bottom 41.
                                r.left = Math.min(leftup.getX(), leftdown.getX());
                                r.top = Math.min(leftup.getY(), rightup.getY());
                                r.right = Math.max(rightup.getX(), rightdown.getX());
                                r.bottom = Math.max(leftdown.getY(), rightdown.getY());

                                canvas.drawRect(r, paint);


                            }
                        }
                    }
                }catch(Exception e){
                    Globals.reportException(e);
                }
            }else{
                Log.d("BC_LOG", "[drawPerfectShotBitmap] Don't need to draw eye border");
            }

            final Bitmap finalBitmap = bitmap;
            // Completion is posted to the view's message queue rather than run inline, so it runs
            // on the UI thread.
            post(new DrawCompleteTask(this, finalBitmap));
        }
        Log.d("BC_LOG", "[drawPerfectShotBitmap] Leave");
    }
}
