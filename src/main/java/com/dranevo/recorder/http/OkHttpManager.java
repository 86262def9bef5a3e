/*
 * Wraps one shared OkHttp client behind a lazily created singleton and offers two asynchronous
 * calls. get requests a path under the backend base URL and hands the raw body text to a callback.
 * downloadFile fetches an absolute URL and streams the body into a local file. Both report through
 * HttpCallBack with the caller's what code, and the callbacks run on OkHttp's worker thread, not
 * the caller's.
 */
package com.dranevo.recorder.http;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * description：网络请求的封装
 */
public class OkHttpManager {
    /**
     * Read once per instance from the recorder.backend system property; get appends its path
     * straight after it, so paths should not start with a slash, e.g. "ad/status" gives
     * ".../ad/status".
     */
    private final String BASE_URL = System.getProperty("recorder.backend", "http://api.app-backend.example/");
    private volatile static OkHttpManager instance = null;
    private static OkHttpClient mOkHttpClient;

    private OkHttpManager() {
    }

    public static OkHttpManager getInstance() {
        // Once both the client and the instance exist, later calls skip the lock and return at
        // once.
        if (mOkHttpClient == null && instance == null) {
            synchronized (OkHttpManager.class) {
                if (mOkHttpClient == null) {
                    mOkHttpClient = new OkHttpClient();
                }
                if (instance == null) {
                    instance = new OkHttpManager();
                }
                // Runs inside the lock on first creation and replaces the plain client built above
                // with the configured one, so every later call uses these timeouts.
                initClient();
            }
        }
        return instance;
    }

    private static void initClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();//构造者
        clientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        clientBuilder.readTimeout(20, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(20, TimeUnit.SECONDS);
        mOkHttpClient = clientBuilder.build();//通过构造者创建出连接池对象要想使用重复利用一遍大家都用这一个连接池
    }

    /**
     * what is passed back unchanged, so one callback can tell several requests apart.
     */
    public void get(final int what, final HttpCallBack httpCallBack, String url) {
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(BASE_URL + url);
        reqBuilder.method("GET", null);
        Request mRequest = reqBuilder.build();
        Call call = mOkHttpClient.newCall(mRequest);//通过get请求的任务书创建出任务（连接池里的）
        call.enqueue(new Callback() {//异步执行 括号里装的是通知对象
            @Override
            public void onFailure(Call call, IOException e) {
                httpCallBack.onFailure(what, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reports success for any HTTP status, including errors, because isSuccessful is
                // not checked here; the body is read fully into a string.
                httpCallBack.onSuccess(what, response.body().string());
            }
        });
    }

    public void downloadFile(final int what, final HttpCallBack httpCallBack, String url, final String filePath) {
        Request.Builder reqBuilder = new Request.Builder();
        // Unlike get, the URL is used as given, with no base prefix.
        reqBuilder.url(url);
        Request mRequest = reqBuilder.build();
        Call call = mOkHttpClient.newCall(mRequest);
        call.enqueue(new Callback() {//异步执行 括号里装的是通知对象
            @Override
            public void onFailure(Call call, IOException e) {
                httpCallBack.onFailure(what, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
// 下载文件
                if (!response.isSuccessful()) {
                    // The response is closed before reporting, and only the HTTP status goes to
                    // the callback, e.g. 404 gives "下载异常:404".
                    response.close();
                    httpCallBack.onFailure(what, "下载异常:" + response.code());
                    return;
                }
                InputStream is = response.body().byteStream();
                //通过文件输出流把文件拷贝完全符
                FileOutputStream fos = null;
                try {
                    // Opening without append mode overwrites any existing file at filePath.
                    fos = new FileOutputStream(new File(filePath));
                    byte[] buffer = new byte[1024 * 1024];// 1M
                    int len = 0;
                    // Copies in 1 MiB chunks until read returns -1 at end of stream, writing only
                    // the len bytes actually read.
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    httpCallBack.onSuccess(what, "下载成功");
                } catch (IOException e) {
                    e.printStackTrace();
                    httpCallBack.onFailure(what, "下载异常:" + e.toString());
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // Closing the response also releases the body stream opened above.
                    response.close();
                }
            }
        });
    }


    /**
     * The second argument carries body text on success and a status or error message otherwise,
     * not always JSON.
     */
    public interface HttpCallBack {
        void onSuccess(int what, String json);

        void onFailure(int what, String json);
    }

}
