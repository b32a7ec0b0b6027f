/*
 * Builds and dismisses the app's modal dialogs: two-button and one-button prompts sized to 85% of
 * the screen width, and loading dialogs that play a frame animation, optionally with text. Each
 * kind has one static slot, so a create call overwrites the previous reference and the matching
 * stop method dismisses only the newest one. Back and outside touches are disabled on all of them,
 * so the caller's listeners or code must call the stop method. Create and stop touch views, so
 * they belong on the UI thread. A small instance method, dialog_1, shows a plain alert whose stop
 * button closes it.
 */
package com.jh08.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh08.oem_11.activity.R;

public class DialogUtils {
	private static Dialog dialog_loading;
	private static Dialog dialog_loadingText;
	private static Dialog dialog_twoButton;
	private static Dialog dialog_oneButton;
	/**
	 * Kept so the stop methods can halt the frame animation that was started when its dialog was
	 * created.
	 */
	private static AnimationDrawable animationDrawable;
	private static AnimationDrawable animationTextDrawable;

	/**
	 * 创建带两个按钮的dialog
	 * @param context activity上下文
	 * @param mainMessage 对话框主体信息	 
	 * @param cancleButtonText 取消按钮文字
	 * @param okButtonText 确定按钮文字
	 */
	public static void creatDialog_twoButton(Activity context,
			String mainMessage, String cancleButtonText, String okButtonText,
			OnClickListener cancleButton, OnClickListener okButton) {
		dialog_twoButton = new Dialog(context, R.style.mydialog);
		dialog_twoButton.setContentView(R.layout.dialog_cancle_and_confirm);
		// With Back and outside touches both disabled, the only way out is a listener or other
		// code that calls stopDialog_twoButton.
		dialog_twoButton.setCancelable(false);
		dialog_twoButton.setCanceledOnTouchOutside(false);
		Window dialogWindow = dialog_twoButton.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Width is 85% of the screen in pixels, e.g. 1080 px gives 918. The height stays as the
		// layout defines it.
		lp.width = (int) (screenWidth * 0.85);
		lp.alpha = 1.0f;

		// The edited params take effect only once they are written back to the window.
		dialogWindow.setAttributes(lp);
		dialog_twoButton.show();
		// The content layout must contain dialog_message, cancel and ok, or findViewById returns
		// null and the calls that follow throw.
		TextView dialog_message = (TextView) dialog_twoButton
				.findViewById(R.id.dialog_message);
		dialog_message.setText(mainMessage);
		Button cancle = (Button) dialog_twoButton.findViewById(R.id.cancel);
		
		cancle.setText(cancleButtonText);
		// The listeners are attached as given and a button click does not dismiss the dialog, so
		// each listener must call stopDialog_twoButton itself.
		cancle.setOnClickListener(cancleButton);
		Button ok = (Button) dialog_twoButton.findViewById(R.id.ok);
		ok.setText(okButtonText);
		ok.setOnClickListener(okButton);
	}

	/**
	 * 创建带一个按钮的dialog
	 * @param context activity上下文
	 * @param mainMessage 对话框主体信息	
	 * @param buttonText 按钮文字
	 */
	public static void creatDialog_oneButton(Activity context,
			String mainMessage, String buttonText, OnClickListener okButton) {
		dialog_oneButton = new Dialog(context, R.style.mydialog);
		dialog_oneButton.setContentView(R.layout.dialog_cancle_or_confirm);
		dialog_oneButton.setCancelable(false);
		dialog_oneButton.setCanceledOnTouchOutside(false);
		Window dialogWindow = dialog_oneButton.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		lp.width = (int) (screenWidth * 0.85);
		lp.alpha = 1.0f;

		dialogWindow.setAttributes(lp);
		dialog_oneButton.show();
		TextView dialog_message = (TextView) dialog_oneButton
				.findViewById(R.id.dialog_message);
		// Appending an empty string turns a null message into the text "null" instead of passing
		// null to setText.
		dialog_message.setText(mainMessage + "");
		Button ok = (Button) dialog_oneButton.findViewById(R.id.ok);
		ok.setText(buttonText);
		ok.setOnClickListener(okButton);
	}

	/**
	 * 创建加载中的dialog
	 * @param context
	 */
	public static void creatLoadingDialog(Context context) {

		dialog_loading = new Dialog(context, R.style.mydialog);
		dialog_loading.setContentView(R.layout.dialog_loading);
		dialog_loading.setCancelable(false);
		dialog_loading.setCanceledOnTouchOutside(false);

		if (dialog_loading != null) {

			ImageView imageView = (ImageView) dialog_loading
					.findViewById(R.id.img);
			// The img view's background must be an AnimationDrawable or the cast throws
			// ClassCastException. The drawable is stored so stopLoadingDialog can stop it.
			animationDrawable = (AnimationDrawable) imageView.getBackground();
			animationDrawable.start();

		}
		dialog_loading.show();
	}

	/**
	 * 创建带文字的加载中的dialog
	 * @param context activity上下文
	 * @param text 对话框文字
	 */
	public static void creatLoadingTextDialog(Context context,String text) {

		dialog_loadingText = new Dialog(context, R.style.mydialog);
		dialog_loadingText.setContentView(R.layout.dialog_nobutton);
		dialog_loadingText.setCancelable(false);
		dialog_loadingText.setCanceledOnTouchOutside(false);
		TextView textView = (TextView) dialog_loadingText
				.findViewById(R.id.text);
		textView.setText(text);
		if (dialog_loadingText != null) {

			ImageView imageView = (ImageView) dialog_loadingText
					.findViewById(R.id.img);
			animationTextDrawable = (AnimationDrawable) imageView
					.getBackground();
			animationTextDrawable.start();

		}
		dialog_loadingText.show();
	}

	/**
	 * 设置加载中提示语的文字
	 * @param txt
	 * 		文字
	 */
	public static void setDialogText(final String txt) {
		if (dialog_loadingText != null) {
			// new Handler() binds to the calling thread's Looper, so the caller needs one,
			// normally the UI thread. The text changes 500 ms later.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// 延时期间对话框可能已被关闭
					if (dialog_loadingText == null) {
						return;
					}
					// The field is read when the delay ends, so if a newer loading-text dialog was
					// created in the meantime, that dialog gets this text.
					TextView textView = (TextView) dialog_loadingText
							.findViewById(R.id.text);
					textView.setText(txt);
				}
			}, 500);

		}

	}

	/**
	 * 关闭带两按钮提示的dialog
	 */
	public static void stopDialog_twoButton() {
		if (dialog_twoButton != null) {
			dialog_twoButton.dismiss();
			// Clearing the slot makes a second stop call do nothing.
			dialog_twoButton = null;
		}
	}

	/**
	 * 关闭带一个按钮提示的dialog
	 */
	public static void stopDialog_oneButton() {
		if (dialog_oneButton != null) {
			dialog_oneButton.dismiss();
			dialog_oneButton = null;
		}
	}

	/**
	 * 关闭带文字加载动画
	 */
	public static void stopLoadingTextDialog() {
		if (dialog_loadingText != null) {
			dialog_loadingText.dismiss();
			dialog_loadingText = null;
		}
		// The animation is handled apart from the dialog, so it is stopped even when the dialog
		// slot was already cleared.
		if (animationTextDrawable != null) {
			if (animationTextDrawable.isRunning()) {
				animationTextDrawable.stop();
				animationTextDrawable = null;
			}
		}
	}

	/**
	 * 关闭加载动画
	 */
	public static void stopLoadingDialog() {
		// A dialog that exists but is not showing is neither dismissed nor cleared here.
		if (dialog_loading != null && dialog_loading.isShowing()) {
			dialog_loading.dismiss();
			dialog_loading = null;
		}
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
			animationDrawable = null;
		}
	}

	/**
	 * Set by the constructor. dialog_1 takes its own mContext parameter, which hides this field.
	 */
	Context mContext;

	public DialogUtils(Context context) {
		this.mContext = context;
	}

	public void dialog_1(Context mContext, int viewID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		// show() comes first because the built AlertDialog installs its default content when first
		// shown; setting the window content afterwards replaces that with viewID.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(viewID);
		window.setGravity(Gravity.CENTER);
		// The viewID layout must contain a Button with id stop, otherwise findViewById returns
		// null and setOnClickListener throws.
		Button stop = (Button) window.findViewById(R.id.stop);

		stop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

}
