/*
 * Manages up to twenty web views laid over the app's activity and driven by native code. Each view
 * lives in a numbered slot with its own page, rectangle, background colour and optional image
 * button. A slot is filled by create, given a URL and rectangle, then shown by activating it,
 * which builds a frame layout, loads the page and adds the frame to the activity's content.
 * Disabling detaches and drops the frame, and delete destroys the web view and frees the slot.
 * Page loads, load errors and button releases all reach native code through one callback queued
 * onto the GL surface's thread, and an active slot's layout is rebuilt from its stored fields when
 * it changes.
 */
package com.GalroRen.WebView;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;
import com.GalroRen.NDKRender.ViewGLSurface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BPWebView extends WebViewClient 
{
	/**
	 * Per-slot state. m_left and m_top are an offset, while m_right and m_bottom are used as the
	 * web view's width and height, not as edges.
	 */
	private class BPWebViewData
	{
		public WebView webView = null;
		public FrameLayout frameLayout = null;
		public Button button = null;
		
		Drawable normalImage = null;
		Drawable downImage = null;
		
		public int m_left = 0;
		public int m_right = 0;
		public int m_top = 0;
		public int m_bottom = 0;
		
		public int m_buttonPosX = 0;
		public int m_buttonPosY = 0;
		
		public int m_BackGroundColor = 0;
		
		public String m_Url = null;
		public boolean m_bLocalHtml = false;
		
		public boolean m_bActive =  false;
	};
	
	/**
	 * Slots are indexed 0 to 19, and every public per-slot method rejects an index outside that
	 * range with a log and no other effect.
	 */
	private static final int MAX_WEBVIEW_NUM = 20;
	
	/**
	 * Event codes passed as the first argument of Natives.nativeBpWebViewCallback.
	 */
	public static final int BpWebViewEvent_FinishLoad = 0;
	public static final int BpWebViewEvent_FailLoad = 1;
	public static final int BpWebViewEvent_ButtonTouched = 2;
	
	public static final int e_BPWebView_Create = 0;
	public static final int e_BPWebView_Delete = 1;
	public static final int e_BPWebView_Active = 2;
	public static final int e_BPWebView_Disable = 3;
	
	public static final int e_BPWebView_RectSet = 4;
	
	public static final int e_BPWebView_URLSet = 5;
	public static final int e_BPWebView_LocalURLSet = 6;
	public static final int e_BPWebView_OpenURL = 7;
	public static final int e_BPWebView_BackgroundColor_Set = 8;
	public static final int e_BPWebView_CreateButton = 9;
	
	/**
	 * Sources that BpWebView_AddButton can load its two button images from.
	 */
	public static final int BPWebView_FilePosition_Bundle = 1;
	public static final int BPWebView_FilePosition_External = 2;
	public static final int BPWebView_FilePosition_Asset = 3;
	
	public static BPWebView m_BPWebView = null;
	BPWebViewData[] m_WebViewArr = null;	
	
	/**
	 * Built lazily on first call; the constructor leaves every slot empty.
	 */
	public static BPWebView GetInstance()
	{
		if(m_BPWebView == null)
			m_BPWebView = new BPWebView();
		
		return m_BPWebView;
	}
	
	public BPWebView()
	{
		m_WebViewArr = new BPWebViewData[MAX_WEBVIEW_NUM];
		
		for(int i = 0; i < MAX_WEBVIEW_NUM; ++i)
			m_WebViewArr[i] = null;
	}
	
	/**
	 * Returning true tells the WebView that the host handled the URL, so the WebView does not load
	 * it itself. Views made by create get their own client below instead.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url) 
	{
		return true;
	}
	
	/**
	 * Does nothing if the slot already holds data, so a second call keeps the first view and its
	 * settings.
	 */
	public void BpWebView_Create_WebView(int index)
	{
		if(index < 0 || index >= MAX_WEBVIEW_NUM)
		{
			Log.e("BPWebView", "BpWebView_Create_WebView Index Error. index : " + index);
			return;
		}
		
		if(m_WebViewArr[index] == null)
		{
			m_WebViewArr[index] = new BPWebViewData();
		
			m_WebViewArr[index].m_BackGroundColor = Color.argb(255, 255, 255, 255);
			
			m_WebViewArr[index].webView = new WebView(MainActivity.GetInstance());
			m_WebViewArr[index].webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			m_WebViewArr[index].webView.setVerticalScrollBarEnabled(false);
			m_WebViewArr[index].webView.setHorizontalScrollBarEnabled(false);
			

			WebSettings setting = m_WebViewArr[index].webView.getSettings();
			setting.setJavaScriptEnabled(true);
			setting.setCacheMode(WebSettings.LOAD_DEFAULT);
			setting.setSupportMultipleWindows(false);
			setting.setBuiltInZoomControls(false);
			setting.setMinimumFontSize(10);
			
			m_WebViewArr[index].webView.setWebViewClient(new WebViewClient() 
			{
			     public void onPageFinished(WebView view, String url)
		         {
		        	// WebViewClient callbacks run on the UI thread; queueing moves the native call
		        	// onto the GL thread, the same path the button release takes.
		        	ViewGLSurface.GetInstance().queueEvent(new Runnable() 
			         {
		        		public void run()
				         {
		        			 Natives.nativeBpWebViewCallback(BpWebViewEvent_FinishLoad, index, url);
				         }
			         }); 
		         }
			     
			     @Override
				public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) 
				{
			    	 ViewGLSurface.GetInstance().queueEvent(new Runnable() 
			         {
		        		public void run()
				         {
		        			 Natives.nativeBpWebViewCallback(BpWebViewEvent_FailLoad, index, failingUrl);
				         }
			         }); 
				}
			     
			     @Override
			     public boolean shouldOverrideUrlLoading(WebView view, String url)
			     {
			    	 
			    	 if(url.startsWith("market://"))
	 			    {
	 			    	Uri uri = Uri.parse(url);
	 				    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    	    	 
		    	    	 MainActivity.GetInstance().startActivity(intent);
	 			   }
	 			   else
			    	 view.loadUrl( url );
			         return true; 
			     }
			  });  
			
			// As a width or height, -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so until
			// BPWebView_Rect_Set runs the web view fills its frame.
			m_WebViewArr[index].m_left = -1;
			m_WebViewArr[index].m_right = -1;
			m_WebViewArr[index].m_top = -1;
			m_WebViewArr[index].m_bottom = -1;
			
			m_WebViewArr[index].frameLayout = new FrameLayout(MainActivity.GetInstance());
			
			m_WebViewArr[index].m_bLocalHtml = false;
		}
	}
	
	public void BpWebView_Delete_WebView(int index)
	{
		if(index < 0 || index >= MAX_WEBVIEW_NUM)
		{
			Log.e("BPWebView", "BpWebView_Delete_WebView Index Error. index : " + index);
			return;
		}
		
        // Expects a created slot. Disabling first detaches the frame from the activity before the
        // view is destroyed.
        if(m_WebViewArr[index].m_bActive == true)			
			BPWebView_Disable(index);
        
        m_WebViewArr[index].button = null;
        m_WebViewArr[index].normalImage = null;
        m_WebViewArr[index].downImage = null;
        
        m_WebViewArr[index].m_buttonPosX = 0;
        m_WebViewArr[index].m_buttonPosY = 0;
        
		m_WebViewArr[index].webView.destroy();
		m_WebViewArr[index].webView = null;
		
		m_WebViewArr[index].frameLayout = null;
		m_WebViewArr[index].m_bLocalHtml = false;
		// Clearing the slot lets a later create build a fresh view at this index.
		m_WebViewArr[index] = null;
	}
	
	/**
	 * Rebuilds the slot's view tree from its stored fields and creates the frame again if disable
	 * dropped it. It is called on activation and on rectangle or URL changes while active.
	 */
	private void BPWebView_Layout_Reset(int index)
	{
		if(m_WebViewArr[index].frameLayout == null)
		{
			m_WebViewArr[index].frameLayout = new FrameLayout(MainActivity.GetInstance());
		}
		
		// The window offset is added to the stored position. For example, left 10, top 20 and a
		// window offset of (5, 0) give the frame a padding of (15, 20).
		m_WebViewArr[index].frameLayout.setPadding(m_WebViewArr[index].m_left + MainActivity.GetInstance().getWindowRePosX(), m_WebViewArr[index].m_top + MainActivity.GetInstance().getWindowRePosY(), 0, 0);		
		
		// Clearing the children first keeps repeated resets from adding the web view or button
		// layout twice.
		m_WebViewArr[index].frameLayout.removeAllViewsInLayout();
		
		float width = (float)m_WebViewArr[index].m_right;
		float height =  (float)m_WebViewArr[index].m_bottom;
		
		// The stored right and bottom become the size, so a rectangle of 10, 20, 300, 400 gives a
		// view 300 wide and 400 high.
		m_WebViewArr[index].frameLayout.addView(m_WebViewArr[index].webView, (int)width, (int)height);
		
		if(m_WebViewArr[index].button != null)
		{
			RelativeLayout relativeLayout = new RelativeLayout(MainActivity.GetInstance());
			// The frame's padding also applies to this layout, so posX and posY are measured from
			// the web view's top-left corner.
			relativeLayout.setPadding(m_WebViewArr[index].m_buttonPosX, m_WebViewArr[index].m_buttonPosY, 0, 0);		
		
			// the button still sits in the layout of the previous reset
			if(m_WebViewArr[index].button.getParent() != null)
				((ViewGroup)m_WebViewArr[index].button.getParent()).removeView(m_WebViewArr[index].button);
			relativeLayout.addView(m_WebViewArr[index].button);
			m_WebViewArr[index].frameLayout.addView(relativeLayout);
		
			
		}		
		
		// The colour is applied only here, so a change from BPWebView_BackgroundColor_Set shows at
		// the next reset.
		m_WebViewArr[index].webView.setBackgroundColor(m_WebViewArr[index].m_BackGroundColor);
	}
	
	public void BPWebView_Rect_Set(int index, int left, int top, int right, int bottom)
	{
		if(index < 0 || index >= MAX_WEBVIEW_NUM)
		{
			Log.e("BPWebView", "BPWebView_Rect_Set Index Error. index : " + index);
			return;
		}
		
		// An unchanged rectangle returns early to avoid a relayout. Inactive slots just store the
		// values, which are used at the next activation.
		if(m_WebViewArr[index].m_left == left && m_WebViewArr[index].m_top == top && m_WebViewArr[index].m_right == right && m_WebViewArr[index].m_bottom == bottom)
			return;
		
		m_WebViewArr[index].m_left = left;
		m_WebViewArr[index].m_right = right;
		m_WebViewArr[index].m_top = top;
		m_WebViewArr[index].m_bottom = bottom;
		
		if(m_WebViewArr[index].m_bActive == true)
		{
			BPWebView_Layout_Reset(index);
		}
	}
	
	public void BpWebView_URL_Set(int index, String url)
	{
		if(index < 0 || index >= MAX_WEBVIEW_NUM)
		{
			Log.e("BPWebView", "BpWebView_URL_Set Index Error. index : " + index);
			return;
		}
		
		// The URL is only stored; the page is loaded by BPWebView_Active(index, true).
		if(m_WebViewArr[index].m_bActive == true)
		{
			BPWebView_Layout_Reset(index);
		}
		
		if(m_WebViewArr[index].webView == null)
			m_WebViewArr[index].webView = new WebView(MainActivity.GetInstance());
		
		m_WebViewArr[index].m_bLocalHtml = false;
		m_WebViewArr[index].m_Url = url;
	}
	
	public void BpWebView_LocalURL_Set(int index, String url)
	{
		if(index < 0 || index >= MAX_WEBVIEW_NUM)
		{
			Log.e("BPWebView", "BpWebView_LocalURL_Set Index Error. index : " + index);
			return;
		}
		
		if(m_WebViewArr[index].m_bActive == true)
			BPWebView_Layout_Reset(index);
		
		if(m_WebViewArr[index].webView == null)
			m_WebViewArr[index].webView = new WebView(MainActivity.GetInstance());
		
		m_WebViewArr[index].m_bLocalHtml = true;
		m_WebViewArr[index].m_Url = url;
	}
	
	/**
	 * Opens the URL in whatever app handles ACTION_VIEW and touches no slot.
	 */
	public void BpWebView_OpenURL(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	MainActivity.GetInstance().startActivity(intent);	
	}
	
	public void BPWebView_BackgroundColor_Set(int index, double red, double green, double blue, double alpha)
	{
		if(index < 0 || index >= MAX_WEBVIEW_NUM)
		{
			Log.e("BPWebView", "BPWebView_BackgroundColor_Set Index Error. index : " + index);
			return;
		}
		
		// Components run from 0.0 to 1.0 and are scaled and truncated, so 0.5 gives 127 and 1.0
		// gives 255. The colour is only stored here.
		m_WebViewArr[index].m_BackGroundColor = Color.argb((int)(alpha * 255), (int)(red * 255), (int)(green * 255), (int)(blue * 255));
	}
	
	public void BPWebView_Disable(int index)
	{
		if(index < 0 || index >= MAX_WEBVIEW_NUM)
		{
			Log.e("BPWebView", "BPWebView_Disable Index Error. index : " + index);
			return;
		}
		
		if(m_WebViewArr[index] == null)
			return;
		
		// The frame is already null after an earlier disable, so a second disable just clears the
		// flag.
		if(m_WebViewArr[index].frameLayout != null)
		{
			m_WebViewArr[index].webView.setVisibility(View.INVISIBLE);	
			
			m_WebViewArr[index].webView.removeAllViewsInLayout();
			m_WebViewArr[index].frameLayout.removeAllViewsInLayout();
			if(m_WebViewArr[index].frameLayout.getParent() != null)
				((ViewGroup)m_WebViewArr[index].frameLayout.getParent()).removeView(m_WebViewArr[index].frameLayout);
			
			// Layout_Reset creates a new frame at the next activation.
			m_WebViewArr[index].frameLayout = null;
		}
		
		m_WebViewArr[index].m_bActive = false;
	}
	
	public void BPWebView_Active(int index, boolean bActive)
	{
		if(index < 0 || index >= MAX_WEBVIEW_NUM)
		{
			Log.e("BPWebView", "BPWebView_Active Index Error. index : " + index);
			return;
		}

		if(bActive == true)
		{
			// Layout_Reset also recreates a frame dropped by disable, so frameLayout is not null
			// below. Each activation reloads the page.
			BPWebView_Layout_Reset(index);
			
			if(m_WebViewArr[index].m_bLocalHtml == false)
				m_WebViewArr[index].webView.loadUrl(m_WebViewArr[index].m_Url);
			else
				m_WebViewArr[index].webView.loadUrl("file:///" + m_WebViewArr[index].m_Url);

			// an active view's frame is already on screen
			if(m_WebViewArr[index].frameLayout.getParent() == null)
				MainActivity.GetInstance().addContentView(m_WebViewArr[index].frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			m_WebViewArr[index].m_bActive = true;
			
			m_WebViewArr[index].webView.setVisibility(View.VISIBLE);	
			m_WebViewArr[index].webView.setFocusable(false); 
			m_WebViewArr[index].webView.setFocusableInTouchMode(true);
			// A touch down or up gives the view focus if it lacks it. Returning false lets the
			// WebView still handle the touch for scrolling and links.
			m_WebViewArr[index].webView.setOnTouchListener(new View.OnTouchListener() 
			{
				    @Override
				    public boolean onTouch(View v, MotionEvent event) 
					{
				    	 switch (event.getAction()) 
				    	 {
				    	    case MotionEvent.ACTION_DOWN:
				    	    case MotionEvent.ACTION_UP:
				    	         if (!v.hasFocus())
				    	         {
				    	                v.requestFocus();
				    	         }
			    	         break;
				    	 }

				    	 return false;
				    }
			});
		}
		else
		{
			// Passing false is the same as calling BPWebView_Disable.
			BPWebView_Disable(index);
		}
	}
	
	public void BpWebView_AddButton(int index, String fileName1, String fileName2, int posX, int posY, int sizeX, int sizeY, int filePosition)
	{		
		if(index < 0 || index >= MAX_WEBVIEW_NUM)
		{
			Log.e("BPWebView", "BpWebView_AddButton Index Error. index : " + index);
			return;
		}
		
		// Any earlier button is detached from its parent layout and dropped before the new images
		// load.
		if(m_WebViewArr[index].button != null)
		{
			// the old button sits in the frame's relative layout, not in the web view
			if(m_WebViewArr[index].button.getParent() != null)
				((ViewGroup)m_WebViewArr[index].button.getParent()).removeView(m_WebViewArr[index].button);
			m_WebViewArr[index].button = null;
		}
		
		// An unknown filePosition matches no case and keeps any images that an earlier call
		// loaded.
		switch(filePosition)
		{
			case BPWebView_FilePosition_Bundle:
			{
				// Files come from the app's private files folder, built as the data directory plus
				// "/data/", the package name and "/files/".
				String strPacakageName = Environment.getDataDirectory().getAbsolutePath() + "/data/" + MainActivity.GetInstance().getPackageName()+File.separator+"files"+File.separator;
			
				String fileFullPath1 = strPacakageName + fileName1;
				String fileFullPath2 = strPacakageName + fileName2;
				
				m_WebViewArr[index].normalImage = Drawable.createFromPath(fileFullPath1);
				m_WebViewArr[index].downImage = Drawable.createFromPath(fileFullPath2);
				break;
			}			

			case BPWebView_FilePosition_External:
			{
				// The file name is appended directly, so the external path must already end with a
				// separator.
				String strPacakageName = MainActivity.GetInstance().getExternalFilePath();
			
				String fileFullPath1 = strPacakageName + fileName1;
				String fileFullPath2 = strPacakageName + fileName2;
				
				m_WebViewArr[index].normalImage = Drawable.createFromPath(fileFullPath1);
				m_WebViewArr[index].downImage = Drawable.createFromPath(fileFullPath2);
				break;
			}

			case BPWebView_FilePosition_Asset:
			{
				InputStream ims1 = null;
				InputStream ims2 = null;
				
				AssetManager assets = MainActivity.GetInstance().getAssets(); 
				       
				try 
				{			            
		            // If an open fails, the exception is printed and that stream stays null; if
		            // the first open fails, the second is never tried. The finally block closes
		            // whichever streams opened.
		            try 
		            {		                	
		                ims1 = assets.open(fileName1);
		                ims2 = assets.open(fileName2);
		            } 
		            catch (IOException e)
		            {
		                e.printStackTrace();
		            }
		            
		            m_WebViewArr[index].normalImage = Drawable.createFromStream(ims1, "srcUp");
		            
		            m_WebViewArr[index].downImage = Drawable.createFromStream(ims2, "srcDown");
		        }
		        finally 
		        {
						try 
						{
							if (null != ims1)
								ims1.close();
							if (null != ims2)
								ims2.close();
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
						}
		        }
				break;
			}
		}
		
		// An image that could not be loaded leaves the view without a button.
		if(m_WebViewArr[index].normalImage == null || m_WebViewArr[index].downImage == null)
			return;
		
		// Each image is drawn at its own intrinsic size.
		m_WebViewArr[index].normalImage.setBounds(0, 0, m_WebViewArr[index].normalImage.getIntrinsicWidth(), m_WebViewArr[index].normalImage.getIntrinsicHeight());
		m_WebViewArr[index].downImage.setBounds(0, 0, m_WebViewArr[index].downImage.getIntrinsicWidth(), m_WebViewArr[index].downImage.getIntrinsicHeight());
		
		// The button was nulled above, so each call that gets this far builds a new Button.
		if(m_WebViewArr[index].button == null)
			m_WebViewArr[index].button = new Button(MainActivity.GetInstance());
		
		m_WebViewArr[index].button.setBackgroundDrawable(m_WebViewArr[index].normalImage);
		
		m_WebViewArr[index].button.setWidth(sizeX);
		m_WebViewArr[index].button.setHeight(sizeY);
		
		// The position is only stored. The button reaches the screen at the next Layout_Reset, so
		// on an active slot it appears after a rectangle change, a URL set or a reactivation.
		m_WebViewArr[index].m_buttonPosX = posX;
		m_WebViewArr[index].m_buttonPosY = posY;
		
		m_WebViewArr[index].button.setOnTouchListener(new View.OnTouchListener() 
		{  			        	  
	        @Override
	        public boolean onTouch(View v, MotionEvent event) 
	        {  
	        	// Any action other than ACTION_UP, including move and cancel, shows the pressed
	        	// image. ACTION_UP restores the normal image and reports the touch with a null
	        	// URL, and returning false keeps the button's normal handling.
	        	int action = event.getAction();
	        	
	            if(v == m_WebViewArr[index].button)  
	            {  
	            	if(action == MotionEvent.ACTION_UP)
	            	{
		            	// the engine hears of it on the GL thread, as of the page's events
		            	ViewGLSurface.GetInstance().queueEvent(new Runnable()
		            	{
		            		public void run()
		            		{
		            			Natives.nativeBpWebViewCallback(BpWebViewEvent_ButtonTouched, index, null);
		            		}
		            	});
		            	v.setBackgroundDrawable(m_WebViewArr[index].normalImage);
	            	}
	            	else
	            		v.setBackgroundDrawable(m_WebViewArr[index].downImage);
	            	
	            }
	    		else
	    		{
	    			v.setBackgroundDrawable(m_WebViewArr[index].downImage);
	    		}
	            
	  
	            return false;
	        }  
	    });
	}
}
