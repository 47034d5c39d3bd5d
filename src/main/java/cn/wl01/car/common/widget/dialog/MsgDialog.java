package cn.wl01.car.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.wl01.app.R;

/**
 * The view given to the two-argument constructor is attached in onCreate. The one-argument
 * constructor leaves layoutView null, and the dialog keeps its own content.
 */
public class MsgDialog extends Dialog {
	
	private View layoutView;
	
    public MsgDialog(Context context) {
        super(context);
    }
    
    public MsgDialog(Context context,View view) {
    	super(context, R.style.dialog);
    	layoutView=view;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (layoutView != null) {
        setContentView(layoutView);
      }
      setCanceledOnTouchOutside(true);
    }
    
}
