package com.dranevo.recorder.http;

import e.b0;
import e.e0;
import e.g0;
import e.j;
import e.k;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * description：网络请求的封装
 */
public class OkHttpManager {
    private final String BASE_URL = "http://api.app-backend.example/";
    private volatile static OkHttpManager instance = null;
    private static b0 mOkHttpClient;

    private OkHttpManager() {
    }

    public static OkHttpManager getInstance() {
        if (mOkHttpClient == null && instance == null) {
            synchronized (OkHttpManager.class) {
                if (mOkHttpClient == null) {
                    mOkHttpClient = new b0();
                }
                if (instance == null) {
                    instance = new OkHttpManager();
                }
                initClient();
            }
        }
        return instance;
    }

    private static void initClient() {
        b0.b_2 clientBuilder = new b0.b_2();//构造者
        clientBuilder.b(10, TimeUnit.SECONDS);
        clientBuilder.i(20, TimeUnit.SECONDS);
        clientBuilder.g(20, TimeUnit.SECONDS);
        mOkHttpClient = clientBuilder.a();//通过构造者创建出连接池对象要想使用重复利用一遍大家都用这一个连接池
    }

    public void get(final int what, final HttpCallBack httpCallBack, String url) {
        e0.a_2 reqBuilder = new e0.a_2();
        reqBuilder.i(BASE_URL + url);
        reqBuilder.f("GET", null);
        e0 mRequest = reqBuilder.b();
        j call = mOkHttpClient.r(mRequest);//通过get请求的任务书创建出任务（连接池里的）
        call.a(new k() {//异步执行 括号里装的是通知对象
            @Override
            public void b(j call, IOException e) {
                httpCallBack.onFailure(what, e.toString());
            }

            @Override
            public void a(j call, g0 response) {
                httpCallBack.onSuccess(what, response.a().T());
            }
        });
    }

    public void downloadFile(final int what, final HttpCallBack httpCallBack, String url, final String filePath) {
        e0.a_2 reqBuilder = new e0.a_2();
        reqBuilder.i(url);
        e0 mRequest = reqBuilder.b();
        j call = mOkHttpClient.r(mRequest);
        call.a(new k() {//异步执行 括号里装的是通知对象
            @Override
            public void b(j call, IOException e) {
                httpCallBack.onFailure(what, e.toString());
            }

            @Override
            public void a(j call, g0 response) {
// 下载文件
                InputStream is = response.a().b();
                //通过文件输出流把文件拷贝完全符
                try {
                    FileOutputStream fos = new FileOutputStream(new File(filePath));
                    byte[] buffer = new byte[1024 * 1024];// 1M
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    httpCallBack.onSuccess(what, "下载成功");
                } catch (IOException e) {
                    e.printStackTrace();
                    httpCallBack.onFailure(what, "下载异常:" + e.toString());
                }
            }
        });
    }


    public interface HttpCallBack {
        void onSuccess(int what, String json);

        void onFailure(int what, String json);
    }

}
