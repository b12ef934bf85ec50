package www.joycard.org.gongjioaqrcodebus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import www.joycard.org.gongjioaqrcodebus.activity.ChongZhiActivity;
import www.joycard.org.gongjioaqrcodebus.activity.FaceIdentificatActivity;
import www.joycard.org.gongjioaqrcodebus.activity.GongJiaoErWeiMa;
import www.joycard.org.gongjioaqrcodebus.activity.LoginActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MyOrderActivity;
import www.joycard.org.gongjioaqrcodebus.activity.New_QRcodeAcitvity;

/**
 * Home function grid helpers: open a function by its tag, and keep the chosen tiles.
 */
public class ActivityUtils {

    /**
     * Opens the function with the given grid tag (the indexes of the home grid: 0 ride by QR,
     * 1 recharge, 2 bills, 3 face, 4 to 7 not yet available). Tags 0 to 3 need a login and open
     * LoginActivity without one. Does nothing in edit mode.
     */
    public static void startAct(boolean editFlag, Context context, int tag) {
        if (editFlag) return;
        SharedPreferences user_data = context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        boolean loggedIn = !user_data.getString("user_phone", "").equals("");
        Class<?> target;
        switch (tag) {
            case 0://刷码乘车
                target = "1".equals(user_data.getString("user_iskaitongqr", "")) ? New_QRcodeAcitvity.class : GongJiaoErWeiMa.class;
                break;
            case 1://账户充值
                target = ChongZhiActivity.class;
                break;
            case 2://账单查询
                target = MyOrderActivity.class;
                break;
            case 3://刷脸认证
                target = FaceIdentificatActivity.class;
                break;
            case 4://实时公交
            case 5://公交换乘
            case 6://公交网点
            case 7://一键缴费
                CommonUtil.showToast("此功能正在开发，敬请期待!", context);
                return;
            default:
                return;
        }
        if (!loggedIn) {
            Intent login = new Intent(context, LoginActivity.class);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(login, 100);
            } else {
                context.startActivity(login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            return;
        }
        Intent intent = new Intent(context, target);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Saves the tiles (maps of "item_image", "item_text", "tag") in the app's files under name. */
    public static void writeListIntoSDcard(Context context, String name, List<HashMap<String, Object>> list) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)))) {
            out.writeObject(new ArrayList<>(list));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The tiles saved under name, or null when none are saved (or they can't be read). */
    @SuppressWarnings("unchecked")
    public static List<HashMap<String, Object>> readListFromSdCard(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List<HashMap<String, Object>>) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
