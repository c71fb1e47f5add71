/*
 * Builds its whole view tree in code rather than from a layout: a vertical column of title and
 * message, then a row holding cancel and confirm. Setters return the dialog, so calls can be
 * chained before show(). Both buttons send their clicks to this object's onClick, which picks a
 * listener by the button pressed. A listener that is set replaces the default close, so it must
 * dismiss the dialog itself.
 */
package com.dortarex.MobiShield.AntiVirus.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortarex.MobiShield.AntiVirus.R;

/**
 * The app's message dialog: a title, a text, a confirm and an optional cancel button. A button
 * without a listener just closes the dialog.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	private final TextView m_textTitle;
	private final TextView m_textContent;
	private final Button m_btnConfirm;
	private final Button m_btnCancel;
	private OnSweetClickListener m_confirmListener;
	private OnSweetClickListener m_cancelListener;

	public SweetAlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This is 16 dp in pixels, truncated: at density 2.0 it is 32 px, and at 1.5 it is 24 px.
		int iPadding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(iPadding, iPadding, iPadding, iPadding);
		// Both texts start hidden, and setTitleText or setContentText with non-null text shows
		// them, so a title that is never set takes no space.
		m_textTitle = addText(layout, android.R.id.title);
		m_textTitle.setTextSize(18);
		m_textContent = addText(layout, android.R.id.message);
		LinearLayout layoutButtons = new LinearLayout(context);
		// Cancel is added before confirm, so it sits on the left, and it stays hidden until
		// showCancelButton(true) is called.
		m_btnCancel = addButton(layoutButtons, android.R.id.button2, R.string.CANCEL);
		m_btnCancel.setVisibility(View.GONE);
		m_btnConfirm = addButton(layoutButtons, android.R.id.button1, R.string.OK);
		layout.addView(layoutButtons);
		setContentView(layout);
	}

	private TextView addText(LinearLayout layout, int iId) {
		TextView textView = new TextView(getContext());
		textView.setId(iId);
		textView.setVisibility(View.GONE);
		layout.addView(textView);
		return textView;
	}

	private Button addButton(LinearLayout layout, int iId, int iText) {
		Button button = new Button(getContext());
		button.setId(iId);
		button.setText(iText);
		button.setOnClickListener(this);
		// Width 0 with weight 1 makes the visible buttons split the row equally, and a lone
		// confirm button fills the row.
		layout.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public SweetAlertDialog setTitleText(String strTitle) {
		m_textTitle.setText(strTitle);
		m_textTitle.setVisibility(strTitle == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public SweetAlertDialog setContentText(String strContent) {
		m_textContent.setText(strContent);
		m_textContent.setVisibility(strContent == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean bShow) {
		m_btnCancel.setVisibility(bShow ? View.VISIBLE : View.GONE);
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		m_confirmListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		m_cancelListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// Any view other than the confirm button counts as cancel; only the two buttons have this
		// object as their click listener.
		OnSweetClickListener listener = v == m_btnConfirm ? m_confirmListener : m_cancelListener;
		if (listener == null) {
			dismiss();
		} else {
			listener.onClick(this);
		}
	}
}
