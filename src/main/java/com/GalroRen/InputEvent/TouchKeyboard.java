/*
 * Runs up to 20 on-screen text fields driven from native code, each addressed by a slot index into
 * parallel static arrays holding the view, its container layout, flags, keyboard type, rect and
 * input filters. TouchKeyboardInit must run first because it sets the shared InputMethodManager
 * that adding, deleting and hiding use. TextFieldADD builds a field, places it in a padded
 * full-screen LinearLayout and wires listeners that send every text change and keyboard event to
 * Natives. The other static setters then adjust one slot, most of them skipping empty slots.
 * Before focusing a field, the activation paths clear focus and the active flag on the other
 * slots.
 */
package com.GalroRen.InputEvent;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TextKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;

import java.util.regex.Pattern;

public class TouchKeyboard implements TextWatcher
{
	///// TextField Const
	public static final int e_TextFieldADD						= 0;
	public static final int e_TextFieldDelete					= 1;
	public static final int e_TextFieldString_Set				= 2;
	public static final int e_TextFieldString_Get				= 3;
	public static final int e_TextFieldStringLeght_Get			= 4;
	public static final int e_TextFieldStringSecure				= 5;
	public static final int e_TextFieldStringKorean				= 6;
	public static final int e_TextFieldIsActive					= 7;
	public static final int e_TextFieldString_FontSize_Set		= 8;
	public static final int e_TextFieldString_Color_Set			= 9;
	public static final int e_TextFieldBackGround_Color_Set		= 10;
	public static final int e_TextFieldKeyboardType_Set			= 11;
	public static final int e_TextFieldRect_Set					= 12;
	public static final int e_TextFieldKeyboard_Active_Set		= 13;
	public static final int e_TextFieldMaximumInputSize_Set 	= 14;
	public static final int e_TextFieldHintString_Set			= 15;
	public static final int e_TextFieldUserInteraction_Set  	= 16;
	public static final int e_TextFIeldKeyboardWillShow_Set 	= 17;
	
	////////////////
	
	public static final int BpTouchKeyboard_Event_None 			= 0;
	/**
	 * Event codes sent as the second argument of nativeBpTextFieldCallback.
	 */
	public static final int BpTouchKeyboard_Event_Activated  	= 1;
	public static final int BpTouchKeyboard_Event_Touch_Done 	= 2;
	public static final int BpTouchKeyboard_Event_Touch_HideKeyBoard = 3;
	public static final int BpTouchKeyboard_Event_IsWriting = 4;
	
	/**
	 * Keyboard type codes stored in m_nKeyboardType and switched on by TouchKeyboardType_Change,
	 * where any value outside 0..4 takes the default branch.
	 */
	public static final int BpTouchKeyboard_KeyboardType_Default = 0;
	public static final int BpTouchKeyboard_KeyboardType_Ascii = 1;
	public static final int BpTouchKeyboard_KeyboardType_Email = 2;
	public static final int BpTouchKeyboard_KeyboardType_URL = 3;
	public static final int BpTouchKeyboard_KeyboardType_Number = 4;

	
	
	TextView m_TextView;
	/**
	 * Null until TouchKeyboardInit runs; every show, hide and restart call here goes through it
	 * except in TextField_KeyboardEnable.
	 */
	static InputMethodManager imm;
	/**
	 * Highest slot index ever added; TextField_KeyboardDisableALL scans only 0..this value, and
	 * TextFieldDelete never lowers it.
	 */
	private static int m_NowMaxTextEditNum = 0;
	/**
	 * Slot arrays are fixed at 20 and indexes are not range-checked, so an index outside 0..19
	 * throws ArrayIndexOutOfBoundsException.
	 */
	static TextField[] m_TextFields= new TextField[20];
	/**
	 * Overwritten by each TextFieldADD, so all slots share the last value, which is handed back
	 * unchanged in TextFieldString_Get.
	 */
	static int m_addressOfKeyboardObject = 0;
	static boolean[] m_TextFieldsActive= new boolean[20];
	static boolean[] m_TextFieldsEnable= new boolean[20];
	static LinearLayout[] m_LinearLayout = new LinearLayout[20];
	static boolean[] m_TextFieldWillShow = new boolean[20];
	static int[] m_nKeyboardType = new int[20];
	
	/**
	 * Left and top become the container's padding, which positions the field, while m_Right and
	 * m_Bottom hold the width and height passed in, not edge coordinates.
	 */
	static int[] m_Left = new int[20];
	static int[] m_Top = new int[20];
	static int[] m_Right = new int[20];
	static int[] m_Bottom = new int[20];
	
	/**
	 * One filter array per field: slot 0 is the length limit, slot 1 the character filter.
	 */
	private static InputFilter[][] m_Filterarray = new InputFilter[20][2];
	static boolean TextFieldADDCheck = false;
	
	/**
	 * Length limit given to a newly added field; TextField_MaximumInputSize_Set overwrites it, so
	 * fields added later inherit the last size set for any slot.
	 */
	static int m_Current_StringLength = 50;
	
	/**
	 * Drops the whole inserted chunk unless every character of source lies in the two listed
	 * ranges; returning null keeps the input as typed.
	 */
	public InputFilter filterKor = new InputFilter() {
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest,int dstart, int dend) {
			
			Pattern ps =Pattern.compile("^[\u3131-\u314e\uac00-\ud750]+$");
			
			if(!ps.matcher(source).matches()) return "";
			return null;
		}
	};
	
	/**
	 * Matches all of source rather than only start..end; if any character is not an ASCII letter,
	 * digit or punctuation, the whole chunk is replaced by an empty string, so committing "ab c"
	 * at once drops all four characters. The * lets an empty source through, and the pattern is
	 * rebuilt on every call.
	 */
	public static InputFilter filterAlphaNum = new InputFilter() {
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest,int dstart, int dend) {
			
			Pattern ps =Pattern.compile("^[a-zA-Z0-9\\p{Punct}]*$");
			
			
			
			if(!ps.matcher(source).matches()) return "";
			return null;
		}
	};
	
	// Accepts every input unchanged
	public static InputFilter filterAlphaKoreanNum = new InputFilter() {
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
		{
			return null;
		}
	};
	
	public TouchKeyboard(Context context)
	{
	}
	
	/**
	 * Builds the field for slot index and, when showNow is non-zero, makes it the active one. The
	 * keyboard type is stored before TouchKeyboardType_Change reads it. The listeners installed
	 * here read m_Filterarray only when they fire, which is after it is filled further down.
	 */
	public static void TextFieldADD( final int index, final int left, final int top, final int width, final int height, int showNow, 
													int alphaonly, int emergency, int keyboardType, int callBackCPPObject)
	{
		m_addressOfKeyboardObject = callBackCPPObject;
		m_Left[index] = left;
		m_Top[index] = top;
		m_Right[index] = width;
		m_Bottom[index] = height;
		m_nKeyboardType[index] = keyboardType;
		
		
		m_TextFieldWillShow[index] = true;
		
		m_TextFields[index] = new TextField(MainActivity.GetInstance(), index);
		m_TextFields[index].setPadding(0, 0, 0, 0);
		m_TextFields[index].setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		m_TextFields[index].setTextColor(Color.WHITE);
		// Replaced on the next line, since every branch of TouchKeyboardType_Change sets the input
		// type again.
		m_TextFields[index].setInputType(524400);
		TouchKeyboardType_Change(index);
		
		

		
		// Each change sends this slot's full current text to native and then an IsWriting event;
		// it also fires on setText, including the setText("") below and TextFieldString_Set.
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable EDIT) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String Str = m_TextFields[index].getText().toString();
				if( Str == null )
				{
					Natives.nativeBpTextFieldSyncText(index,"");
				}
				else
				{
					if( Str.length() < 0 )
					{
						
					}
					else
					{
						Natives.nativeBpTextFieldSyncText(index, Str);
					}
				}
				
				Natives.nativeBpTextFieldCallback(index, TouchKeyboard.BpTouchKeyboard_Event_IsWriting);
			}
			
		};
		
		m_TextFields[index].addTextChangedListener(watcher);
		
		// A tap on an inactive field that may show the keyboard clears focus and the active flag
		// on every other field, reporting HideKeyBoard for those that were active. It then focuses
		// this one and reports Activated. In every case the keyboard is restarted and force-shown
		// and this slot's filters are reinstalled.
		m_TextFields[index].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				TextFieldADDCheck = true;
				if(m_TextFieldsActive[index] == false )
				{
					
					
					if( m_TextFieldWillShow[index] )
					{
						for( int i=0;i<20;i++)
						{
							if( m_TextFields[i]!= null )
							{
								if(m_TextFieldsActive[i] )
								{
									Natives.nativeBpTextFieldCallback(i, TouchKeyboard.BpTouchKeyboard_Event_Touch_HideKeyBoard);	
								}
								
								m_TextFields[i].clearFocus();
								m_TextFields[i].setFocusable(false);
								m_TextFields[i].setFocusableInTouchMode(false);
								m_TextFieldsActive[i] = false;
							}
						}
								m_TextFieldsActive[index] = true;
								m_TextFields[index].setFocusable(true);
								m_TextFields[index].setFocusableInTouchMode(true);
								m_TextFields[index].requestFocus();
								m_TextFields[index].requestFocusFromTouch();
								
							Natives.nativeBpTextFieldCallback(index, TouchKeyboard.BpTouchKeyboard_Event_Activated);	
					}
					else
					{
						if( m_TextFieldWillShow[index] == false )
						{
							
							m_TextFields[index].setFocusable(false);
							m_TextFields[index].setFocusableInTouchMode(false);
							m_TextFields[index].requestFocus();
							m_TextFields[index].requestFocusFromTouch();
							
						}
					}
				}
				
				
				
				imm.restartInput(m_TextFields[index]);
				imm.showSoftInput(m_TextFields[index], InputMethodManager.SHOW_FORCED);
				// Reapplies this field's own filters.
				m_TextFields[index].setFilters(m_Filterarray[index]);
				m_TextFields[index].setVisibility(View.VISIBLE);
				
			}
		});

		
		// Only provisional: the showNow branch below sets the final value either way.
		m_TextFieldsActive[index] = true;
		
		
		m_TextFields[index].setOnEditorActionListener(new EditText.OnEditorActionListener() {  
			  @Override  
			  public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			  {  
				  // event is null for a plain IME action; a key reports once, on its down.
				  if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
						  (event.getKeyCode() == event.KEYCODE_ENTER || event.getKeyCode() == event.KEYCODE_CLEAR)) )
				  {
					  // Puts the container back at the stored left/top, hides every keyboard and
					  // reports Done; returning false lets TextView's own handling of the action
					  // run as well.
					  m_LinearLayout[index].setPadding(m_Left[index], m_Top[index], 0, 0);
					  TouchKeyboard.TextField_KeyboardDisableALL();
					  Natives.nativeBpTextFieldCallback(index, TouchKeyboard.BpTouchKeyboard_Event_Touch_Done);
				  }
				  return false;  
			  }  
			 });
		
		
		m_TextFields[index].setLines(1);
		m_TextFields[index].setGravity(Gravity.LEFT| Gravity.TOP);
		// This size is in scaled sp units, unlike TextFieldString_FontSize_Set, which uses raw
		// pixels; width and height are set in pixels.
		m_TextFields[index].setTextSize(12);
		m_TextFields[index].setWidth(width);
		m_TextFields[index].setHeight(height);
		
		// Each field sits alone in its own full-screen LinearLayout laid over the activity
		// content, and that layout's left/top padding puts the field on screen.
		m_LinearLayout[index] = new LinearLayout(MainActivity.GetInstance());
		
		m_LinearLayout[index].setPadding(left, top, 0, 0);
		
		m_LinearLayout[index].addView(m_TextFields[index]);
		m_TextFields[index].setBackgroundColor(Color.TRANSPARENT);
		MainActivity.GetInstance().addContentView(m_LinearLayout[index], new ViewGroup.LayoutParams( 
																		   ViewGroup.LayoutParams.FILL_PARENT,
																		   ViewGroup.LayoutParams.FILL_PARENT));
		
	    

		 
		// Triggers the watcher, so native gets an empty sync and an IsWriting event for the new
		// slot before any filter is installed.
		m_TextFields[index].setText("");
		
		
		if(m_TextFields[index] != null )
		{
			m_TextFields[index].setVisibility(View.VISIBLE);
		    // Uses the shared limit, 50 unless a size was set earlier for any slot.
		    m_Filterarray[index][0] = new InputFilter.LengthFilter(m_Current_StringLength);
		    // Re-derives filter slot 1 from the Korean flag that TouchKeyboardType_Change just
		    // set, so for the Number type the accept-all filter it chose is replaced here by
		    // filterAlphaNum.
		    if( m_TextFields[index].IsKorean() )
		    {
		    	m_Filterarray[index][1] = filterAlphaKoreanNum;
		    }
		    else
		    {
		    	m_Filterarray[index][1] = filterAlphaNum;
		    }
		
		    m_TextFields[index].setFilters(m_Filterarray[index]);
		}
	
		  // Non-zero showNow unfocuses the other active fields, focuses and shows this one and
		  // reports Activated; zero leaves it unfocused and inactive, so the later tap path will
		  // activate it.
		  if( showNow != 0 )
		  {
			  for( int i= 0;i<20;i++)
			  {
				  if( m_TextFields[i] != null && i != index )
				  {
						  if( m_TextFieldsActive[i] == true )
						  {
							  m_TextFields[i].clearFocus();
							  m_TextFields[i].setFocusable(false);
							  m_TextFields[i].setFocusableInTouchMode(false);
							  m_TextFieldsActive[i] = false;
						  }
				  }
			  }
			  
		
			  m_TextFieldsActive[index] = true;
			  	m_TextFields[index].setFocusable(true);
				m_TextFields[index].setFocusableInTouchMode(true);
				m_TextFields[index].requestFocus();
				
				m_TextFields[index].setVisibility(View.VISIBLE);
				imm.showSoftInput(m_TextFields[index], InputMethodManager.SHOW_FORCED);
				imm.restartInput(m_TextFields[index]);
				
					Natives.nativeBpTextFieldCallback(index, TouchKeyboard.BpTouchKeyboard_Event_Activated);
		  }
		  else
		  {
			   m_TextFields[index].setFocusable(false);
			   m_TextFields[index].setFocusableInTouchMode(false);
			  m_TextFields[index].clearFocus();
			  m_TextFieldsActive[index] = false;

		  }
		
		

	    m_TextFieldsEnable[index] = true;
	    
	    // Drops leftover input state (autocap, multitap and the like) on the editable without
	    // changing its text.
	    TextKeyListener.clear(m_TextFields[index].getText());
	    // With slots 3 and 7 added, this ends at 7 and DisableALL scans 0..7.
	    if( m_NowMaxTextEditNum < index )
	    {
	    	m_NowMaxTextEditNum = index;
	    }
	}
	

    /**
     * Hides the keyboard while the view still has its window token, then detaches the container
     * and nulls both references so the null checks in other setters skip this slot. The other
     * per-slot arrays keep their values, and an empty slot is left alone.
     */
    static public void TextFieldDelete(int index)
    {
    	if( m_TextFields[index] != null )
    	{
    		if( m_TextFieldsActive[index] == true )
    		{
    			m_TextFields[index].clearFocus();
    			m_TextFields[index].setFocusable(false);
    			m_TextFields[index].setFocusableInTouchMode(false);
    			m_TextFieldsActive[index] = false;
    		}
    		
    		imm.hideSoftInputFromWindow(m_TextFields[index].getWindowToken(), 0);
    		m_TextFields[index].setVisibility(View.INVISIBLE);
    		m_LinearLayout[index].removeAllViewsInLayout();
    		((ViewGroup)m_LinearLayout[index].getParent()).removeView(m_LinearLayout[index]);
    		m_TextFields[index] = null;
    		m_TextFieldsActive[index] = false;
    		m_LinearLayout[index] = null;
    	}
    }
    
    /**
     * The four components are packed into one int by Color.argb, so each should be in 0..255.
     */
    static public void TextFieldBackGround_Color_Set(int index, int r, int g, int b, int a)
    {
    	if( m_TextFields[index] != null )
    	{
    		// Color.argb takes alpha first.
    		m_TextFields[index].setBackgroundColor(Color.argb(a, r, g, b));
    	}
    }
    
    /**
     * Filters also apply to setText: with filterAlphaNum a string holding a space or Hangul
     * becomes empty, and text past the length limit is cut. The watcher then sends the result back
     * to native with an IsWriting event.
     */
    static public void TextFieldString_Set(int index, String str)
    {
    	if( m_TextFields[index] != null )
    	{
    		TextKeyListener.clear(m_TextFields[index].getText());
    		m_TextFields[index].setText(str);
    	}
    }
    
    static public void TextFieldHintString_Set(int index, String str)
    {
    	if( m_TextFields[index] != null )
    	{
    		m_TextFields[index].setHint(str);
    	}
    }
    
    
    /**
     * Only Default and Ascii change the view. Email, URL and Number only record the type, which
     * takes effect at the next TouchKeyboardType_Change, run by TextFieldRect_Set with a changed
     * rect or by TextField_KeyboardEnable. The type is stored even for an empty slot.
     */
    static public void TextFieldKeyboardType_Set(int index, int nType)
    {
    	 switch (nType )
    	 {
    	 	case BpTouchKeyboard_KeyboardType_Default:
    	 	{
    	 		if( m_TextFields[index] != null )
    	 		{
    	 			m_TextFields[index].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
    	 			TextFieldKoreanText_Set(index,true);
    	    	}
    	 		break;
    	 	}
    	 	case BpTouchKeyboard_KeyboardType_Ascii:
    	 	{
 	 		  if( m_TextFields[index] != null )
	 	 		{
	 	 			m_TextFields[index].setInputType(81);
	 	 			TextFieldKoreanText_Set(index,false);
	 	    	}
 		      break;
 	 	      }
    	 	case BpTouchKeyboard_KeyboardType_Email:
    	 		  break;
    	 	case BpTouchKeyboard_KeyboardType_URL:
    	 		  break;
    	 	case BpTouchKeyboard_KeyboardType_Number:
    	 		  break;
    	 }
    	 
    	 m_nKeyboardType[index] = nType;
    }
    
    
    
    /**
     * Read only by the click listener, where false makes a tap on an inactive field skip
     * deactivating the others and reporting Activated.
     */
    static public void TextFieldKeyboardWillShow_Set(int index,  boolean Show)
    {
    	m_TextFieldWillShow[index] = Show;
    }
    
    
    /**
     * Has no null check, so an empty slot throws NullPointerException; the whole array is
     * reinstalled so the length limit in slot 0 stays in force.
     */
    public static void TextFieldKoreanText_Set(int index,  boolean bKorean)
    {
    	m_TextFields[index].setVisibility(View.VISIBLE);
    	if( bKorean )
    	{
    		m_TextFields[index].SetKorean(true);
    		m_Filterarray[index][1] = filterAlphaKoreanNum;
    		m_TextFields[index].setFilters(m_Filterarray[index]);
    	}
    	else
    	{
    		m_TextFields[index].SetKorean(false);
    		m_Filterarray[index][1] = filterAlphaNum;
    		m_TextFields[index].setFilters(m_Filterarray[index]);
    	}
    	m_TextFields[index].setVisibility(View.VISIBLE);
    }
    
    
    
    /**
     * COMPLEX_UNIT_PX makes the size raw pixels, so it does not scale with screen density.
     */
    public static void TextFieldString_FontSize_Set(int index,  int size)
    {
    	MainActivity.JAVALOG("TextFieldString_FontSize_Set fontSize :" + size);
    	m_TextFields[index].setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
    
    public static void TextFieldString_Color_Set(int index,  int r, int g, int b, int a)
    {
    	if( m_TextFields[index] != null )
    	{
    		m_TextFields[index].setTextColor(Color.argb(a, r, g, b));
    	}
    }
    
    /**
     * Does nothing when all four values equal the stored ones; right and bottom are applied as
     * width and height. It re-runs TouchKeyboardType_Change, so an Email type stored earlier takes
     * effect here, and reinstalls the filters afterwards.
     */
    public static void TextFieldRect_Set(int index,  int left, int top, int right, int bottom)
    {
    	if( m_TextFields[index] != null )
    	{
    		if(m_Left[index] !=  left || m_Top[index] != top || m_Right[index] != right || m_Bottom[index] != bottom )
    		{
	    		m_Left[index] = left;
	    		m_Top[index] = top;
	    		m_Right[index] = right;
	    		m_Bottom[index] = bottom;
	    		
	    		m_TextFields[index].setWidth(right);
	    		m_TextFields[index].setHeight(bottom);
	    		m_TextFields[index].setGravity(Gravity.LEFT| Gravity.TOP);
	    		m_TextFields[index].requestLayout();
	    		m_LinearLayout[index].setPadding(left, top, 0, 0);
	    		m_LinearLayout[index].requestLayout();
	    		
	    		TouchKeyboardType_Change(index);
	    		m_TextFields[index].setFilters(m_Filterarray[index]);
    		}
    	}
    }
    
    /**
     * The password transformation changes only what is drawn; the text synced to native and
     * returned by TextFieldString_Get stays unmasked.
     */
    public static void TextFieldSecureText_Set(int index,  boolean bSecure)
    {
    	MainActivity.JAVALOG("TextFieldSecureText_Set");
    	if( bSecure == true )
    	{
    		PasswordTransformationMethod Secure = new PasswordTransformationMethod();
    		
    		m_TextFields[index].setTransformationMethod(Secure);
    	}
    	else
    	{
    		m_TextFields[index].setTransformationMethod(null);
    	}
    }
    
    /**
     * Pushes the result to native rather than returning it: the text, its length in chars and the
     * stored callback value. An empty slot sends "" with length -1, unlike the 0 an existing empty
     * field reports.
     */
    public static void TextFieldString_Get(int index)
    {
    	if( m_TextFields[index] != null )
    	{
    		Natives.nativeBpTextField_String_Get(m_TextFields[index].getText().toString(), m_TextFields[index].getText().toString().length(), m_addressOfKeyboardObject, index );
    	}
    	else
    	{
    		Natives.nativeBpTextField_String_Get(""	,-1 , m_addressOfKeyboardObject, index );
    	}
    }
    
    /**
     * Checks all 20 flags, not just up to m_NowMaxTextEditNum, and stops at the first set one.
     */
    public static boolean TextField_IsActive()
    {
    	boolean bResult = false;
    	
    	for(int i=0;i<20;i++)
    	{
    		if( 	m_TextFieldsActive[i] )
    				{
    					bResult = true;
    					break;
    				}
    	}
    	return bResult;
    }
    
    /**
     * Active fields restart input first; then each live field has its keyboard hidden, its focus
     * cleared and its active flag dropped. Nothing is sent to native here, so the listeners that
     * call this report Done or HideKeyBoard themselves.
     */
    public static void TextField_KeyboardDisableALL()
    {
    	 for (int i = 0; i <= m_NowMaxTextEditNum; i++) 
		   {  
			   if (m_TextFields[i] != null)
			   {
				   	if (m_TextFieldsActive[i] == true) 
					{
				   		imm.restartInput(m_TextFields[i]);
					}
		   			imm.hideSoftInputFromWindow(m_TextFields[i].getWindowToken(), 0);
					m_TextFields[i].clearFocus();
					m_TextFields[i].setFocusable(false);
		   			m_TextFields[i].setFocusableInTouchMode(false);
		   			m_TextFieldsActive[i] = false;
			   }
		   }
    	
    }
    
    /**
     * The index is ignored and every field is disabled.
     */
    public static void TextField_KeyboardDisable(int index)
    {
    	TextField_KeyboardDisableALL();
    }
		
    /**
     * Fetches its own InputMethodManager from the activity instead of using imm. Other fields are
     * only unfocused, with no HideKeyBoard or Activated events, and an empty slot at index throws
     * NullPointerException.
     */
    public static void TextField_KeyboardEnable(int index)
    {
    	InputMethodManager inputmanager = (InputMethodManager)MainActivity.GetInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
    	
    	for( int i=0;i<20;i++)
		{
			if( m_TextFields[i]!= null )
			{
				if(m_TextFieldsActive[i] )
				{
					if( i!= index )
					{
						
		    			m_TextFields[i].clearFocus();
		    			m_TextFields[i].setFocusable(false);
		    			m_TextFields[i].setFocusableInTouchMode(false);
		    			m_TextFieldsActive[i] = false;
					}
				}
			}
		}
    	
    	TouchKeyboardType_Change(index);
    	m_TextFields[index].setFilters(m_Filterarray[index]);
    	m_TextFieldsActive[index] = true;
    	m_TextFields[index].setVisibility(View.VISIBLE);
		m_TextFields[index].setFocusable(true);
    	m_TextFields[index].setFocusableInTouchMode(true);
		m_TextFields[index].requestFocus();
		m_TextFields[index].requestFocusFromTouch();
		inputmanager.restartInput(m_TextFields[index]);
		inputmanager.showSoftInput(m_TextFields[index], InputMethodManager.SHOW_FORCED);
    }
    
    /**
     * Also updates the shared default, so fields added later start with this limit. Text already
     * in the field is not cut: with 30 chars and nSize 10, the LengthFilter leaves no room, so new
     * input is rejected until the text is under 10.
     */
    public static void TextField_MaximumInputSize_Set(int index,  int nSize)
    {
		m_Current_StringLength = nSize;
    	
		 if( m_TextFields[index] != null )
		 {
			    m_TextFields[index].setVisibility(View.VISIBLE);
			    m_Filterarray[index][0] = new InputFilter.LengthFilter(nSize);
			    if( m_TextFields[index].IsKorean() )
			    {
			    	m_Filterarray[index][1] = filterAlphaKoreanNum;
			    }
			    else
			    {
			    	m_Filterarray[index][1] = filterAlphaNum;
			    }
			    
			    m_TextFields[index].setFilters(m_Filterarray[index]);
		 }
	}
    
    /**
     * The enable flag becomes false only in TouchKeyboardInit, so this does nothing for any field
     * added since the last init. When it does run, it marks the field active but clears its focus.
     */
    public static void TextField_Enable(int index)
    {
		if( m_TextFields[index] != null )
		{
			if( m_TextFieldsEnable[index] == false  )
			{
				m_TextFields[index].setVisibility(View.VISIBLE);
				m_TextFields[index].setEnabled(true);
				m_TextFields[index].setFocusable(true);
		    	m_TextFields[index].setFocusableInTouchMode(true);
		    	m_TextFields[index].clearFocus();
		    	m_TextFieldsActive[index] = true;
		    	m_TextFieldsEnable[index] = true;
			}
		}
    }
    
    
    /**
     * Must run before TextFieldADD and any method that uses imm; it resets flags and types for all
     * 20 slots but leaves existing fields and layouts in place. ADJUST_PAN pans the window instead
     * of resizing it when the keyboard opens, so padding-based positions are unchanged.
     */
    public static void TouchKeyboardInit()
    {
       for( int i=0;i<20;i++)
    	{
    		m_TextFieldsActive[i] = false;
    		m_TextFieldsEnable[i] = false;
    		m_nKeyboardType[i] = BpTouchKeyboard_KeyboardType_Default;
    	}
       
       	MainActivity.GetInstance().getWindow().setSoftInputMode(
       			WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        imm = (InputMethodManager) MainActivity.GetInstance().getSystemService(MainActivity.GetInstance().INPUT_METHOD_SERVICE);
    }
    
    /**
     * Asks each live slot's container for a new layout pass.
     */
    public static void TextField_UpdateALL()
    {
    	for( int i=0;i<20;i++)
    	{
    		if( m_TextFields[i]!= null && m_TextFields[i].getText()!= null )
    		{
    			m_LinearLayout[i].requestLayout();
    			
    		}
    	}	
    }
    
    
    private static void TouchKeyboardType_Change(int index )
    {
    		
    	 // Sets input type, IME hint, Korean flag and the field's filter slot 1 for the stored type;
    	 // callers reapply the filters afterwards.
    	 switch (m_nKeyboardType[index] )
    	 {
    	 	case BpTouchKeyboard_KeyboardType_Default: 
    	 	{
    	 		m_TextFields[index].SetKorean(true);
    			// A free-form hint string that only input methods recognising it act on.
    			m_TextFields[index].setPrivateImeOptions("defaultInputmode=korea;");
    			m_TextFields[index].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    			m_Filterarray[index][1] = filterAlphaKoreanNum;
    	    	break;
    	}
    	 	
    	 
    	 	case BpTouchKeyboard_KeyboardType_Ascii: 
    	 	{
    	 		m_TextFields[index].SetKorean(false);
    			m_TextFields[index].setPrivateImeOptions("defaultInputmode=english;");
    			m_TextFields[index].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    			m_Filterarray[index][1] = filterAlphaNum;
    	    	break;
    	}
    	
 	 	case BpTouchKeyboard_KeyboardType_Email: 
 	 	{
 	 		m_TextFields[index].SetKorean(false);
 			m_TextFields[index].setPrivateImeOptions("defaultInputmode=english;");
 			m_TextFields[index].setInputType(112);
 			m_Filterarray[index][1] = filterAlphaNum;
 	    	break;
 	}
 	
	 	case BpTouchKeyboard_KeyboardType_URL: 
	 	{
	 		m_TextFields[index].SetKorean(false);
    			m_TextFields[index].setPrivateImeOptions("defaultInputmode=english;");
    			m_TextFields[index].setInputType(112);
	 		
	 		m_Filterarray[index][1] = filterAlphaNum;
	    	break;
	}
	
	 	// Number pairs a digit keyboard with the accept-all filter, while the other non-Korean
	 	// types use filterAlphaNum.
	 	case BpTouchKeyboard_KeyboardType_Number: 
	 	{
	 		m_TextFields[index].SetKorean(false);
 			m_TextFields[index].setPrivateImeOptions("defaultInputmode=english;");
 			m_TextFields[index].setInputType(InputType.TYPE_CLASS_NUMBER);
 			m_Filterarray[index][1] = filterAlphaKoreanNum;
 	    	break;
	}
	
 	// Any type outside 0..4 gets the same setup as Email.
 	default: 
 	{
 		m_TextFields[index].SetKorean(false);
		m_TextFields[index].setPrivateImeOptions("defaultInputmode=english;");
		m_TextFields[index].setInputType(112);
		m_Filterarray[index][1] = filterAlphaNum;
    	break;
		}
    	 }
    }

	/**
	 * These instance callbacks only log; the per-field watcher built in TextFieldADD does the
	 * syncing.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		  MainActivity.JAVALOG("afterTextChanged"); 
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		MainActivity.JAVALOG("beforeTextChanged");  	
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		MainActivity.JAVALOG("onTextChanged");  
	}
	
}
