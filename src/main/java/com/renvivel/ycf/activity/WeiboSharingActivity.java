package com.renvivel.ycf.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.pf.common.utility.Log;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

import java.io.File;

public final class WeiboSharingActivity extends BaseActivity implements IWeiboHandler.Response {
    /**
     * Read once when the class is initialized, so com.renvivel.ycf.Globals must already have its
     * instance and resources by then.
     */
    private static final String weiboAppKey = Globals.getInstance().getResources().getString(R.string.share_weibo_app_key);

    private IWeiboShareAPI weiboApi;
    private String mimeType;
    private File shareFile;
    private Toast toast;
    /**
     * Guards against sending twice, and is kept in the saved state under IS_SENT_TO_WEIBO.
     */
    private boolean sentToWeibo = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createLayout(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        weiboApi = WeiboShareSDK.createWeiboAPI(this, weiboAppKey);
        // A non-null saved state means the activity was recreated, so the launch intent is handed
        // to the SDK to deliver any reply to onResponse.
        if (savedInstanceState != null) {
        	sentToWeibo = savedInstanceState.getBoolean("IS_SENT_TO_WEIBO");
        	weiboApi.handleWeiboResponse(getIntent(), this);
		}
        // sentToWeibo is checked first, so a restored activity skips the network check and its
        // toast and just finishes.
        if (!sentToWeibo && isNetworkAvailable()) {
		    Log.d("BC_LOG", "onCreate registerApp:" + weiboApi.registerApp());
		    readIntentExtras();
		    sendToWeibo();
		    // Set even when sendToWeibo sent nothing because of the checks inside it.
		    sentToWeibo = true;
		} else {
			finish();
		}
	}

    private FrameLayout createLayout() {
        FrameLayout frameLayout = new FrameLayout(this);
        // A tap anywhere closes the screen.
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        return frameLayout;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putBoolean("IS_SENT_TO_WEIBO", sentToWeibo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sentToWeibo = savedInstanceState.getBoolean("IS_SENT_TO_WEIBO");
    }

    /**
     * Both extras are required. If either is missing, mimeType stays null and sendToWeibo sends
     * nothing, which leaves the transparent screen open until it is tapped.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String mimeType = extras.getString("mimeType");
            String url = extras.getString("url");
            if (mimeType != null && url != null) {
                shareFile = new File(url);
                this.mimeType = mimeType;	
            }
        }
    }
    
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
        	showToast(R.string.network_not_available);
        	return false;
        }
        return true;
    }

    public void sendToWeibo() {
        Log.d("BC_LOG", "sendToWeibo isWeiboAppInstalled:" + weiboApi.isWeiboAppInstalled());
        Log.d("BC_LOG", "sendToWeibo isWeiboAppSupportAPI:" + weiboApi.isWeiboAppSupportAPI());
        // Sends only when the installed Weibo app supports the API at level 10351 or above and a
        // MIME type was read. Otherwise nothing is sent and no response arrives.
        if ((weiboApi.isWeiboAppSupportAPI()) && (weiboApi.getWeiboAppSupportAPI() >= 10351) && mimeType != null){
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.textObject = createTextObject();
            // Any other MIME type sends the text alone, and the image is also left out when its
            // file is missing.
            if (mimeType.equals("image/*")) {
                ImageObject imageObject = createImageObject();
                if (imageObject != null) {
                    weiboMessage.imageObject = imageObject;
                }
            }
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds serves as the request's transaction string.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            Log.d("BC_LOG", "sendToWeibo sendRequest:");
            weiboApi.sendRequest(this, request);
        }
    }

    private ImageObject createImageObject() {
        if (shareFile != null && shareFile.exists()) {
            ImageObject imageObject = new ImageObject();
            // Decodes the whole file into a bitmap through BitmapDrawable.createFromPath.
            imageObject.setImageObject(((BitmapDrawable) BitmapDrawable.createFromPath(shareFile.getPath())).getBitmap());
            return imageObject;
        } else {
            return null;
        }
    }

    private TextObject createTextObject() {
        TextObject textObject = new TextObject();
        textObject.text = getString(R.string.share_created_4_weibo);
        return textObject;
    }

    private void showToast(int messageResourceId) {
        // Cancels the previous toast so that messages replace each other rather than queue.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, messageResourceId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        Log.d("BC_LOG", "onResponse: " + baseResp.errCode);
        // A cancel shows no toast, and codes not listed here simply finish.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Log.d("BC_LOG", "onResponse errCode:ERR_OK");
                showToast(R.string.share_uploaded);
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Log.e("BC_LOG", "onResponse errCode:ERR_CANCEL");
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Log.d("BC_LOG", "onResponse errCode:ERR_FAIL");
                showToast(R.string.share_upload_error);
                break;
        }

        // Every response finishes the activity, whatever its code.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replies from the Weibo app arrive here as a new intent while this activity is still
        // alive.
        weiboApi.handleWeiboResponse(intent, this);
        Log.d("BC_LOG", "onNewIntent");
    }

    @Override
    protected void onRestart() {
        // Returning to this screen after it was stopped, for example on the way back from the
        // Weibo app, closes it.
        super.onRestart();
        Log.d("BC_LOG", "onRestart");
        finish();
    }
}
