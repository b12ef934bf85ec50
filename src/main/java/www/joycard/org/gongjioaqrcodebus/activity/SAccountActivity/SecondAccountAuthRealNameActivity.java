/*
 * Lets the user pick two ID-card images through ImagePicker, uploads both as Base64 strings with
 * the stored phone number, and passes the recognised fields on to the next screen. onCreate binds
 * the views, records the "from" extra and configures the shared ImagePicker. Taps on the two image
 * views launch ImageGridActivity with different request codes, and onActivityResult stores each
 * result in PathZheng or PathFan and shows a preview with Glide. btnNext uploads only once both
 * lists hold an image. The success callback uses the "from" extra to choose which activity
 * receives the parsed card data, and onDestroy cancels requests tagged with this activity.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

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

public class SecondAccountAuthRealNameActivity extends BaseActivity {

    /**
     * Set to the latest instance in onCreate; cleared in onDestroy if it still refers to that instance.
     */
    public static SecondAccountAuthRealNameActivity mInstance;
    public static final String TAG = "AuthRealNameActivity";
    LinearLayout back;
    TextView titleName;
    ImageView ivIDCardZheng;
    ImageView ivIDCardFan;
    Button btnNext;
    LinearLayout llLoadprogress;
    LinearLayout llTip2;
    LinearLayout llTip1;

    /**
     * Request codes given to startActivityForResult so that onActivityResult can tell which image
     * view a picked image belongs to; the two values must differ.
     */
    public static final int REQUEST_CODE_CHOOSE_Zheng = 101;
    public static final int REQUEST_CODE_CHOOSE_Fan = 102;
    /**
     * Each list holds the picker's latest result for one image view; the upload and the next
     * screen read only element 0, so both must be non-empty before uploading.
     */
    ArrayList<ImageItem> PathZheng = new ArrayList<>();
    ArrayList<ImageItem> PathFan = new ArrayList<>();
    /**
     * Every pick is appended here, and this class never removes anything from it.
     */
    List<ImageItem> paths = new ArrayList<>();

    private String url;
    private String user_phone;
    private String from;
    private String idCard;
    private String name;
    private String validity_period;
    /**
     * Read in AuthNameUpLoad from the private "USER_DATA" preferences, which supply the phone
     * number sent with the upload.
     */
    SharedPreferences user_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden, and pans the window instead of resizing it when the
        // keyboard does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_auth_real_name);
        // Must run after setContentView and before any view field is used, because the generated
        // binding looks up the views and wires their clicks to onViewClicked.
        ButterKnife.bind(this);
        // Read later in the success callback: only "fromThreeAccountOpen" routes to
        // SecondAccountTianUserInfoActivity, and any other value, including null, routes to
        // SecondAcountImgInputActivity.
        from = getIntent().getStringExtra("from");
        mInstance = this;
        titleName.setText("身份认证");
        llTip2.setVisibility(View.VISIBLE);
        llTip1.setVisibility(View.GONE);

        // The picker is a single shared instance, so its settings are applied here before either
        // image view can launch ImageGridActivity.
        initImagePicker();

    }

    /**
     * Sets the select limit to 1, so each pick returns one ImageItem; this is why the rest of the
     * class reads only index 0 of the result lists.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(false);                           //是否允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(1);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(500);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(500);
    }

    /**
     * Click handler that the view binding wires to back, both image views and btnNext; any other
     * id falls through and does nothing.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ivIDCardZheng://点击身份证正面
                pickFromAlaum();
                break;
            case R.id.ivIDCardFan://点击身份证反面
                pickFromAlaumFan();
                break;
            case R.id.btnNext://点击下一步
                Log.i(TAG, "onViewClicked: 11111111111111111111");
                // Both lists must hold an image, because the upload reads element 0 of each. For
                // example, picking only through ivIDCardZheng leaves PathFan empty, so the toast
                // appears and nothing is sent.
                if (PathZheng.size() == 0 || PathFan.size() == 0) {
                    Toast.makeText(this, "身份证件还未选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.i(TAG, "onViewClicked: 222222222222222222222");
                // When CommonUtil.isFastClick returns true, the tap is dropped and neither the
                // overlay nor a second upload starts.
                if (!CommonUtil.isFastClick()) {
                    // Both the success callback and the error callback hide this overlay again.
                    llLoadprogress.setVisibility(View.VISIBLE);
                    Log.i(TAG, "onViewClicked: 3333333333333333333333");
                    AuthNameUpLoad();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 实名认证,获取用户认证信息
     */
    private void AuthNameUpLoad() {
        getApplicationContext();
        user_data = getSharedPreferences("USER_DATA",
                MODE_PRIVATE);
        // The default is an empty string when no phone number was stored, and that value is still
        // sent.
        user_phone = user_data.getString("user_phone", "");
        // The request is tagged with this activity so that cancelTag in onDestroy can abort it.
        // Each image file is loaded with CommonUtil.getimage and encoded with bitmapToBase64 right
        // here on the calling thread, before the request is sent.
        PostRequest postRequest = OkGo.post(Urls.secondAccountUpLoad1)
                .tag(this)
                .params("phone", user_phone)
                .params("face", CommonUtil.bitmapToBase64(CommonUtil.getimage(PathZheng.get(0).path)))
                .params("back", CommonUtil.bitmapToBase64(CommonUtil.getimage(PathFan.get(0).path)));
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.i(TAG, "onSuccess: " + s);
                llLoadprogress.setVisibility(View.GONE);
                // The body is parsed into an untyped Map and code and message are cast to String,
                // so the server must send them as JSON strings, for example "1" rather than 1,
                // which Gson would read as a Double.
                Map map = new Gson().fromJson(s, Map.class);
                String code = (String) map.get("code");
                String message = (String) map.get("message");
                // Only the exact string "1" counts as success; any other code, or a missing code,
                // shows the server's message instead.
                if ("1".equals(code)) {//认证成功
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // faceJson and backJson are nested objects. String.valueOf turns a
                            // missing key inside them into the text "null" instead of throwing.
                            Map faceJson = (Map) map.get("faceJson");
                            Map backJson = (Map) map.get("backJson");
                            String name = String.valueOf(faceJson.get("name"));
                            String address = String.valueOf(faceJson.get("address"));
                            String idCard = String.valueOf(faceJson.get("num"));
                            String sex = String.valueOf(faceJson.get("sex"));
                            String endDate = String.valueOf(backJson.get("end_date"));
                            String startDate = String.valueOf(backJson.get("start_date"));
                            // Both branches send the same extras, including the local file paths
                            // as "front" and "behind"; only the destination activity differs.
                            if (TextUtils.equals(from, "fromThreeAccountOpen")) {
                                Intent intent = new Intent(SecondAccountAuthRealNameActivity.this, SecondAccountTianUserInfoActivity.class);
                                intent.putExtra("idCard", idCard);
                                intent.putExtra("name", name);
                                intent.putExtra("sex", sex);
                                intent.putExtra("address", address);
                                intent.putExtra("endDate", endDate);
                                intent.putExtra("startDate", startDate);
                                intent.putExtra("front", "" + PathZheng.get(0).path);
                                intent.putExtra("behind", "" + PathFan.get(0).path);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(SecondAccountAuthRealNameActivity.this, SecondAcountImgInputActivity.class);
                                intent.putExtra("idCard", idCard);
                                intent.putExtra("name", name);
                                intent.putExtra("sex", sex);
                                intent.putExtra("address", address);
                                intent.putExtra("endDate", endDate);
                                intent.putExtra("startDate", startDate);
                                intent.putExtra("front", "" + PathZheng.get(0).path);
                                intent.putExtra("behind", "" + PathFan.get(0).path);
                                startActivity(intent);
                            }
                        }
                    });
                } else {//认证失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SecondAccountAuthRealNameActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            // Request failures end here: the overlay is hidden and a generic network-error string
            // is shown in place of any server message.
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                llLoadprogress.setVisibility(View.GONE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SecondAccountAuthRealNameActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * This method and pickFromAlaum launch the same ImageGridActivity; only the request code tells
     * onActivityResult which list and view to fill.
     */
    private void pickFromAlaumFan() {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_Fan);
    }

    private void pickFromAlaum() {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_Zheng);

    }

    //调用ImagePicker资源获得图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only ImagePicker.RESULT_CODE_ITEMS is handled, so a cancelled pick leaves the earlier
        // choice and its preview as they were.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (requestCode == REQUEST_CODE_CHOOSE_Zheng) {
                PathZheng.clear();
                // The list is replaced by the picker's result, so picking the same side again
                // overwrites the earlier image instead of adding a second one.
                PathZheng = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                paths.addAll(PathZheng);
                Log.i("发布--返回", "onActivityResult: " + PathZheng.get(0).path);
                // Shows the chosen file as a preview in the image view that was tapped.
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
     * 第二个实名认证上传
     */
    private void PictureUpload() {
        PostRequest postRequest = OkGo.post(Urls.secondAccountReUpLoad)
                .tag(this)
                .params("idCard", idCard)
                .params("name", name)
                .params("validityPeriod", validity_period)
                .params("card", user_logical_card)
                .params("front", CommonUtil.bitmapToBase64(CommonUtil.getimage(PathZheng.get(0).path)))
                .params("back", CommonUtil.bitmapToBase64(CommonUtil.getimage(PathFan.get(0).path)));
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.i(TAG, "onSuccess: " + s);
                llLoadprogress.setVisibility(View.GONE);
                Map map = new Gson().fromJson(s, Map.class);
                String code = (String) map.get("code");
                String message = (String) map.get("message");
                if ("1".equals(code)) {//认证成功
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SecondAccountAuthRealNameActivity.this, message, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(SecondAccountAuthRealNameActivity.this, SecondAccountOpenSuccessActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {//认证失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SecondAccountAuthRealNameActivity.this, message, Toast.LENGTH_SHORT).show();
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
                        Toast.makeText(SecondAccountAuthRealNameActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Aborts any request still tagged with this activity, so a pending upload does not go on
        // after the screen is gone.
        OkGo.getInstance().cancelTag(this);
        // Clears the static reference only if no newer instance has already replaced it in its own
        // onCreate.
        if (mInstance == this) {
            mInstance = null;
        }
    }
}
