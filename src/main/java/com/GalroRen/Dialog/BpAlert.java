/*
 * Builds a modal alert step by step from title, body and button labels, then reports the pressed
 * button to native code on the GL thread. One shared instance from CustomInstantDialog_Get holds
 * the pending builder, labels and counter. The private static Bp* wrappers post each step to the
 * UI thread. The expected order is Reset, then title, body and button adds, then Active to create
 * and show; Disable closes the last dialog shown.
 */
package com.GalroRen.Dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;
import com.GalroRen.NDKRender.ViewGLSurface;

public class BpAlert {
    /**
     * The last dialog built by Active. Disable acts only on this one, and it stays null until
     * Active runs once.
     */
    AlertDialog m_AlertDialog = null;
    AlertDialog.Builder m_alt_bld;
    AlertDialog.Builder m_DialogBuilder;
    private static BpAlert m_CustomInstantDialog;
    /**
     * Ten label slots. m_NowButtonNum counts the filled slots and is also the index of the next
     * free one.
     */
    private String[] m_ButtonMessage;
    private String m_TitleMessage;
    private String m_BodyMessage;
    private int m_NowButtonNum = 0;
    private final int m_MaxButtonNum = 10;

    /**
     * Both builders take the current main activity as context, so MainActivity.GetInstance must
     * already return it.
     */
    BpAlert() {
        this.m_alt_bld = new AlertDialog.Builder(MainActivity.GetInstance());
        this.m_DialogBuilder = new AlertDialog.Builder(MainActivity.GetInstance());
        this.m_ButtonMessage = new String[10];
        this.m_NowButtonNum = 0;
    }

    /**
     * Each wrapper captures its argument as final for the Runnable and looks up the shared
     * instance when the Runnable runs. Calls made from one thread therefore reach the instance in
     * the order they were made.
     */
    private static void BpCustomInstantDialog_Active() {
        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            public void run() {
                BpAlert.CustomInstantDialog_Get().CustomInstantDialog_Active();
            }
        });
    }

    private static void BpCustomInstantDialog_Disable() {
        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            public void run() {
                BpAlert.CustomInstantDialog_Get().CustomInstantDialog_Disable();
            }
        });
    }

    private static void BpCustomInstantDialog_ExtraButtonMessage_ADD(final String message) {
        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            public void run() {
                BpAlert.CustomInstantDialog_Get().CustomInstatnDialog_ExtraButtomMessage_ADD(message);
            }
        });
    }

    private static void BpCustomInstantDialog_Message_Set(final String message) {
        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            public void run() {
                BpAlert.CustomInstantDialog_Get().CustomInstantDialog_BodyMessage_Set(message);
            }
        });
    }

    private static void BpCustomInstantDialog_Reset() {
        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            public void run() {
                BpAlert.CustomInstantDialog_Get().CustomInstantDialog_Reset();
            }
        });
    }

    private static void BpCustomInstantDialog_Title_Set(final String title) {
        MainActivity.GetInstance().runOnUiThread(new Runnable() {
            public void run() {
                BpAlert.CustomInstantDialog_Get().CustomInstantDialog_TitleSet(title);
            }
        });
    }

    /**
     * Created lazily on first call and then reused. Its builders keep the activity from creation
     * time until Reset replaces them.
     */
    public static BpAlert CustomInstantDialog_Get() {
        if (m_CustomInstantDialog == null) {
            m_CustomInstantDialog = new BpAlert();
        }
        return m_CustomInstantDialog;
    }

    /**
     * Label 0 becomes the positive button and reports 0. Every later label is set as the negative
     * button and reports 1, and a builder holds only one negative slot, so only the last label
     * shows. For example, labels A, B, C give A (0) and C (1), and B is overwritten. With no
     * labels the dialog has no buttons.
     */
    public void CustomInstantDialog_Active() {
        // Back and outside taps cannot close it, so the only ways out are a button or Disable.
        this.m_DialogBuilder.setCancelable(false);
        for (int buttonIndex = 0; buttonIndex < this.m_NowButtonNum; buttonIndex++) {
            MainActivity.JAVALOG("buttonIndex : " + buttonIndex);
            if (buttonIndex == 0) {
                this.m_DialogBuilder.setPositiveButton(this.m_ButtonMessage[buttonIndex], new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        BpAlert.this.CustomInstantDialog_Disable();
                        // The native callback is queued onto the GL render thread instead of
                        // running on the UI thread that handles the click.
                        ViewGLSurface.GetInstance().queueEvent(new Runnable() {
                            public void run() {
                                Natives.nativeCustomInstantDialog_SystemCallback_Touched(0);
                            }
                        });
                    }
                });
            } else if (buttonIndex + 1 == this.m_NowButtonNum) {
                // The last of two or more labels becomes the visible negative button.
                this.m_DialogBuilder.setNegativeButton(this.m_ButtonMessage[buttonIndex], new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        BpAlert.this.CustomInstantDialog_Disable();
                        ViewGLSurface.GetInstance().queueEvent(new Runnable() {
                            public void run() {
                                Natives.nativeCustomInstantDialog_SystemCallback_Touched(1);
                            }
                        });
                    }
                });
            } else {
                // Middle labels (index 1 up to count-2) are set here, but the last label's call
                // replaces them.
                this.m_DialogBuilder.setNegativeButton(this.m_ButtonMessage[buttonIndex], new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        BpAlert.this.CustomInstantDialog_Disable();
                        ViewGLSurface.GetInstance().queueEvent(new Runnable() {
                            public void run() {
                                Natives.nativeCustomInstantDialog_SystemCallback_Touched(1);
                            }
                        });
                    }
                });
            }
        }
        // The builder is not cleared after create, so calling Active again without Reset shows the
        // same content again.
        this.m_AlertDialog = this.m_DialogBuilder.create();
        this.m_AlertDialog.show();
    }

    public String CustomInstantDialog_BodyMessage_Get() {
        return this.m_BodyMessage;
    }

    /**
     * Takes effect only if called before Active. The getter returns this stored copy.
     */
    public void CustomInstantDialog_BodyMessage_Set(String message) {
        this.m_DialogBuilder.setMessage(message);
        this.m_BodyMessage = message;
    }

    public void CustomInstantDialog_Disable() {
        MainActivity.JAVALOG("start");
        if (this.m_AlertDialog != null) {
            this.m_AlertDialog.dismiss();
        }
        MainActivity.JAVALOG("end");
    }

    /**
     * Not checked against the count. Reset leaves old labels in the array, and an index of 10 or
     * more throws ArrayIndexOutOfBoundsException.
     */
    public String CustomInstantDialog_ExtraButtonMessage_Get(int buttonNum) {
        return this.m_ButtonMessage[buttonNum];
    }

    public int CustomInstantDialog_ExtraButtonMessage_GetCount() {
        return this.m_NowButtonNum;
    }

    /**
     * Only the builders and the count are reset. Title, body and the label array keep their
     * values, so the getters still return them.
     */
    public void CustomInstantDialog_Reset() {
        this.m_alt_bld = new AlertDialog.Builder(MainActivity.GetInstance());
        this.m_DialogBuilder = new AlertDialog.Builder(MainActivity.GetInstance());
        this.m_NowButtonNum = 0;
    }

    public String CustomInstantDialog_TitleGet() {
        return this.m_TitleMessage;
    }

    public void CustomInstantDialog_TitleSet(String m_TitleMessage) {
        this.m_DialogBuilder.setTitle(m_TitleMessage);
        this.m_TitleMessage = m_TitleMessage;
    }

    /**
     * An eleventh add without Reset throws ArrayIndexOutOfBoundsException, because the array has
     * 10 slots.
     */
    public void CustomInstatnDialog_ExtraButtomMessage_ADD(String message) {
        MainActivity.JAVALOG("message : " + message);
        this.m_ButtonMessage[this.m_NowButtonNum] = message;
        this.m_NowButtonNum++;
    }
}
