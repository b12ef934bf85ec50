/*
 * Application subclass that records itself in a static field for getInstance() and sets up the
 * OkGo network client and a Picasso singleton when the process starts.
 */
package www.joycard.org.gongjioaqrcodebus.view;

import android.app.Application;

import com.lzy.okgo.OkGo;
import com.squareup.picasso.Picasso;

/**
 * 应用入口：初始化网络框架与图片加载；百度与Mob的SDK在用户同意隐私协议后由启动页初始化
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        OkGo.init(this);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // Picasso's singleton outlives an application object created again in the same process.
        }
    }
}
