/*
 * A Button that opens a ScollSelectDialog when tapped and shows the two values picked there as its
 * text. A tap turns the right-hand arrow up and shows the dialog. OK copies the dialog's two
 * values into pv_value1 and pv_value2, sets the text to them joined, and passes this view's id to
 * the TextChangedListener, so one listener can serve several buttons. Any dismissal turns the
 * arrow back down.
 */
package cn.wl01.car.common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import cn.wl01.app.R;
import cn.wl01.car.common.widget.dialog.ScollSelectDialog;
import cn.wl01.car.common.widget.listener.TextChangedListener;

public class SelectButton extends Button implements OnClickListener {
    /**
     * Same object as this; lets the anonymous dialog listeners call setText on the button.
     */
    private SelectButton self;
    private ScollSelectDialog place_dialog;
    private String pv_value1 = "";
    private String pv_value2 = "";

    private final Drawable pic_down;
    private final Drawable pic_up;
    private Drawable tagDrawable;

    public SelectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pic_down = getResources().getDrawable(R.drawable.select_arrow_down);
        pic_up = getResources().getDrawable(R.drawable.select_arrow_up);
        init();
    }

    private TextChangedListener listener;

    public void setTextChangedListener(TextChangedListener listener) {
        this.listener = listener;
    }

    public SelectButton(Context context) {
        this(context, null);
    }

    public SelectButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.button);
    }

    private void init() {
        self = this;
        // 默认显示下下拉图标
        tagDrawable = getCompoundDrawables()[2];
        // Index 2 is the right-hand drawable; setTagIcon(false) just below replaces whatever is
        // found here with the down arrow.
        if (tagDrawable == null) {
            tagDrawable = pic_down;
        }

        tagDrawable.setBounds(0, 0, tagDrawable.getIntrinsicWidth(),
                tagDrawable.getIntrinsicHeight());
        setTagIcon(false);
        setOnClickListener(this);
        // One dialog is created per button and reused for every tap, and all three listeners below
        // act on this same instance.
        place_dialog = new ScollSelectDialog(getContext());

        place_dialog.setCancelListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                place_dialog.hide();
            }
        });

        place_dialog.setOKListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                place_dialog.hide();
                pv_value1 = place_dialog.getValue1();
                pv_value2 = place_dialog.getValue2();
                // The two parts are joined with no separator, so "A" and "B" show as "AB".
                self.setText(pv_value1 + pv_value2);
                if (listener != null)
                    listener.onTextChanged(getId());
            }
        });

        place_dialog.setDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                setTagIcon(false);
            }
        });
        // Seeds the cached values from the dialog's starting state, so the getters return
        // something before any OK.
        pv_value1 = place_dialog.getValue1();
        pv_value2 = place_dialog.getValue2();
    }

    /**
     * Hands both values to the dialog and shows them joined, then caches what the dialog reports
     * back rather than the arguments.
     */
    public void setData(String value1, String value2) {
        place_dialog.setData(value1, value2);
        self.setText(value1 + value2);
        pv_value1 = place_dialog.getValue1();
        pv_value2 = place_dialog.getValue2();
    }


    /**
     * Only the right drawable changes; the left, top and bottom ones are read back and passed
     * through. Bounds are set first because setCompoundDrawables draws with the bounds as given.
     */
    private void setTagIcon(boolean up) {
        tagDrawable = up ? pic_up : pic_down;
        tagDrawable.setBounds(0, 0, tagDrawable.getIntrinsicWidth(),
                tagDrawable.getIntrinsicHeight());
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], tagDrawable,
                getCompoundDrawables()[3]);
    }

    @Override
    public void onClick(View arg0) {
        show();
    }

    public void show() {
        setTagIcon(true);
        place_dialog.show();
    }

    public String getValue1() {
        return pv_value1 == null ? "" : pv_value1;
    }

    public String getValue2() {
        return pv_value2 == null ? "" : pv_value2;
    }

    public String getValue() {
        return pv_value1 + pv_value2;
    }
}
