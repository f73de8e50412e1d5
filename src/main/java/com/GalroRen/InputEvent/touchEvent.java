/*
 * Buffers Android touch input and replays it to native code on another thread. touchUpdate,
 * synchronized on the class, turns each MotionEvent into touchEventItem records and appends them
 * to whichever of two lists is current. processTouches swaps the current list under the same lock,
 * then walks the captured list calling the native begin, move, end and cancel hooks, and finally
 * clears it. The two lists alternate, so input can keep arriving while a batch is being
 * dispatched.
 */
package com.GalroRen.InputEvent;

import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class touchEvent
{
	///////////////////////////////////////////////////////////////////////////////////////////////
	// native interface
	private static native void nativeTouchesBegin(final int n_ID, final float f_X, final float f_Y);	
	private static native void nativeTouchesCancel(final int[] n_ID, final float[] f_X, final float[] f_Y);
	private static native void nativeTouchesEnd(final int n_ID, final float f_X, final float f_Y);
	private static native void nativeTouchesMove(final int[] n_ID, final float[] f_X, final float[] f_Y); 
	
	private static int nTouchCount = 0;
	/**
	 * These two lists form a double buffer: mvec_Touches only ever points at one of them, and that
	 * is the list touchUpdate appends to.
	 */
	static private List<touchEventItem> mvec_Touches1 = new ArrayList<touchEventItem>();
	static private List<touchEventItem> mvec_Touches2 = new ArrayList<touchEventItem>();
	static private List<touchEventItem> mvec_Touches = mvec_Touches1; 
	
	public static void processTouches() 
	{
		// 交换缓冲区，处理之前收集到的触摸事件
		List<touchEventItem> vec_Process;
		// The swap holds the lock that touchUpdate queues under, so no item lands in the list
		// being drained.
		synchronized (touchEvent.class)
		{
			vec_Process = mvec_Touches;
			if (mvec_Touches == mvec_Touches1)
			{
				mvec_Touches = mvec_Touches2;
			}
			else
			{
				mvec_Touches = mvec_Touches1;
			}
		}
		// These one-element arrays are reused for every move and cancel item, because those native
		// hooks take arrays; each item is still sent on its own call.
		float[] f_x = new float[1];
		float[] f_y = new float[1];
		int[] n_id = new int[1];
		for (int i = 0; i < vec_Process.size(); i++)
		{
			touchEventItem item = vec_Process.get(i);
			if (item != null) 
			{
				switch (item.mn_EventType) 
				{
					case MotionEvent.ACTION_DOWN://√　手指按下 
        			case MotionEvent.ACTION_POINTER_DOWN://√　按下其他手指 
	        			nativeTouchesBegin(item.mn_ID, item.mf_X, item.mf_Y);
	        			break;
	            	case MotionEvent.ACTION_MOVE://√　滑动 
		                n_id[0] = item.mn_ID;
		                f_x[0] = item.mf_X;
		                f_y[0] = item.mf_Y;
		                nativeTouchesMove(n_id, f_x, f_y);
	            		break;
	            	case MotionEvent.ACTION_UP://√　手指抬起 
	            		Log.i("touch", "touch process action up");
	                    nativeTouchesEnd(item.mn_ID, item.mf_X, item.mf_Y);
	            		break;
	            	case MotionEvent.ACTION_POINTER_UP://√　抬起其他手指
	                    nativeTouchesEnd(item.mn_ID, item.mf_X, item.mf_Y);
	            		break;
	            	case MotionEvent.ACTION_CANCEL://√　手势被系统收回 
		                n_id[0] = item.mn_ID;
		                f_x[0] = item.mf_X;
		                f_y[0] = item.mf_Y;
	                    nativeTouchesCancel(n_id, f_x, f_y);
	            		break;
				}
			}
		}
		// Clearing leaves this list empty for when the next swap makes it current again.
		vec_Process.clear();
	}
		
	static synchronized public void touchUpdate(MotionEvent event, int iOffsetX, int iOffsetY) 
	{
        // Collects every pointer's id and position, shifted by the view offset; for example getX
        // 500 with iOffsetX 100 gives 400.
        int n_touchCount = event.getPointerCount();
        float[] f_x = new float[n_touchCount];
        float[] f_y = new float[n_touchCount];
        int[] n_id = new int[n_touchCount];
        for (int i = 0; i < n_touchCount; i++)
        {
        	n_id[i] = event.getPointerId(i);
        	f_x[i] = event.getX(i) - iOffsetX;
        	f_y[i] = event.getY(i) - iOffsetY;
        }
        // Masking strips the pointer index bits, so a pointer-down or pointer-up for any finger
        // index still matches its case below.
        int action = (event.getAction() & MotionEvent.ACTION_MASK);
        switch(action)
        {
        	case MotionEvent.ACTION_DOWN: //√ 手指按下 
        	{
        		// DOWN and UP involve a single pointer, so only index 0 is queued.
        		int n_ID = event.getPointerId(0);
    			float f_X = f_x[0];
    			float f_Y = f_y[0];
    			touchEventItem pouchEventItem = new touchEventItem();
    			pouchEventItem.mn_EventType = action;
    			pouchEventItem.mn_ID = n_ID;
    			pouchEventItem.mf_X = f_X;
    			pouchEventItem.mf_Y = f_Y;
    			mvec_Touches.add(pouchEventItem); 		
        	}break;
        	// A move reports all pointers together, so one item is queued per pointer, in
        	// pointer-index order.
        	case MotionEvent.ACTION_MOVE://√　滑动 
        		for (int i = 0; i < n_id.length; i++) 
        		{
        			touchEventItem item = new touchEventItem();
        			item.mn_EventType = MotionEvent.ACTION_MOVE;
        			item.mn_ID = n_id[i];
        			item.mf_X = f_x[i];
        			item.mf_Y = f_y[i];
        			mvec_Touches.add(item);
        		}
            	break;
        	case MotionEvent.ACTION_UP: //√ 手指离开
        	{
        		int n_ID = event.getPointerId(0);
    			float f_X = f_x[0];
    			float f_Y = f_y[0];
    			touchEventItem pouchEventItem = new touchEventItem();
    			pouchEventItem.mn_EventType = action;
    			pouchEventItem.mn_ID = n_ID;
    			pouchEventItem.mf_X = f_X;
    			pouchEventItem.mf_Y = f_Y;
    			mvec_Touches.add(pouchEventItem); 
        	}break;
        	case MotionEvent.ACTION_POINTER_DOWN: //√ 有非主要的手指按下
        	{
        		// Shifting drops the action code held in the low byte and leaves the index of the
        		// finger that changed; for example getAction 0x0105 gives index 1.
        		int pointerIndex = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
    			int n_ID = event.getPointerId(pointerIndex);
    			// The position is read from the event at that index, using the same offset as the
    			// arrays above.
    			float f_X = event.getX(pointerIndex) - iOffsetX; 
    			float f_Y = event.getY(pointerIndex) - iOffsetY; 
    			touchEventItem item = new touchEventItem();
    			item.mn_EventType = action;
    			item.mn_ID = n_ID;
    			item.mf_X = f_X;
    			item.mf_Y = f_Y;
    			mvec_Touches.add(item);	
        	}break;
        	case MotionEvent.ACTION_POINTER_UP: //√ 非主要手指抬起
        	{
        		int pointerIndex = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
    			int n_ID = event.getPointerId(pointerIndex);
    			float f_X = event.getX(pointerIndex) - iOffsetX; 
    			float f_Y = event.getY(pointerIndex) - iOffsetY; 
    			touchEventItem item = new touchEventItem();
    			item.mn_EventType = action;
    			item.mn_ID = n_ID;
    			item.mf_X = f_X;
    			item.mf_Y = f_Y;
    			mvec_Touches.add(item);	
        	}break;
        	// A cancel ends every pointer, so each pointer gets its own item.
        	case MotionEvent.ACTION_CANCEL: //手势被系统收回
        		for (int i = 0; i < n_id.length; i++) 
        		{
        			touchEventItem item = new touchEventItem();
        			item.mn_EventType = MotionEvent.ACTION_CANCEL;
        			item.mn_ID = n_id[i];
        			item.mf_X = f_x[i];
        			item.mf_Y = f_y[i];
        			mvec_Touches.add(item);
        		}
    			break;
        }
	}
}
