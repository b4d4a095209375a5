/*
 * Asks a remote service whether a terminal may be used by POSTing the terminal and phone IDs as
 * JSON and reading a canuse flag from the reply. check starts the work, moving it off the main
 * thread when called there. handleResult then builds the parameters, getCheckResult does the HTTP
 * exchange, handleJson reads the body, and the boolean goes to the CheckListener. The result is
 * also kept in a static flag shared by all instances, and one shared instance can be obtained
 * through getInstance and cleared by release. Without a network the listener is told the check
 * passed and also gets a network error.
 */
package com.draritix.net.link.manager;

import android.content.Context;
import android.os.Looper;

import com.draritix.net.link.interfaces.CheckListener;
import com.draritix.net.link.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.输入终端id，判断是否可以接入终端
 **/

public class CheckManager {
    private static final String path = "https://cloud.service.example/v1/useable/check";
    private CheckListener checkListener;
    private String productID;
    private String secretKey;
    private Context context;
    private String phoneID;
    private String terminalID;
    private static final String packageName = "com.galrevan.smartlink";
    private static final String platform = "Android";
    private NetworkManager networkManager;
    /**
     * Static, so isCheckPass returns the latest result to any caller; it starts true and each
     * request resets it to true before contacting the server.
     */
    private static boolean checkPass = true;
    private static CheckManager checkManager;

    public static boolean isCheckPass() {
        return checkPass;
    }

    /**
     * Sets up its own NetworkManager, which check uses to test connectivity before any request.
     */
    public CheckManager(Context context, String productID, String secretKey, CheckListener checkListener) {
        this.context = context;
        this.productID = productID;
        this.secretKey = secretKey;
        this.checkListener = checkListener;
        networkManager = new NetworkManager(context);
    }

    /**
     * check(String, CheckListener) overwrites phoneID later, while the no-argument check sends
     * whatever value was stored last.
     */
    public void setID(String terminalID, String phoneID) {
        this.terminalID = terminalID;
        this.phoneID = phoneID;
    }

    /**
     * Returns null until getInstance(Context, String) has created the instance, and again after
     * release.
     */
    public static CheckManager getInstance() {
        return checkManager;
    }

    /**
     * Creates the shared instance lazily; later calls return it unchanged, so a different
     * terminalID passed afterwards is ignored until release clears it.
     */
    public static CheckManager getInstance(Context context, String terminalID) {
        if (checkManager == null) {
            checkManager = new CheckManager(context, terminalID);
        }
        return checkManager;
    }

    public static void release() {
        checkManager = null;
    }


    /**
     * Leaves the listener and phoneID null, so setID or check(String, CheckListener) must supply
     * them before a result can be delivered.
     */
    public CheckManager(Context context, String terminalID) {
        this.context = context;
        this.terminalID = terminalID;
        networkManager = new NetworkManager(context);
    }

    /**
     * These keys become the field names of the JSON request body built in getCheckResult.
     */
    private Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("terminalID", terminalID);
        params.put("phoneID", phoneID);
        LogUtil.i("params==" + params.toString());
        return params;
    }

    /**
     * Stores the phone ID and listener for this call and later ones, then runs the same flow as
     * check().
     */
    public void check(String phoneID, CheckListener checkListener) {
        this.phoneID = phoneID;
        this.checkListener = checkListener;
        if (networkManager.isNetworkConnected()) {
            // Android does not allow network I/O on the main thread, so there the request runs on
            // a new thread; from any other thread it runs synchronously and the listener is called
            // on the caller's thread.
            if (isMainThread()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handleResult();
                    }
                }).start();
            } else {
                handleResult();
            }
        } else {
            // With no connection the check is first reported as passed and only then is the
            // network error signalled, so a listener gets both callbacks in this order.
            if (checkListener != null) {
                checkListener.notifyCheckResult(true);
                checkListener.notifyNetWorkError();
            }
        }
    }


    /**
     * Uses the IDs and listener already stored by the constructor, setID or an earlier check call.
     */
    public void check() {
        if (networkManager.isNetworkConnected()) {
            if (isMainThread()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handleResult();
                    }
                }).start();
            } else {
                handleResult();
            }
        } else {
            if (checkListener != null) {
                checkListener.notifyCheckResult(true);
                checkListener.notifyNetWorkError();
            }
        }
    }

    /**
     * The listener gets true unless the server replied 200 with a body that handleJson rejects.
     */
    private void handleResult() {
        boolean check = getCheckResult(getParams(), "utf-8");
        LogUtil.i("check==" + check);
        if (checkListener != null) {
            checkListener.notifyCheckResult(check);
        }
    }


    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * 通过POST请求获取校验结果
     */
    private boolean getCheckResult(Map<String, String> params, String encode) {
        // Reset so that every path that does not parse a 200 reply returns true, including an
        // IOException and any other status code.
        checkPass = true;
        try {
            JSONObject json = new JSONObject(params);
            String jsonStr = json.toString();
            // getBytes uses the default charset, and data.length is sent as Content-Length, so the
            // header counts bytes, not characters.
            byte[] data = jsonStr.getBytes();  //生成实体数据

            URL url = new URL(path);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // Only the connect phase is limited, to 5000 ms; no read timeout is set here.
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setDoInput(true);                 //打开输入流，以便从服务器获取数据
            httpURLConnection.setDoOutput(true);                 //打开输出流，以便向服务器提交数据
            httpURLConnection.setRequestMethod("POST");          //设置以Post方式提交数据
            httpURLConnection.setUseCaches(false);               //使用Post方式不能使用缓存
            //设置请求体的类型是json类型
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            //设置请求体的长度
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
            //获得输出流，向服务器写入数据
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(data);
            int response = httpURLConnection.getResponseCode();            //获得服务器的响应码
            LogUtil.i("response==" + response);
            // Only a 200 body is parsed. A 408 calls notifyAllowAgain while the result stays true,
            // and any other code returns true with no callback.
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();
                String jsonString = inputStream2String(inputStream);
                LogUtil.i("jsonString==" + jsonString);
                checkPass = handleJson(jsonString);
                LogUtil.i("checkPass==" + checkPass);
            } else if (response == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                if (checkListener != null) {
                    checkListener.notifyAllowAgain();
                }
            }
        } catch (IOException e) {
            LogUtil.e("IOException==" + e.toString());
        }
        return checkPass;
    }

    /**
     * 将输入流转化成String型
     */
    private String inputStream2String(InputStream in) throws IOException {
        // Reads until read returns -1, appending up to 4096 bytes per pass.
        StringBuffer out = new StringBuffer();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            out.append(new String(b, 0, n));
        }
        return out.toString();
    }

    /**
     * 处理返回json
     */
    private boolean handleJson(String jsonStr) {
        // Starts as usable. A missing or non-200 statusCode, or a data object whose canuse is 0 or
        // absent, gives false. Unparseable JSON or a missing data object throws, is caught, and
        // gives true. For example, {"statusCode":200,"data":{"canuse":1}} gives true, and
        // {"statusCode":200,"data":{}} gives false.
        boolean isCanUse = true;
        try {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.optInt("statusCode") == 200) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    if (jsonObject1 != null) {
                        if (jsonObject1.optInt("canuse") == 0) {
                            isCanUse = false;
                        }
                    }
                } else {
                    isCanUse = false;
                }
            } catch (JSONException e) {
                LogUtil.e("JSONException==" + e);
            }
        } catch (Exception e) {
            LogUtil.e("Exception==" + e);
        }
        return isCanUse;
    }

    /**
     * 将Map形式的Key-Value拼接成key=value&key2=value2的形式
     */
    private StringBuffer getRequestData(Map<String, String> params, String encode) {
        // Builds form-encoded text: for example, a=1 and b="x y" with UTF-8 become a=1&b=x+y.
        // HashMap iteration does not fix the key order.
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            // On an empty map the length is 0, so this call throws, and the catch returns the
            // empty buffer.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.e(stringBuffer.toString());
        return stringBuffer;
    }

}
