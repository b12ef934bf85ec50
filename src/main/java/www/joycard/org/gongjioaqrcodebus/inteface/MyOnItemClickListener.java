/*
 * Callback for list item clicks, passing the clicked view and its position.
 */
package www.joycard.org.gongjioaqrcodebus.inteface;

import android.view.View;

public interface MyOnItemClickListener {
    public void OnItemClickListener(View view,int position);
}
