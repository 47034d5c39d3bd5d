/*
 * A Button for picking a province and then a city from DriverRegion lists through a
 * ScollSelectPCityDialog. The setData overloads turn the region and city lists into name arrays of
 * at most six characters, load them into the dialog's two columns, and can commit an index pair as
 * the current selection. OK on the dialog copies both names and both indices into the pv_ fields,
 * sets the text and calls OkListen. Once a province is chosen, the right icon becomes a delete
 * icon, and a release over it clears the selection.
 */
package cn.wl01.car.common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import cn.wl01.app.R;
import cn.wl01.car.common.widget.dialog.ScollSelectPCityDialog;
import cn.wl01.car.entity.DriverRegion;

import java.util.List;

public class SelectPCityButton extends Button implements OnClickListener {
    private SelectPCityButton self;
    private ScollSelectPCityDialog place_dialog;
    private String pv_value1 = "";
    private String pv_value2 = "";
    /**
     * Positions in the dialog's columns, not region ids; they are 0 after construction and after
     * setALLClear.
     */
    private int pv_value_id1 = 0;
    private int pv_value_id2 = 0;
    /**
     * Set only by setShowAll and read each time a city list is loaded, so setShowAll must be
     * called before setData to take effect.
     */
    private boolean is_showAll=false;

    private final Drawable pic_down ;
    private final Drawable pic_up;
    private final Drawable pic_del;
    private Drawable tagDrawable;

    public SelectPCityButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pic_down = getResources().getDrawable(R.drawable.select_arrow_down);
        pic_up = getResources().getDrawable(R.drawable.select_arrow_up);
        pic_del = getResources().getDrawable(R.drawable.edt_delete);
        init();
    }
    /**
     * Called after OK has updated the cached values and the text, so getters called from it read
     * the new selection.
     */
    private OkListen lister;
    public void setOnOkListen(OkListen lister){
        this.lister=lister;
    }
    public SelectPCityButton(Context context) {
        this(context, null);
    }

    public SelectPCityButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.button);
    }

    private void init() {
        self = this;
        // 默认显示下下拉图标
        tagDrawable = getCompoundDrawables()[2];
        // setTagIcon(false) below replaces this drawable and chooses by pv_value1, which is still
        // empty here, so the down arrow shows.
        if (tagDrawable == null) {
            tagDrawable = pic_down;
        }

        tagDrawable.setBounds(0, 0, tagDrawable.getIntrinsicWidth(),
                tagDrawable.getIntrinsicHeight());
        setTagIcon(false);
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
                // The ids are read together with the names so that getValueId1 and getValueId2
                // match the text shown.
                place_dialog.hide();
                pv_value1 = place_dialog.getValue1();
                pv_value2 = place_dialog.getValue2();
                pv_value_id1=place_dialog.getValueId1();
                pv_value_id2=place_dialog.getValueId2();
                self.setText(pv_value1 + pv_value2);
                if (lister != null)
                    lister.okListen();
            }
        });

        place_dialog.setDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                // However the dialog closes, this restores the down arrow, or keeps the delete
                // icon if a province is selected.
                setTagIcon(false);
            }
        });
        pv_value1 = place_dialog.getValue1();
        pv_value2 = place_dialog.getValue2();
    }

    public void setOnScollMove(ScollSelectPCityDialog.ScollMove lister) {
        place_dialog.setOnScollMove(lister);
    }

    /**
     * A null list gives an empty array. Names longer than six characters keep only their first
     * six, so an eight-character name loses its last two.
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
     * Loads both columns with value1 and value2 preselected. With isrun true it also commits the
     * pair and shows the province name followed by the city name; with isrun false the cached
     * values and the text stay as they were.
     */
    public void setData(boolean isrun, List<DriverRegion> datastr1, int value1, int value2) {
        place_dialog.setData1(listToString(datastr1), value1);
        // This calls datastr1.get(value1), so datastr1 must be non-null and value1 a valid index.
        setData2(isrun, datastr1.get(value1).getCitys(), value2);
        if (isrun) {
            self.setText(datastr1.get(value1).getShort_name()
                    + datastr1.get(value1).getCitys().get(value2).getShort_name());
            pv_value1 = datastr1.get(value1).getShort_name();
            pv_value2 = datastr1.get(value1).getCitys().get(value2).getShort_name();
            pv_value_id1=value1;
            pv_value_id2=value2;
        }

    }

    /**
     * Preselects province value1 and loads its cities with no city chosen; isrun commits only the
     * province name and index and leaves the text unchanged.
     */
    public void setData(boolean isrun, List<DriverRegion> datastr1, int value1) {
        place_dialog.setData1(listToString(datastr1), value1);
        setData2(datastr1.get(value1).getCitys());
        if (isrun) {
            pv_value1 = datastr1.get(value1).getShort_name();
            pv_value_id1=value1;
        }
    }

    /**
     * The city column comes from the province the dialog reports as selected after setData1, so
     * setData1 has to run first.
     */
    public void setData(List<DriverRegion> datastr1) {
        if (datastr1 == null || datastr1.size() == 0) {
            return;
        }
        place_dialog.setData1(listToString(datastr1));
        setData2(datastr1.get(place_dialog.getValueId1()).getCitys());
    }

    public void setData2(boolean isrun, List<DriverRegion.DriverCity> datastr2, int value2) {
        if (datastr2 == null || datastr2.size() == 0) {
            return;
        }
        // Prepends the "全省" entry only to lists of two or more cities whose first id is not "-1",
        // so repeated calls don't add it twice; three cities become four, with "全省" at index 0.
        // The insert changes the caller's list.
        if(is_showAll&&datastr2.size()>1&&!datastr2.get(0).getId().equals("-1")){
            datastr2.add(0, new DriverRegion.DriverCity("-1", "全省", "全省", "-1"));
        }
        place_dialog.setData2(listToString2(datastr2), value2);

        // value2 indexes the list after any insertion, so 0 means "全省" when that entry was added.
        if (isrun) {
            pv_value2 = datastr2.get(value2).getShort_name();
            pv_value_id2=value2;
        }

    }

    /**
     * With showAll on, both branches go through the three-argument overload at index 0 with isrun
     * false, so nothing is committed; otherwise the names go to the dialog with no city
     * preselected.
     */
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

    private void setTagIcon(boolean up) {
        // Any non-empty province selection shows the delete icon whatever up is, so the arrow only
        // flips while nothing is selected.
        if(TextUtils.isEmpty(pv_value1)) {
            tagDrawable = up ? pic_up : pic_down;
        }else {
            tagDrawable = pic_del;
        }
        tagDrawable.setBounds(0, 0, tagDrawable.getIntrinsicWidth(),tagDrawable.getIntrinsicHeight());
        setCompoundDrawables(getCompoundDrawables()[0],getCompoundDrawables()[1],
                tagDrawable,getCompoundDrawables()[3]);
    }

    @Override
    public void onClick(View arg0) {
        // The icon is set before show so the arrow points up while the dialog is open.
        setTagIcon(true);
        place_dialog.show();
    }
    // A tap released over the delete icon area clears the selection instead of opening the dialog
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A release within three icon widths of the right edge clears the
        // selection; for example, with getWidth() 600 and a 40-pixel icon, any x above 480.
        // Turning the event into ACTION_CANCEL stops super from clicking and opening
        // the dialog.
        if ((event.getAction() == MotionEvent.ACTION_UP) && (!TextUtils.isEmpty(pv_value1))){
            int x = (int)event.getX();
            int clearLeft = getWidth() - 3 * tagDrawable.getBounds().width();
            if (x > clearLeft) {
                setALLClear();
                setTagIcon(false);
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Resets the text, names and indices but leaves the dialog's own columns and selection as they
     * are.
     */
    public void setALLClear() {
        setText("");
        pv_value1 = "";
        pv_value2 = "";
        pv_value_id1=0;
        pv_value_id2=0;
    }

    public interface OkListen {
        void okListen();
    }

    public void setShowAll(){
        is_showAll=true;
    }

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
}
