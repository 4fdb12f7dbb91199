/*
 * Shows a list of passport buttons, binding each ButtonItem's title and icon into a row and
 * reporting the item's buttonType to the registered listener when the row is tapped. Rows are
 * recycled through a ViewHolder stored in the view's tag, so view lookups happen only when a row
 * is first inflated. Layout and view ids are resolved by name at runtime through ResourceUtils.
 */
package com.ga.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ga.sdk.common.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class PassportButtonAdapter extends BaseAdapter {

    private Context context;
    private List<ButtonItem> buttonList;
    private OnButtonClickListener listener;

    public interface OnButtonClickListener {
        void onButtonClick(int buttonType);
    }

    public static class ButtonItem {
        public int buttonType;
        public String title;
        public int iconRes;

        public ButtonItem(int buttonType, String title, int iconRes) {
            this.buttonType = buttonType;
            this.title = title;
            this.iconRes = iconRes;
        }
    }

    /**
     * These type codes are only carried through ButtonItem and handed back by onButtonClick; the
     * adapter itself never branches on them.
     */
    public static final int BUTTON_TYPE_GOOGLE = 1;
    public static final int BUTTON_TYPE_FACEBOOK = 2;
    public static final int BUTTON_TYPE_SWITCH = 3;
    public static final int BUTTON_TYPE_DELETE = 4;
    public static final int BUTTON_TYPE_PRIVACY = 5;

    public PassportButtonAdapter(Context context) {
        this.context = context;
        this.buttonList = new ArrayList<>();
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * The list is stored as given rather than copied, so later edits to it appear only after
     * another notifyDataSetChanged call.
     */
    public void setButtonList(List<ButtonItem> buttonList) {
        this.buttonList = buttonList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return buttonList.size();
    }

    @Override
    public Object getItem(int position) {
        return buttonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the item when the
        // list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    ResourceUtils.getResourceID(context, "R.layout.playfun_item_passport_button"),
                    parent, false);
            holder = new ViewHolder();
            holder.iconView = convertView.findViewById(
                    ResourceUtils.getResourceID(context, "R.id.playfun_passport_btn_icon"));
            holder.titleView = convertView.findViewById(
                    ResourceUtils.getResourceID(context, "R.id.playfun_passport_btn_title"));
            // The cast requires the inflated layout's root to be a RelativeLayout; taps anywhere
            // on the row go through this container.
            holder.container = (RelativeLayout) convertView;
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder attached on its first inflation, skipping the id
            // lookups.
            holder = (ViewHolder) convertView.getTag();
        }

        ButtonItem item = buttonList.get(position);
        holder.titleView.setText(item.title);
        holder.iconView.setImageResource(item.iconRes);

        // The handler is reset on every bind so a recycled row reports the item now at its
        // position. The listener is read at tap time, so a later setOnButtonClickListener still
        // takes effect and a null listener makes the tap a no-op.
        holder.container.setOnClickListener(v -> {
            if (listener != null) {
                listener.onButtonClick(item.buttonType);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView iconView;
        TextView titleView;
        RelativeLayout container;
    }
}
