/*
 * Encodes typed text into a QR bitmap, decodes that bitmap back to text, or opens CaptureActivity
 * to scan with the camera. createQR stores the bitmap in a field that parseQR reads, so parsing
 * only works after a successful create. The three public methods take a View they never use.
 */
package cn.wl01.car.module.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.wl01.app.R;
import cn.wl01.car.module.zxing.utils.QRHelper;

public class ZxingActivity extends Activity 
  {
    private ImageView iv_qr;
    private TextView et_text;
    private QRHelper qrHelper;
    private Bitmap bitmap;

    private TextView tv_Result;
    private ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
      {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing);

        iv_qr = (ImageView)findViewById(R.id.iv_qr);
        et_text = (TextView)findViewById(R.id.et_text);
        tv_Result = (TextView)findViewById(R.id.tv_result);
        back = (ImageButton)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){(ZxingActivity.this).finish();
            }
        });
        qrHelper = new QRHelper();
      }

    public void createQR(View v) 
      {
        // The text is trimmed, so blank or whitespace-only input is ignored without any message.
        String text = et_text.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) 
          {
            // The field is overwritten even when encoding returns null, so a failed encode makes
            // parseQR show the empty-image toast while the old image stays on screen.
            bitmap = qrHelper.createQRImage(text);
            if (bitmap != null) 
              {
                iv_qr.setImageBitmap(bitmap);
              }

          }
      }

    public void parseQR(View v) 
      {
        if (bitmap != null) 
          {
            // The decoded text is shown twice, as a short toast and in the result view.
            String result = qrHelper.parseQR(bitmap);
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();

            tv_Result.setText(result);
          } 
        else 
          {
            Toast.makeText(this, "图片 为空", Toast.LENGTH_SHORT).show();
          }
      }

    public void scanningQR(View v) 
      {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivity(intent);
      }
  }
