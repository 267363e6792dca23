/*
 * Hosts a shop web site in a WebView wrapped in a native title bar, bottom navigation bar and
 * loading overlay. onCreate puts a persistent device UUID into the request headers, wires the
 * views and clients, shows the overlay and starts a location request; its callback records the
 * city and loads the home page. Every load passes through loadPage or the web client, so the
 * headers travel with each request. Page scripts call the bridge object, which packs arguments
 * into Messages for uiHandler to toggle bars, open the share sheet or run the double-press exit.
 * homeMode, shared by the nav buttons and the web client, decides whether a page load shows the
 * overlay.
 */
package com.tordera.tacheng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.lifecycle.agent.LifecycleAgent;
import com.lifecycle.agent.LifecycleConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MainActivity extends Activity {
	
	private ProgressBar progressBar;
	View loadingView;
	ImageView progressIcon;
	View titleBar;
	View backButton;
	TextView titleText;
	
	View navBar;
	/**
	 * 首页（ms）标识 true-在ms页面 false-ts页面
	 */
	boolean homeMode = true;
	private ImageView homeIcon;
	private TextView homeLabel;
	private ImageView categoryIcon;
	private TextView categoryLabel;
	
	WebView webView;
	
	private String currentUrl;
	private String previousUrl;
	/**
	 * Appended to every page URL as the city query value; written by the location callback and
	 * overwritten by title-bar messages from the page, even with null.
	 */
	String cityName;
	
	/**
	 * Guards showLoading and hideLoading so repeated calls do not restart the fade or post extra
	 * hide tasks.
	 */
	private boolean loading = false;
	/**
	 * Starts at 0, so the first back press or exit request always only shows the toast.
	 */
	long lastBackTime;
	private AlphaAnimation fadeOutAnim = null;
	private AlphaAnimation fadeInAnim = null;
	// 百度定位服务
	private LocationClient locationClient  = null;
	/**
	 * Passed to every loadUrl call, here and in the web client, so each in-site request carries
	 * the DeviceId header.
	 */
	Map<String, String> extraHeaders = new HashMap<String, String>();
	
	/**
	 * Only gates the title-bar double tap; the page switches it through the bridge's
	 * setScrollable.
	 */
	boolean scrollable = true;
	int tapCount = 0;
	long firstTapTime = 0;
	long secondTapTime = 0;
	int scrollY;
	int scrollStep;
	
	/**
	 * 将设备ID放入HTTP头DeviceId
	 */
	private void putDeviceId() {
		extraHeaders.put("DeviceId", getDeviceUuid());
	}
	
	/**
	 * Returns the same UUID string on every launch once one is stored: a saved value is parsed and
	 * re-serialized, otherwise a name-based UUID is derived from android_id or the telephony
	 * device id and committed. The lock keeps two callers on this instance from each generating
	 * and storing a different id.
	 */
	private String getDeviceUuid() {
		final String id;
		// 以android_id或deviceId为基础生成一个UUID
		synchronized (this) {
			final SharedPreferences preferences = this
					.getSharedPreferences("FoodTrip", Context.MODE_PRIVATE);
			final String idStr = preferences.getString("DeviceId", null);
			if (idStr != null) {
				id = UUID.fromString(idStr).toString();
			} else {
				final String androidId = Secure.getString(getContentResolver(),
						Secure.ANDROID_ID);
				UUID uuid = null;
				// 根据不同的android_id生成不同的uuid
				try {
					// When android_id equals this excluded constant, the telephony device id is
					// used instead, and a random UUID if that is null too; a random one differs
					// per install but is kept once stored.
					if (!"9774d56d682e549c".equals(androidId)) {
						uuid = UUID.nameUUIDFromBytes(androidId
								.getBytes("utf8"));
					} else {
						final String deviceId = ((TelephonyManager) this
								.getSystemService(Context.TELEPHONY_SERVICE))
								.getDeviceId();
						uuid = deviceId != null ? UUID
								.nameUUIDFromBytes(deviceId.getBytes("utf8"))
								: UUID.randomUUID();
					}
				} catch (UnsupportedEncodingException e) {
					// UTF-8 support is required on Android, so this path is not expected to run.
					throw new RuntimeException(e);
				}

				// 持久化UUID
				preferences.edit().putString("DeviceId", uuid.toString())
						.commit();
				id = uuid.toString();
			}
		}
		return id;
	}
	
	@SuppressLint("JavascriptInterface")
	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.main_progress_bar);
		loadingView = findViewById(R.id.main_loading_view);
		progressIcon = (ImageView) findViewById(R.id.main_loading_image);
		titleBar = findViewById(R.id.main_header_view);
		backButton = findViewById(R.id.header_back_layout);
		titleText = (TextView) findViewById(R.id.header_city_text);
		navBar = findViewById(R.id.main_bottom_view);
		homeIcon = (ImageView) findViewById(R.id.bottom_home_image);
		homeLabel = (TextView) findViewById(R.id.bottom_home_text);
		categoryIcon = (ImageView) findViewById(R.id.bottom_category_image);
		categoryLabel = (TextView) findViewById(R.id.bottom_category_text);
		webView = (WebView) findViewById(R.id.main_web_view);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		// android 接口
		webView.addJavascriptInterface(new WebAppInterface(this), "FoodTrip");
	}
	
	/**
	 * Cancels the previous fade-in before starting a new one, since one field holds it; fill-after
	 * keeps the view at full opacity. A null view or negative duration does nothing.
	 */
	private void fadeIn(View view, int duration) {
		if(view != null && duration >= 0) {
			if(this.fadeInAnim != null) {
				this.fadeInAnim.cancel();
			}
			
			// 开场动画（逐渐显现）
			this.fadeInAnim = new AlphaAnimation(0, 1);
			this.fadeInAnim.setDuration(duration);
			this.fadeInAnim.setFillAfter(true);
			
			view.startAnimation(this.fadeInAnim);
		}
	}
	
	private void fadeOut(View view, int duration) {
		if(view != null && duration >= 0) {
			if(this.fadeOutAnim != null) {
				this.fadeOutAnim.cancel();
			}
			
			this.fadeOutAnim = new AlphaAnimation(1, 0);
			this.fadeOutAnim.setDuration(duration);
			this.fadeOutAnim.setFillAfter(true);
			
			view.startAnimation(this.fadeOutAnim);
		}
	}
	
	private void bindListeners() {
		
		titleBar.setOnTouchListener(titleTouchListener);
		
		webView.setWebViewClient(new MyWebViewClient(this));
		webView.setWebChromeClient(new MyWebChromeClient(this));
	}
	
	/**
	 * Fades the overlay out over 1000 ms, then a delayed task swaps it for the WebView; the flag
	 * is cleared first, so another call during the fade is ignored. Called on home-mode page
	 * finish and whenever progress passes 70.
	 */
	final void hideLoading() {
		if(this.loading) {
			this.loading = false;
			// 隐藏Loading动画
			this.fadeOut(this.loadingView, 1000);
			// 延时1000ms后隐藏loading遮蔽并显示网页
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadingView.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
			}, 1000);
		}
	}
	
	/**
	 * Hides the WebView immediately and fades the overlay in; paired with hideLoading through the
	 * loading flag.
	 */
	final void showLoading() {
		if(!this.loading) {
			this.loading = true;
			// 显示loading遮蔽
			webView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			this.fadeIn(loadingView, 1000);
		}
	}
	
	private void startLocation() {
		locationClient = new LocationClient(this);
		LocationClientOption opts = new LocationClientOption();
		opts.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		opts.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		opts.setScanSpan(0);// 设置发起定位请求的间隔时间
		opts.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		opts.setNeedDeviceDirect(false);// 不需要手机机头的方向
		opts.setProdName("foodtrip_android");
		locationClient.setLocOption(opts);
		
		// 注册监听函数
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// getCity may give null, in which case loadPage adds no city value and the URL
				// ends with "city=".
				MainActivity.this.cityName = location.getCity();
				// 定位完成后加载首页
				MainActivity.this.onHomeClick(null);
			}
		});
		
		locationClient.start();
	}
	
	/**
	 * Same double-press rule as the back key: without web history, a press more than 2000 ms after
	 * the last shows the toast and records the time, and a press within 2000 ms finishes and exits
	 * the process.
	 */
	public void onBackClick(View view) {
		if(!this.webView.canGoBack()) {
            long curTime = System.currentTimeMillis();
            if(curTime - this.lastBackTime > 2000) {
                Toast.makeText(this, R.string.app_exit_tips, Toast.LENGTH_SHORT).show();
                this.lastBackTime = System.currentTimeMillis();
            } else {
                this.finish();
                System.exit(0);
            }
		} else {
			this.webView.goBack();
		}
	}
	
	public void onCategoryClick(View view) {
		// ts
		this.homeIcon.setImageResource(R.drawable.ic_bottom_home);
		this.homeLabel.setTextColor(this.getResources().getColor(R.color.bottom_text_normal));
		this.categoryIcon.setImageResource(R.drawable.ic_bottom_category_selected);
		this.categoryLabel.setTextColor(this.getResources().getColor(R.color.bottom_text_selected));
		// 加载分类页
		this.homeMode = false;
		// With cityName "New York" the loaded URL ends with "city=New+York", since URLEncoder
		// encodes a space as a plus.
		this.loadPage("http://ms.shop.example/Index/category?city=", this.cityName);
	}
	
	public void onCityClick(View view) {
		// 加载定位页
		this.homeMode = false;
		this.loadPage("http://ms.shop.example/City?city=", this.cityName);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 将设备ID放入HTTP头中
		this.putDeviceId();
		// 初始化控件
		this.initViews();
		// 事件绑定
		this.bindListeners();
		// 显示遮蔽（转菊花）
		this.showLoading();
		// 定位
		this.startLocation();
		// Lifecycle tracking is paired with the onResume and onPause calls below.
		LifecycleAgent.onCreate(this);
        LifecycleConfig.configure(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// 判断用户是不是按了返回键
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果web组件不能后退则退出app
			if(!this.webView.canGoBack()) {
				long curTime = System.currentTimeMillis();
				if(curTime - this.lastBackTime > 2000) {
					Toast.makeText(this, R.string.app_exit_tips, Toast.LENGTH_SHORT).show();
					this.lastBackTime = System.currentTimeMillis();
				} else {
					this.finish();
					System.exit(0);
				}
			} else {
				// 回退上一页
				this.webView.goBack();
			}
			// The back key is always consumed here, so the default handling never closes the
			// activity.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
    public void onResume() {
        super.onResume();
        LifecycleAgent.onResume(this); 
    }
	@Override
    public void onPause() {
        super.onPause();
        LifecycleAgent.onPause(this); 
    }
	@Override
	protected void onDestroy() {
		// 停止定位，释放百度定位服务
		this.locationClient.stop();
		super.onDestroy();
	}
	
	/**
	 * Reads the keys written by the bridge's sharedInfo: the page's comment text is used both as
	 * share text and comment, and the link as title link, URL and site URL. A null map does
	 * nothing.
	 */
	final void share(HashMap<String, String> sharedInfo) {
		if(sharedInfo != null) {
			String title = sharedInfo.get("title");
			String iconUrl = sharedInfo.get("imageUrl");
			String comment = sharedInfo.get("content");
			String linkUrl = sharedInfo.get("linkUrl");
			// 分享
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			//关闭sso授权
			oks.disableSSOWhenAuthorize();

			// 分享时Notification的图标和文字
			oks.setNotification(R.drawable.ic_launcher, this.getString(R.string.app_name));
			// 标题的内容
			oks.setTitle(title);
			// titleUrl标题的网络链接
			oks.setTitleUrl(linkUrl);
			// text是分享文本
			oks.setText(comment);
			// imageUrl是图片的网络路径
			oks.setImageUrl(iconUrl);
			// url是分享的链接
			oks.setUrl(linkUrl);
			// comment是我对这条分享的评论
			oks.setComment(comment);
			// site是分享此内容的网站名称
			oks.setSite(this.getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl(linkUrl);

			// 启动分享GUI
			oks.show(this);
		}
	}
	
	/**
	 * Encodes cityName into the query only when it is non-empty, then records history: currentUrl
	 * holds the base URL without city, and previousUrl takes the old currentUrl, or the same base
	 * URL on the first load when currentUrl is still null.
	 */
	private void loadPage(String url, String cityName) {
		String fullUrl = url;
		if(cityName != null && !cityName.isEmpty()) {
			try {
				fullUrl += URLEncoder.encode(cityName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// If encoding failed, the URL is loaded without the city value.
				e.printStackTrace();
			}
		}
		this.webView.loadUrl(fullUrl, this.extraHeaders);
		this.webView.requestFocus();
		
        if(this.currentUrl != null && !this.currentUrl.isEmpty()) {
            this.previousUrl = this.currentUrl;
        } else {
            this.previousUrl = url;
        }
        this.currentUrl = url;
	}

	public void onHomeClick(View view) {
		// ms
		this.homeIcon.setImageResource(R.drawable.ic_bottom_home_selected);
		this.homeLabel.setTextColor(this.getResources().getColor(R.color.bottom_text_selected));
		this.categoryIcon.setImageResource(R.drawable.ic_bottom_category);
		this.categoryLabel.setTextColor(this.getResources().getColor(R.color.bottom_text_normal));
		// 加载首页
		this.homeMode = true;
		this.loadPage("http://ms.shop.example?city=", this.cityName);
	}
	
	class MyWebViewClient extends WebViewClient {
		
		final MainActivity activity;
		
		MyWebViewClient(final MainActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The leading dot makes the suffix test match whole labels: "shop.example" becomes
			// ".shop.example" and matches, while "othershop.example" becomes ".othershop.example"
			// and does not. A URL without a host yields ".null", which goes to the external
			// browser.
			String host = "." + Uri.parse(url).getHost();
			if(url.startsWith("tel:")) {
				Uri tel = Uri.parse(url);
				Intent call = new Intent(Intent.ACTION_DIAL, tel);
				MainActivity.this.startActivity(call);
			} else if(!host.endsWith(".shop.example") && !host.endsWith(".dianping.com")) {
				// 站外链接用浏览器打开，不在带FoodTrip接口的WebView中加载
				MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				// URLs naming the second allowed domain count as non-home pages, so they load
				// without the overlay.
				if(!url.contains("dianping.com")) {
					// 回首页
					MainActivity.this.homeMode = true;
				} else {
					// ts
					MainActivity.this.homeMode = false;
				}
				// Reloading through loadUrl rather than returning false is what attaches
				// extraHeaders to in-site navigations.
				view.loadUrl(url, MainActivity.this.extraHeaders);
				view.requestFocus();
			}
			// Always true, so the WebView never loads a URL on its own; every case is handled
			// above.
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Skips overlay changes while the activity is closing.
			if(!this.activity.isFinishing()) {
				if(this.activity.homeMode) {
					this.activity.showLoading();
				}
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if(!this.activity.isFinishing()) {
				// 首页加载好才消失掉
				if(this.activity.homeMode) {
					// 停止菊花
					this.activity.hideLoading();
				}
			}
		}
	}
	
	static class MyWebChromeClient extends WebChromeClient {
		
		final MainActivity activity;
		
		MyWebChromeClient(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			
			// Maps progress to one of six icons: 75 shows icon 5 and hides the overlay, 60 shows
			// icon 4, 25 icon 2, 10 icon 0. Hiding here runs whatever homeMode is, unlike
			// onPageFinished.
			if(newProgress > 70) {
				this.activity.progressIcon.setImageResource(R.drawable.ic_loading_5);
				this.activity.hideLoading();
			} else if(newProgress > 50) {
				this.activity.progressIcon.setImageResource(R.drawable.ic_loading_4);
			} else if(newProgress > 30) {
				this.activity.progressIcon.setImageResource(R.drawable.ic_loading_3);
			} else if(newProgress > 20) {
				this.activity.progressIcon.setImageResource(R.drawable.ic_loading_2);
			} else if(newProgress > 10) {
				this.activity.progressIcon.setImageResource(R.drawable.ic_loading_1);
			} else {
				this.activity.progressIcon.setImageResource(R.drawable.ic_loading_0);
			}
		}
	}
	
	/**
	 * Its methods run on a background thread used by the WebView for bridge calls, so each one
	 * only builds a Message and hands the work to uiHandler on the main thread.
	 */
	static class WebAppInterface {
	    final MainActivity activity;
	    
	    WebAppInterface(MainActivity activity) {
	        this.activity = activity;
	    }
	    
	    @JavascriptInterface
	    public void exitApp() {
	    	Message msg = new Message();
			msg.what = 3;
			// 发送到主线程消息队列
			this.activity.uiHandler.sendMessage(msg);
	    }
	    
	    @JavascriptInterface
	    public void updateTitleBarShow(String type, String show, String cityName) {
	    	// Passes "false" as back, so the title bar shows the city text rather than the back
	    	// button.
	    	this.updateTitleBarShow(type, show, cityName, "false");
	    }
	    
	    @JavascriptInterface
	    public void setScrollable(String able) {
	    	// Any value other than "false" in any case, including null or empty, leaves double tap
	    	// enabled.
	    	this.activity.scrollable = true;
	    	if(able != null && !able.isEmpty()) {
	    		if("false".equalsIgnoreCase(able)) {
	    			this.activity.scrollable = false;
	    		}
	    	}
	    }
	    
	    @JavascriptInterface
	    public void updateTitleBarShow(String type, String show, String cityName, String back) {
	    	Map<String, String> data = new HashMap<String, String>();
	    	data.put("type", type);
	    	data.put("isShow", show);
	    	data.put("cityName", cityName);
	    	data.put("isBack", back);
	    	Message msg = new Message();
			// Code 1 is read by uiHandler as a bar update; show and back stay strings there and
			// are parsed case-insensitively.
			msg.what = 1;
			msg.obj = data;
			// 发送到主线程消息队列
			this.activity.uiHandler.sendMessage(msg);
	    }
	    
	    @JavascriptInterface
	    public void sharedInfo(String title, String iconUrl, String comment, String linkUrl) {
	    	Map<String, String> data = new HashMap<String, String>();
	    	data.put("title", title);
	    	data.put("imageUrl", iconUrl);
	    	data.put("content", comment);
	    	data.put("linkUrl", linkUrl);
	    	Message msg = new Message();
			// Code 2 hands the map to share; the keys "imageUrl" and "content" must match what
			// share reads.
			msg.what = 2;
			msg.obj = data;
			// 发送到主线程消息队列
			this.activity.uiHandler.sendMessage(msg);
	    }
	}
	
	@SuppressWarnings("unchecked")
	@SuppressLint("HandlerLeak")
	Handler uiHandler  = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 3:
				// 连续两次退出请求才退出app
				long curTime = System.currentTimeMillis();
				if(curTime - MainActivity.this.lastBackTime > 2000) {
					Toast.makeText(MainActivity.this, R.string.app_exit_tips, Toast.LENGTH_SHORT).show();
					MainActivity.this.lastBackTime = System.currentTimeMillis();
				} else {
					MainActivity.this.finish();
					System.exit(0);
				}
				break;
			case 2:
				MainActivity.this.share((HashMap<String, String>)msg.obj);
				break;
			case 1:
				Map<String, String> map = (HashMap<String, String>)msg.obj;
				if(map != null) {
					String type = map.get("type");
					String show = map.get("isShow");
					
					// isShow defaults to shown unless it is exactly "false", ignoring case; isBack
					// below defaults to hidden unless it is "true".
					Boolean shown = true;
					if("true".equalsIgnoreCase(show)) {
						shown = true;
					} else if("false".equalsIgnoreCase(show)) {
						shown = false;
					}
					String cityName = map.get("cityName");
					
					String back = map.get("isBack");
					Boolean backShow = false;
					if("true".equalsIgnoreCase(back)) {
						backShow = true;
					} else if("false".equalsIgnoreCase(back)) {
						backShow = false;
					}
					
					// Only types "title" and "bar" are handled; any other type changes nothing.
					if("title".equalsIgnoreCase(type)) {
						// 顶部导航栏
						MainActivity.this.cityName = cityName;
						if(shown) {
							MainActivity.this.titleBar.setVisibility(View.VISIBLE);
							MainActivity.this.titleText.setVisibility(View.GONE);
							if(cityName != null && !cityName.isEmpty()) {
								MainActivity.this.titleText.setVisibility(View.VISIBLE);
								MainActivity.this.titleText.setText(cityName);
							}
							MainActivity.this.backButton.setVisibility(View.GONE);
							MainActivity.this.titleText.setVisibility(View.GONE);
							if(backShow) {
								MainActivity.this.backButton.setVisibility(View.VISIBLE);
							} else {
								MainActivity.this.titleText.setVisibility(View.VISIBLE);
							}
						} else {
							MainActivity.this.titleBar.setVisibility(View.GONE);
						}
					} else if("bar".equalsIgnoreCase(type)) {
						// 底部导航栏
						if(shown) {
							MainActivity.this.navBar.setVisibility(View.VISIBLE);
						} else {
							MainActivity.this.navBar.setVisibility(View.GONE);
						}
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler scrollHandler  = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11:
				// 分步滚回顶部
				MainActivity.this.scrollY -= MainActivity.this.scrollStep;
				if(MainActivity.this.scrollY < 0) {
					MainActivity.this.scrollY = 0;
				}
				MainActivity.this.webView.scrollTo(0, MainActivity.this.scrollY);
				if(MainActivity.this.scrollY > 0) {
					scrollHandler.sendEmptyMessageDelayed(11, 50);
				}
				break;
			default:
				break;
			}
		};
	};
	
	// 双击标题栏滚回顶部
	private View.OnTouchListener titleTouchListener  = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
					if(scrollable) {
						MainActivity.this.tapCount++;
						if(MainActivity.this.tapCount == 1) {
							MainActivity.this.firstTapTime = System.currentTimeMillis();
						} else if(MainActivity.this.tapCount == 2) {
							MainActivity.this.secondTapTime = System.currentTimeMillis();
							// Two downs at least 1000 ms apart do not scroll, and the counters
							// reset either way, so the next tap starts a fresh pair.
							if(MainActivity.this.secondTapTime - MainActivity.this.firstTapTime < 1000) {
								MainActivity.this.scrollY = MainActivity.this.webView.getScrollY();
								// The step is a fifth of the start offset, at least 1: from 1000
								// it moves 200 per tick and arrives after five ticks, about 250
								// ms; from 3 the step is 1 and takes three ticks.
								MainActivity.this.scrollStep = Math.max(MainActivity.this.scrollY / 5, 1);
								MainActivity.this.scrollHandler.sendEmptyMessageDelayed(11, 50);
							} 
							MainActivity.this.tapCount = 0;
							MainActivity.this.firstTapTime = 0;
							MainActivity.this.secondTapTime = 0;
						}
					}
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			// Consumes every touch on the title bar.
			return true;
		}
	};
}
