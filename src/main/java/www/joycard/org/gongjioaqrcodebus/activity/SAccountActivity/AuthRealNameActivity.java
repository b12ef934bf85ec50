/*
 * Collects photos of the front and back of an identity card and uploads them as Base64 form
 * fields, in one of two modes chosen by the "from" intent extra. onCreate reads that extra and
 * sets the title and which tip panel is visible. In the "fromThreeAccountOpen" mode it also keeps
 * the name, card number, validity period and logical card that were passed in. Tapping either card
 * image opens the shared ImagePicker grid, and onActivityResult stores the chosen item in
 * PathZheng or PathFan and previews it. Submit needs both lists filled, then PictureUpload or
 * AuthNameUpLoad posts the images and, on code "1", opens a success screen and finishes.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;
import www.joycard.org.gongjioaqrcodebus.view.GlideImageLoader;

public class AuthRealNameActivity extends BaseActivity {


    public static final String TAG = "AuthRealNameActivity";
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell which side of
     * the card a returned picture belongs to; the two values must differ.
     */
    public static final int REQUEST_CODE_CHOOSE_Zheng = 101;
    public static final int REQUEST_CODE_CHOOSE_Fan = 102;
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.ivIDCardZheng)
    ImageView ivIDCardZheng;
    @BindView(R.id.ivIDCardFan)
    ImageView ivIDCardFan;
    @BindView(R.id.btnNext)
    Button btnNext;
    @BindView(R.id.ll_loadprogress)
    LinearLayout llLoadprogress;
    @BindView(R.id.ll_tip2)
    LinearLayout llTip2;
    @BindView(R.id.ll_tip1)
    LinearLayout llTip1;
    List<ImageItem> paths = new ArrayList<>();
    /**
     * PathZheng and PathFan each hold the picker result for one side of the card. Because the
     * select limit is 1, each holds at most one item and is read with get(0); submit treats an
     * empty list as a side not yet chosen.
     */
    ArrayList<ImageItem> PathZheng = new ArrayList<>();
    ArrayList<ImageItem> PathFan = new ArrayList<>();
    SharedPreferences user_data;
    private String url;
    private String user_phone;
    private String from;
    private String name;
    private String idCard;
    private String validity_period;
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy, so other code
     * can reach this screen while it exists.
     */
    public static AuthRealNameActivity mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it and keeps the soft keyboard hidden when the
        // screen opens, since nothing here needs typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_auth_real_name);
        ButterKnife.bind(this);
        mInstance=this;

        // The button reads as submit in both modes; only the endpoint chosen at click time
        // differs.
        btnNext.setText("提交");
        initImagePicker();
        // The value read here decides both the header and, later in onViewClicked, which upload
        // runs. A null extra falls to the else branch because equals is called on the literal.
        from = getIntent().getStringExtra("from");
        if ("fromThreeAccountOpen".equals(from)) {
            titleName.setText("身份认证");

            name = getIntent().getStringExtra("name");
            idCard = getIntent().getStringExtra("idCard");
            validity_period = getIntent().getStringExtra("validity_period");
            // Stored for PictureUpload, which sends it as the "card" parameter.
            user_logical_card = getIntent().getStringExtra("user_logical_card");
            llTip2.setVisibility(View.VISIBLE);
            llTip1.setVisibility(View.GONE);
        } else {
            titleName.setText("实名认证");
            llTip1.setVisibility(View.VISIBLE);
            llTip2.setVisibility(View.GONE);
        }

    }



    /**
     * Configures the ImagePicker singleton that ImageGridActivity reads, so it must run before
     * either pick method opens the grid. The camera entry is shown, one image is allowed per pick,
     * and cropping is off; the focus and output sizes belong to the crop step.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(1);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(500);
        imagePicker.setOutPutY(500);
    }


    @OnClick({R.id.back, R.id.btnNext, R.id.ivIDCardFan, R.id.ivIDCardZheng})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btnNext:
                // Both sides must be picked before anything is sent. For example, with only the
                // front chosen, PathFan.size() is 0 and a toast is shown instead.
                if (PathZheng.size() == 0 || PathFan.size() == 0) {
                    Toast.makeText(this, "身份证件还未选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any other value of from, including null, passes the guard above but starts no
                // upload.
                if ("fromThreeAccountOpen".equals(from)) {
                    PictureUpload();
                } else if ("fromAuthName".equals(from)) {
                    // The progress panel is shown first; both callbacks of AuthNameUpLoad hide it
                    // again.
                    llLoadprogress.setVisibility(View.VISIBLE);
                    AuthNameUpLoad();
                }
                break;
            case R.id.ivIDCardFan:
                pickFromAlaumFan();
                break;
            case R.id.ivIDCardZheng:
                pickFromAlaum();
                break;
        }
    }

    /**
     * 实名认证上传
     */
    private void AuthNameUpLoad() {
        getApplicationContext();
        // The phone comes from the USER_DATA preferences and is an empty string if it was never
        // stored.
        user_data = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        user_phone = user_data.getString("user_phone", "");

        // The form fields are built before the request is queued: each image is loaded from its
        // file path by CommonUtil.getimage and encoded by CommonUtil.bitmapToBase64 on the calling
        // thread. The request is tagged with this activity so onDestroy can cancel it.
        OkGo.<String>post(Urls.secondAccountAuthName)
                .tag(this)
                .params("phone", user_phone)
                .params("face", CommonUtil.bitmapToBase64(CommonUtil.getimage(PathZheng.get(0).path)))
                .params("back", CommonUtil.bitmapToBase64(CommonUtil.getimage(PathFan.get(0).path)))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.i(TAG, "onSuccess: " + s);
                        llLoadprogress.setVisibility(View.GONE);
                        // The body is parsed into an untyped Map. code and message are cast to
                        // String, so the server must send them as JSON strings; a numeric code
                        // would parse as a Double and fail the cast.
                        Map map = new Gson().fromJson(s, Map.class);
                        String code = (String) map.get("code");
                        final String message = (String) map.get("message");
                        // Only the string "1" counts as success; any other code just shows the
                        // server's message and leaves the chosen images in place for another try.
                        if ("1".equals(code)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AuthRealNameActivity.this, message, Toast.LENGTH_SHORT).show();
                                    // These locals shadow the fields of the same names. They hold
                                    // the values returned by the server and are forwarded to
                                    // RealNameAuthSuccessActivity together with comefrom
                                    // "AuthName".
                                    String idCard = (String) map.get("idCard");
                                    String name = (String) map.get("name");
                                    Intent intent = new Intent(AuthRealNameActivity.this, RealNameAuthSuccessActivity.class);
                                    intent.putExtra("idCard",idCard);
                                    intent.putExtra("name",name);
                                    intent.putExtra("comefrom","AuthName");
                                    startActivity(intent);
                                    // Finishing removes this upload screen from the back stack
                                    // once the success screen is open.
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AuthRealNameActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // The progress panel is hidden on failure as well, so the screen is usable
                        // again for a retry.
                        llLoadprogress.setVisibility(View.GONE);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AuthRealNameActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

    }


    /**
     * Both pick methods open the same grid; only the request code differs, and it routes the
     * result to the back side here.
     */
    private void pickFromAlaumFan() {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_Fan);
    }

    private void pickFromAlaum() {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_Zheng);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying ImagePicker.RESULT_CODE_ITEMS are handled. Leaving the picker any
        // other way keeps the previous selection and preview as they were.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (requestCode == REQUEST_CODE_CHOOSE_Zheng) {
                PathZheng.clear();
                // The old list is emptied and then the field is replaced by the returned list. The
                // get(0) calls below expect the picker to return at least one item.
                PathZheng = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // paths gathers every pick from both sides and is not cleared here.
                paths.addAll(PathZheng);
                Log.i("发布--返回", "onActivityResult: " + PathZheng.get(0).path);
                // Glide shows the picked file in the tapped card slot as a preview.
                Glide.with(this).load(PathZheng.get(0).path).into(ivIDCardZheng);
            } else if (requestCode == REQUEST_CODE_CHOOSE_Fan) {
                PathFan.clear();
                PathFan = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                paths.addAll(PathFan);
                Log.i("发布--返回", "onActivityResult: " + PathFan.get(0).path);
                Glide.with(this).load(PathFan.get(0).path).into(ivIDCardFan);
            }

        }
    }

    /**
     * 二次账户开通上传
     */
    private void PictureUpload() {
        // Posts the identity details received through the intent together with both card images.
        // On code "1" it opens SecondAccountOpenSuccessActivity and finishes; otherwise it shows
        // the server's message.
        OkGo.<String>post(Urls.secondAccountReUpLoad)
                .tag(this)
                .params("idCard", idCard)
                .params("name", name)
                .params("validityPeriod", validity_period)
                .params("card", user_logical_card)
                .params("front", CommonUtil.bitmapToBase64(CommonUtil.getimage(PathZheng.get(0).path)))
                .params("back", CommonUtil.bitmapToBase64(CommonUtil.getimage(PathFan.get(0).path)))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.i(TAG, "onSuccess: " + s);
                        // The progress panel is hidden on every outcome, matching the error
                        // callback below.
                        llLoadprogress.setVisibility(View.GONE);
                        Map map = new Gson().fromJson(s, Map.class);
                        String code = (String) map.get("code");
                        final String message = (String) map.get("message");
                        if ("1".equals(code)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AuthRealNameActivity.this, message, Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(AuthRealNameActivity.this, SecondAccountOpenSuccessActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AuthRealNameActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        llLoadprogress.setVisibility(View.GONE);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AuthRealNameActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any upload still running under this activity's tag, so its callbacks do not
        // reach views of a destroyed screen.
        OkGo.getInstance().cancelTag(this);
        // Cleared only if the static still points here, so a newer instance created before this
        // one is destroyed keeps its reference.
        if (mInstance == this) {
            mInstance = null;
        }
    }
}
