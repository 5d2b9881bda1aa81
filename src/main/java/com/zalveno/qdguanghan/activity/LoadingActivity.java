/*
 * Runs the splash screen: it registers the device, then fetches a token, logs in and loads ad
 * data, shows at most one image or video ad, and then starts MainActivity and closes itself.
 * Protocol results reach onProtocolSucceed and the two failure callbacks through protocolHandler,
 * and every failure falls back to continueLoading. A delayed message 1 on handler is the usual
 * exit, and the video, splash container and home-key paths cancel it. CHANNEL_ZNDS opens a splash
 * ad container first and keeps the ad data in adsData until showDefaultLogo clears logoPending;
 * other channels handle ads as soon as they arrive.
 */
package com.zalveno.qdguanghan.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.dangbei.euthenia.manager.OnAdDisplayListener;
import com.dangbei.euthenia.ui.IAdContainer;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.model.GetADsData.Content;
import com.zalveno.appbase.prj.bmtv.model.GetContentTVPlayUrlData;
import com.zalveno.appbase.prj.bmtv.model.TVGetTokenData;
import com.zalveno.appbase.prj.bmtv.model.TVLoginData;
import com.zalveno.appbase.prj.bmtv.model.TVRegistrationData;
import com.zalveno.appbase.prj.bmtv.protocol.GetADs;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentTVPlayUrl;
import com.zalveno.appbase.prj.bmtv.protocol.TVGetToken;
import com.zalveno.appbase.prj.bmtv.protocol.TVLogin;
import com.zalveno.appbase.prj.bmtv.protocol.TVRegistration;
import com.zalveno.appbase.utils.Log;
import com.zalveno.appbase.volley.AppBaseRetryPolicy;
import com.zalveno.cocos.CocosImageCache;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.CustomVideoView;
import com.zalveno.tools.SpecialKeyListener;

import java.io.File;

import net.wellenia.tools.AutoLocationManager;

public class LoadingActivity extends ActivityBase implements
		IAppBaseCallback {

	/**
	 * Runs on the main thread: message 1 opens MainActivity and finishes unless the activity is
	 * paused, and message 2 carries a Bitmap decoded on the ad worker thread and shows it in
	 * adImage.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            switch(msg.what) {
                case 1:
                    if (paused) {
                        return;
                    }
                    // Removes other queued exits, because continueLoading and loadAdImage can each
                    // post message 1, so MainActivity is started once.
                    removeMessages(1);
                    openMainActivity();
                    finish();
                    break;
                case 2:
                    adImage.setVisibility(View.VISIBLE);
                    adImage.setImageBitmap((Bitmap) msg.obj);
                    break;
            }

		}
	};

	private FrameLayout defaultLogoFrame;
	private View defaultLogoLayout;
	private ImageView loadingCircle;
	private RelativeLayout startLayout;
	private CustomVideoView videoView;
	private ImageView adImage;
	
	private ObjectAnimator rotateAnimator;
	private GetADsData.Content imageAdContent;
	private GetADsData.Content videoAdContent;
	private SpecialKeyListener keyListener2;

	/**
	 * Set in onPause and cleared in onResume; read by the handler and by the ad download thread.
	 */
	private boolean paused = false;
	/**
	 * Set by the home-key listener; onStop then drops both pending handler messages.
	 */
	private boolean homeKeyPressed = false;
	/**
	 * Ad data held only on the CHANNEL_ZNDS path, where it waits for showDefaultLogo before
	 * handleAds reads it.
	 */
	private GetADsData adsData;
	/**
	 * First request of the chain, built in onCreate, executed on each onResume, then cancelled and
	 * cleared in onDestroy.
	 */
	private TVRegistration registration;
	/**
	 * Delivers protocol results to this activity's IAppBaseCallback methods.
	 */
	private AppBaseHandler protocolHandler;

	/**
	 * Posts the exit message; with 2000 ms MainActivity opens two seconds later unless something
	 * removes the message first.
	 */
	private void postFinishDelayed(long delay) {
		handler.sendEmptyMessageDelayed(1, delay);
	}

	/**
	 * Stays true until showDefaultLogo runs; on CHANNEL_ZNDS it holds back both ad handling and
	 * the image download.
	 */
	private boolean logoPending = true;
	/**
	 * Plays the ad video from the URL that GetContentTVPlayUrl returned; on completion the pending
	 * exit is removed, so MainActivity opens once and at that moment.
	 */
	private void playVideo(String url) {
		videoView.setVideoURI(Uri.parse(url));
		videoView.setVisibility(View.VISIBLE);
        videoView.setOnCompletionListener(mp -> {
            Log.i("TAG", "ontest:onCompletion ");
            handler.removeMessages(1);
            openMainActivity();
            finish();
        });
        videoView.start();
	}
	
	/**
	 * Hides the spinner layout, downloads the ad image on a worker thread and passes the decoded
	 * bitmap to the handler as message 2. On CHANNEL_ZNDS the download starts only after
	 * logoPending is false. In every case the exit is scheduled 2000 ms after this call, so the
	 * image stays up only for what remains of those two seconds once the download ends.
	 */
	private void loadAdImage(String url) {
		startLayout.setVisibility(View.INVISIBLE);
        if(Config.getInstance().getChannelEnum()!=ChannelEnum.CHANNEL_ZNDS
                ||logoPending==false){
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap;
				try {
					// Integer.MIN_VALUE requests the original image size
					File imageFile = Glide.with(getApplicationContext()).load(url)
							.downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
							.get();
					// Skips decoding if the screen was paused while the download ran.
					if (paused) {
						return;
					}
					bitmap = CocosImageCache.getInstance().readFileToBitmap(
							imageFile.getAbsolutePath());
					// Views may only be changed on the main thread, so the bitmap is sent through
					// the handler and not set here.
					Message message = handler.obtainMessage(2);
					message.obj = bitmap;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
        }
		postFinishDelayed(2000);
	}
	/**
	 * Called when the splash ad container fails: shows the logo frame, hides the default logo
	 * layout and handles the ad data now if it has already arrived. logoPending must be cleared
	 * first, because loadAdImage checks it.
	 */
	private void showDefaultLogo(){
        defaultLogoFrame.setVisibility(View.VISIBLE);
        defaultLogoLayout.setVisibility(View.GONE);
        logoPending=false;
        if(adsData!=null) {
            handleAds();
        }
    }
	
	private void openMainActivity() {
        Intent intent = new Intent(LoadingActivity.this,MainActivity.class);
        startActivity(intent);
	}
	
	/**
	 * Binds the views; this must run before the spinner, the splash container or any callback uses
	 * these fields.
	 */
	private void initViews() {
        loadingCircle = (ImageView) findViewById(R.id.ig_circle);
        startLayout = (RelativeLayout) findViewById(R.id.rl_start);
        defaultLogoFrame = (FrameLayout) findViewById(R.id.fl_defaultLogo);
        videoView = (CustomVideoView) findViewById(R.id.mvideoview);
        adImage = (ImageView) findViewById(R.id.iv_ad);
        defaultLogoLayout=findViewById(R.id.ll_defaultLogo);
		// 判断频道，若为指定频道 则分开 处理
		switch (Config.getInstance().getChannelEnum()) {
		case CHANNEL_SKYWORTH:
		case CHANNEL_TOGIC:
		case CHANNEL_GGXDS:
		case CHANNEL_BFGW:
		case CHANNEL_EJQ:
        case CHANNEL_JYG:
        case CHANNEL_NEWTV:
        case CHANNEL_GITV:
        case CHANNEL_HWSD:
			defaultLogoLayout.setVisibility(View.GONE);
			break;

		}
	}

    /**
     * A home-key press sets homeKeyPressed and finishes; the listener is registered in onResume
     * and unregistered in onStop.
     */
    private void initKeyListener() {
        keyListener2 = new SpecialKeyListener(this);
        keyListener2.setOnHomeKeyPressListener(new SpecialKeyListener.OnHomeKeyPressListener() {
            @Override
            public void onHomeKeyPressed() {
                homeKeyPressed = true;
                finish();
            }

            public void onHomeKeyLongPressed() {
            }

        });
	}

	/**
	 * Setting the field to null lets continueLoading start a new spinner the next time it runs.
	 */
	private void cancelRotateAnimation() {
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
			rotateAnimator.setTarget(null);
			rotateAnimator = null;
		}
	}

	/**
	 * Turns loadingCircle from 0 to -360 degrees every 1100 ms at constant speed, repeating
	 * without end, then shows the logo frame and the spinner layout.
	 */
	private void startRotateAnimation() {
		PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder
				.ofFloat("rotation", 0f, -360f);
		rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(
				loadingCircle, propertyValuesHolder).setDuration(1100);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		rotateAnimator.setInterpolator(linearInterpolator);
		rotateAnimator.setRepeatCount(Animation.INFINITE);
		rotateAnimator.start();
		defaultLogoFrame.setVisibility(View.VISIBLE);
		startLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Fallback when there is no ad to show or a request failed: starts the spinner if none is
	 * running, hides the logo frame on CHANNEL_ZNDS, schedules the exit in 2000 ms and starts
	 * loading the home menu.
	 */
	private void continueLoading() {
		if (rotateAnimator==null) 
		{
			startRotateAnimation();
		}
        if(Config.getInstance().getChannelEnum() == ChannelEnum.CHANNEL_ZNDS){
            defaultLogoFrame.setVisibility(View.INVISIBLE);
        }
		postFinishDelayed(2000);
		preloadHomeData();
	}

	/**
	 * Takes the first usable ad in list order. A type "55" entry with a non-empty image URL loads
	 * that image, a type "56" entry requests a play URL for its content id, and if neither occurs
	 * continueLoading runs. For example, given a "55" entry with an empty URL followed by a "56"
	 * entry, the first is passed over and the video is requested.
	 */
	private void handleAds() {
		if (adsData == null) {
			return;
		}
		for (Content content : adsData.getContents()) {
			if ("55".equals(content.getType())) {
                imageAdContent = content;
                if(imageAdContent.getImageUrl() != null && !imageAdContent.getImageUrl().equals("")) {
                    String url = imageAdContent.getImageUrl();
                    loadAdImage(url);
                    return;
                }
			}
			
			if ("56".equals(content.getType())) {
				videoAdContent = content;
                String url =videoAdContent.getContentId();
                GetContentTVPlayUrl getContentTVPlayUrl = new GetContentTVPlayUrl(getBaseContext(),Config.getInstance());
                // The result comes back through onProtocolSucceed, which calls playVideo.
                getContentTVPlayUrl.setContentId(url).execute(protocolHandler);
                return;
			}
		}
		continueLoading();
	}

	private void preloadHomeData() {
		HomeDataKeeper.getInstance(getApplicationContext()).requestMenu();
	}

	private void requestLogin() {
		TVLogin tvLogin = new TVLogin(getBaseContext(),Config.getInstance());
		tvLogin.execute(protocolHandler);
	}

	// --------------------------------------------------------------------------------
	// 网络接口回调
	// --------------------------------------------------------------------------------
	@Override
	public void onProtocolSucceed(IProtocol protocol) {
		// Drives the request chain: a registration result leads to the token request, and the
		// token leads to login and the ads request together. Login and play-URL results fall
		// through to preloadHomeData at the end, while ads results and any other protocol return
		// before it.
		Log.d("LoadingActivity", "onProtocolSucceed..." + protocol.getClass().getSimpleName());
		if (protocol instanceof TVRegistration) {
			// register succeed, get token & ads & login
			AutoLocationManager.getInstance().refresh();
			// Marks the step as done by storing "1" under the model class name.
			DataManager.getInstance().put(
					TVRegistrationData.class.getName(), "1");
			TVGetToken tvGetToken = new TVGetToken(getBaseContext(),Config.getInstance());
			tvGetToken.execute(protocolHandler);
			return;
		}

		if (protocol instanceof TVGetToken) {
			DataManager.getInstance().put(
					TVGetTokenData.class.getName(), "1");
			// Login and the ads request run in parallel, so their results can arrive in either
			// order.
			requestLogin();
			GetADs getADs = new GetADs(getBaseContext(),Config.getInstance());
			getADs.execute(protocolHandler);
			return;
		}

		if (protocol instanceof TVLogin) {
			DataManager.getInstance().put(
					TVLoginData.class.getName(), "1");
		}
        else if(protocol instanceof GetContentTVPlayUrl){
            // Starts the ad video and then falls through to preload home data as well.
            playVideo(((GetContentTVPlayUrlData)protocol.getData()).getDetailInfo().getPlayUrl());
        }
        else if (protocol instanceof GetADs) {
			DataManager.getInstance().put(
					GetADsData.class.getName(), protocol.getData());
			GetADsData adsData = (GetADsData) protocol.getData();
            // The same ad scan as handleAds, run at once on every channel except CHANNEL_ZNDS.
            if(Config.getInstance().getChannelEnum()!= ChannelEnum.CHANNEL_ZNDS){
                for(Content content :adsData.getContents()) {
                    if ("55".equals(content.getType())) {
                        imageAdContent = content;
                        if(imageAdContent.getImageUrl() != null && !imageAdContent.getImageUrl().equals("")) {
                            String url = imageAdContent.getImageUrl();
                            loadAdImage(url);
                            return;
                        }
                    }

                    if ("56".equals(content.getType())) {
                        videoAdContent = content;
                        String url =videoAdContent.getContentId();
                        GetContentTVPlayUrl getContentTVPlayUrl = new GetContentTVPlayUrl(getBaseContext(),Config.getInstance());
                        getContentTVPlayUrl.setContentId(url).execute(protocolHandler);
                        return;
                    }
                }
                continueLoading();
                return;
            }else {
                // CHANNEL_ZNDS keeps the data and handles it now only if the splash container has
                // already fallen back to the logo; otherwise showDefaultLogo handles it if it runs
                // later.
                this.adsData = adsData;
                if (logoPending==false){
                    handleAds();
                }
                return;
            }

		}
        else {
            return;
        }
		// Reached only for TVLogin and GetContentTVPlayUrl results.
		preloadHomeData();
	}

	@Override
	public void onProtocolFailed(IProtocol protocol) {
		// Any failed protocol, registration included, falls back to the default loading path.
		Log.i("LoadingActivity", "onProtocolFailed");
		continueLoading();
	}

	@Override
	public void onHttpFailed(IProtocol protocol) {
		Log.i("LoadingActivity", "onHttpFailed");
		// Besides the fallback, it flags a network error in HomeDataKeeper and shows a timeout
		// toast.
		continueLoading();
		HomeDataKeeper.getInstance(getApplicationContext()).setNetworkError(true);
		Toast.makeText(LoadingActivity.this, R.string.network_timeout_tips,
				Toast.LENGTH_LONG).show();
	}

	// --------------------------------------------------------------------------------
	// 流水打点 统计
	// --------------------------------------------------------------------------------
	@Override
	protected String getPageName() {
		return "LoadingActivity";
	}
    /**
     * Used only on CHANNEL_ZNDS, from onCreate. It opens a splash ad container; when the ad
     * finishes or is closed, MainActivity opens at once, and a failure or an exception while
     * opening shows the default logo and resumes ad handling.
     */
    void openSplashAdContainer(){
        try {
            IAdContainer container = DangbeiAdManager.getInstance().createSplashAdContainer(this);
            container.setOnAdDisplayListener(new OnAdDisplayListener() {
                @Override
                public void onSkipped() {
                    Log.d("LoadingActivity_DangBei","onSkipped");
                }

                @Override
                public void onDisplaying() {
                    Log.d("LoadingActivity_DangBei","onDisplaying");
                }

                @Override
                public void onFinished() {
                    Log.d("LoadingActivity_DangBei","onFinished");
                    // Removes any pending exit so MainActivity is not started a second time.
                    handler.removeMessages(1);
                    openMainActivity();
                    finish();
                }

                @Override
                public void onClosed() {
                    Log.d("LoadingActivity_DangBei","onClosed");
                    handler.removeMessages(1);
                    openMainActivity();
                    finish();
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Log.d("LoadingActivity_DangBei",throwable.getMessage());
                    showDefaultLogo();
                }

                @Override
                public void onTriggered() {
                    Log.d("LoadingActivity_DangBei","onTriggered");
                }

                @Override
                public void onTerminated() {

                }
            });
            container.open();
        }catch (Exception e){
            e.printStackTrace();
            showDefaultLogo();
        }

    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The key listener and views are set up before the first screen is chosen.
		super.onCreate(savedInstanceState);
		Log.i("LoadingActivity","Activity:LoadonCreate");
		setContentView(R.layout.activity_loading);
		initKeyListener();
		initViews();
		
		// CHANNEL_ZNDS starts with the splash ad container, and every other channel starts with
		// the spinner.
		if (Config.getInstance().getChannelEnum() == ChannelEnum.CHANNEL_ZNDS) {
            openSplashAdContainer();
        } else {
			startRotateAnimation();
		}
			
		// Only built here; onResume executes it.
		registration = new TVRegistration(getBaseContext(),Config.getInstance());
		protocolHandler = new AppBaseHandler(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        Log.d("LoadingActivity", "onDestroy...");
		// Both handler messages are dropped so that neither an exit nor a bitmap reaches the
		// destroyed activity.
		handler.removeMessages(1);
        handler.removeMessages(2);
		// Cancels the registration request and clears it, so no later onResume runs it again.
		if (registration != null) {
			registration.cancel();
			registration = null;
		}
		protocolHandler.release();

	}

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        keyListener2.register();
        super.onResume();
        paused = false;
        // While registration is set, every resume runs it again and restarts the chain.
        if (registration != null) {
            // CHANNEL_SHARP gets its own retry policy, built from 5000, 2 and 0f, before the
            // request runs.
            if(Config.getInstance().getChannelEnum()==ChannelEnum.CHANNEL_SHARP){
                registration.setRetryPolicy(new AppBaseRetryPolicy(5000, 2, 0f));
            }
            registration.execute(protocolHandler);
        }
    }
	@Override
	protected void onStop() {
        keyListener2.unregister();
		super.onStop();
        // Stops the ad video so it does not keep playing while the screen is hidden.
        if(videoView.isPlaying()==true){
            videoView.stopPlayback();
        }
		cancelRotateAnimation();
		// After a home-key press both pending messages are dropped, so MainActivity is not opened
		// once the user has left.
		if (homeKeyPressed) {
			handler.removeMessages(2);
            handler.removeMessages(1);
		}
	}

}
