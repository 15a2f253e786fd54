/*
 * Downloads an APK over HTTP GET into an "app" folder on external storage. It shows progress in a
 * notification and opens the package installer once the bytes read match the expected length.
 * onPreExecute builds the notification and its tap action on the UI thread, and doInBackground
 * hands the URL to downloadUrl. downloadUrl copies the body while a second thread publishes the
 * byte count about once a second. The two threads share max, size and ended; when ended is set,
 * the poller publishes either max and starts the install, or -1 for failure. onProgressUpdate
 * reads max to choose failure, done or in-progress text.
 */
package flps.shiwanmao.cn;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 
 * 异步下载
 */  
@SuppressLint("NewApi")  
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)  
class DownloadAppTask extends AsyncTask<String, Integer, Boolean> { 
	Bitmap bitmap;
    private NotificationManager manager;  
    private NotificationCompat.Builder mBuilder;  
    /**
     * Every update reuses this id, so each notify replaces the same notification instead of adding
     * a new one.
     */
    private int PROGRESS_ID = 1;  
    /**
     * max holds the server's content length, -1 when none is given, until the copy loop ends;
     * these three fields are volatile because the copy loop writes them and the poller thread and
     * onProgressUpdate read them.
     */
    private volatile int max;
    private volatile int size = 0;
    private volatile boolean ended = false; //读取结束（完成或出错）
    private String appname;
    private String packageName;
    private Context context;

    public DownloadAppTask(Context context, String appname, String packageName,  
            Bitmap bitmap) {  
    	this.appname = appname;
    	this.packageName = packageName;
        this.context = context;  
        this.bitmap=bitmap; 
    }  
    /** 
     * 后台执行，比较耗时的操作都可以放在这里。注意这里不能直接操作UI。此方法在后台线程执行，完成任务的主要工作，通常需要较长的时间。 
     * 在执行过程中可以调用 publicshProgress(Progress… values)来更新任务的进度 
     */  
    @Override  
    protected Boolean doInBackground(String... params) { 
        try {  
            // Only the first argument is used as the URL, and an IOException anywhere in the
            // download is reported as false.
            return downloadUrl(params[0]);  
        } catch (IOException e) {  
            return false;  
        }  
    }  
    //下载方法
    private boolean downloadUrl(String myurl) throws IOException {
        URL url = new URL(myurl);  
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
        conn.setReadTimeout(10000);  
        conn.setConnectTimeout(15000);  
        conn.setRequestMethod("GET");  
        conn.setDoInput(true);   
        conn.connect();  
        int code = conn.getResponseCode();  
        // Any other status returns false before the poller starts, so onProgressUpdate is never
        // called and the notification is never posted.
        if (code == HttpURLConnection.HTTP_OK) {  
            max = 0;  
            InputStream is = conn.getInputStream();  
            // onPreExecute rebuilds this same folder and file name, so tapping the notification
            // points at the file written here.
            File file = new File(Environment.getExternalStorageDirectory(),"/app");  
            if (!file.exists()) file.mkdir(); 
            // The name depends only on appname, so a second download of the same app overwrites
            // the earlier file.
            final File f = new File(file.getAbsolutePath() , "dmqb_" + appname + ".apk");   
            OutputStream os = new FileOutputStream(f);  
            byte[] buffer = new byte[1000]; 
            int len;    
            // getContentLength gives -1 when the response has no length, which makes the bar
            // indeterminate until the read finishes.
            max = conn.getContentLength();  
            //每隔1秒获取一次任务的进度
            new Thread(new Runnable() {  
                @Override  
                public void run() {  
                    // Publishes the running byte count until the copy loop sets ended; after that,
                    // a matching count means success, e.g. max 5000 and size 5000 publishes 5000
                    // and installs, while a read that stops at 3000 publishes -1.
                    while (!ended) {  
                        try {  
                            //将当前的进度传进去  
                            publishProgress(size);  
                            // Because of this sleep, the final status can appear up to one second
                            // after the copy ends.
                            Thread.sleep(1000);  
                        } catch (InterruptedException e) {  
                        	
                        }  
                    } 
                    //任务完整结束后，将任务的大小max传进去并安装；否则传-1（下载失败）
                    if (max == size) {
                        publishProgress(max);
                        installApp(f);
                    } else {
                        publishProgress(-1);
                    }
                }  
            }).start();  
            try {
                while ((len = is.read(buffer)) != -1) {  
                    os.write(buffer, 0, len);  
                    // Only this loop writes size; the poller just reads it.
                    size += len;  
                }  
                os.flush();  
                // With no length from the server, the final count becomes the target so the
                // poller's equality check passes, e.g. 4200 bytes read with max -1 sets max to
                // 4200.
                if (max < 0) max = size; //服务器未给出长度时，以读完的大小为准
            } finally {
                os.close();
                is.close();  
                conn.disconnect();
                // Set in finally so the poller also stops when read or write throws; size then
                // falls short of max and the poller reports -1.
                ended = true;
            }
            return max == size;  
        }  
        return false;  
    }  

    /** 
     * 进行任务执行之前UI界面进行的相关操作(运行在UI线程) 
     */  
    @SuppressLint("NewApi")
	@Override  
    protected void onPreExecute() {  
        manager = (NotificationManager) context  
                .getSystemService(Context.NOTIFICATION_SERVICE);  
        // The builder is created here and only posted from onProgressUpdate, so nothing shows
        // until the first published value.
        mBuilder = new NotificationCompat.Builder(context);  
        mBuilder.setContentTitle("文件下载")  
                .setContentText("正在下载  " + appname).setLargeIcon(bitmap) 
                .setSmallIcon(R.drawable.download_icon); 
        Intent intent = null;
        //判断应用是否已安装
        if(GetAppState.isAppInstalled(context, packageName)){
        	PackageManager packageManager = context.getPackageManager();  
	        intent= packageManager.getLaunchIntentForPackage(packageName);  
			// A package with no launch activity only logs a message, and intent stays null when it
			// reaches the stack builder.
			if(intent==null){
		    	 System.out.println("APP not found!");  
		    }  
        }else{
        	intent = new Intent(Intent.ACTION_VIEW);  
            intent.setDataAndType(  
                    Uri.fromFile(new File(new File(Environment.getExternalStorageDirectory(),"/app").  
                            getAbsolutePath(), "dmqb_"+ appname + ".apk")),  
                    "application/vnd.android.package-archive"); 
        }
        // Adds MainActivity's parent stack, so back from the opened screen returns into this app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class); 
        stackBuilder.addNextIntent(intent);  
        PendingIntent resultPendingIntent = stackBuilder    
                .getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);  
        mBuilder.setContentIntent(resultPendingIntent);  
    }  

    /* 
     *  * 更新进度(实时更新时用到)提供给用户一个修改界面中对象的方法, 
     *  * 通知最终用户, 即当前doInBackground()在处理的程序 
     *  * 注意: 此方法会在doInBackground()中主动调用publishProgress()之后执行 
     * 
     */  
    @Override  
    protected void onProgressUpdate(Integer... values) {  
        // -1 comes only from the poller when the byte count did not match.
        if (values[0] < 0) {
            mBuilder.setContentText(appname + "  下载失败");
            mBuilder.setProgress(0, 0, false);
        } else if (max >= 0 && max <= values[0]) {  
            mBuilder.setContentText(appname + "  下载完成");  
            mBuilder.setProgress(0, 0, false);  
        } else {  
            // A max below zero makes the bar indeterminate, as happens while the server length is
            // unknown.
            mBuilder.setProgress(max, values[0], max < 0);  
        }  
        manager.notify(PROGRESS_ID, mBuilder.build());  
    }  

    /**
     * Called from the poller thread with the task's context; FLAG_ACTIVITY_NEW_TASK is required
     * when that context is not an Activity.
     */
    private void installApp(File file) {  
        Intent intent = new Intent(Intent.ACTION_VIEW);  
        intent.setDataAndType(Uri.fromFile(file),  
                "application/vnd.android.package-archive");  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        context.startActivity(intent);  
    }  
}
