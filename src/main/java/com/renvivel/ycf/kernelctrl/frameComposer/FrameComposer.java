/*
 * Builds a framed output bitmap from an edited photo. It gets the photo pixels, applies any known
 * orientation and scales ROI crops back up, then draws a nine-patch frame border, a stretched
 * frame preview and text overlays. The two generate methods differ in where the pixels come from:
 * one asks ViewEngine to render the current develop setting and composes in its callback, the
 * other crops the session's initial image buffer synchronously. Both size the drawing pass with
 * limitSize followed by expandToMin and report through Callback. One shared instance from
 * getInstance holds the Globals that supply Resources for the nine-patch drawable.
 */
package com.renvivel.ycf.kernelctrl.frameComposer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.ROI;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageTextView;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DataEditCenter;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.status.WrappedSessionManager;
import com.renvivel.ycf.kernelctrl.viewengine.EngineResult;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngineCallback;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.widgetpool.frameview.FrameCtrl;
import com.pf.common.utility.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public final class FrameComposer
{
	private final Globals globals;

	private FrameComposer()
	{
		globals = Globals.getInstance();
	}

	/**
	 * The holder class is initialized on the first getInstance call, so the JVM's
	 * class-initialization rules create the instance lazily and once.
	 */
	private static class SingletonHolder
    {
        private static final FrameComposer INSTANCE = new FrameComposer();
    }

    public static FrameComposer getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

	// limit bitmap size, Keep aspect ratio
	public static Point limitSize(final int width, final int height, /*Nullable*/Integer maxSize)
	{
		// A null maxSize means 1024. The longer side is set to maxSize and the other is floored by
		// the same ratio, so 4000x3000 gives ratio 0.256 and 1024x768. Equal sides take the else
		// branch with the same outcome, and sizes already within the limit come back unchanged.
		if(maxSize == null)
		{
			maxSize = 1024;
		}
		final Point point;
		if(Math.max(width,height) > maxSize)
		{
			int newWidth;
			int newHeight;
			if(width > height)
			{
				final double ratio = (double) maxSize / width;
				newWidth = maxSize;
				newHeight = (int) Math.floor(height * ratio);
			}
			else
			{
				final double ratio = (double) maxSize / height;
				newWidth = (int) Math.floor(width * ratio);
				newHeight = maxSize;
			}

			point = new Point(newWidth,newHeight);
		}
		else
		{
			point = new Point(width,height);
		}
		return point;
	}

	/**
	 * Grows a size so its shorter side reaches at least minSize, keeping aspect ratio. A null
	 * minSize returns the size unchanged, and any minSize below 1024 is raised to 1024, so the
	 * result can exceed limitSize's cap.
	 */
	public static Point expandToMin(final int width, final int height, /*Nullable*/Integer minSize)
	{
		Point point;
		if(minSize == null)
		{
			point = new Point(width,height);
		}
		else
		{
			// limit to min1024 anyway.
			if(minSize < 1024)
			{
				minSize = 1024;
			}
			if(Math.min(width, height) < minSize)
			{
				final double wxs = (double) minSize / width;
				final double hxs = (double) minSize / height;
				int newWidth;
				int newHeight;
				// The larger factor belongs to the shorter side, so that side lands exactly on
				// minSize. For 1024x768 and minSize 1024, wxs is 1.0 and hxs is about 1.333,
				// giving 1365x1024 (1024 * 1024 / 768 floored).
				if (wxs > hxs)
				{
					newWidth = minSize;
					newHeight = (int) Math.floor(height * wxs);
				}
				else
				{
					newHeight = minSize;
					newWidth = (int) Math.floor(width * hxs);
				}

				point = new Point(newWidth,newHeight);
			}
			else
			{
				point = new Point(width,height);
			}
		}

		return point;
	}



	/**
	 * Scales the whole source bitmap into dstRect with bitmap filtering; a null source or rect
	 * draws nothing.
	 */
	private void drawStretched(final Canvas canvas, final Rect dstRect,final Bitmap source)
	{
		if(source == null || dstRect == null)
		{
			return;
		}
		final Paint p = new Paint();
		p.setFilterBitmap(true);

		canvas.drawBitmap(source, null/*all*/, dstRect, p);
	}

	/**
	 * Builds a nine-patch chunk from the padding rect in native byte order. The 84-byte buffer
	 * fits exactly what is written: four header bytes plus twenty ints of four bytes each (seven
	 * zeros, four padding values, nine colour entries).
	 */
	public byte[] createNinePatchChunk(Rect padding)
	{
		int NO_COLOR = 1;
		ByteBuffer buffer = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
		buffer.put((byte) 1);  // was translated
		buffer.put((byte) 2);  // div count x
		buffer.put((byte) 2);  // div count y
		buffer.put((byte) 9);  // color count

		buffer.putInt(0);
		buffer.putInt(0);

		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);

		buffer.putInt(0);

		// padding
		buffer.putInt(padding.left);
		// Padding is written as left, right, top, bottom, which is not the Rect's own left, top,
		// right, bottom field order.
		buffer.putInt(padding.right);
		buffer.putInt(padding.top);
		buffer.putInt(padding.bottom);

		// COLOR part
		for (int i = 0; i < 9; i++)
		{
			buffer.putInt(NO_COLOR);
		}

		return buffer.array();
	}


	/**
	 * Draws srcBitmap as a nine-patch stretched to targetCanvasRect. A valid chunk already inside
	 * the bitmap is used as is. Otherwise one is built from frameInfo's rect for the bitmap's own
	 * size, falling back to a rect spanning the whole bitmap when frameInfo returns null.
	 */
	public void renderFrame(Canvas canvas , Rect targetCanvasRect ,Bitmap srcBitmap , FrameCtrl.FrameInfo frameInfo)
	{
		Log.i("FrameComposer","[renderFrame]");
 		byte[] nineBytes = srcBitmap.getNinePatchChunk();

		if(!NinePatch.isNinePatchChunk(nineBytes)){
			int oldWidth = srcBitmap.getWidth();
			int oldHeight = srcBitmap.getHeight();

			Rect oldPadding = frameInfo.getRect(oldWidth , oldHeight);

			if(oldPadding == null){
				oldPadding = new Rect(0,0,oldWidth,oldHeight);
			}

			nineBytes = FrameComposer.getInstance().createNinePatchChunk(oldPadding);
		}

		// An empty Rect is passed as the drawable's padding and the name is null. setBounds must
		// come before draw, because the bounds set the stretched size.
		NinePatchDrawable dr = new NinePatchDrawable(globals.getResources(), srcBitmap, nineBytes, new Rect(), null);
		dr.setFilterBitmap(true);

		dr.setBounds(targetCanvasRect);
		dr.draw(canvas);

	}

	/**
	 * Texts are painted in list order, so later entries cover earlier ones; the list must not be
	 * null, or the for-each loop throws.
	 */
	public void drawTexts(Canvas canvas , List<CollageTextView> collageTextViews)
	{
		for(CollageTextView textView : collageTextViews )
		{
			textView.getTextPainter().draw(canvas);
		}
    }


 	/**
 	 * Renders the photo through ViewEngine at scale 1.0 with the current develop setting and
 	 * engineRoiInfo's ROI, then composes inside the render callback. Each engine outcome maps to
 	 * one Callback call: cancel and error are forwarded, and completion ends in onError if
 	 * rotation fails or in onSuccess with the finished bitmap.
 	 */
 	public void generateBlendedImageDataAsync(final long imageID, final ImageViewer.ImageInfo imageInfo,
											  final ImageLoader.EngineRoiInfo engineRoiInfo, final FrameCtrl.FrameInfo frameInfo,
											  final List<CollageTextView> collageTextViews, final Callback callback)
	{
		Log.i("FrameComposer","[generateBlendedImageDataAsync] imageID = " + imageID);

		final DataEditCenter dataEditCenter = DataEditCenter.getInstance();
		final DevelopSetting curDevelopSetting = dataEditCenter.getDevelopSetting(imageID, false);
			Log.i("FrameComposer","[generateBlendedImageDataAsync] [getCurrentDevSettingAsync] [onComplete] curDevelopSetting = " + curDevelopSetting.toDebugString());
			final ViewEngine.TaskParams taskParams = new ViewEngine.TaskParams(ViewEngine.TaskRole.ROLE_DEFAULT);
			taskParams.roi = engineRoiInfo.roi;

			ViewEngine.getInstance().render(imageID, 1.0, curDevelopSetting, taskParams, new ViewEngineCallback()
			{
				@Override
				public void onComplete(EngineResult engineResult, Object callbackTag)
				{
					ImageBufferWrapper srcImage = engineResult.getBuffer();
					final Bitmap frameBitmap = FrameCtrl.getInstance().getFrameBitmap(frameInfo, FrameCtrl.FrameSourceType.border);

                    // Orientation is applied only when it is known and not zero. The engine buffer
                    // is released whether or not the conversion succeeds, and on failure the frame
                    // bitmap is recycled before the error is reported.
                    if(imageInfo.orientation != UIImageOrientation.ImageUnknownOrientation && imageInfo.orientation != UIImageOrientation.ImageRotate0)
                    {
                        final ImageBufferWrapper rotatedImage = new ImageBufferWrapper();
                        boolean success = rotatedImage.convertFrom(srcImage, imageInfo.orientation);
                        srcImage.release();
                        if(!success)
                        {
                            frameBitmap.recycle();
                            callback.onError("[createBufferFromImageBuffer] failed");
                            return;
                        }

						srcImage = rotatedImage;
                    }

                    final int imageBufferWidth = (int) srcImage.getWidth();
                    final int imageBufferHeight = (int) srcImage.getHeight();
                    Bitmap bitmap = BitmapUtils2.createBitmap(imageBufferWidth, imageBufferHeight, Bitmap.Config.ARGB_8888);

                    srcImage.copyToBitmap(bitmap);
                    srcImage.release();

					int finalWidth = imageBufferWidth;
					int finalHeight = imageBufferHeight;

                    // With an ROI, the rendered crop is scaled so its longer side matches
                    // imageInfo's size on that axis. An 800x600 crop with imageInfo.width 4000
                    // gives rscale 5 and 4000x3000.
                    if(engineRoiInfo.roi != null)
					{
						final double rscale;
						if(finalWidth > finalHeight)
						{
							rscale = (double)imageInfo.width / (double)finalWidth;
						}
						else
						{
							rscale = (double)imageInfo.height / (double)finalHeight;
						}

						finalWidth = (int) Math.round(finalWidth * rscale);
						finalHeight = (int) Math.round(finalHeight * rscale);
						Bitmap scaledBitmap = BitmapUtils2.scaleBitmap(bitmap , finalWidth,finalHeight, true);
						bitmap.recycle();
						bitmap = scaledBitmap;
                    }

					// The drawing size is capped at 1024 on the longer side, then grown until the
					// shorter side reaches the frame bitmap's larger dimension (at least 1024).
					// Continuing 4000x3000 with a 1200x900 frame: limitSize gives 1024x768, and
					// expandToMin with 1200 gives 1600x1200. That differs from 4000x3000, so the
					// scaled branch runs.
					final Point limitedPoint = limitSize(finalWidth, finalHeight, null);
					final Point expandedPoint = expandToMin(limitedPoint.x, limitedPoint.y, Math.max(frameBitmap.getWidth(), frameBitmap.getHeight()));

					final int limitedWidth = expandedPoint.x;
					final int limitedHeight = expandedPoint.y;

					final Bitmap framePreviewBitmap = FrameCtrl.getInstance().getPreviewBitmap(frameInfo);

					// compose
					if(limitedWidth == finalWidth && limitedHeight == finalHeight)
					{
						// no need to scale
						renderFrame(new Canvas(bitmap),new Rect(0,0,finalWidth,finalHeight) , frameBitmap , frameInfo);
						// draw frame preview on the image directly.
						drawStretched(new Canvas(bitmap), FrameCtrl.getInstance().getFrameRect(frameInfo.getIndex()), framePreviewBitmap);

						// Texts are drawn last so they stay above the frame and the preview.
						drawTexts(new Canvas(bitmap) , collageTextViews );
					}
					else
					{
						// compose at the limited size, then scale onto the image
						final Bitmap actualScaledBitmap = BitmapUtils2.createBitmap(limitedWidth, limitedHeight, Bitmap.Config.ARGB_8888);
						renderFrame(new Canvas(actualScaledBitmap), new Rect(0, 0, limitedWidth, limitedHeight), frameBitmap , frameInfo);
						// draw frame preview
						drawStretched(new Canvas(actualScaledBitmap) , FrameCtrl.getInstance().getFrameRect(frameInfo.getIndex()) , framePreviewBitmap);

						drawTexts(new Canvas(actualScaledBitmap) , collageTextViews );

						// The layer is drawn over the photo with filtering and the default
						// source-over mode, so transparent layer pixels leave the photo as it was.
						final Paint p = new Paint();
						p.setFilterBitmap(true);
						new Canvas(bitmap).drawBitmap(actualScaledBitmap, null/*all*/, new Rect(0, 0 , finalWidth , finalHeight), p);
						actualScaledBitmap.recycle();
					}

					// Only the frame bitmap is recycled here; the result bitmap goes to the
					// callback unrecycled.
					frameBitmap.recycle();
					callback.onSuccess(bitmap);
				}

				@Override
				public void onCancel(ViewEngine.TaskCancelType type, String message, Object callbackTag)
				{
					callback.onCancel();
				}

				@Override
				public void onError(String message, Object callbackTag)
				{
					callback.onError(message);
				}
			});
	}

	/**
	 * Does the same composition synchronously from the session's initial image buffer instead of
	 * an engine render, so the Callback call happens before this method returns.
	 */
	public void generateBlendedImageDataFromSession(final long imageID, final ImageViewer.ImageInfo imageInfo,
													final ImageLoader.EngineRoiInfo engineRoiInfo, final FrameCtrl.FrameInfo frameInfo,
													final List<CollageTextView> collageTextViews, final Callback callback)
	{
		Log.i("FrameComposer","[generateBlendedImageDataAsync] imageID = " + imageID);

		final DataEditCenter dataEditCenter = DataEditCenter.getInstance();
		final DevelopSetting curDevelopSetting = dataEditCenter.getDevelopSetting(imageID, false);
		Log.i("FrameComposer","[generateBlendedImageDataAsync] [getCurrentDevSettingAsync] [onComplete] curDevelopSetting = " + curDevelopSetting.toDebugString());
		final ViewEngine.TaskParams taskParams = new ViewEngine.TaskParams(ViewEngine.TaskRole.ROLE_DEFAULT);
		taskParams.roi = engineRoiInfo.roi;

		WrappedSessionManager manager = (WrappedSessionManager) StatusManager.getInstance().getEditState(imageID);
		ImageBufferWrapper sessionPreviewInfo = manager.getOrCreateInitState().getWrapper();
		// A missing buffer reports an error before any bitmap or buffer is allocated, so nothing
		// needs releasing.
		if(sessionPreviewInfo == null  || sessionPreviewInfo.getImageBuffer() == null){
			callback.onError("get large photo from session manager failed!");
			return;
		}

		final int sessionSrcWidth = (int) sessionPreviewInfo.getWidth();
		final int sessionSrcHeight = (int) sessionPreviewInfo.getHeight();
		// These factors map full-image coordinates onto the session buffer. A 4000x3000 image with
		// a 2000x1500 session buffer gives 2.0 for both, so an ROI left of 400 becomes 200.
		final float xScale = (float)imageInfo.width / (float)sessionSrcWidth;
		final float yScale = (float)imageInfo.height / (float)sessionSrcHeight;

        ImageBufferWrapper engineInputBuffer = sessionPreviewInfo;

		if(engineRoiInfo.roi != null) {
			ROI largeRoi = new ROI(engineRoiInfo.roi);
			largeRoi.setLeft((int) (largeRoi.getLeft() / xScale));
			largeRoi.setTop((int) (largeRoi.getTop() / yScale));
			largeRoi.setWidth((int) (largeRoi.getWidth() / xScale));
			largeRoi.setHeight((int) (largeRoi.getHeight() / yScale));

			// The crop is a new buffer owned by this method. sessionPreviewInfo belongs to the
			// session and is never released here.
			engineInputBuffer = new ImageBufferWrapper();
			engineInputBuffer.name = "roi_image";
			engineInputBuffer.cropFrom(sessionPreviewInfo , largeRoi.toNativeRoi());
		}

		final Bitmap frameBitmap = FrameCtrl.getInstance().getFrameBitmap(frameInfo, FrameCtrl.FrameSourceType.border);

		ImageBufferWrapper srcImage = engineInputBuffer;
		if(imageInfo.orientation != UIImageOrientation.ImageUnknownOrientation && imageInfo.orientation != UIImageOrientation.ImageRotate0)
		{
			final ImageBufferWrapper rotatedImage = new ImageBufferWrapper();
			boolean success = rotatedImage.convertFrom(srcImage, imageInfo.orientation);
			// Only buffers created in this method are released; when no ROI crop was made,
			// srcImage is still the session's buffer and is left alone.
			if(srcImage != sessionPreviewInfo)
			{
				srcImage.release();
			}
			if(!success)
			{
				frameBitmap.recycle();
				callback.onError("[createBufferFromImageBuffer] failed");
				return;
			}

			srcImage = rotatedImage;
		}

		final int imageBufferWidth = (int) srcImage.getWidth();
		final int imageBufferHeight = (int) srcImage.getHeight();
		Bitmap bitmap = BitmapUtils2.createBitmap(imageBufferWidth, imageBufferHeight, Bitmap.Config.ARGB_8888);

		srcImage.copyToBitmap(bitmap);

		 if(srcImage != sessionPreviewInfo)
		 {
			 srcImage.release();
		 }

		int finalWidth = imageBufferWidth;
		int finalHeight = imageBufferHeight;

		// Scales the crop back so its longer side equals the session buffer's size on that axis. A
		// 500x375 crop with a 2000-wide session buffer gives rscale 4 and 2000x1500.
		if(engineRoiInfo.roi != null)
		{
			final double rscale;
			if(finalWidth > finalHeight)
			{
				rscale = (double)sessionSrcWidth / (double)finalWidth;
			}
			else
			{
				rscale = (double)sessionSrcHeight / (double)finalHeight;
			}

			finalWidth = (int) Math.round(finalWidth * rscale);
			finalHeight = (int) Math.round(finalHeight * rscale);
			Bitmap scaledBitmap = BitmapUtils2.scaleBitmap(bitmap , finalWidth,finalHeight, true);
			bitmap.recycle();
			bitmap = scaledBitmap;
		}

		final Point limitedPoint = limitSize(finalWidth, finalHeight, null);
		final Point expandedPoint = expandToMin(limitedPoint.x, limitedPoint.y, Math.max(frameBitmap.getWidth(), frameBitmap.getHeight()));

		final int limitedWidth = expandedPoint.x;
		final int limitedHeight = expandedPoint.y;

		final Bitmap framePreviewBitmap = FrameCtrl.getInstance().getPreviewBitmap(frameInfo);

		// compose
		if(limitedWidth == finalWidth && limitedHeight == finalHeight)
		{
			// no need to scale
			renderFrame(new Canvas(bitmap),new Rect(0,0,finalWidth,finalHeight) , frameBitmap , frameInfo);
			// draw frame preview on the image directly.
			drawStretched(new Canvas(bitmap), FrameCtrl.getInstance().getFrameRect(frameInfo.getIndex()), framePreviewBitmap);

			drawTexts(new Canvas(bitmap) , collageTextViews );
		}
		else
		{
			// compose at the limited size, then scale onto the image
			final Bitmap actualScaledBitmap = BitmapUtils2.createBitmap(limitedWidth, limitedHeight, frameBitmap.getConfig());
			renderFrame(new Canvas(actualScaledBitmap), new Rect(0, 0, limitedWidth, limitedHeight), frameBitmap , frameInfo);
			// draw frame preview
			drawStretched(new Canvas(actualScaledBitmap) , FrameCtrl.getInstance().getFrameRect(frameInfo.getIndex()) , framePreviewBitmap);

			drawTexts(new Canvas(actualScaledBitmap) , collageTextViews );

			final Paint p = new Paint();
			p.setFilterBitmap(true);
			new Canvas(bitmap).drawBitmap(actualScaledBitmap, null/*all*/, new Rect(0, 0 , finalWidth , finalHeight), p);
			actualScaledBitmap.recycle();
		}

		frameBitmap.recycle();
		callback.onSuccess(bitmap);
	}

	/**
	 * Result channel for the generate methods. Each path through them that returns normally ends
	 * in one of these calls, and onSuccess carries the composed bitmap.
	 */
	public interface Callback
	{
		void onSuccess(final Bitmap bitmap);
		void onCancel();
		void onError(final String message);
	}
}
