/*
 * A labelled row, inflated from button_layout, that opens a ScollSelectPCityDialog for picking a
 * province and then a city from DriverRegion lists. When it is built from XML, the title, starting
 * value and top and bottom divider lines come from LayoutButtonsAttrs, read before init wires up
 * the views and the dialog. The setData overloads load name arrays into the dialog's two columns
 * and can commit an index pair. OK on the dialog caches both names and indices, writes them into
 * tv_msg and calls OkListen.
 */
package cn.wl01.car.common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.common.widget.dialog.ScollSelectPCityDialog;
import cn.wl01.car.entity.DriverRegion;

import java.util.List;

public class SelectPCitysButton extends RelativeLayout implements OnClickListener {
    private TextView tv_title, tv_msg;
    private ImageView iv_icon;
    private View line_top, line_bottom;
    private ScollSelectPCityDialog place_dialog;
    private OkListen lister;

    /**
     * Defaults used by the one-argument constructor, which reads no attributes.
     */
    private String str_tv_title = "";
    private boolean up_line=true;
    private boolean down_line=true;
    private String unit="";
    private String str_value="";
    private String str_value_id="";
    private String pv_value1 = "";
    private String pv_value2 = "";
    private int pv_value_id1 = 0;
    private int pv_value_id2 = 0;
    private boolean is_showAll=false;
    public SelectPCitysButton(Context context) {
        super(context);
        init(context);
    }

    public SelectPCitysButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initAttributs must run before init, because init reads the fields it fills.
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.LayoutButtonsAttrs, 0, 0);
        initAttributs(attrsArray);
        attrsArray.recycle();
        init(context);
    }
    public void setOnOkListen(OkListen lister){
        this.lister=lister;
    }
    private void initAttributs(TypedArray attrsArray) {
        // A missing string gives null, which passes the "" checks in init and leaves that text empty.
        str_tv_title= attrsArray.getString(R.styleable.LayoutButtonsAttrs_lb_title);
        str_value= attrsArray.getString(R.styleable.LayoutButtonsAttrs_lb_value);
        up_line=attrsArray.getBoolean(R.styleable.LayoutButtonsAttrs_lb_up_line,true);
        down_line=attrsArray.getBoolean(R.styleable.LayoutButtonsAttrs_lb_down_line,true);
    }

    private void init(Context context) {
        // The layout is inflated without a parent and then added, so it becomes one child of this
        // RelativeLayout, and findViewById searches inside it.
        addView(View.inflate(context, R.layout.button_layout, null));
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        line_top = findViewById(R.id.line_top);
        line_bottom = findViewById(R.id.line_bottom);
        // The hint shows until OK, or setData with isrun true, writes a value.
        tv_msg.setHint("请选择");
        // Only an empty string skips setText and leaves the layout's own title.
        if(!"".equals(str_tv_title)){
            tv_title.setText(str_tv_title);
        }
        if(!"".equals(str_value)){
            tv_msg.setText(str_value);
        }
        // Each divider is visible by default; GONE takes it out of the layout rather than only
        // hiding it.
        if(up_line){
            line_top.setVisibility(View.VISIBLE);
        }else{
            line_top.setVisibility(View.GONE);
        }

        if(down_line){
            line_bottom.setVisibility(View.VISIBLE);
        }else{
            line_bottom.setVisibility(View.GONE);
        }

        // A tap anywhere on the row opens the dialog.
        setOnClickListener(this);

        place_dialog = new ScollSelectPCityDialog(getContext());

        place_dialog.setCancelListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                place_dialog.hide();
            }
        });

        place_dialog.setOKListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Names and indices are cached before the text and the listener, so OkListen sees
                // the new selection.
                place_dialog.hide();
                pv_value1 = place_dialog.getValue1();
                pv_value2 = place_dialog.getValue2();
                pv_value_id1=place_dialog.getValueId1();
                pv_value_id2=place_dialog.getValueId2();
                tv_msg.setText(pv_value1 + pv_value2);
                if (lister != null)
                    lister.okListen();
            }
        });

        // Left empty because this row has no arrow icon to reset.
        place_dialog.setDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {

            }
        });
        // Seeds the names from the dialog's starting state; the indices stay 0.
        pv_value1 = place_dialog.getValue1();
        pv_value2 = place_dialog.getValue2();
    }

    public void setOnScollMove(ScollSelectPCityDialog.ScollMove lister) {
        place_dialog.setOnScollMove(lister);
    }

    /**
     * A null list gives an empty array. Names longer than six characters keep only their first
     * six, so a seven-character name loses its last character.
     */
    private String[] listToString(List<DriverRegion> datastr1) {
        int i = 0;
        String[] list;
        if (datastr1 == null) {
            list = new String[0];
        } else {
            list = new String[datastr1.size()];
            if (datastr1 != null) {
                for (DriverRegion item : datastr1) {
                    if (item.getShort_name().length() > 6) {
                        list[i] = item.getShort_name().substring(0, 6);
                    } else {
                        list[i] = item.getShort_name();
                    }

                    i++;
                }
            }

        }
        return list;
    }

    /**
     * Same conversion for the city column.
     */
    private String[] listToString2(List<DriverRegion.DriverCity> datastr2) {
        int i = 0;
        String[] list;
        if (datastr2 == null) {
            list = new String[0];
        } else {
            list = new String[datastr2.size()];
            if (datastr2 != null) {
                for (DriverRegion.DriverCity item : datastr2) {
                    if (item.getShort_name().length() > 6) {
                        list[i] = item.getShort_name().substring(0, 6);
                    } else {
                        list[i] = item.getShort_name();
                    }
                    i++;
                }
            }

        }
        return list;
    }

    /**
     * Loads both columns at the given indices. With isrun true it also writes the joined names
     * into tv_msg and caches the names and indices; with false those stay as they were. datastr1
     * must be non-null and value1 a valid index.
     */
    public void setData(boolean isrun, List<DriverRegion> datastr1, int value1, int value2) {
        place_dialog.setData1(listToString(datastr1), value1);
        setData2(isrun, datastr1.get(value1).getCitys(), value2);
        if (isrun) {
            tv_msg.setText(datastr1.get(value1).getShort_name()
                    + datastr1.get(value1).getCitys().get(value2).getShort_name());
            pv_value1 = datastr1.get(value1).getShort_name();
            pv_value2 = datastr1.get(value1).getCitys().get(value2).getShort_name();
            pv_value_id1=value1;
            pv_value_id2=value2;
        }

    }

    /**
     * Preselects province value1 and loads its cities with no city chosen; isrun caches only the
     * province part and leaves tv_msg unchanged.
     */
    public void setData(boolean isrun, List<DriverRegion> datastr1, int value1) {
        place_dialog.setData1(listToString(datastr1), value1);
        // The cities go through setData2(list), which leaves the city choice to the dialog.
        setData2(datastr1.get(value1).getCitys());
        if (isrun) {
            pv_value1 = datastr1.get(value1).getShort_name();
            pv_value_id1=value1;
        }
    }

    /**
     * Null or empty input is ignored. The cities loaded belong to the province the dialog reports
     * after setData1, so setData1 must come first.
     */
    public void setData(List<DriverRegion> datastr1) {
        if (datastr1 == null || datastr1.size() == 0) {
            return;
        }
        place_dialog.setData1(listToString(datastr1));
        setData2(datastr1.get(place_dialog.getValueId1()).getCitys());
    }

    /**
     * Null or empty lists are ignored. Otherwise this loads the city column at value2 and, with
     * isrun, caches that city's name and index.
     */
    public void setData2(boolean isrun, List<DriverRegion.DriverCity> datastr2, int value2) {
        if (datastr2 == null || datastr2.size() == 0) {
            return;
        }
        if(is_showAll&&datastr2.size()>1&&!datastr2.get(0).getId().equals("-1")){
            datastr2.add(0, new DriverRegion.DriverCity("-1", "全省", "全省", "-1"));
        }
        place_dialog.setData2(listToString2(datastr2), value2);

        if (isrun) {
            pv_value2 = datastr2.get(value2).getShort_name();
            pv_value_id2=value2;
        }

    }

    public void setData2(List<DriverRegion.DriverCity> datastr2) {
        if (datastr2 == null || datastr2.size() == 0) {
            return;
        }
        if(is_showAll&&datastr2.size()>1&&!datastr2.get(0).getId().equals("-1")){
            datastr2.add(0, new DriverRegion.DriverCity("-1", "全省", "全省", "-1"));
            setData2(false, datastr2, 0);

        }else if(is_showAll){
            setData2(false, datastr2, 0);
        }else{
            place_dialog.setData2(listToString2(datastr2));
        }

    }

   @Override
    public void onClick(View arg0) {
        // Opens the dialog directly; unlike SelectPCityButton, there is no icon to change first.
        place_dialog.show();
    }

    /**
     * Null becomes an empty string here, while getValue joins the raw fields.
     */
    public String getValue1() {
        return (pv_value1 == null ? "":pv_value1);
    }

    public String getValue2() {
        return (pv_value2 == null ? "":pv_value2);
    }

    public String getValue() {
        return pv_value1 + pv_value2;
    }

    public int getValueId1() {
        return pv_value_id1;
    }

    public int getValueId2() {
        return pv_value_id2;
    }

    public interface OkListen {
        void okListen();
    }
}
