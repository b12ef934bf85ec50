/*
 * Fills grid cells from maps that hold an image resource id, a label and an integer tag, and shows
 * a control icon on every cell while edit mode is on.
 */
package www.joycard.org.gongjioaqrcodebus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import www.joycard.org.gongjioaqrcodebus.R;

public class FunctionEditAdapter extends MyBaseAdapter<HashMap<String,Object>> {

    /**
     * Defaults to false; setEditFlag does not itself redraw cells, so built cells change only when
     * the grid asks for views again.
     */
    private boolean isEdit;

    public FunctionEditAdapter(Context context, List<HashMap<String, Object>> list) {
        super(context, list);
    }

    public void setEditFlag(boolean isEdit){
        this.isEdit=isEdit;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_drag_gridview, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, Object> mapItem = list.get(position);
        // Keys item_image and tag must hold Integers: a missing value makes setImageResource or
        // setId throw when unboxing null, and another type fails the cast.
        Integer item_image =(Integer) mapItem.get("item_image");
        String item_text = (String) mapItem.get("item_text");
        Integer tag =(Integer) mapItem.get("tag");
        holder.itemImage.setImageResource(item_image);
        holder.itemText.setText(item_text);
        // Color and size are set again on every bind; setTextSize(13) is in scaled pixels.
        holder.itemText.setTextColor(context.getResources().getColor(R.color.fountclor));
        holder.itemText.setTextSize(13);
        if (isEdit){
            holder.ivContol.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the icon's space, so cells keep the same layout in both modes.
            holder.ivContol.setVisibility(View.INVISIBLE);
        }
        // The cell's view id becomes the item's tag, so code that receives the view can tell which
        // function it shows.
        convertView.setId(tag);
        return convertView;
    }
    class ViewHolder{

        private final ImageView ivContol;

        private final ImageView itemImage;

        private final TextView itemText;

        public ViewHolder(View rootView) {
            this.ivContol = (ImageView) rootView.findViewById(R.id.iv_control);
            this.itemImage = (ImageView) rootView.findViewById(R.id.iv_item);
            this.itemText = (TextView) rootView.findViewById(R.id.tv_item);
        }
    }

}
