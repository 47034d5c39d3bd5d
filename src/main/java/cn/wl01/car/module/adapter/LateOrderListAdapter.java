/*
 * Builds each row of a list of late orders from the LateOrder at that position, reusing a recycled
 * item_order row when one is passed in. The order status goes through
 * MappingManager.getOrderState, which returns a pair of string resource ids for the status and
 * description lines. Rows whose ord_mode is 5 or 15 are drawn differently: the goods-type label is
 * hidden, the red marker is shown, the dot uses point_e72a2a, and both status lines read
 * order_system_cancel. Other rows cycle through five dot colours by position.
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
import cn.wl01.car.engine.MappingManager;
import cn.wl01.car.entity.LateOrder;

import java.util.List;

public class LateOrderListAdapter extends GenericityMuAdapter<LateOrder> {

    /**
     * Dot backgrounds are cycled by row position, so position 7 gives 7 % 5 = 2, which is
     * point_6996ea.
     */
    private int[] imgIds = new int[]{R.drawable.point_0aa5f8, R.drawable.point_5ad173,
            R.drawable.point_6996ea, R.drawable.point_fb7e06, R.drawable.point_ffba15};

    public LateOrderListAdapter(Context context, List<LateOrder> data) {
        super(context, data);
    }

    @Override
    public View getListItemView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so a new one is inflated.
        // Otherwise the old row is refilled, which is why every visibility below is set
        // explicitly.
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

        LateOrder order = mData.get(position);
        // Element 0 becomes the status text and element 1 the description, both passed as string
        // resource ids.
        int[] prompts = MappingManager.getOrderState(order.getStatus());
        tv_from.setText(order.getFromcity());
        tv_to.setText(order.getTocity());
        tv_status.setText(prompts[0]);
        tv_des.setText(prompts[1]);
        View line_bottom = ViewHolder.get(convertView, R.id.line_bottom);
        View line_bottom2 = ViewHolder.get(convertView, R.id.line_bottom2);
        // Only the last row shows line_bottom2 instead of line_bottom. Both branches set both
        // views because a recycled row may still carry the other state.
        if (position == mData.size() - 1) {
            line_bottom.setVisibility(View.GONE);
            line_bottom2.setVisibility(View.VISIBLE);
        } else {
            line_bottom.setVisibility(View.VISIBLE);
            line_bottom2.setVisibility(View.GONE);
        }
        if (order.getOrd_mode() == 5 || order.getOrd_mode() == 15) {
            tv_type.setVisibility(View.GONE);
            iv_red.setVisibility(View.VISIBLE);
            iv_goods.setBackgroundResource(R.drawable.point_e72a2a);
            // For these modes, this replaces the texts just set from prompts.
            tv_status.setText(R.string.order_system_cancel);
            tv_des.setText(R.string.order_system_cancel);
        } else {
            tv_type.setText(order.getGoostype());
            tv_type.setVisibility(View.VISIBLE);
            iv_red.setVisibility(View.GONE);
            iv_goods.setBackgroundResource(imgIds[position % imgIds.length]);
        }
        return convertView;
    }
}
