/*
 * Buffers analytics events in a local database and uploads them in batches from two background
 * threads. Tracked events enter through saveClickData, are turned into JSON on the save thread,
 * stored under the config token, and each store requests a flush. The flush runs on the send
 * thread, which reads rows in bounded batches, posts each batch with a signed URL, deletes what
 * the server accepted, and then schedules the next periodic flush. Both threads reach the database
 * adapter only while holding its monitor. The FLUSH_QUEUE_PROCESSING marker keeps extra flushes
 * from piling up during a send.
 */
package com.dravorio.sdk.mbi;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.mbi.utils.HttpService;
import com.dravorio.sdk.mbi.utils.NtpTime;
import com.dravorio.sdk.mbi.utils.PZDataKeys;
import com.dravorio.sdk.mbi.utils.RemoteService;
import com.dravorio.sdk.mbi.utils.Utils;
import com.dravorio.sdk.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataHandle {
    private static final String TAG = "PZData.DataHandle";
    static final String THREAD_NAME_SAVE_WORKER = "PZData.sdk.saveMessageWorker";
    static final String THREAD_NAME_SEND_WORKER = "PZData.sdk.sendMessageWorker";
    private final DatabaseAdapter mDbAdapter;
    private final SaveMessageWorker mSaveMessageWorker;
    private final SendMessageWorker mSendMessageWorker;
    /**
     * One instance per application context, guarded by its own monitor; the first config seen for
     * a context is the one that instance keeps.
     */
    private static final Map<Context, DataHandle> sInstances = new HashMap<>();
    private PZDataConfig pzDataConfig;
    private String appId;
    public static int i = 0;
    private String tag;
    private String key;
    private int pid = 0;
    private String url;
    /**
     * Filled in the order url, pid, tag, timestamp, signature, num, where num is the count of
     * events in the request body.
     */
    private String URL_FORMAT = "%s/log?pid=%d&tag=%s&timestamp=%s&signature=%s&num=%d";

    private DataHandle(PZDataConfig config){
        this.pzDataConfig=config;
        PZDataContextConfig contextConfig=PZDataContextConfig.getInstance(config.mContext.getApplicationContext());
        mDbAdapter=getDbAdapter(config.mContext.getApplicationContext());
        // Drops stored events older than now minus the configured expiration each time an instance
        // is built, before either worker starts.
        mDbAdapter.cleanupEvents(System.currentTimeMillis()-contextConfig.getDataExpiration());
        mSendMessageWorker=new SendMessageWorker();
        mSaveMessageWorker=new SaveMessageWorker();
        tag=this.pzDataConfig.getPz_tag_MBI();
        key=this.pzDataConfig.getPz_key_MBI();
        url=this.pzDataConfig.getPz_url_MBI();
        // The app id is the tag with its last ".client.bi" suffix and everything after it removed,
        // so "game.client.bi" gives "game"; a tag without that suffix makes lastIndexOf return -1
        // and substring throw.
        appId=tag.substring(0, pzDataConfig.pz_tag_MBI.lastIndexOf(".client.bi"));
    }

    /**
     * Later calls with a different config for the same application context still get the first
     * instance, built with the first config.
     */
    static DataHandle getInstance(PZDataConfig config) {
        synchronized (sInstances) {
            Context appContext = config.mContext.getApplicationContext();
            DataHandle instance = null;
            if (!sInstances.containsKey(appContext)) {
                instance = new DataHandle(config);
                sInstances.put(appContext, instance);
            } else {
                instance = sInstances.get(appContext);
            }
            return instance;
        }
    }

    private DatabaseAdapter getDbAdapter(Context mContext) {
        return DatabaseAdapter.getInstance(mContext);
    }


    /**
     * Owns the save thread; every database write of a new event and every flush request passes
     * through its single FIFO handler, so they run in the order they were posted.
     */
    private  class  SaveMessageWorker{
        // Worker thread to process incoming events and posting to server.
        private static final int ENQUEUE_EVENTS = 0; // push given JSON message to DB
        private static final int EMPTY_QUEUE = 1;
        private static final int TRIGGER_FLUSH = 2;
        private static final int EMPTY_QUEUE_END = 3;
        private final Handler mSaveDataHandler;

        SaveMessageWorker() {
            // 新建Handler Thread
            final HandlerThread thread=new HandlerThread(THREAD_NAME_SAVE_WORKER, 1);
            thread.start();
            mSaveDataHandler=new AnalyticsSaveMessageHandler(thread.getLooper());
        }
        /**
         * Save data to database
         *
         * @param dataDescription data object
         */
        void saveToDatabase(DataDescription dataDescription,boolean isMonitor){
            final Message message=Message.obtain();
            message.what=ENQUEUE_EVENTS;
            message.obj= dataDescription;
            // arg1 set to 1 makes the handler build the monitor JSON layout instead of the event
            // layout.
            if(isMonitor){
                message.arg1=1;
            }
            if (null != mSaveDataHandler) {
                mSaveDataHandler.sendMessage(message);
            }
        }
        /**
         * Routing the flush through the save thread means it is handled only after every
         * ENQUEUE_EVENTS message already queued, so those events are in the database before the
         * upload starts.
         */
        void triggerFlush(String token) {
            final Message m = Message.obtain();
            m.what = TRIGGER_FLUSH;
            m.obj = token;
            mSaveDataHandler.sendMessage(m);
        }
        private class  AnalyticsSaveMessageHandler extends Handler{

            /**
             * Tokens being emptied; events for these tokens are dropped instead of stored until
             * EMPTY_QUEUE_END removes the token again.
             */
            private final List<String> removingTokens = new ArrayList<>();
            JSONObject mProperties;

            AnalyticsSaveMessageHandler(Looper looper) {
                super(looper);
            }
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == ENQUEUE_EVENTS) {
                    try {
                        DataDescription dataDescription = (DataDescription) msg.obj;
                        JSONObject message;
                        if(msg.arg1==1){
                            message=getMonitorJson(dataDescription);
                        }else {
                            message = getEventJson(dataDescription);
                        }
                        // The token comes from the shared config, not from the DataDescription, so
                        // every event is filed under the config's token.
                        String token = pzDataConfig.mToken;
                        if(removingTokens.contains(token)) {
                            return;
                        }
                        int ok;
                        synchronized (mDbAdapter) {
                            ok=mDbAdapter.addJSON(message,token);
                        }
                        if (ok < 0) {
                            Log.w(TAG, "Save data to database failed.");
                        }
                        // 判断是否需要发送到服务端
                        checkSendStrategy(token, ok);
                    } catch (Exception e) {
                        Log.w(TAG, "handleData error: " + e.getMessage());
                        e.printStackTrace();
                    }
                } else if(msg.what == EMPTY_QUEUE){
                    String token=(String) msg.obj;
                    if (token == null) {
                        return;
                    }
                    mSendMessageWorker.emptyQueue(token);
                    synchronized (mSaveDataHandler) {
                        mSaveDataHandler.removeMessages(TRIGGER_FLUSH, token);
                        removingTokens.add(token);
                    }
                    synchronized (mDbAdapter) {
                        mDbAdapter.cleanupEvents(token);
                    }
                }else if(msg.what == TRIGGER_FLUSH){
                    mSendMessageWorker.postToServer((String) msg.obj);
                }else if(msg.what==EMPTY_QUEUE_END){
                    String token=(String) msg.obj;
                    removingTokens.remove(token);
                }

            }
            /**
             * Returns null when the description or config is missing or when any JSON step throws,
             * and the caller then stores that null.
             */
            private JSONObject getEventJson(DataDescription dataDescription){
                if(dataDescription==null){
                    return null;
                }
                if(pzDataConfig==null){
                    Logger.e("MBI is not init");
                    return null;
                }
                try {
                    JSONObject result=new JSONObject();
                    result.put("event",dataDescription.eventName);
                    JSONObject detail = dataDescription.mDetails;
                    mProperties=new JSONObject();
                    // optString gives "" when detail has no msg_type, so sub_event is always
                    // present in the result.
                    result.put("sub_event", detail != null ? detail.optString("msg_type") : "");
                    result.put("app_id", appId);
                    result.put("data_version", "3.0");
                    if (detail != null && !TextUtils.isEmpty(detail.toString())) {
                        result.put("detail", detail);
                    }
                    if (PZDataKeys.coreEvents.contains(dataDescription.eventName))
                        result.put("event_tag", "core");
                    else
                        result.put("event_tag", "custom");
                    result.put("log_source", "sdk");
                    // Global MBI attributes are written first and per-event sdkProperties after,
                    // so an event value replaces a global one with the same key; every value is
                    // stored as a string.
                    Map<?, ?> configuration = PZAnalyticsSDK.getMBIAttrs();
                    for (Map.Entry entry : configuration.entrySet()) {
                        mProperties.put((String) entry.getKey(), entry.getValue().toString());
                    }
                    if (dataDescription.sdkProperties != null) {
                        Iterator keys = dataDescription.sdkProperties.keys();
                        while(keys.hasNext()){
                            String key = (String)keys.next();
                            String value = dataDescription.sdkProperties.getString(key);
                            mProperties.put(key,value);
                        }
                    }
                    result.put("properties", mProperties);
                    result.put("loop_id",dataDescription.loop_id);
                    // Empty user, session or launch ids are sent as "" rather than left out; a
                    // JSONException in this block is ignored, so the result may lack the later
                    // keys.
                    result.put("user_id", TextUtils.isEmpty(PZAppData.getUserId())?"":PZAppData.getUserId());
                    try {
                        result.put("event_ts", NtpTime.getCalibratedDate().getTime());
                        result.put("session_id", TextUtils.isEmpty(EventHandler.session_id)?"":EventHandler.session_id);
                        result.put("launch_id", !TextUtils.isEmpty(EventHandler.launch_id)?EventHandler.launch_id:"");
                    } catch (JSONException e) {
                    }
                    return result;
                }catch (Exception e){
                    e.printStackTrace();
                    return null;
                }
            }

            /**
             * Monitor records use their own flat layout: sdkProperties are copied to the top
             * level, where a same-named key replaces app_id, event_ts or the other fixed fields
             * written before it. If a step throws, the partly filled object is still returned.
             */
            private JSONObject getMonitorJson(DataDescription dataDescription){
                JSONObject result=null;
                try{
                    result=new JSONObject();
                    result.put("app_id", appId);
                    result.put("data_version","1.0");
                    result.put("event_tag", "eagle");
                    result.put("log_source", "sdk");
                    result.put("event",dataDescription.eventName);
                    result.put("event_ts", NtpTime.getCalibratedDate().getTime());
                    result.put("fpid", PZAppData.getUserId());
                    if (dataDescription.sdkProperties != null) {
                        Iterator keys = dataDescription.sdkProperties.keys();
                        while(keys.hasNext()){
                            String key = (String)keys.next();
                            String value = dataDescription.sdkProperties.getString(key);
                            result.put(key,value);
                        }
                    }
                    result.put("details", dataDescription.mDetails);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return result;
            }
        }


        /**
         * Always requests a flush; the store result passed in does not change that.
         */
        private void checkSendStrategy(String token, int ok) {
            mSendMessageWorker.postToServer(token);
        }
    }

    /**
     * Owns the send thread; uploads for a token run on it one at a time, and postToServer,
     * postToServerDelayed and emptyQueue only add messages to its queue.
     */
    private  class SendMessageWorker {
        // Constants for internal sending status
        private static final int FLUSH_QUEUE = 0;
        /**
         * Marker posted into this handler's own queue while a flush is running; because the thread
         * is busy sending, the marker stays queued and hasMessages can see it, until it is removed
         * when the send loop ends.
         */
        private static final int FLUSH_QUEUE_PROCESSING = 1;
        private static final int EMPTY_FLUSH_QUEUE = 3;
        private static final int SEND_TO_SERVER = 4;

        private Handler  mSendHandler;
        private final Object mHandlerLock = new Object();
        // Creates a remote poster instance for sending message to server
        private final RemoteService mPoster;

        SendMessageWorker() {
            // 创建一个异步线程来发送消息
            HandlerThread thread = new HandlerThread(THREAD_NAME_SEND_WORKER, 1);
            thread.start();
            mSendHandler = new AnalyticsMessageHandler(thread.getLooper());
            mPoster = getPoster();
        }

        /**
         * Skips only while a send for this token is in progress, so several FLUSH_QUEUE messages
         * can wait in the queue; the handler removes the extras once one of them starts.
         */
        void postToServer(String token) {
            synchronized (mHandlerLock) {
                if (mSendHandler != null) {
                    if (!mSendHandler.hasMessages(FLUSH_QUEUE_PROCESSING, token)) {
                        // 新建发送消息信息
                        Message sendMessage = Message.obtain();
                        sendMessage.what = FLUSH_QUEUE;
                        sendMessage.obj = token;
                        // 发送消息
                        mSendHandler.sendMessage(sendMessage);
                    }
                }
            }
        }

        /**
         * Placed at the front of the queue so pending flushes for the token are cancelled before
         * any of them can run; an empty or null token posts nothing.
         */
        void emptyQueue(String token) {
            if (!TextUtils.isEmpty(token)) {
                Message sendMessage = Message.obtain();
                sendMessage.what = EMPTY_FLUSH_QUEUE;
                sendMessage.obj = token;
                // 插到消息队列最前面
                mSendHandler.sendMessageAtFrontOfQueue(sendMessage);
            }
        }
        /**
         * Posts only when neither a flush nor a running send exists for the token, so a token has
         * at most one scheduled flush. An IllegalStateException from a handler whose looper has
         * stopped is logged rather than thrown.
         */
        void postToServerDelayed(String token, long delay) {
            synchronized (mHandlerLock) {
                if (mSendHandler != null) {
                    if (!mSendHandler.hasMessages(FLUSH_QUEUE, token)
                            && !mSendHandler.hasMessages(FLUSH_QUEUE_PROCESSING, token)) {
                        final Message flushMessage = Message.obtain();
                        flushMessage.what = FLUSH_QUEUE;
                        flushMessage.obj = token;
                        // 发送
                        try {
                            mSendHandler.sendMessageDelayed(flushMessage, delay);
                        } catch (IllegalStateException e) {
                            // 可能处理异步关闭posting to handler task after it has already stopped.
                            Log.w(TAG, "The app might be quiting: " + e.getMessage());
                        }
                    }
                }
            }
        }
        private  class AnalyticsMessageHandler extends Handler{
            AnalyticsMessageHandler(Looper looper) {
                super(looper);

            }

            @Override
            public void handleMessage(Message msg){
                switch (msg.what){
                    // Sends one already-built message directly, bypassing the database.
                    case SEND_TO_SERVER:
                        try {
                            DataDescription dataDescription = (DataDescription) msg.obj;
                            if (dataDescription == null) {
                                return;
                            }
                            JSONObject message = dataDescription.get();
                            String token = dataDescription.mToken;
                            PZDataConfig config = getConfig(token);
                            // 发送json message到服务端
                            sendData(config,message);
                        } catch (Exception e) {
                            Log.e(TAG, "Exception occurred when sending message to Server: " + e.getMessage());
                        }
                        break;
                    case FLUSH_QUEUE:
                        // 发送数据到服务端
                        String token = (String) msg.obj;
                        PZDataConfig config = getConfig(token);
                        if (config == null) {
                            Log.w(TAG, "Could found config object for token. Canceling...");
                            return;
                        }
                        // Marks the send as in progress and drops duplicate flushes for this token
                        // under the same lock that postToServer and postToServerDelayed take, so
                        // neither can slip a new flush in between.
                        synchronized (mHandlerLock) {
                            Message m = Message.obtain();
                            m.what = FLUSH_QUEUE_PROCESSING;
                            m.obj = token;
                            mSendHandler.sendMessage(m);
                            removeMessages(FLUSH_QUEUE, token);
                        }
                        try {
                            sendData(config);
                        } catch (RuntimeException e) {
                            Log.w(TAG, "Send data to server failed due to unexpected exception: " + e.getMessage());
                            e.printStackTrace();
                        }
                        // When the send loop ends, the busy marker is cleared and the next
                        // periodic flush is scheduled. postToServerDelayed skips when a flush is
                        // already queued, so each token keeps at most one pending periodic flush.
                        synchronized (mHandlerLock) {
                            removeMessages(FLUSH_QUEUE_PROCESSING, token);
                            postToServerDelayed(token, getFlushInterval(token));
                        }
                        break;
                    // The marker is normally removed before the handler reaches it, and it does
                    // nothing if it is handled.
                    case FLUSH_QUEUE_PROCESSING:
                        break;
                    case EMPTY_FLUSH_QUEUE:
                        String emptyToken = (String) msg.obj;
                        if (emptyToken == null) {
                            return;
                        }
                        synchronized (mHandlerLock) {
                            // Removes only pending flushes; a send already running on this thread
                            // has finished before this message is handled.
                            removeMessages(FLUSH_QUEUE, msg.obj);
                        }
                        break;
                }
            }
        }

        /**
         * Single-event upload: the URL carries num 1, and the signature uses the same scheme as
         * the batch path.
         */
        private void sendData(PZDataConfig config, JSONObject message) throws JSONException, IOException, RemoteService.ServiceUnavailableException {
            String token = config.mToken;
            if (TextUtils.isEmpty(token)) {
                return;
            }
            String stamp = String.valueOf(System.currentTimeMillis());
            // The signature is the md5 of pid, tag, key and the millisecond timestamp joined by
            // colons, and the same timestamp goes into the URL so the receiver can match the two.
            String signature = Utils.md5(pid + ":" + tag + ":" + key + ":" + stamp);
            final String logUrl = String.format(Locale.ENGLISH, URL_FORMAT, url,pid,tag,stamp,signature,1);
            mPoster.performRequest(logUrl, message, config.getSSLSocketFactory());

        }


        private void sendData(PZDataConfig config) {
            sendData(config.mToken, config);
        }

        /**
         * Drains the token's stored events in batches no larger than the flush bulk size, deleting
         * each batch only after its post succeeds. It returns early on a missing config, an empty
         * token, no network, or an empty database.
         */
        private void sendData(String token, PZDataConfig config) {
            // 遍历所有的未发送events数据
            if (config == null) {
                Log.w(TAG, "Could found config object for sendToken. Canceling...");
                return;
            }
            if (TextUtils.isEmpty(config.mToken)) {
                return;
            }
            try {
                // If the network check itself throws, the error is printed and sending goes ahead
                // anyway.
                if (!Utils.isNetworkAvailable(config.mContext)) {
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }


            int queueCount;
            // Repeats while the last delete reports rows left; a failed post leaves queueCount at
            // 0, so the loop stops and the periodic flush retries later.
            do {
                String[] eventsData;
                synchronized (mDbAdapter) {
                    // 从数据库里取出限定条数的数据，否则Server端，可能无限制接收
                    eventsData = mDbAdapter.generateDataString(token, config.getFlushBulkSize());
                }
                // A null result means nothing is stored for this token.
                if (eventsData == null) {
                    return;
                }

                queueCount = 0;
                // The batch comes back as three strings: the id of the last row in it, the joined
                // JSON body, and the event count as a decimal string, which goes into the URL's
                // num field.
                final String lastId = eventsData[0];
                final String rawMessage = eventsData[1];
                final int rawMessageSize = Integer.parseInt(eventsData[2]);
                String errorMessage = null;
                boolean deleteEvents = true;
                try {
                    String stamp = String.valueOf(System.currentTimeMillis());
                    String signature = Utils.md5(pid + ":" + tag + ":" + key + ":" + stamp);
                    final String logUrl = String.format(Locale.ENGLISH, URL_FORMAT, url, pid, tag, stamp, signature,rawMessageSize);
                    String resultResponse = mPoster.performRequest(logUrl, rawMessage,  config.getSSLSocketFactory());
                    Log.d(TAG,"mPoster response: "+resultResponse);
                } catch (final RemoteService.ServiceUnavailableException e) {
                    deleteEvents = false;
                    errorMessage = "Cannot post message to server";
                } catch (final IOException e) {
                    deleteEvents = false;
                    errorMessage = "Cannot post message to server";
                    e.printStackTrace();
                } finally {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        Log.d(TAG, errorMessage);
                    }
                    // 发送失败时保留数据，结束本轮发送
                    if (deleteEvents) {
                        synchronized (mDbAdapter) {
                            // Deletes rows for this token up to lastId and returns how many
                            // remain, which decides whether the loop fetches another batch.
                            queueCount = mDbAdapter.cleanupEvents(lastId, token);
                        }
                        Log.i(TAG, String.format(Locale.ENGLISH, "Events flushed. [left = %d]", queueCount));
                    }
                }
            } while (queueCount > 0);
        }

    }


    /**
     * Entry point from the event layer; it only posts to the save thread and returns at once.
     */
    void saveClickData(DataDescription dataDescription,boolean isMonitor){
        mSaveMessageWorker.saveToDatabase(dataDescription,isMonitor);
    }

    /**
     * The flush waits behind any saves already queued.
     */
    void flush(String token) {
        mSaveMessageWorker.triggerFlush(token);
    }

    /**
     * The token is ignored; every token maps to the single config this instance was built with.
     */
    private PZDataConfig getConfig(String token) {
        return pzDataConfig;
    }

    /**
     * Falls back to 15000 ms when no config is present; otherwise uses the configured interval.
     */
    private int getFlushInterval(String token) {
        PZDataConfig config = getConfig(token);
        return config == null ? 15000 : config.getFlushInterval();
    }

    /**
     * Each call creates a new HttpService; the send worker calls it once and keeps the result.
     */
    private RemoteService getPoster(){
        return new HttpService();
    }
}
