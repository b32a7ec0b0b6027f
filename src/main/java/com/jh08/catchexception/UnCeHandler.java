/*
 * Handles an uncaught exception by showing a short toast on a helper thread and, on the first such
 * exception, scheduling SplashScreenActivity to start one second later before ending the app and
 * the process. The previous default handler is called only when handleException returns false,
 * which happens just for a null throwable, and a default handler exists.
 */
package com.jh08.catchexception;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.oem_11.activity.R;
import com.jh08.oem_11.activity.SplashScreenActivity;

public class UnCeHandler implements Thread.UncaughtExceptionHandler{   
    public final String TAG="CatchExcep";     
    //系统默认的UncaughtException处理实现    
    private Thread.UncaughtExceptionHandler mDefaultHandler;          
    /**
     * Captures whatever default handler is set when this object is built, so installing this
     * instance afterwards keeps the earlier one reachable.
     */
    public UnCeHandler(MyApplication application) {       
        //它抓获所有异常，并且让应用强制关闭。    
        mDefaultHandler =Thread.getDefaultUncaughtExceptionHandler();   
        this.application=application;   
    }   
    MyApplication application;    
    /**
     * Only the first exception schedules the restart; a later call reaching the else branch only
     * shows the toast.
     */
    private boolean isFirst = true;
    
    
    @Override    
    public void uncaughtException(Thread thread, Throwable ex) {   
        if (!handleException(ex)&& mDefaultHandler!=null) {    
            /***未处理*/ 
            mDefaultHandler.uncaughtException(thread, ex);   
        } else {                   
            /***判断是否第1次出现，然后再启动*/   
            if (isFirst ){       
                //让程序睡眠两秒钟    
                isFirst = false;
                try {   
                    // The sleep runs on the crashing thread and gives the toast thread two seconds
                    // to show its message before the process exits.
                    Thread.sleep(2000);    
                } catch (InterruptedException e) {    
                    Log.e(TAG, "error : ", e);     
                }   
                Intent intent = new Intent(application.getApplicationContext(),SplashScreenActivity.class);    
                //它让应用自己启动自己。    
                PendingIntent restartIntent = PendingIntent.getActivity(application.getApplicationContext(),0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);    
                AlarmManager mgr = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);     
                //在1秒后启动应用。    
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);     
                //当系统抛出异常时关闭app。    
                application.exit();     
                System.exit(0);
            }
        }          
    }  
    
    private boolean handleException(Throwable ex) {    
        // A null throwable is the only case reported as not handled.
        if (ex == null) {    
            return false;             
        }         
        new Thread() {     
            @Override       
            public void run() {     
                // Toast needs a Looper on the calling thread, so the helper thread prepares one
                // and then loops to keep the toast's messages running.
                Looper.prepare();       
                Toast.makeText(application.getApplicationContext(), application.getResources().getString(R.string.txtCatchException),     
                        Toast.LENGTH_SHORT).show();       
                Looper.loop();     
            }     
        }.start();      
        return true;    
    }   
}
