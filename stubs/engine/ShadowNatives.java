/*
 * Stand-in for the native game engine (a C++ library this project does not rebuild): a
 * Robolectric shadow of every native method of com.GalroRen.JNI.Natives. It records each call,
 * name and arguments, in order, and answers plain defaults (0, false, "").
 */
package engine;

import com.GalroRen.JNI.Natives;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Natives.class)
public class ShadowNatives
{
	/** One call the Java side made into the engine. */
	public static final class Call
	{
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args)
		{
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString()
		{
			return name + Arrays.deepToString(args);
		}
	}

	private static final List<Call> m_Calls = new ArrayList<Call>();

	static void record(String name, Object... args)
	{
		// arrays are copied: the Java side reuses its buffers after the call
		for (int i = 0; i < args.length; i++)
		{
			Object arg = args[i];
			if (arg != null && arg.getClass().isArray())
			{
				Object copy = Array.newInstance(arg.getClass().getComponentType(), Array.getLength(arg));
				System.arraycopy(arg, 0, copy, 0, Array.getLength(arg));
				args[i] = copy;
			}
		}
		synchronized (m_Calls)
		{
			m_Calls.add(new Call(name, args));
		}
	}

	/** Every call so far, oldest first. */
	public static List<Call> calls()
	{
		synchronized (m_Calls)
		{
			return new ArrayList<Call>(m_Calls);
		}
	}

	/** The calls of one native method, oldest first. */
	public static List<Call> calls(String name)
	{
		List<Call> result = new ArrayList<Call>();
		for (Call call : calls())
		{
			if (call.name.equals(name))
				result.add(call);
		}
		return result;
	}

	public static void clear()
	{
		synchronized (m_Calls)
		{
			m_Calls.clear();
		}
	}

	@Implementation
	protected static void nativeInit(String sEngineKey, int iVersion) { record("nativeInit", sEngineKey, iVersion); }
	@Implementation
	protected static void nativeRelease() { record("nativeRelease"); }
	@Implementation
	protected static void nativeStart() { record("nativeStart"); }
	@Implementation
	protected static void nativeStop() { record("nativeStop"); }
	@Implementation
	protected static void nativeResize(int x, int y, int surface_width, int surface_height, boolean bInit) { record("nativeResize", x, y, surface_width, surface_height, bInit); }
	@Implementation
	protected static int nativeUpdate(int delta_time, long uptime_mills) { record("nativeUpdate", delta_time, uptime_mills); return 0; }
	@Implementation
	protected static void nativeRender() { record("nativeRender"); }
	@Implementation
	protected static void nativeBpTextFieldCallback(int TextField_ID, int Calback_Type) { record("nativeBpTextFieldCallback", TextField_ID, Calback_Type); }
	@Implementation
	protected static void nativeBpTextFieldSyncText(int TextField_ID, String new_txt) { record("nativeBpTextFieldSyncText", TextField_ID, new_txt); }
	@Implementation
	protected static void nativeBpEffectSoundLoadCompleteCallback(int Inbuffer, int dwFinishCBParam) { record("nativeBpEffectSoundLoadCompleteCallback", Inbuffer, dwFinishCBParam); }
	@Implementation
	protected static void nativeBpHttpDownloadRecvFailed(int indexOfHttpObject_Final, int addressOfHttpObject_Final) { record("nativeBpHttpDownloadRecvFailed", indexOfHttpObject_Final, addressOfHttpObject_Final); }
	@Implementation
	protected static void nativeBpHttpDownloadRecving(int m_RecvBufferLength, int indexOfHttpObject_Final) { record("nativeBpHttpDownloadRecving", m_RecvBufferLength, indexOfHttpObject_Final); }
	@Implementation
	protected static void nativeBpHttpDownloadRecvEnd(byte[] recvbuffer, int buffer_length, int indexOfHttpObject_Final) { record("nativeBpHttpDownloadRecvEnd", recvbuffer, buffer_length, indexOfHttpObject_Final); }
	@Implementation
	protected static int nativeBpHttpDownlaodRecvStart(int contentsLength, int indexOfHttpObject_Final) { record("nativeBpHttpDownlaodRecvStart", contentsLength, indexOfHttpObject_Final); return 0; }
	@Implementation
	protected static void nativeBpHttpDownloadRecvCancel(int indexOfHttpObject_Final) { record("nativeBpHttpDownloadRecvCancel", indexOfHttpObject_Final); }
	@Implementation
	protected static void nativeAccelerometerUpdate(float a1, float a2, float a3) { record("nativeAccelerometerUpdate", a1, a2, a3); }
	@Implementation
	protected static void nativeBpWebViewCallback(int BPWebView_ID, int callback_type, String param) { record("nativeBpWebViewCallback", BPWebView_ID, callback_type, param); }
	@Implementation
	protected static void nativeList_ListSelect(int select_menu_skill_user_motion, int select_menu, int category_index, int stage_index) { record("nativeList_ListSelect", select_menu_skill_user_motion, select_menu, category_index, stage_index); }
	@Implementation
	protected static void nativeResume() { record("nativeResume"); }
	@Implementation
	protected static void nativePause() { record("nativePause"); }
	@Implementation
	protected static void nativeCustomInstantDialog_SystemCallback_Touched(int userTag) { record("nativeCustomInstantDialog_SystemCallback_Touched", userTag); }
	@Implementation
	protected static String nativeList_SongName_Get(int group_index, int cell_index) { record("nativeList_SongName_Get", group_index, cell_index); return ""; }
	@Implementation
	protected static String nativeList_SingerName_Get(int group_index, int cell_index) { record("nativeList_SingerName_Get", group_index, cell_index); return ""; }
	@Implementation
	protected static int nativeList_GroupNum_Get() { record("nativeList_GroupNum_Get"); return 0; }
	@Implementation
	protected static int nativeList_GroupCellNum_Get(int group_index) { record("nativeList_GroupCellNum_Get", group_index); return 0; }
	@Implementation
	protected static String nativeList_StarNum_Get(int group_index, int cell_index) { record("nativeList_StarNum_Get", group_index, cell_index); return ""; }
	@Implementation
	protected static void nativeBpTextField_String_Get(String getText, int user_parm0, int user_parm2, int user_parm1) { record("nativeBpTextField_String_Get", getText, user_parm0, user_parm2, user_parm1); }
	@Implementation
	protected static void nativeBpTextField_Active_Get(int user_parm0, int user_parm2, boolean return_active) { record("nativeBpTextField_Active_Get", user_parm0, user_parm2, return_active); }
	@Implementation
	protected static void nativeBpVideoPlayerSystemCallback(int userTag, boolean isUserSkipped) { record("nativeBpVideoPlayerSystemCallback", userTag, isUserSkipped); }
	@Implementation
	protected static int nativeAppVersion_Get() { record("nativeAppVersion_Get"); return 0; }
	@Implementation
	protected static void nativeAppScreenOff() { record("nativeAppScreenOff"); }
	@Implementation
	protected static void nativeAppPresentAfterSceenOn() { record("nativeAppPresentAfterSceenOn"); }
	@Implementation
	protected static void nativeAppScreenOn() { record("nativeAppScreenOn"); }
	@Implementation
	protected static void nativeBpSystem_ExitRequestCallback() { record("nativeBpSystem_ExitRequestCallback"); }
	@Implementation
	protected static void nativeGalleryResult(int width, int height, int[] galArray) { record("nativeGalleryResult", width, height, galArray); }
	@Implementation
	protected static void nativeNetwork_DataRecv(byte[] recv_data, int recv_data_lenght) { record("nativeNetwork_DataRecv", recv_data, recv_data_lenght); }
	@Implementation
	protected static void nativeNetwork_Callback(int bp_network_no, byte[] dataValueBuffer, int dataValue) { record("nativeNetwork_Callback", bp_network_no, dataValueBuffer, dataValue); }
	@Implementation
	protected static String nativePurchasePublicKey() { record("nativePurchasePublicKey"); return ""; }
	@Implementation
	protected static void nativePurchaseComplete(String purchaseID, String signData) { record("nativePurchaseComplete", purchaseID, signData); }
	@Implementation
	protected static void nativePurchaseFail(String purchaseID, String errorData) { record("nativePurchaseFail", purchaseID, errorData); }
	@Implementation
	protected static void nativeRestoreItemList(String purchaseID, String title, String price) { record("nativeRestoreItemList", purchaseID, title, price); }
	@Implementation
	protected static int nativeRestoreItem(String purchaseID) { record("nativeRestoreItem", purchaseID); return 0; }
	@Implementation
	protected static void nativeRestoreFail(String purchaseID) { record("nativeRestoreFail", purchaseID); }
	@Implementation
	protected static void nativeRestoreSuccess(String purchaseID) { record("nativeRestoreSuccess", purchaseID); }
	@Implementation
	protected static void nativeVungleAdsComplete() { record("nativeVungleAdsComplete"); }
	@Implementation
	protected static void nativeUnityAdsComplete() { record("nativeUnityAdsComplete"); }
	@Implementation
	protected static void nativeInAppPurchaseFailed(int index) { record("nativeInAppPurchaseFailed", index); }
	@Implementation
	protected static void nativeInAppPurchaseFinish() { record("nativeInAppPurchaseFinish"); }
	@Implementation
	protected static void nativeInAppPurchaseReceiptSet(String buff) { record("nativeInAppPurchaseReceiptSet", buff); }
	@Implementation
	protected static void nativePlayGameSetState(int state_) { record("nativePlayGameSetState", state_); }
	@Implementation
	protected static void nativePlayGameConnect(boolean isSuccess) { record("nativePlayGameConnect", isSuccess); }
	@Implementation
	protected static void nativePlayGameResultString(String result) { record("nativePlayGameResultString", result); }
	@Implementation
	protected static void nativeNotification_Regist(String locationName) { record("nativeNotification_Regist", locationName); }
}
