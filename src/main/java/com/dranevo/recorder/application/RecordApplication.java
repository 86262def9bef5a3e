/*
 * Sets up process-wide state when the app starts. A static block registers the default header and
 * footer for every SmartRefreshLayout. attachBaseContext publishes the instance for getContext.
 * onCreate initialises foreground tracking, UMConfigure, the ad SDKs and finally Realm. Code
 * elsewhere that calls Realm.getDefaultInstance relies on initRealm having already set the default
 * configuration.
 */
package com.dranevo.recorder.application;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.dranevo.recorder.R;
import com.dranevo.recorder.ad.AdSdkManager;
import com.dranevo.recorder.service.FloatWindowService;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.ForegroundTracker;
import com.qq.e.comm.managers.GDTADManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.umeng.commonsdk.UMConfigure;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public final class RecordApplication extends MultiDexApplication {
    /**
     * Set in attachBaseContext, which runs before onCreate, so getContext returns this object from
     * that point on.
     */
    private static RecordApplication instance;
    public static FloatWindowService floatWindowService;

    static {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            // Called for each refresh layout, so each layout gets its own ClassicsHeader, and its
            // primary colour is set before the header is returned.
            @Override
            @NonNull
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.color_E5E5E5);//全局设置主题颜色
                return new ClassicsHeader(context);//指定为经典Header
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            // Like the header creator, this builds a new ClassicsFooter per layout.
            @Override
            @NonNull
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                //指定为经典Footer
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    /**
     * Realm.init must run before the configuration is built. The default configuration set here is
     * the one every Realm.getDefaultInstance call in the record utilities opens, backed by the
     * file record.realm.
     */
    private void initRealm() {
        // 初始化 Realm
        Realm.init(this);
        //存储的文件名为 record.realm。
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        builder.name("record.realm");
        builder.schemaVersion(100);
        Realm.setDefaultConfiguration(builder.build());
    }

    public static RecordApplication getContext() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        instance = this;
        // Runs after super.attachBaseContext, because MultiDex needs the base context to find the
        // secondary dex files.
        MultiDex.install(this);
    }

    /**
     * 生命周期方法 整个App周期执行1次
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化
        ForegroundTracker.init(this);

        //第一个参数是上下文，第二个参数是 appkey，第三个参数是渠道名。
        UMConfigure.preInit(this, "", "");

        // 友盟 统计
        //打开统计 SDK 调试模式
        UMConfigure.setLogEnabled(true);
        // 启用加密
        UMConfigure.setEncryptEnabled(true);

        // 广告 Sdk 初始化
        AdSdkManager.init(this);
        //广点通 Sdk 初始化
        GDTADManager.getInstance().initWith(this, AppConfig.adSlotIdB);

        // Runs after the SDK setup, and any Realm.getDefaultInstance call has to wait until this
        // has run.
        initRealm();
    }
}
