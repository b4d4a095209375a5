package com.draritix.net.link.mirror.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.draritix.net.link.R;
import com.draritix.net.link.constant.Constant;
import com.draritix.net.link.interfaces.SubAppListener;
import com.draritix.net.link.mirror.intertfaces.H264UIInterface;
import com.draritix.net.link.mirror.intertfaces.MirrorCallBack;
import com.draritix.net.link.mirror.intertfaces.SensorCallBack;
import com.draritix.net.link.mirror.json.MirrorControlRequestBean;
import com.draritix.net.link.mirror.json.MirrorJsonUtil;
import com.draritix.net.link.mirror.json.MirrorStartRequestBean;
import com.draritix.net.link.mirror.screen.Param;
import com.draritix.net.link.mirror.thread.ControlThread;
import com.draritix.net.link.socket.SubAppSocket;
import com.draritix.net.link.util.BackgroundCallbacks;
import com.draritix.net.link.util.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class MirrorControlService extends Service implements SubAppListener, SensorCallBack {

    private static HashMap<String, Integer> commandList = new HashMap<>();

    private static boolean isMirrorOn = false;
    private static boolean istest = false;

    // 前台：当前程序切换到前台
    // 后台：当前程序切换到后台
    private static boolean isBackground = false;
    private static final String background = "{\"requestID\": \"mirrorState\",\"mirrorState\": \"background\"}";
    private static final String foreground = "{\"requestID\": \"mirrorState\",\"mirrorState\": \"foreground\"}";

    private ScreenSensor screenSensor;
    private SubAppSocket subAppSocket;
    private MirrorCallBack mcb = null;
    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mediaProjection;
    private ScreenRecorder mRecorder;
    private Thread recorderThread;

    private Activity mActivity;
    private StateThread stateThread;
    private SendThread sendThread;
    private ControlThread controlThread;

    private int PhoneWidth = 1080;// 默认
    private int PhoneHeight = 1920;// 默认

    private MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
    private MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[2];

    private boolean isSave = false;
    private boolean hasCaptureIntent = false;

    private AlertDialog h264AlertDialog;
    private View h264View;
    private TextView h264EncodeTV;
    private TextView h264SendTV;
    private TextView h264IndexTV;
    private WindowManager wm;
    private WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private int width_phone;
    private int height_phone;
    private int downX;
    private int downY;
    private MirrorService mirrorService;

    private int WINDOWLEFT = 111;
    private int WINDOWRIGHT = 112;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("on Create");
        commandList.put(Constant.COMMANDSTARTUP, 1);
        commandList.put(Constant.COMMANDPLAY, 2);
        commandList.put(Constant.COMMANDSHUTDOWN, 3);
        commandList.put(Constant.COMMANDCONTROL, 4);
        screenSensor = new ScreenSensor(this, this);
        sendThread = new SendThread();
        sendThread.start();
        controlThread = new ControlThread();
        controlThread.start();
        subAppSocket = new SubAppSocket(Constant.MIRRORCONTROLKEY, 23738, this);
        if (subAppSocket != null) {
            subAppSocket.acceptSocket();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler h264WinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WINDOWLEFT) {
                params.x = width_phone;
            } else if (msg.what == WINDOWRIGHT) {
                params.x = 0;
            }
            wm.updateViewLayout(h264View, params);
        }
    };

    @Override
    public void screenSize(int width, int height) {
        LogUtil.i("PhoneWidth: " + width + "  PhoneHeight: " + height);
        PhoneWidth = width;
        PhoneHeight = height;
    }

    @Override
    public void rotation(int rotation) {
        LogUtil.i("rotation: " + rotation);
        String jsonStr = "{\"requestID\": \"rotation\",\"rotation\": " + rotation + "}";
        if (isMirrorOn) {
            sendResponse(jsonStr);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public MirrorControlService getService() {
            return MirrorControlService.this;
        }
    }

    public void setActivityMirrorCallBack(Activity activity, MirrorCallBack mirrorCallBack) {
        mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        this.mActivity = activity;
        this.mcb = mirrorCallBack;
        if (stateThread == null) {
            stateThread = new StateThread();
            stateThread.start();
        }
    }

    public void setSave(boolean save) {
        isSave = save;
    }

    public void setH264UITest(boolean isTest) {
        istest = isTest;
    }

    public void setMirrorService(MirrorService mirrorService) {
        this.mirrorService = mirrorService;
    }

    public int setResult(int resultCode, Intent data) {
        hasCaptureIntent = false;
        if (mMediaProjectionManager != null) {
            mediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
        }
        int state = mediaProjection == null ? 0 : 1;
        if (screenSensor != null) {
            screenSensor.getScreenData();
        }
        replyStartup(state);
        return state;
    }

    private void replyStartup(int state) {
        if (Constant.isConnect && isBackground) { // 已经连接
            sendResponse(background);  // 告诉云电脑手机已经切换到后台
        }
        String strJson = null;
        switch (state) {
            case -1:
                strJson = MirrorJsonUtil
                        .createResponseJson("startup", 0, "mMediaProjectionManager is null", PhoneWidth, PhoneHeight, 1, "RTSP", 50012, 1);
                break;
            case 0:
                strJson = MirrorJsonUtil.createResponseJson("startup", 0, "mediaProjection is null", PhoneWidth, PhoneHeight, 1, "RTSP", 50012, 1);
                break;
            case 1:
                strJson = MirrorJsonUtil.createResponseJson("startup", 1, "", PhoneWidth, PhoneHeight, 1, "RTSP", 50012, 1);
                break;
            default:
                break;
        }
        sendResponse(strJson);
    }

    private void sendResponse(String json) {
        Message msg = Message.obtain();
        msg.obj = json;
        msg.what = 0;// 复用, 0:发送json
        if (sendThread != null && sendThread.sendHandler != null) {
            sendThread.sendHandler.sendMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.i("on onDestroy");
        exit();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private synchronized void exit() {
        stopRecorder();
        try {
            if (mediaProjection != null) {
                mediaProjection.stop();
            }
            mediaProjection = null;
        } catch (Exception e) {
        }
        try {
            if (subAppSocket != null) {
                subAppSocket.closeServerSocket();
            }
        } catch (Exception e) {
        }
        try {
            if (stateThread != null) {
                stateThread.stateHandler.getLooper().quit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (sendThread != null) {
                sendThread.sendHandler.getLooper().quit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (controlThread != null) {
                controlThread.controlHandler.getLooper().quit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (screenSensor != null) {
            screenSensor.unregister();
        }
    }


    private void release() {
        if (isMirrorOn) {
            shutdown();
        } else {
            stopRecorder();
        }
    }

    private void handleJson(String json) {
        try {
            LogUtil.i("handleJson:" + json);
            JSONObject jsonObject = new JSONObject(json);
            String requestID = jsonObject.optString("requestID");
            LogUtil.i("requestID:" + requestID);
            if (!TextUtils.isEmpty(requestID) && commandList != null
                    && stateThread != null && stateThread.stateHandler != null
                    && controlThread != null && controlThread.controlHandler != null) {
                int id = commandList.get(requestID);
                if (id == 1) {
                    MirrorStartRequestBean bean = MirrorJsonUtil.jsonString2StartRequestBean(json);
                    // 根据云电脑传过来参数进行修改
                    Param.VIDEO_WIDTH = bean.getVideoWidth();
                    Param.VIDEO_HEIGHT = bean.getVideoHeight();
                    Param.VIDEO_FRAMERATE = bean.getFrameRate();
                    Param.VIDEO_BITRATE = bean.getBitRate();
                    stateThread.stateHandler.sendEmptyMessage(id);
                } else if (id == 4) {
                    MirrorControlRequestBean bean = MirrorJsonUtil.jsonString2ControlRequestBean(json);
                    LogUtil.i(bean.toString());
                    int state = bean.getEventState();
                    MirrorControlRequestBean.TouchArrayBean touchArrayBean = bean.getTouchArray().get(0);
                    int x = touchArrayBean.getX();
                    int y = touchArrayBean.getY();
                    control(state, x, y);
                } else {
                    stateThread.stateHandler.sendEmptyMessage(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void control(int state, float x, float y) {
        if (state == 0) {
            state = MotionEvent.ACTION_DOWN;
        } else if (state == 1) {
            state = MotionEvent.ACTION_MOVE;
        } else if (state == 2) {
            state = MotionEvent.ACTION_UP;
        }
        MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
        pp.id = 0;
        pp.toolType = MotionEvent.TOOL_TYPE_FINGER;
        properties[0] = pp;
        MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
        pc.x = x;
        pc.y = y;
        pc.pressure = 1;
        pc.size = 1;
        pointerCoords[0] = pc;
        MotionEvent me = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), state, 1, properties, pointerCoords, 0, 0, 1, 1, 0, 0, 0, 0);
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = me;
        controlThread.controlHandler.sendMessage(msg);
    }

    public void startCaptureIntent() {
        if (mMediaProjectionManager != null && mActivity != null && mediaProjection == null && !hasCaptureIntent) {
            Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
            mActivity.startActivityForResult(captureIntent, Constant.REQUEST_MEDIA_PROJECTION);
            hasCaptureIntent = true;
        }
    }

    private boolean hasPermissions() {
        PackageManager pm = getPackageManager();
        String packageName = getPackageName();
        int granted = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName);
        return granted == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions() {
        if (mActivity != null) {
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            boolean showRationale = false;
            for (String perm : permissions) {
                showRationale |= PermissionChecker.checkSelfPermission(mActivity, perm) == PermissionChecker.PERMISSION_GRANTED;
            }
            if (!showRationale) {
                mActivity.requestPermissions(permissions, Constant.REQUEST_PERMISSIONS_MIRROR);
            }
        }
    }

    private void startRecorder() {
        stopRecorder(); // a second play replaces the running recorder
        File file = getFile();
        if (file != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("VIDEO_WIDTH: " + Param.VIDEO_WIDTH);
            sb.append("VIDEO_HEIGHT: " + Param.VIDEO_HEIGHT);
            sb.append("VIDEO_FRAMERATE: " + Param.VIDEO_FRAMERATE);
            sb.append("VIDEO_BITRATE: " + Param.VIDEO_BITRATE);
            LogUtil.i(sb.toString());
            mRecorder = new ScreenRecorder(this, Param.VIDEO_WIDTH, Param.VIDEO_HEIGHT, Param.VIDEO_BITRATE, Param.VIDEO_FRAMERATE, Param.VIDEO_IFRAME_INTERVAL, 1, mediaProjection, file.getAbsolutePath());
            mRecorder.setMirrorDataCallBack(mirrorService);
            mRecorder.setH264UICallBack(h264UIInterface);
            mRecorder.setSave(isSave);
            mRecorder.start();
            if (istest && mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setH264Window();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    private void stopRecorder() {
        try {
            if (mRecorder != null) {
                mRecorder.quit();
            }
            mRecorder = null;
            if (istest) {
                if (h264AlertDialog != null) {
                    h264AlertDialog.dismiss();
                }
                if (wm != null && h264View != null) {
                    wm.removeView(h264View);
                }
            }
        } catch (Exception e) {
        }
    }

    private File getFile() {
        final File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES), "EYScreenCaptures");
        if (!dir.exists() && !dir.mkdirs()) {
            stopRecorder();
            return null;
        }
        @SuppressLint("SimpleDateFormat") final SimpleDateFormat format =
                new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        final File file = new File(dir, "Screen-" + format.format(new Date())
                + "-" + Param.VIDEO_HEIGHT + "x" + Param.VIDEO_WIDTH + ".264");
        return file;
    }

    private void startup() {
        if (mRecorder != null) {
            LogUtil.e("startup wo le ge ca !!!!!!!!");// 意外
            stopRecorder();
        }
        if (mediaProjection == null) {
            if (hasPermissions()) {
                startCaptureIntent();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions();
                } else {
                    String strJson = MirrorJsonUtil
                            .createResponseJson(
                                    "startup",
                                    0,
                                    "No permission to write sd card");
                    sendResponse(strJson);
                }
            }
        } else {
            if (screenSensor != null) {
                screenSensor.getScreenData();
            }
            replyStartup(1);
        }
    }

    private void play() {
        String strJson;
        if (mediaProjection == null) {
            LogUtil.i("mediaProjection is null");
            strJson = MirrorJsonUtil
                    .createResponseJson("play", 0, "mediaProjection is null", 1080, 1920, 1, "RTSP", 50012, 1);
            sendResponse(strJson);
        } else {
            startRecorder();
            if (mRecorder == null) {
                sendResponse(MirrorJsonUtil.createResponseJson("play", 0, "No permission to write sd card"));
                return;
            }
            strJson = MirrorJsonUtil.createResponseJson("play", 1, "");
            sendResponse(strJson);
            isMirrorOn = true;
            if (mcb != null) {
                mcb.mirrorOn();
            }
        }
    }

    private void shutdown() {
        stopRecorder();
        isMirrorOn = false;
        if (mcb != null) {
            mcb.mirrorOff();
        }
    }

    private void createH264UI() {
        if (mActivity != null) {
            if (h264AlertDialog != null) {
                h264AlertDialog.dismiss();
            }
            h264View = mActivity.getLayoutInflater().inflate(R.layout.dialog_h264test, null);
            h264EncodeTV = (TextView) h264View.findViewById(R.id.encode);
            h264SendTV = (TextView) h264View.findViewById(R.id.send);
            h264IndexTV = (TextView) h264View.findViewById(R.id.index);
            h264AlertDialog = new AlertDialog.Builder(mActivity)
                    .setTitle("H264 UI").setView(h264View)
                    .setPositiveButton("close",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    h264AlertDialog.dismiss();
                                }
                            }).create();
            h264AlertDialog.setCanceledOnTouchOutside(true);
            h264AlertDialog.setCancelable(true);
            h264AlertDialog.show();
        }
    }

    // 另一种方式创建窗口
    private void setH264Window() {
        if (mActivity != null) {
            wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);// 获取WindowManager
            Display display = wm.getDefaultDisplay();
            width_phone = display.getWidth();// 获取当前窗口宽度
            height_phone = display.getHeight();// 获取当前窗口高度

            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.x = width_phone;
            params.y = height_phone / 3 * 2;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.format = PixelFormat.TRANSLUCENT;// 透明
            params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            params.setTitle("Itcast rocket");
            h264View = mActivity.getLayoutInflater().inflate(R.layout.dialog_h264test, null);
            h264EncodeTV = (TextView) h264View.findViewById(R.id.encode);
            h264SendTV = (TextView) h264View.findViewById(R.id.send);
            h264IndexTV = (TextView) h264View.findViewById(R.id.index);

            regTouch();

            wm.addView(h264View, params); // 创建View
        }
    }

    // 注册触屏事件
    private void regTouch() {
        h264View.setOnTouchListener(new View.OnTouchListener() {
            private int lastX;
            private int lastY;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 按下处理
                        downX = lastX = (int) event.getRawX();
                        downY = lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int disX = (int) (event.getRawX() - lastX);
                        int disY = (int) (event.getRawY() - lastY);
                        params.x += disX;
                        params.y += disY;
                        wm.updateViewLayout(h264View, params);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:// 抬起处理
                        int upX = (int) event.getRawX();
                        int upY = (int) event.getRawY();
                        disX = upX - downX;
                        disY = upY - downY;
                        disX = Math.abs(disX);
                        disY = Math.abs(disY);
                        if (upX > width_phone / 2) {
                            h264WinHandler.sendEmptyMessage(WINDOWLEFT);
                        } else {
                            h264WinHandler.sendEmptyMessage(WINDOWRIGHT);
                        }
                        break;
                }
                return true;
            }
        });
    }

    class StateThread extends Thread {
        public Handler stateHandler;

        @SuppressLint("HandlerLeak")
        @Override
        public void run() {
            Looper.prepare();
            stateHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            startup();
                            break;
                        case 2:
                            play();
                            break;
                        case 3:
                            shutdown();
                            break;
                        default:
                            break;
                    }
                }
            };
            Looper.loop();
        }
    }

    class SendThread extends Thread {
        public Handler sendHandler;

        @SuppressLint("HandlerLeak")
        @Override
        public void run() {
            Looper.prepare();
            sendHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            String strJson = (String) msg.obj;
                            send(strJson);
                            break;
                        default:
                            break;
                    }
                }
            };
            Looper.loop();
        }
    }

    public void monitorActivityLife(Application application) {
        BackgroundCallbacks.init(application);
        BackgroundCallbacks.get().addListener(new BackgroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                LogUtil.i("当前程序切换到前台");
                isBackground = false;
                if (Constant.isConnect) {
                    sendResponse(foreground); // 告诉云电脑手机已经切换到前台
                }
            }

            @Override
            public void onBecameBackground() {
                LogUtil.i("当前程序切换到后台");
                isBackground = true;
                if (Constant.isConnect) {
                    sendResponse(background);  // 告诉云电脑手机已经切换到后台
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler uitestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String encode = (String) msg.obj;
                    if (h264EncodeTV != null) {
                        h264EncodeTV.setText(encode);
                    }
                    break;
                case 2:
                    String send = (String) msg.obj;
                    if (h264SendTV != null) {
                        h264SendTV.setText(send);
                    }
                    break;
                case 3:
                    String index = (String) msg.obj;
                    if (h264IndexTV != null) {
                        h264IndexTV.setText(index);
                    }
                    break;
            }
        }
    };

    H264UIInterface h264UIInterface = new H264UIInterface() {
        @Override
        public void encode(String encode) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = encode;
            uitestHandler.sendMessage(message);
        }

        @Override
        public void send(String send) {
            Message message = Message.obtain();
            message.what = 2;
            message.obj = send;
            uitestHandler.sendMessage(message);
        }

        @Override
        public void countIndex(String index) {
            Message message = Message.obtain();
            message.what = 3;
            message.obj = index;
            uitestHandler.sendMessage(message);
        }
    };

    @Override
    public void receive(String message) {
        LogUtil.i(message);
        handleJson(message);
    }

    @Override
    public void connected(SubAppSocket subAppSocket) {
        this.subAppSocket = subAppSocket;
    }

    @Override
    public void disconnect(String message) {
        LogUtil.i(message);
        release();
        subAppSocket = null;
    }

    private void send(String message) {
        if (subAppSocket != null) {
            subAppSocket.sendMessage(message);
        }
    }

}
