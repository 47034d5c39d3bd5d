/*
 * Fills the item_order rows for a list of PushOrder entries, reusing a recycled row when the list
 * supplies one. The orderType given at construction decides the status line: PUSHORDER uses
 * getTransnameDesWithStatus, and any other value uses getTransnameDes. The last row swaps to the
 * second bottom line. Rows with ord_mode 5 or 15 hide the goods type, show the red marker and use
 * the point_e72a2a dot, while other rows cycle through five dot colours by position.
 */
package cn.wl01.car.module.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.GenericityMuAdapter;
import cn.wl01.car.common.util.ViewHolder;
import cn.wl01.car.entity.PushOrder;

import java.util.List;

public class OrderListAdapter extends GenericityMuAdapter<PushOrder> {
    /**
     * Indexed with position % 5, so rows 0 and 5 share point_0aa5f8 and row 6 gets point_5ad173.
     */
    private int[] imgIds = new int[]{R.drawable.point_0aa5f8, R.drawable.point_5ad173,
            R.drawable.point_6996ea, R.drawable.point_fb7e06, R.drawable.point_ffba15};
    /**
     * Compared only against OrderType.PUSHORDER; any other value takes the nearby-order branch.
     */
    private int orderType;

    /**
     * orderType is stored once here and then read on every getListItemView call, so changing it
     * needs a new adapter.
     */
    public OrderListAdapter(Context context, List<PushOrder> data, int orderType) {
        super(context, data);
        this.orderType = orderType;
    }

    long millis1;
    long millis2;

    @Override
    public View getListItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_order, null);
        }
        View iv_goods = ViewHolder.get(convertView, R.id.iv_goods);
        TextView tv_from = ViewHolder.get(convertView, R.id.tv_from);
        TextView tv_to = ViewHolder.get(convertView, R.id.tv_to);
        TextView tv_type = ViewHolder.get(convertView, R.id.tv_type);
        TextView tv_status = ViewHolder.get(convertView, R.id.tv_status);
        TextView tv_des = ViewHolder.get(convertView, R.id.tv_des);
        ImageView iv_red = ViewHolder.get(convertView, R.id.iv_red);
        View line_bottom = ViewHolder.get(convertView, R.id.line_bottom);
        View line_bottom2 = ViewHolder.get(convertView, R.id.line_bottom2);
        // Both divider views are set on each call because a recycled row may still show the
        // last-row state.
        if (position == mData.size() - 1) {
            line_bottom.setVisibility(View.GONE);
            line_bottom2.setVisibility(View.VISIBLE);
        } else {
            line_bottom.setVisibility(View.VISIBLE);
            line_bottom2.setVisibility(View.GONE);
        }

        PushOrder order = mData.get(position);
        tv_from.setText(order.getFromcity());
        tv_to.setText(order.getTocity());
        tv_type.setText(order.getGoostype());
        if (orderType == OrderType.PUSHORDER) {
            tv_status.setText(order.getTransnameDesWithStatus());
        } else {//附近订单
            tv_status.setText(order.getTransnameDes());
        }
        tv_des.setText(order.getDes());

        // Modes 5 and 15 get the red marker. The else branch must restore tv_type and hide iv_red,
        // because the row may be reused from one of those items.
        if (order.getOrd_mode() == 5 || order.getOrd_mode() == 15) {
            tv_type.setVisibility(View.GONE);
            iv_red.setVisibility(View.VISIBLE);
            iv_goods.setBackgroundResource(R.drawable.point_e72a2a);
        } else {
            tv_type.setVisibility(View.VISIBLE);
            iv_red.setVisibility(View.GONE);
            tv_type.setText(order.getGoostype());
            iv_goods.setBackgroundResource(imgIds[position % imgIds.length]);
        }

        return convertView;
    }

    /**
     * Constants meant for the constructor's orderType. NEARORDER is never compared in this
     * adapter, so it renders the same as any value other than PUSHORDER.
     */
    public interface OrderType {
        int PUSHORDER = 0;
        int NEARORDER = 1;
    }
}
