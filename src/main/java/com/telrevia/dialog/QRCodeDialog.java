/*
 * Shows a given QR code bitmap as the background of an image view, with a tip line, and tells the
 * caller through CancelInter when the dialog is cancelled.
 */
package com.telrevia.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lakala_pos.R;

public class QRCodeDialog extends BaseDialog{

	public interface CancelInter{
		void cancel();
	}
	
	private final Context context;
	private final CancelInter inter;
	private final String tip;
	private Bitmap bitmap;
	
	private ImageView qrcodeImageView;
	private TextView  tips_tv;
	public QRCodeDialog(Context context ,Bitmap bitmap,CancelInter inter, String tips) {
		super(context);
		this.context=context;
		this.bitmap=bitmap;
		this.inter =inter;
		this.tip =tips;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_qrcode);
		qrcodeImageView = (ImageView) findViewById(R.id.qrcode_img);
		tips_tv = (TextView) findViewById(R.id.tips_tv);
		tips_tv.setText(tip);
		Drawable drawable=new BitmapDrawable(bitmap);
		qrcodeImageView.setBackground(drawable);
	}

	@Override
	public void cancel() {
		super.cancel();
		inter.cancel();
	}

}
