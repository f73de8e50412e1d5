/*
 * An EditText that remembers the slot index it was created for and carries a Korean-input flag
 * that TouchKeyboard sets and reads. It intercepts the back key before the input method sees it.
 * On a back press it hides every field's keyboard through TouchKeyboard and reports the hide event
 * for its own index to native code.
 */
package com.GalroRen.InputEvent;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;

public class TextField extends EditText 
{
	private int m_nIndex;
	private boolean m_bIsKorean= false;
	
	
	public TextField( Context context, int nIndex) 
	{
		super(context);
		m_nIndex = nIndex;
	}
	
	public boolean IsKorean()
	{
		return m_bIsKorean;
	}
	
	public void SetKorean(boolean bKorean)
	{
		m_bIsKorean = bKorean;
	}
	
	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) 
	  {  
		  	if( event.getAction() == KeyEvent.ACTION_DOWN )
		  	{
		  		MainActivity.JAVALOG("onKeyDown");
		  	}
		  	
		  	
		   return super.onKeyDown(keyCode, event);
	    }

	  @Override  
	    public boolean onKeyPreIme(int keyCode, KeyEvent event) 
	    {
		  MainActivity.JAVALOG("onKeyPreIme"); 
		  
		  boolean bResult;
		  if( event.getAction() == KeyEvent.ACTION_DOWN )
		  {
			  if(keyCode==KeyEvent.KEYCODE_BACK)
			  {
				  	MainActivity.JAVALOG("Action_Down");
					// Only the down event is consumed here; returning true keeps the press from
					// reaching the input method, and the matching up event still goes to super.
					TouchKeyboard.TextField_KeyboardDisableALL();
					Natives.nativeBpTextFieldCallback(m_nIndex, TouchKeyboard.BpTouchKeyboard_Event_Touch_HideKeyBoard);
					return true;  
			  }
		  }
		  bResult = super.onKeyPreIme(keyCode, event);
	        return bResult;
	    }
}
