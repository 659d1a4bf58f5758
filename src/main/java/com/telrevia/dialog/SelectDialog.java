/*
 * Shows an array of strings as tappable rows and reports which one was picked. onCreate sets the
 * layout, then fillContent adds a row for each item to choosePanel, with a divider between
 * neighbouring rows. A tap on a row closes the dialog and passes the item text and its index to
 * the listener.
 */
package com.telrevia.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lakala_pos.R;
import com.telrevia.base.IDialogListener;
import com.telrevia.bean.IDialogEvent;

/**
 * 列表选择
 * 
 */
public class SelectDialog extends BaseDialog {

	String[] items;
	IDialogListener listener;
	LinearLayout choosePanel;

	public SelectDialog(Context context, String[] items, IDialogListener listener) {
		super(context);
		this.items = items;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select);
		initViews();
		initEvents();
		fillContent();
	}

	public void fillContent() {
		// A null array leaves the panel empty, with nothing to pick.
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				final int position = i;
				final String item = items[i];
				View view = layoutInflater.inflate(R.layout.dialog_select_item, null);
				ViewHolder holder = new ViewHolder(view);
				holder.selectItemTv.setText(item);
				choosePanel.addView(view);
				// Dividers go only between rows, e.g. three items give three rows and two lines.
				if (i + 1 < items.length) {
					View line = layoutInflater.inflate(R.layout.g_line, null);
					choosePanel.addView(line);
				}
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog is dismissed before the listener runs; the listener gets
						// CHOOSE, the item text and its zero-based index.
						dismiss();
						if (listener != null) {
							listener.onSelect(getContext(), IDialogEvent.CHOOSE, item, position);
						}
					}
				});

			}
		}
	}

	public void initViews() {
		choosePanel = (LinearLayout) findViewById(R.id.choose_panel);
	}

	public void initEvents() {
	}
	
	/**
	 * Holds a row's views; only the text view is filled here.
	 */
	class ViewHolder {

		ImageView selectImg;
		TextView selectItemTv;

		ViewHolder(View view) {
			selectImg = (ImageView) view.findViewById(R.id.select_img);
			selectItemTv = (TextView) view.findViewById(R.id.selectitem_tv);
		}
	}
}
