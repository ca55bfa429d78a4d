/*
 * A singleton that sends JSON POST requests of four types (0 to 3) on one background thread,
 * retries them, and reports each outcome to a replaceable listener. submitRequest flags every
 * earlier request of the same type as cancelled, records a new TaskInfo under a nanoTime key and
 * posts a RequestTask. The task checks its entry before each attempt, makes up to 10 attempts with
 * pauses from getRetryDelay, then removes its entry and hands the result to handleResponse, which
 * turns server codes into one listener callback. The tasks map is shared by caller threads and the
 * handler thread.
 */
package com.tencent.liteav.b;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.liteav.p;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class a {

    private static final String TAG = "LiveTranscoding:HTTPMgr";

    /**
     * Used whenever setListener gets null; the field starts with this value too, so listener is
     * never null and the null checks in handleResponse always pass.
     */
    private static final p.a defaultListener = new p.a() {
        @Override
        public void onStreamPublished(int code, String msg){
            TXCLog.d(TAG, "onStreamPublished code = " + code + " msg = " + msg);
        }

        @Override
        public void onStreamUnpublished(int code, String msg){
            TXCLog.d(TAG, "onStreamUnpublished code = " + code + " msg = " + msg);
        }

        @Override
        public void onTranscodingUpdated(int code, String msg) {
            TXCLog.d(TAG, "onTranscodingUpdated code = " + code + " msg = " + msg);
        }

        @Override
        public void onCancelTranscoding(int code, String msg){
            TXCLog.d(TAG, "onCancelTranscoding code = " + code + " msg = " + msg);
        }
    };

    private p.a           listener = defaultListener;
    /**
     * Keyed by task name; submitRequest adds entries, cancelTasksOfType only flags them, and each
     * RequestTask removes its own entry when it ends.
     */
    private Map<String, TaskInfo> tasks    = new HashMap<>();
    private Handler                   handler;

    public static a getInstance() { return Holder.instance; }

    /**
     * The JVM initializes Holder once, on the first getInstance call, so exactly one instance is
     * built without extra locking.
     */
    private static class Holder{ public static a instance = new a(); }

    private a() {
        // Single get, put and remove calls become atomic across threads; iteration still needs the
        // explicit synchronized block in cancelTasksOfType.
        tasks =  Collections.synchronizedMap(tasks);
        // All RequestTasks run one after another on this one thread, so a task in its retry loop
        // holds back any task posted after it until its next cancellation check ends it.
        HandlerThread handlerThread = new HandlerThread("Transcoding Http Handler Thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public void setListener(p.a listenerObj){
        if (listenerObj == null){
            listener = defaultListener;
        }else {
            listener = listenerObj;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        try {
            if(handler != null){
                handler.getLooper().quit();
            }
        }catch (Exception e){
            //忽略
        }catch (Error error){
            //忽略
        }
    }

    /**
     * Each submit method passes a fixed type code to submitRequest; that code later picks the
     * listener callback. submitRequest is itself synchronized, so the unsynchronized
     * submitStreamUnpublish is serialized there as well.
     */
    public synchronized void submitTranscodingUpdate(String API, String requestData) {
        submitRequest(0, API, requestData);
    }

    public synchronized void submitCancelTranscoding(String API, String requestData){
        submitRequest(1, API, requestData);
    }

    public synchronized void submitStreamPublish(String API, String requestData){
        submitRequest(2, API, requestData);
    }

    public void submitStreamUnpublish(String API, String requestData){
        submitRequest(3, API, requestData);
    }

    private synchronized void submitRequest(int type, String API, String requestData) {
        String taskName = String.valueOf(System.nanoTime());

        //取消该类型之前所有的请求
        cancelTasksOfType(type);

        // The new entry goes in after the cancel pass so it is not flagged itself. Example: two
        // type 2 submits; the first entry is flagged, its task stops at its next check with error
        // -2 and gives no callback.
        tasks.put(taskName, new TaskInfo(type, taskName ,false));

        handler.post(new RequestTask(taskName, API, requestData));
    }

    /**
     * Entries are only flagged, not removed; the running task sees the flag at the start of its
     * next attempt, so an HTTP call already in progress still finishes.
     */
    private void cancelTasksOfType(int type){
        // Iterating a synchronized map requires holding its lock, otherwise a concurrent put or
        // remove could break the loop.
        synchronized (tasks) {
            for (String key : tasks.keySet()){
                TaskInfo entry = tasks.get(key);
                if (entry.type == type){
                    entry.cancelled = true;
                }
            }
        }
    }

    /**
     * run calls this only with counts 1 to 9. Counts 1 and 2 give 1000 ms, 3 to 5 give 2000 ms, 6
     * to 9 give 5000 ms, so ten failed attempts pause 2000 + 6000 + 20000 = 28000 ms in all, plus
     * connection time.
     */
    public int getRetryDelay(int count) {
        int delay = 5000;

        switch (count) {
            case 0:
            case 1:
            case 2:
                delay = 1000;
                break;
            case 3:
            case 4:
            case 5:
                delay = 2000;
                break;
            default:
                delay = 5000;
                break;
        }

        return delay;
    }

    // 请求类型：0 更新混流，1 取消混流，2 开始旁路推流，3 停止旁路推流
    private int handleResponse(int errCode, String response, int requestType) {
        // errCode 0 means run got an HTTP 200 body that parsed as JSON; any other value means no
        // usable reply. Exactly one listener callback matching requestType is made, and the
        // returned code is 0, a negated server code, -80001 or -80000.
        int      code;
        String   message;

        TXCLog.i(TAG,"callbackDelegate->onResponse: " + errCode + "|" +response);

        if (errCode == 0) {
            try {
                JSONObject obj = new JSONObject(response);
                int mixServerRetCode = obj.optInt("code");
                int cdnServerRetCode = obj.optInt("ErrorCode");
                String msg = obj.optString("message");
                String cdnServerRetMsg = obj.optString("ErrorInfo");

                // optInt gives 0 when a key is missing, so a reply with neither "code" nor
                // "ErrorCode" counts as success.
                if (mixServerRetCode == 0 && cdnServerRetCode== 0) {
                    code = 0;
                    message = "";
                    if (listener != null) {
                        //远端请求无错误
                        switch (requestType){
                            case 0:
                                listener.onTranscodingUpdated(code, message);
                                break;
                            case 1:
                                listener.onCancelTranscoding(code, message);
                                break;
                            case 2:
                                listener.onStreamPublished(code, message);
                                break;
                            case 3:
                                listener.onStreamUnpublished(code, message);
                                break;
                        }

                    }
                    TXCLog.i(TAG, "callbackDelegate: success!");
                } else {
                    // The "message" text is preferred and "ErrorInfo" is used only when it is
                    // empty.
                    message = !TextUtils.isEmpty(msg) ? msg :cdnServerRetMsg;
                    if(mixServerRetCode == 0){
                        // The "code" field wins when nonzero. Example: type 0 with "code" 505
                        // gives -505, reported as -505 - 300000 = -300505; types 2 and 3 use the
                        // 200000 offset instead.
                        code = - cdnServerRetCode;
                    }else{
                        code = - mixServerRetCode;
                    }
                    //后台返回错误
                    if (listener != null) {
                        switch (requestType){
                            case 0:
                                listener.onTranscodingUpdated(code  - 300000, message);
                                break;
                            case 1:
                                listener.onCancelTranscoding(code  - 300000, message);
                                break;
                            case 2:
                                listener.onStreamPublished(code  - 200000, message);
                                break;
                            case 3:
                                listener.onStreamUnpublished(code  - 200000, message);
                                break;
                        }
                    }
                    TXCLog.e(TAG, "error: code = " + code + " msg = " + message);
                }
            } catch (JSONException e) {
                // The raw reply becomes the message, and fixed codes are reported per type.
                message = "" + response;
                //服务器返回结果无法解析
                if (listener != null) {
                    switch (requestType){
                        case 0:
                            listener.onTranscodingUpdated(-3324, message);
                            break;
                        case 1:
                            listener.onCancelTranscoding(-3324, message);
                            break;
                        case 2:
                            listener.onStreamPublished(-3323, message);
                            break;
                        case 3:
                            listener.onStreamUnpublished(-3323, message);
                            break;
                    }
                }
                TXCLog.e(TAG, "error: server error. return json = " + response);
                code = -80001;
            }
        } else {
            //网络请求错误
            message = "";
            if (listener != null) {
                switch (requestType){
                    case 0:
                        listener.onTranscodingUpdated(-3322, message);
                        break;
                    case 1:
                        listener.onCancelTranscoding(-3322, message);
                        break;
                    case 2:
                        listener.onStreamPublished(-3321, message);
                        break;
                    case 3:
                        listener.onStreamUnpublished(-3321, message);
                        break;
                }
            }
            TXCLog.e(TAG, "error: http error. return json = " + response);
            code = -80000;
        }
        return code;
    }

    /**
     * Shared between submitRequest, which may set cancelled, and RequestTask, which reads it; name
     * is used only in log text.
     */
    private static class TaskInfo{
        public int     type;
        public String  name;
        public boolean cancelled;

        public TaskInfo(int type, String name, boolean cancelled) {
            this.type = type;
            this.name = name;
            this.cancelled = cancelled;
        }
    }

    /**
     * retryCount lives in the task, so every submitted request gets its own count of 10 attempts.
     */
    private class RequestTask implements Runnable {
        private String realURL;
        private String requestBody;
        private int    retryCount;
        private String taskName;

        public RequestTask(String taskName, String api, String requestBody) {
            realURL = api;
            this.requestBody = requestBody;
            this.taskName = taskName;
            this.retryCount = 0;
        }

        @Override
        public void run() {
            boolean finished = false;
            String response = "";
            int error = -1;

            // Stops on a final reply, on a missing or cancelled entry, or after 10 attempts.
            while (!finished && retryCount < 10) {

                if (this.retryCount > 0) {
                    try {
                        int delay = getRetryDelay(retryCount);
                        TXCLog.d(TAG, "run: task will retry again，delay = " + delay);
                        // An interrupt is only printed; the attempt then goes ahead without
                        // waiting.
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Counted before the attempt, so the second attempt asks getRetryDelay for count
                // 1.
                retryCount++;

                //检查该任务是否已被取消
                TaskInfo entry = tasks.get(taskName);
                // A missing entry leaves error -1, but the lookup after the loop also finds
                // nothing, so no callback is made.
                if(entry == null){
                    error = -1;
                    response = "";
                    TXCLog.d(TAG, "run: task queue, can't find task.");
                    break;
                }
                // Set by a newer request of the same type; error -2 skips the callback after the
                // loop.
                if (entry.cancelled){
                    error = -2;
                    response = "";
                    TXCLog.d(TAG, "run: task cancelled by myself,  task type = " + entry.type + " name = " + entry.name);
                    break;
                }

                HttpURLConnection connection = null;
                BufferedReader    reader     = null;
                // Reset per attempt so a failed earlier attempt does not leak into this one.
                error = 0;
                response = "";

                try {
                    //执行Http请求
                    URL url = new URL(realURL);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(10 * 1000);
                    connection.setRequestMethod("POST");
                    connection.addRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.connect();
                    OutputStream os = connection.getOutputStream();
                    os.write(requestBody.getBytes());
                    os.flush();
                    os.close();

                    int responseCode = connection.getResponseCode();
                    // Any status other than 200 fails this attempt and leads to another one.
                    if (responseCode == 200) {
                        //解析返回结果
                        InputStream      inStream = connection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(inStream));
                        StringBuilder buffer = new StringBuilder();
                        String        line   = "";
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line);
                        }
                        response = buffer.toString();

                        //判断是否为正常结果
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws when "code" is missing or not a number; the generic catch
                        // below then fails the attempt, and the same happens when the body is not
                        // valid JSON.
                        int code = jsonObject.getInt("code");
                        // These two replies are retried, yet error stays 0 and response keeps the
                        // body, so if every attempt ends this way handleResponse reports the
                        // server error, for example -300505 for 505 on type 0.
                        if(entry.type ==  0 &&  Math.abs(code) == 505){
                            //混流后台没找到流,再重试一次
                            TXCLog.d(TAG, "run: mix server return code = 505, can't find stream, try again." + entry.type);
                        }else if(entry.type ==  2 && Math.abs(code) == 1){
                            //旁路后台没找到流，再重试一次
                            TXCLog.d(TAG, "run: cdn server return code = 1, can't find stream, try again." + entry.type);
                        }else {
                            finished = true;
                        }
                    } else {
                        //Http出错再重试
                        response = "";
                        finished = false;
                        error = -1;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    //Http出错再重试
                    response = "";
                    finished = false;
                    error = -1;
                } catch (Exception e) {
                    e.printStackTrace();
                    response = "";
                    finished = false;
                    error = -1;
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            //删除任务
            TaskInfo entry = tasks.get(taskName);
            // The entry is flagged and then removed, so a later cancelTasksOfType no longer sees
            // it.
            if (entry != null){
                entry.cancelled = true;
            }
            tasks.remove(taskName);

            // A callback is made only when the entry was still present and the loop ended with a
            // reply (0) or with the last attempt failed (-1).
            if (entry != null && (error == -1 || error == 0)) {
                //向用户回调结果
                TXCLog.i(TAG, "run: task complete. resCode = " + error);
                handleResponse(error, response, entry.type);
            } else if (error == -2){
                //任务被取消，不做处理。
                TXCLog.i(TAG, "run: task cancel.");
            } else {
                TXCLog.e(TAG, "run: Error! may be something wrong.");
            }
        }
    }
}
