/*
 * Shows the user's invite QR code. It lets the user save the invite page as a JPEG or share an
 * invite link through QQ, QZone, WeChat or WeChat Moments. onCreate reads the phone number from
 * the USER_DATA preferences, loads the code image with Glide and starts getShareInfo. The Glide
 * listener sets canSavePic and the server reply sets canShare through mHandler, and the save and
 * share buttons check those flags before acting. The page stays hidden behind rl_shadow until
 * write-storage permission is already held or is granted in onRequestPermissionsResult; saving
 * runs savepic, scrollViewScreenShot, savePicture, and sharing runs showSharePop, onClick,
 * showShare.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;
import www.joycard.org.gongjioaqrcodebus.view.MyApplication;

public class InviteDownloadActivity extends BaseActivity implements View.OnClickListener {
    private TextView savepic;
    private TextView share;

    private TextView inviterecord;

    private LinearLayout ll_notshow_pic;
    private ScrollView sl_show;
    private ImageView iv_code;
    private RelativeLayout rl_shadow;
    private TextView tv_jujue;
    private TextView tv_queren;

    /**
     * Set by the Glide listener once the QR image has loaded; the save button refuses to capture
     * until it is true.
     */
    private boolean canSavePic = false;
    /**
     * Written only by mHandler after getShareInfo's reply, so it stays false while the request is
     * pending or if it fails, and sharing is blocked.
     */
    private boolean canShare = false;
    /**
     * Passed to EasyPermissions and matched again in onRequestPermissionsResult to recognise this
     * request's answer.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    private String[] permissionString = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    BottomSheetDialog bottomDialog;
    /**
     * Share title, text and link, filled by getShareInfo from the server reply and read by
     * showShare.
     */
    private String title, text, url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitedownload);
        getApplicationContext();
        // user_data, user_session and user_phone are not declared here, so they come from
        // BaseActivity; user_phone defaults to an empty string and keys both the QR image URL and
        // the share-info request.
        user_data = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        user_session = user_data.getString("user_session", "");
        user_phone = user_data.getString("user_phone", "");
        savepic = (TextView) findViewById(R.id.tv_savepic);
        share = (TextView) findViewById(R.id.tv_share);
        ll_notshow_pic = (LinearLayout) findViewById(R.id.ll_notshow_pic);
        sl_show = (ScrollView) findViewById(R.id.sl_show);
        iv_code = (ImageView) findViewById(R.id.iv_code);
        inviterecord = (TextView) findViewById(R.id.tv_inviterecord);
        rl_shadow = (RelativeLayout) findViewById(R.id.rl_shadow);
        tv_jujue = (TextView) findViewById(R.id.tv_jujue);
        tv_queren = (TextView) findViewById(R.id.tv_queren);
        // Without storage permission the page content is hidden and the rl_shadow prompt is shown
        // instead; tv_queren asks for permission, while tv_jujue only shows a toast and leaves the
        // prompt up.
        if (!EasyPermissions.hasPermissions(this, permissionString)){
            sl_show.setVisibility(View.GONE);
            rl_shadow.setVisibility(View.VISIBLE);
            Toast.makeText(this, "当前没权限",Toast.LENGTH_SHORT).show();
        }else{
            sl_show.setVisibility(View.VISIBLE);
            rl_shadow.setVisibility(View.GONE);
            Toast.makeText(this, "当前有权限",Toast.LENGTH_SHORT).show();
        }
        tv_jujue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(InviteDownloadActivity.this, "禁止获取权限，将无法保存图片",
                        Toast.LENGTH_SHORT).show();
            }
        });
        tv_queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The answer arrives in onRequestPermissionsResult under
                // MY_PERMISSION_REQUEST_CODE.
                EasyPermissions.requestPermissions(InviteDownloadActivity.this, "正在申请权限", MY_PERMISSION_REQUEST_CODE, permissionString);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher);
        // Fetches the QR image as a bitmap for the user's phone number; the launcher icon is shown
        // while loading and on error.
        Glide.with(this)
                .asBitmap()
                .apply(options)
                .load(Urls.BASE_URL + "usercode/user/code?USER_PHONE=" + user_phone)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        canSavePic = false;
                        Log.i("okgo", "onLoadFailed: 加载失败" + canSavePic);
                        // Returning false lets Glide continue and show the error placeholder.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        canSavePic = true;
                        Log.i("okgo", "onResourceReady: 加载成功" + canSavePic);
                        // Returning false lets Glide set the bitmap into iv_code as usual.
                        return false;
                    }
                }).into(iv_code);
        savepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("okgo", "onClick: " + canSavePic);
                // Both the image load and the runtime permission must have succeeded before a
                // capture is taken.
                if (canSavePic) {
                    if (checkPermission()) {
                        savepic();
                    } else {
                        Toast.makeText(InviteDownloadActivity.this, "权限被禁止，无法保存图片",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CommonUtil.showToast("二维码未加载完成，请稍后再试", InviteDownloadActivity.this);
                }

            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("okgo", "onClick: " + canSavePic);
                if (canShare) {
                    showSharePop();
                } else {
                    CommonUtil.showToast("分享信息未加载完成，请稍后再试", InviteDownloadActivity.this);
                }
            }
        });
        inviterecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(InviteDownloadActivity.this, InviteRecordActivity.class));
            }
        });
        // Runs asynchronously; the share button keeps refusing until the reply enables canShare.
        getShareInfo();
    }

    /**
     * Runtime permissions exist from Android 6.0 (M); on older versions the permission is granted
     * at install, so true is returned.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int write = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return write == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    private static final int GetData = 1010;
    private static final int NoData = 1011;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and canShare is written only from the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GetData:
                    canShare = true;
                    break;
                case NoData:
                    canShare = false;
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any non-zero entry counts as denial because PERMISSION_GRANTED is 0; an empty
        // grantResults array leaves result true.
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            boolean result = true;
            for (int grantResult : grantResults) {
                if (grantResult != 0) {
                    result = false;
                    break;
                }
            }
            if (result) {
                // Reveals the page and hides the prompt, the same state onCreate sets when
                // permission is already held.
                sl_show.setVisibility(View.VISIBLE);
                rl_shadow.setVisibility(View.GONE);
            } else {
                Toast.makeText(this, "权限被禁止，将无法保存图片",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getShareInfo() {

        // Posts the phone number; the reply is JSON carrying code, message, title, text and
        // userCode.
        OkGo.post(Urls.getShareInfo)
                .params("USER_PHONE", user_phone)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Gson gson = new Gson();
                        // Parsed as an untyped Map; String.valueOf turns a missing key into the
                        // text "null".
                        Map targets = gson.fromJson(s, Map.class);
                        String code = String.valueOf(targets.get("code"));
                        final String message = String.valueOf(targets.get("message"));
                        // Only code "1" counts as success; userCode becomes the share link.
                        if ("1".equals(code)) {
                            title = String.valueOf(targets.get("title"));
                            text = String.valueOf(targets.get("text"));
                            url = String.valueOf(targets.get("userCode"));
                            // The flag is flipped through mHandler rather than directly, keeping
                            // writes to canShare on the UI thread.
                            mHandler.sendEmptyMessage(GetData);
                        } else {
                            mHandler.sendEmptyMessage(NoData);
                            // The toast must be shown on the UI thread, hence runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    CommonUtil.showToast(message, InviteDownloadActivity.this);
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // canShare is left false here, so the share button keeps refusing after a
                        // network error.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showToast(Commons.connection_error, InviteDownloadActivity.this);
                            }
                        });
                    }
                });
    }

    /**
     * Writes the capture to elt.jpg, so each save overwrites the previous one, and makes
     * ll_notshow_pic visible again once savePicture returns.
     */
    private void savepic() {
        // Hide the part that must not appear in the saved image while capturing
        ll_notshow_pic.setVisibility(View.GONE);
        Bitmap bitmap = scrollViewScreenShot(sl_show);
        savePicture(bitmap, "elt.jpg", "保存图片成功", InviteDownloadActivity.this);
        ll_notshow_pic.setVisibility(View.VISIBLE);
    }

    /**
     * Sums the heights of the visible children of the ScrollView's single LinearLayout and draws
     * the whole ScrollView into a bitmap that tall. For example, visible children of 400 and 600
     * px plus one GONE child give a 1000 px bitmap. The cast requires that first child to be a
     * LinearLayout.
     */
    public Bitmap scrollViewScreenShot(ScrollView scrollView) {
        int h = 0;
        Bitmap bitmap = null;
        LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);
        // Total height of the visible children, so the whole scroll content is captured
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            Log.i("tag", "scrollViewScreenShot: "+(linearLayout.getChildAt(i).getVisibility() == View.VISIBLE));
            if (linearLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                h += linearLayout.getChildAt(i).getHeight();
                // Each counted child gets a white background so the JPEG has no empty areas; the
                // change stays on screen after the capture.
                linearLayout.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }

        // RGB_565 has no alpha channel and uses 2 bytes per pixel, half of ARGB_8888.
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);

        return bitmap;
    }

    /**
     * A null bitmap returns false with no toast; otherwise str is shown on success, or a failure
     * toast on IOException.
     */
    public Boolean savePicture(Bitmap bitmap, String strFileName, String str, Activity activity) {
        if (null == bitmap) {
            return false;
        }
        boolean bool = false;
        // Target folder under the external storage root; mkdirs also creates missing parent
        // folders.
        String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/eltQrCodeBus/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        BufferedOutputStream fos = null;
        // An existing file of the same name is truncated and overwritten by FileOutputStream.
        file = new File(file, strFileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new BufferedOutputStream(new FileOutputStream(file));
            // JPEG quality 90 on a 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            bool = true;

            // Let the media scanner pick up the new image
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            // The scan broadcast makes the gallery index the new file; it is sent through the
            // application instance.
            MyApplication.getInstance().sendBroadcast(intent);
            CommonUtil.showToast(str, activity);
        } catch (IOException e) {
            e.printStackTrace();
            bool = false;
            CommonUtil.showToast("保存图片失败", activity);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bool;
    }


    /**
     * Captures one view through loadBitmapFromView and saves it as elt1.jpg with the same success
     * toast as savepic.
     */
    private void viewSaveToImage(View view) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(1024 * 1024);
        view.setDrawingCacheBackgroundColor(Color.WHITE);

        Bitmap cachebmp = loadBitmapFromView(view);

        view.destroyDrawingCache();
        savePicture(cachebmp, "elt1.jpg", "保存图片成功", InviteDownloadActivity.this);

    }

    /**
     * Draws v onto a white ARGB_8888 bitmap of its current width and height, after layout(0, 0, w,
     * h) places it at the origin. A view that has not been laid out has size 0, which createBitmap
     * rejects with an exception.
     */
    public Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        c.drawColor(Color.WHITE);

        v.layout(0, 0, w, h);
        v.draw(c);

        return bmp;
    }

    /**
     * Builds the platform picker in a bottom sheet; each of its five buttons routes to this
     * activity's onClick.
     */
    public void showSharePop() {
        Log.e("share", "showPopUpWindow: ");
        View viewPop = LayoutInflater.from(this).inflate(R.layout.item_share_pop, null);
        bottomDialog = new BottomSheetDialog(this);
        bottomDialog.setContentView(viewPop);
        // The design library wraps the content in design_bottom_sheet; making that container
        // transparent leaves only the inflated layout's own background visible.
        View parent = bottomDialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        bottomDialog.show();
        viewPop.findViewById(R.id.shareCancel).setOnClickListener(this);
        viewPop.findViewById(R.id.shareWeiXin).setOnClickListener(this);
        viewPop.findViewById(R.id.shareWeiXinQuan).setOnClickListener(this);
        viewPop.findViewById(R.id.shareQQ).setOnClickListener(this);
        viewPop.findViewById(R.id.shareZone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each platform button closes the picker before opening the share screen for that
        // platform; shareCancel only closes it.
        switch (v.getId()) {
            case R.id.shareCancel:
                bottomDialog.dismiss();
                break;
            case R.id.shareQQ:
                bottomDialog.dismiss();
                showShare(QQ.NAME);
                break;
            case R.id.shareWeiXin:
                bottomDialog.dismiss();
                showShare(Wechat.NAME);
                break;
            case R.id.shareWeiXinQuan:
                bottomDialog.dismiss();
                showShare(WechatMoments.NAME);
                break;
            case R.id.shareZone:
                bottomDialog.dismiss();
                showShare(QZone.NAME);
                break;
        }
    }

    /**
     * A null platform would leave the platform unset in OnekeyShare, but the only caller, onClick,
     * always passes a name.
     */
    private void showShare(String platform) {
        final OnekeyShare oks = new OnekeyShare();
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setTitle(title);
        // The same link serves as the title link and the main URL; the image is a fixed logo
        // address.
        oks.setTitleUrl(url);

        oks.setText(text);
        oks.setImageUrl("http://203.0.113.4:9030/yaoqing/logo.png");

        oks.setUrl(url);

        // Each outcome dismisses the picker, which onClick has already closed, and reports the
        // result with a toast.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                bottomDialog.dismiss();
                Toast.makeText(InviteDownloadActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                bottomDialog.dismiss();
                Toast.makeText(InviteDownloadActivity.this, "分享失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancel(Platform platform, int i) {
                bottomDialog.dismiss();
                Toast.makeText(InviteDownloadActivity.this, "取消分享", Toast.LENGTH_SHORT).show();

            }
        });
        oks.show(this);
    }
}
