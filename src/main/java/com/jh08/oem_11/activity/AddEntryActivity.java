/*
 * Edits one on/off schedule entry for the camera: the off time, the on time, an all-day flag and
 * the repeat days. On creation it reads the saved values from the SharedPreferences file named by
 * CameraMainSettingsActivity.devUID. It then finds the matching camera and device in
 * FragmentMainActivity's lists and fills the labels and time pickers. The picker listeners and the
 * all-day toggle change only the in-memory fields, and OK writes them back and finishes. Repeat
 * days come back from WeekActivity through onActivityResult. Camera callbacks are passed to the
 * UI-thread handler, where a 2050 message also stores the times.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.IntentTools;
import com.jh08.utils.MyUtils;
import com.jh08.wheel.widget.WheelView;
import com.jh08.widget.TimePicker;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.text.DecimalFormat;

/**
 * Registers itself as an IOTC listener on the matched camera in onCreate and unregisters it in
 * onDestroy.
 */
public class AddEntryActivity extends Activity implements View.OnClickListener, IRegisterIOTCListener
{
	private ImageView back, OK;
	private RelativeLayout turnOffAt, turnOnAt, repeatEveryLin, timePickerRel,
			offAllDay;
	private ImageView img;
	private TextView turnOffTime, turnOnTime,start_time,stop_time;
	/**
	 * When true, both time labels read 00:00, both time rows are unclickable and the checkmark
	 * image is shown.
	 */
	private boolean isAllday = false;
	private TimePicker timePicker_turnoff, timePicker_turnon;
	private TextView text, weekDay;
	private String nameText;
	/**
	 * Set by tapping a time row to record which picker is showing.
	 */
	private boolean isturnOn = false, isturnOff = false;
	String[] week;
	/**
	 * Working times the user is editing; the picker listeners update them and OK or a 2050 message
	 * saves them. In all-day mode they keep the earlier values, so turning all-day off restores
	 * them.
	 */
	private int currentOnHour, currentOnMunite, currentOffHour,
			currentOffMunite;
	private byte[] day;
	private byte[] timeData = new byte[4];
	private byte[] oneDayData = new byte[4];
	private MyCamera mCamera;
	private DeviceInfo mDevice;
	private String devUUID;
	private String devUID;
	private String name;
	private String TurnOffHour, TurnOffMin, TurnOnHour, TurnOnMin;
	/**
	 * One flag per day, parsed from the "weekText" comma list; positions 0 and 6 are the two days
	 * left out of the weekday label in initView.
	 */
	private byte[] dayFromTZ = new byte[7];
	private String textWeek;
	private SharedPreferences settings;
	/**
	 * Set by the -45 message; once true, a later 2050 message is ignored.
	 */
	private boolean isTimeout = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_entry_activity);

		MyApplication.getInstance().addActivity(this);

		// The file is keyed by a static field of another activity, so the entry edited is the one
		// for whichever device that activity last set.
		settings = getSharedPreferences(CameraMainSettingsActivity.devUID,
				Context.MODE_PRIVATE);
		devUUID = settings.getString("dev_uuid", "");
		devUID = settings.getString("dev_uid", "");
		textWeek = settings.getString("weekText", "");
		nameText = settings.getString("nameText", "");
		// Zero-pads to two digits, for example 7 becomes "07"; initView parses it back to 7.
		TurnOffHour = new DecimalFormat("00").format(settings.getInt(
				"TurnOffHour", 0));
		TurnOffMin = new DecimalFormat("00").format(settings.getInt(
				"TurnOffMin", 0));
		TurnOnHour = new DecimalFormat("00").format(settings.getInt(
				"TurnOnHour", 0));
		TurnOnMin = new DecimalFormat("00").format(settings.getInt("TurnOnMin",
				0));
		isAllday = settings.getBoolean("isAllday", false);
		// A camera matches only if both UUID and UID are equal, ignoring case, and the first match
		// wins. With no match mCamera stays null, no listener is registered, and onDestroy checks
		// for that.
		for (MyCamera camera : FragmentMainActivity.CameraList)
		{
			if (devUUID.equalsIgnoreCase(camera.getUUID())
					&& devUID.equalsIgnoreCase(camera.getUID()))
			{
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}

		for (DeviceInfo dev : FragmentMainActivity.DeviceList)
		{
			if (devUUID.equalsIgnoreCase(dev.UUID)
					&& devUID.equalsIgnoreCase(dev.UID))
			{
				mDevice = dev;
				break;
			}
		}

		initView();
	}

	private void initView()
	{
		// Expects up to seven entries, and any days not listed stay 0; for example "1,0,1" gives
		// {1,0,1,0,0,0,0}.
		String[] wDay = textWeek.split(",");
		for (int i = 0; i < wDay.length; i++)
		{
			dayFromTZ[i] = (byte) Integer.parseInt(wDay[i]);
		}
		week = getResources().getStringArray(R.array.alarm_week_set);
		text = (TextView) findViewById(R.id.text);
		weekDay = (TextView) findViewById(R.id.weekDay);
		// All seven days set shows the every-day label, and only positions 1 to 5 set shows the
		// weekday label. Anything else shows nameText with one leading comma removed, for example
		// ",Mon,Wed" becomes "Mon,Wed".
		if (dayFromTZ[0] > 0 && dayFromTZ[1] > 0 && dayFromTZ[2] > 0
				&& dayFromTZ[3] > 0 && dayFromTZ[4] > 0 && dayFromTZ[5] > 0
				&& dayFromTZ[6] > 0)
		{
			weekDay.setText(getResources().getString(R.string.txtEveryDay));
		}
		else if (dayFromTZ[0] == 0 && dayFromTZ[1] > 0 && dayFromTZ[2] > 0
				&& dayFromTZ[3] > 0 && dayFromTZ[4] > 0 && dayFromTZ[5] > 0
				&& dayFromTZ[6] == 0)
		{
			weekDay.setText(getResources().getString(R.string.txtWeekDay));
		}
		else
		{
			if (nameText.startsWith(","))
				nameText = nameText.substring(1, nameText.length());
			weekDay.setText(nameText);
		}
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		OK = (ImageView) findViewById(R.id.OK);
		OK.setOnClickListener(this);

		timePickerRel = (RelativeLayout) findViewById(R.id.timePickerRel);
		// Hidden until a time row is tapped.
		timePickerRel.setVisibility(View.GONE);

		turnOffAt = (RelativeLayout) findViewById(R.id.turnOffAt);
		turnOffAt.setFocusable(false);
		turnOffTime = (TextView) findViewById(R.id.turnOffTime);
		turnOffAt.setOnClickListener(this);
		turnOnAt = (RelativeLayout) findViewById(R.id.turnOnAt);
		turnOnAt.setFocusable(false);
		turnOnTime = (TextView) findViewById(R.id.turnOnTime);
		turnOnAt.setOnClickListener(this);
		start_time=(TextView)findViewById(R.id.start_time);
		stop_time=(TextView)findViewById(R.id.stop_time);

		offAllDay = (RelativeLayout) findViewById(R.id.offAllDay);
		offAllDay.setOnClickListener(this);
		img = (ImageView) findViewById(R.id.img);

		currentOffHour = Integer.parseInt(TurnOffHour);
		currentOffMunite = Integer.parseInt(TurnOffMin);
		currentOnHour = Integer.parseInt(TurnOnHour);
		currentOnMunite = Integer.parseInt(TurnOnMin);

		timePicker_turnoff = (TimePicker) findViewById(R.id.timePicker_turnoff);
		timePicker_turnon = (TimePicker) findViewById(R.id.timePicker_turnon);

		// Seeds both pickers with the saved times so the first wheel position matches the labels.
		timePicker_turnon.setHourOfDay(currentOnHour);
		timePicker_turnon.setMinute(currentOnMunite);

		timePicker_turnoff.setHourOfDay(currentOffHour);
		timePicker_turnoff.setMinute(currentOffMunite);

		// Shows 00:00 but leaves the current fields holding the saved times, so the labels can
		// show them again when all-day is turned off.
		if (isAllday)
		{
			turnOffAt.setClickable(false);
			turnOnAt.setClickable(false);
			turnOffTime.setText("00:00");
			turnOnTime.setText("00:00");
			img.setImageDrawable(getResources().getDrawable(
					R.drawable.confirm_0));
		}
		else
		{
			turnOffAt.setClickable(true);
			turnOnAt.setClickable(true);
			turnOffTime.setText(new DecimalFormat("00")
					.format(currentOffHour)
					+ ":"
					+ new DecimalFormat("00").format(currentOffMunite));
			turnOnTime.setText(new DecimalFormat("00")
					.format(currentOnHour)
					+ ":"
					+ new DecimalFormat("00").format(currentOnMunite));
			img.setImageDrawable(null);
		}
		repeatEveryLin = (RelativeLayout) findViewById(R.id.repeatEveryLin);
		repeatEveryLin.setOnClickListener(this);

		// TEXT_SIZE is a static field, so this size applies to every WheelView, not just the two
		// pickers here.
		WheelView.TEXT_SIZE = getResources().getInteger(R.integer.wheel_view_text_size);

		// Each wheel change updates the matching current fields and label straight away; nothing
		// is stored until OK.
		timePicker_turnoff.setOnChangeListener(tp_offchanghelistener);
		timePicker_turnon.setOnChangeListener(tp_onchanghelistener);
	}

	@Override
	public void onClick(View v)
	{
		String weekText = "";
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		switch (v.getId())
		{
			case R.id.back:
				setResult(RESULT_OK);
				finish();
				MyUtils.animationRunOut(this);
				break;
			case R.id.OK:
				// Rebuilds the comma list with no trailing comma, for example {1,1,1,1,1,0,0}
				// becomes "1,1,1,1,1,0,0".
				for (int i = 0; i < dayFromTZ.length; i++)
				{
					if (i == dayFromTZ.length - 1)
						weekText += dayFromTZ[i];
					else
						weekText += dayFromTZ[i] + ",";
				}

				SharedPreferences.Editor editor = settings.edit();
				// In all-day mode the stored window is 00:00 off and 23:59 on, and the edited
				// times are not written.
				if (isAllday)
				{
					editor.putInt("TurnOffHour", 0);
					editor.putInt("TurnOffMin", 0);
					editor.putInt("TurnOnHour", 23);
					editor.putInt("TurnOnMin", 59);
				}
				else
				{
					editor.putInt("TurnOffHour", currentOffHour);
					editor.putInt("TurnOffMin", currentOffMunite);
					editor.putInt("TurnOnHour", currentOnHour);
					editor.putInt("TurnOnMin", currentOnMunite);
				}
				editor.putBoolean("isAllday", isAllday);
				editor.putString("weekText", weekText);
				editor.putString("nameText", nameText);
				// commit writes synchronously, so the values are on disk before finish returns
				// control to the calling screen.
				editor.commit();
				setResult(RESULT_OK);
				finish();
				MyUtils.animationRunOut(this);
				break;
			// Shows only the off picker, re-seeds it from the current values and highlights its
			// row and labels, dimming the on side.
			case R.id.turnOffAt:
				isturnOn = false;
				isturnOff = true;
				timePickerRel.setVisibility(View.VISIBLE);
				timePicker_turnoff.setVisibility(View.VISIBLE);
				timePicker_turnon.setVisibility(View.GONE);

				timePicker_turnoff.setHourOfDay(currentOffHour);
				timePicker_turnoff.setMinute(currentOffMunite);
				turnOnAt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.setting_small_bac));
				turnOffAt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.setting_small_bac_press));
			
				turnOffTime.setTextColor(getResources().getColor((R.color.black)));
				turnOnTime.setTextColor(getResources().getColor((R.color.charactercolor)));
				start_time.setTextColor(getResources().getColor((R.color.black)));
				stop_time.setTextColor(getResources().getColor((R.color.charactercolor)));
				
				break;
			// Mirror of the off case for the on picker.
			case R.id.turnOnAt:
				isturnOn = true;
				isturnOff = false;
				timePickerRel.setVisibility(View.VISIBLE);
				timePicker_turnoff.setVisibility(View.GONE);
				timePicker_turnon.setVisibility(View.VISIBLE);
				timePicker_turnon.setHourOfDay(currentOnHour);
				timePicker_turnon.setMinute(currentOnMunite);
				turnOffAt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.setting_small_bac));
				turnOnAt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.setting_small_bac_press));
				

				turnOffTime.setTextColor(getResources().getColor((R.color.charactercolor)));
				turnOnTime.setTextColor(getResources().getColor((R.color.black)));
				stop_time.setTextColor(getResources().getColor((R.color.black)));
				start_time.setTextColor(getResources().getColor((R.color.charactercolor)));
				break;
			// Toggles all-day. The branch tests the old value, and the flip comes after it.
			case R.id.offAllDay:
				timePickerRel.setVisibility(View.GONE);
				turnOffAt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.setting_small_bac));
				turnOffTime.setTextColor(getResources().getColor((R.color.charactercolor)));
				turnOnAt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.setting_small_bac));
				turnOnTime.setTextColor(getResources().getColor((R.color.charactercolor)));
				
				stop_time.setTextColor(getResources().getColor((R.color.charactercolor)));
				start_time.setTextColor(getResources().getColor((R.color.charactercolor)));
				

				// Leaving all-day: restores the kept times on the labels and makes both rows
				// clickable again.
				if (isAllday)
				{

					turnOffTime.setText(new DecimalFormat("00")
							.format(currentOffHour)
							+ ":"
							+ new DecimalFormat("00").format(currentOffMunite));
					turnOnTime.setText(new DecimalFormat("00")
							.format(currentOnHour)
							+ ":"
							+ new DecimalFormat("00").format(currentOnMunite));
					turnOffAt.setClickable(true);
					turnOnAt.setClickable(true);
					img.setImageDrawable(null);
				}

				else
				{
					// Entering all-day: blanks the labels to 00:00 and locks both rows.
					turnOffTime.setText("00:00");
					turnOnTime.setText("00:00");
					turnOffAt.setClickable(false);
					turnOnAt.setClickable(false);
					img.setImageDrawable(getResources().getDrawable(
							R.drawable.confirm_0));
				}
				isAllday = !isAllday;
				break;
			case R.id.repeatEveryLin:
				intent.setClass(this, WeekActivity.class);
				// Sends the day list read in onCreate, not the edited dayFromTZ, together with the
				// current label text.
				String[] wDay = textWeek.split(",");
				bundle.putStringArray("StringArray", wDay);
				bundle.putString("title",
						getResources().getString(R.string.txtWeek));
				bundle.putString("nameText", nameText);
				intent.putExtras(bundle);
				// Request code 101 is the one onActivityResult checks for.
				startActivityForResult(intent, 101);
				MyUtils.animationRunIn(this);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 101)
		{
			if (resultCode == RESULT_OK)
			{
				// Replaces dayFromTZ with the array WeekActivity returns; OK serializes this
				// array. The name is shown as-is, without the comma stripping that initView does.
				nameText = data.getStringExtra("name");
				dayFromTZ = (byte[]) data.getSerializableExtra("day");
				weekDay.setText(nameText);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	TimePicker.OnChangeListener tp_onchanghelistener = new TimePicker.OnChangeListener()
	{

		@Override
		public void onChange(int hour, int minute)
		{
			currentOnHour = hour;
			currentOnMunite = minute;
			turnOnTime.setText(new DecimalFormat("00").format(currentOnHour)
					+ ":"
					+ new DecimalFormat("00").format(currentOnMunite));

		}
	};

	TimePicker.OnChangeListener tp_offchanghelistener = new TimePicker.OnChangeListener()
	{

		@Override
		public void onChange(int hour, int minute)
		{
			currentOffHour = hour;
			currentOffMunite = minute;

			turnOffTime.setText(new DecimalFormat("00").format(currentOffHour)
					+ ":"
					+ new DecimalFormat("00").format(currentOffMunite));

		}
	};

	// posts the timeout message to the handler
	private Runnable runnable = new Runnable()
	{

		@Override
		public void run()
		{
			Message message = handler.obtainMessage();
			// -45 is the what value the handler treats as a timeout.
			message.what = -45;
			handler.sendMessage(message);
		}
	};

	/**
	 * Back leaves with RESULT_OK without saving, the same as the back button. Both keys still go
	 * on to the default key handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Intent intent = new Intent();
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				setResult(RESULT_OK);
				finish();
				MyUtils.animationRunOut(this);
				break;
			case KeyEvent.KEYCODE_HOME:
				intent = IntentTools.startHOMEActivity(this);
				startActivity(intent);
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
		super.onDestroy();
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp)
	{

	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount)
	{

	}

	/**
	 * Sends the session result code as the message what, along with the camera UUID. Only codes
	 * equal to a handled case, -45 or 2050, cause any action.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode)
	{
		Bundle bundle = new Bundle();

		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());

		Message msg = handler.obtainMessage();
		msg.what = resultCode;

		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode)
	{

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data)
	{
		// Forwards only messages from the matched camera, with the IO control type as what and the
		// payload in the bundle.
		if (mCamera == camera)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created along with the activity on the main thread, so handleMessage runs on the UI thread
	 * and can show toasts and dialogs for IOTC callbacks.
	 */
	private Handler handler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// timeout
				case -45:
					isTimeout = true;
					MyUtils.stopLoadingDialog();
					Toast.makeText(AddEntryActivity.this,
							getResources().getString(R.string.txtSetFailed),
							Toast.LENGTH_SHORT).show();
					break;
				// device acknowledged the setting
				case 2050:
					if (!isTimeout)
					{
						isTimeout = false;
						Toast.makeText(
								AddEntryActivity.this,
								getResources().getString(
										R.string.txtSetSuccess),
								Toast.LENGTH_SHORT).show();
						
						// Cancels any pending timeout so it cannot report failure after a success.
						if (runnable != null)
							handler.removeCallbacks(runnable);
						
						SharedPreferences settings = getSharedPreferences(
								CameraMainSettingsActivity.devUID,
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("isAllday", isAllday);
						// Hours and minutes (0 to 59) fit in a byte. Formatting with "00" and
						// parsing back keeps each value, for example 5 becomes "05" and then 5.
						oneDayData = new byte[] { (byte) currentOffHour, (byte) currentOffMunite,
								(byte) currentOnHour, (byte) currentOnMunite };
						editor.putInt(
								"TurnOffHour",
								Integer.parseInt(new DecimalFormat("00")
										.format(oneDayData[0])));
						editor.putInt(
								"TurnOffMin",
								Integer.parseInt(new DecimalFormat("00")
										.format(oneDayData[1])));
						editor.putInt(
								"TurnOnHour",
								Integer.parseInt(new DecimalFormat("00")
										.format(oneDayData[2])));
						editor.putInt(
								"TurnOnMin",
								Integer.parseInt(new DecimalFormat("00")
										.format(oneDayData[3])));
						if (name != null && !name.equals(""))
						{
							editor.putString("text", name);
						}
						editor.commit();
						// Updates the first entry of CameraMainSettingsActivity's list only when
						// day is set.
						if (day != null)
						{
							CameraMainSettingsActivity.list.get(0).setWeekDay(
									day);
						}
						MyUtils.stopLoadingDialog();
						setResult(RESULT_OK);
						finish();
						MyUtils.animationRunOut(AddEntryActivity.this);
					}
					break;
			}

		};
	};
}
