/*
 * Fills the item_pay_order rows for a list of VhcIncomeDetail entries, reusing a recycled row when
 * one is passed in. Each row shows the from and to cities, goods type, trade time, the waybill
 * number after a fixed label, and an amount from getRealPaid(type) formatted by
 * StringUtils.formatPriceAnd. The type given at construction is kept unchanged and forwarded to
 * getRealPaid for every row. Rows with ord_mode 5 or 15 hide the goods type, show the red marker
 * and use the point_e72a2a dot; other rows take one of five dot colours by position.
 */
package cn.wl01.car.module.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.GenericityMuAdapter;
import cn.wl01.car.common.http.request.VhcIncomeDetailRequest;
import cn.wl01.car.common.util.StringUtils;
import cn.wl01.car.common.util.ViewHolder;
import cn.wl01.car.engine.MappingManager;

import java.util.List;

public class VhcIncomeDetailAdapter extends GenericityMuAdapter<VhcIncomeDetailRequest.VhcIncomeDetail> {

    /**
     * Indexed with position % imgIds.length, so position 12 maps to index 2, which is
     * point_6996ea.
     */
    private int[] imgIds = new int[]{R.drawable.point_0aa5f8, R.drawable.point_5ad173,
            R.drawable.point_6996ea, R.drawable.point_fb7e06, R.drawable.point_ffba15};
    private int type;
    public VhcIncomeDetailAdapter(Context context, List<VhcIncomeDetailRequest.VhcIncomeDetail> data,int type) {
        super(context, data);
        this.type=type;
    }

    @Override
    public View getListItemView(int position, View convertView, ViewGroup parent) {
        // Without a convertView a fresh row is inflated. With one, every view fetched below is
        // overwritten, so no text or visibility from the previous item remains.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_pay_order, null);
        }
        View iv_goods = ViewHolder.get(convertView, R.id.iv_goods);
        TextView tv_from = ViewHolder.get(convertView, R.id.tv_from);
        TextView tv_to = ViewHolder.get(convertView, R.id.tv_to);
        TextView tv_type = ViewHolder.get(convertView, R.id.tv_type);
        TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);
        TextView tv_no = ViewHolder.get(convertView, R.id.tv_no);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        ImageView iv_red = ViewHolder.get(convertView, R.id.iv_red);
        VhcIncomeDetailRequest.VhcIncomeDetail order = mData.get(position);
        MappingManager.getOrderState(order.getBill_status());
        tv_from.setText(order.getFrom_city());
        tv_to.setText(order.getTo_city());
        tv_type.setText(order.getGoostype());
        tv_time.setText(order.getTrade_time());
        // The same type goes to every row, so the amount depends only on the order and that
        // constructor argument.
        tv_money.setText(StringUtils.formatPriceAnd(order.getRealPaid(type)));
        tv_no.setText("运单号："+order.getNo());
        // Both branches set the tv_type and iv_red visibility, so a row reused from a mode 5 or 15
        // item is restored correctly.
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
}
