/*
 * Shows the time zones read from the bundled timeZone.csv asset as a checkable list and sends the
 * chosen one to the camera as a 32-byte command. getTimeZoneCSV first counts rows to size
 * timeZoneList, then fills it. initData turns each row into a TimeZone entry for the adapter.
 * Tapping a row moves the check mark and updates mPostition. The confirm button encodes that row
 * with getTimeDataByID, stores the index in preferences and returns to FragmentMainActivity. Both
 * back paths ask for confirmation through a two-button dialog.
 */
package com.jh08.addcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh08.adapter.TimeZoneAdapter;
import com.jh08.bean.MyCamera;
import com.jh08.bean.TimeZone;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AnimationUtils;
import com.jh08.utils.DialogUtils;
import com.jh08.utils.MyUtils;
import com.jh08.utils.SharedPreferencesUtil;
import com.tutk.IOTC.Packet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class AddCameraSetTimeZoneActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private	ImageView iv_left;
	private	ImageView iv_right; 
	private  TextView title_name;
	private	RelativeLayout title;
	
	private	ListView listView;
	private  String mDev_UID;
	private TimeZoneAdapter adapter;
	/**
	 * Backing list owned by the adapter. It is filled after the adapter is built, so the view only
	 * shows rows after notifyDataSetChanged.
	 */
	private ArrayList<TimeZone> list = new ArrayList<TimeZone>();
	/**
	 * Maps each row index to the same TimeZone object held in list, so an icon set through either
	 * collection shows up in the adapter.
	 */
	private  HashMap<Integer, TimeZone> map = new HashMap<Integer, TimeZone>();
	private	MyCamera	camera;
	private  String	nick_name;
	private  String[] timeZoneList = null;
	/**
	 * Index into timeZoneList of the selected row. It starts at 243, so that row is pre-checked,
	 * and it is the value encoded, saved and passed on as tzID.
	 */
	private  int mPostition = 243;

	/**
	 * Offset in minutes written by getTimeZonetDate and read back by getTimeDataByID, e.g. 480 for
	 * "+08:00".
	 */
	private int mtotalMinute;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_set_timezone);
		initView();
		initEvent();
		initData();
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mDev_UID	=	bundle.getString("dev_uid");
			nick_name	=	bundle.getString("nick_name");
			camera =	(MyCamera) bundle.getSerializable("camera");
		}
		
		// Must run before the loop, because timeZoneList is null until the CSV has been read.
		initTimeZone();
		for (int i = 0; i < timeZoneList.length; i++) {
			TimeZone zone = new TimeZone();
			// Only column 0 (name) and column 5 (offset text) are shown in the list. The other
			// columns are parsed again when the command is built.
			String[] temp = timeZoneList[i].split(",");
			zone.setName(temp[0]);
			zone.setOffSet(temp[5]);
			zone.setIcon(null);
			map.put(i, zone);
			list.add(zone);
		}
		
		// Checks the default row only. A row at index 243 exists only if the CSV has at least 244
		// data rows; otherwise no icon is set.
		for (int i = 0; i < map.size(); i++) {
			if (i == mPostition) {
				map.get(i).setIcon(getResources().getDrawable(R.drawable.confirm_0));
			} else {
				map.get(i).setIcon(null);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void initEvent() {
		listView.setOnItemClickListener(this);
		iv_right.setOnClickListener(this);
		iv_left.setOnClickListener(this);
		
	}

	private void initView() {
		iv_left		=	(ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.back_bac_selector);
		
		title_name	=	(TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.add_camera_set_timezone));
		title_name.setTextColor(getResources().getColor(R.color.add_camera_title_text_color));
		title_name.getPaint().setFakeBoldText(true);  // 字体加粗
		
		iv_right	=	(ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.confirm_bac_selector);
		
		title		=	(RelativeLayout) findViewById(R.id.title);
		
		listView		=	(ListView) findViewById(R.id.listView);
		adapter		=	new TimeZoneAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setSelection(mPostition);
		
	}

	@Override
	public void onClick(View v) {
		Bundle bundle	=	new Bundle();
		Intent intent	=	new Intent();
		switch (v.getId()) {
		case R.id.iv_right:
 			if (camera != null) {
				// Sends only when the index lies within the loaded rows, so timeZoneList[index] in
				// getTimeDataByID cannot go out of range.
				if (timeZoneList != null && mPostition  >= 0 && mPostition <= timeZoneList.length - 1) {
					// 通道 0，命令 2329：设置时区
					camera.sendIOCtrl(0, 2329, getTimeDataByID(camera,mPostition));
					// The preference key is the first 20 characters of the camera UID, so the UID
					// must be at least 20 long or substring throws.
					SharedPreferencesUtil.saveData(AddCameraSetTimeZoneActivity.this, camera.getUID().substring(0, 20), "mPostition", mPostition);   // 保存时区;
				}
			}
			
			// Runs even when camera is null, so the screen always returns to the main activity
			// with the current tzID.
			intent.setClass(AddCameraSetTimeZoneActivity.this, FragmentMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			bundle.putString("dev_uid", mDev_UID);
			bundle.putString("nick_name", nick_name);
			bundle.putInt("tzID", mPostition);
			intent.putExtras(bundle);
			startActivity(intent);
			
			finish();
			AnimationUtils.animationRunIn(this);
			break;
		case R.id.iv_left:
			goBack();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Exactly one row keeps the check icon, and the others are cleared before the new position
		// is stored.
		for (int i = 0; i < list.size(); i++) {
			if (i == position) {
				list.get(i).setIcon(getResources().getDrawable(R.drawable.confirm_0));
			} else {
				list.get(i).setIcon(null);
			}
		}
		mPostition = position;
		adapter.notifyDataSetChanged();
	}
	
//------------------------------------时区设置-获取时区信息--------------------------------------------

		private void initTimeZone() {
			getTimeZoneCSV();
		}

	    private void getTimeZoneCSV ()
	    {
	    	java.util.TimeZone timezone = java.util.TimeZone.getDefault();
	    	String TimeZoneName = timezone.getDisplayName(false, java.util.TimeZone.SHORT); 
           TimeZoneName = timezone.getID(); 
           
            String strfilename = "";
            String[] filename = {"timeZone.csv"};
    		// nCount holds running totals: nCount[0] is 0 and nCount[i] adds the rows of file i-1.
    		// With the single file, nCount[1] is the counted row total.
    		int[] nCount	=	new int[filename.length + 1];
    		for(int i = 1; i <= filename.length; i++)
    		{
    			strfilename = filename[i-1];
    			nCount[i]	=	getConut(strfilename,nCount[i-1]);
    		}
    		
    		// One less than the count, to leave out the header line. For example, 245 counted
    		// lines give an array of 244 entries.
    		timeZoneList = new String[nCount[filename.length] - 1];   		//  将最后一个文件取出来就等于前面的数量之和
    		for(int i = 0; i < filename.length; i++)
    		{
    			strfilename = filename[i];
    			getCSVdata(strfilename,nCount[i] - 1);
    		}
	    }
	    /**
	     * 从csv中获取数据
	     * @param sFileName
	     * @param nCount
	     */
	    private void getCSVdata(String sFileName,int nCount)
		{
			try {   
				InputStream  is =  getResources().getAssets().open(sFileName);
	            // The file is decoded as GBK here, while getConut uses the platform default
	            // charset.
	            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "GBK"));      
	            String line = null;   
	            int n	=	0;
	            int nPos	=	0;
	            
	            try {   
	                while ((line = reader.readLine()) != null) {   //循环从文件读取每一行内容
	                	String[] RowData = line.split(",");   
	                	// The first line (n == 0) is taken as the header and skipped, so data rows
	                	// fill timeZoneList from index 0.
	                	if(n > 0){
	                		// Each data row needs at least 11 comma-separated fields. A shorter
	                		// row throws ArrayIndexOutOfBoundsException, which the IOException
	                		// handlers do not catch.
	                		timeZoneList[nPos]	= RowData[0]+ "," + RowData[1] + "," + RowData[2] + "," + RowData[3] + "," +
	                				RowData[4] + "," + RowData[5] + "," + RowData[6] + ","
	                		+ RowData[7] + "," + RowData[8] + "," + RowData[9] + "," + RowData[10];
	                		       nPos ++;
	                	}
		                	
		                	n++;
		                
	                }   
	                
	            } catch (IOException e) {   
	            }finally {
	            	try {   
	            			is.close(); 
	                        reader.close();   
	                  
	                } catch (IOException e) {
	                } 
	            }
	            
	        } catch (IOException e) {   
	            e.printStackTrace();   
	        }

		}
	    /**
	     * 从csv 获取数量
	     * @param sFileName
	     * @param count
	     * @return
	     */
	    private int getConut(String sFileName,int count)
		{
			
			 // Counting starts from the running total passed in, so the result is that total plus
			 // this file's lines whose third column is not "--".
			 int cnt	=	count;
			try {   
				InputStream  is =  getResources().getAssets().open(sFileName);
	            BufferedReader reader = new BufferedReader(new InputStreamReader(is));      
	            String line = null;   
	            try {   
	                while ((line = reader.readLine()) != null) {   
	                	// A line with fewer than three comma fields throws here, and the exception
	                	// is not caught.
	                	String item = line.split(",")[2];   		//	第三列为 "--" 的行不计数
	                	if(!item.equals("--")){ 
	                		cnt ++;
	                	} 
	                }   
	            } catch (IOException e) {   
	            } finally {
	            	try {   
	            			is.close(); 
	                        reader.close();   
	                  
	                } catch (IOException e) {
	                } 
	            }
	        } catch (IOException e) {   
	            e.printStackTrace();   
	        }
		  	return cnt;
		}
	    /**
	    * 获取时区数据
	     * @param mCamera
	     * @param index
	     * @return
	     */
	    private byte[] getTimeDataByID(MyCamera mCamera,int index)
	    {
	    	// Index bytes are computed before parsing. They go to data bytes 8 to 11 as the second
	    	// half of the 8-byte timeZoneInfo block.
	    	byte[] tz	=	MyUtils.intToByteArray2(index);
	    	
	    	String[] temp	=	timeZoneList[index].split(",");
	    	
	    		// Called for its side effect on mtotalMinute, which the offset bytes below read.
	    		// The first six characters of column 5 are expected to look like "+08:00".
	    		getTimeZonetDate(temp[5].substring(0, 6));
	    	
	    	//-----------设置时区-------------------------
			byte[] data = new byte[32];
			// Packet layout: bytes 0-3 support flag, 4-7 offset minutes, 8-11 row index, 12-15
			// daylight flag (always 0), 16-23 start rule, 24-31 end rule, all ints little-endian
			// via Packet.
			byte[] isSupportTimeZone = Packet.intToByteArray_Little(mCamera.getIsSupportTimeZone());
			System.arraycopy(isSupportTimeZone, 0, data, 0, 4);
			
			byte[] timeZoneInfo = new byte[8];
			byte[] offSet = Packet.intToByteArray_Little(mtotalMinute);
			 Log.i("lee","offset:" + Packet.byteArrayToInt_Little(offSet));
			 System.arraycopy(offSet, 0, timeZoneInfo, 0, 4);
			 System.arraycopy(tz, 0, timeZoneInfo, 4, 4);
			 System.arraycopy(timeZoneInfo, 0, data, 4, 8);
			 
			 byte[] nIsSupportDaylightSavingTime =  Packet.intToByteArray_Little(0);
			 System.arraycopy(nIsSupportDaylightSavingTime, 0, data, 12, 4);
			 
			 String startRule	=	temp[7];
			 byte[] startTimeByte	=	new byte[8];
			 if((startRule != null) && (!startRule.equals(""))){
				 String[] startDataRule	=	temp[7].split(";");
				 startTimeByte[0]	=	(byte) 0;
				 startTimeByte[1]	=	(byte) 0;
				 // The rule column is split on ';' and reordered into bytes 2, 3 and 4 as fields
				 // [2], [0], [1]. Bytes 0 and 1 stay 0.
				 startTimeByte[2]	=	(byte) Integer.valueOf(startDataRule[2]).intValue();
				 startTimeByte[3]	=	(byte) Integer.valueOf(startDataRule[0]).intValue();
				 startTimeByte[4]	=	(byte) Integer.valueOf(startDataRule[1]).intValue();
			 } else {
				 startTimeByte[0]	=	0;
				 startTimeByte[1]	=	0;
				 startTimeByte[2]	=	0;
				 startTimeByte[3]	=	0;
				 startTimeByte[4]	=	0;
			 }
			
			 
			String startTime	=	temp[8];
			 if((startTime != null) && (!startTime.equals(""))){
				 String[] time	=	temp[8].split(":");
				 // The first character of the hour part is dropped. For example, a value
				 // "X02:30:00" gives hour 2, minute 30 and second 0 in bytes 5 to 7.
				 startTimeByte[5]	=	(byte) Integer.valueOf(time[0].substring(1)).intValue();
				 startTimeByte[6]	=	(byte) Integer.valueOf(time[1]).intValue();
				 startTimeByte[7]	=	(byte) Integer.valueOf(time[2]).intValue();
			 } else {
				 startTimeByte[5]	=	0;
				 startTimeByte[6]	=	0;
				 startTimeByte[7]	=	0;
			 }
			 
			 System.arraycopy(startTimeByte, 0, data, 16, 8);
			 
			 String endRule	=	temp[9];
			 byte[] endTimeByte	=	new byte[8];
			 
			 if((endRule != null)  && (!endRule.equals(""))){
				 String[] endDataRule	=	temp[9].split(";");
				 endTimeByte[0]	=	(byte) 0;
				 endTimeByte[1]	=	(byte) 0;
				 endTimeByte[2]	=	(byte) Integer.valueOf(endDataRule[2]).intValue();
				 endTimeByte[3]	=	(byte) Integer.valueOf(endDataRule[0]).intValue();
				 endTimeByte[4]	=	(byte) Integer.valueOf(endDataRule[1]).intValue();
			 } else {
				 endTimeByte[0]	=	0;
				 endTimeByte[1]	=	0;
				 endTimeByte[2]	=	0;
				 endTimeByte[3]	=	0;
				 endTimeByte[4]	=	0;
			 }
			 
			 
			 String endTime	=	temp[10];
			 if((endTime != null)  && (!endTime.equals(""))){
				 String[] time	=	temp[10].split(":");
				 endTimeByte[5]	=	(byte) Integer.valueOf(time[0].substring(1)).intValue();
				 endTimeByte[6]	=	(byte) Integer.valueOf(time[1]).intValue();
				 endTimeByte[7]	=	(byte) Integer.valueOf(time[2]).intValue();
			 } else {
				 endTimeByte[5]	=	0;
				 endTimeByte[6]	=	0;
				 endTimeByte[7]	=	0;
			 }
			 
			 // The end rule uses the same byte layout as the start rule, built from columns 9 and
			 // 10.
			 System.arraycopy(endTimeByte, 0, data, 24, 8);
			 
	    	return data;
	    }
	    /**
	     * Converts a "+HH:MM" or "-HH:MM" string into signed minutes, storing the result in
	     * mtotalMinute as well as returning it.
	     */
	    private int getTimeZonetDate (String string)
	    {	 
	    	String nTime	= string;
	    	
	    	// Example: "+05:30" gives nStart 1 and nEnd 3, so 5 * 60 + 30 = 330.
	    	if(nTime.indexOf("+") != -1)
	    	{
	    		int nStart	=	nTime.indexOf("+") + 1;
	            int nEnd	=	nTime.indexOf(":");
	            
	            int nHour   =    Integer.parseInt(nTime.substring(nStart,nEnd));
	            int nMinute =    Integer.parseInt(nTime.substring(nEnd + 1));
	            
	            mtotalMinute   =    nHour * 60 + nMinute;
	    	} else  
	    	{
	    		// Any string without '+' is treated as negative. If it has no '-' either, nStart
	    		// is 0 and the whole prefix before ':' is parsed as the hour.
	    		int nStart	=	nTime.indexOf("-") + 1;
	            int nEnd	=	nTime.indexOf(":");
	            
	            int nHour   =    Integer.parseInt(nTime.substring(nStart,nEnd));
	            int nMinute =    Integer.parseInt(nTime.substring(nEnd + 1));
	            
	            // Example: "-03:30" gives -180 - 30 = -210. Both parts are subtracted so the
	            // minutes share the hour's sign.
	            mtotalMinute   =    nHour *(-60) - nMinute;
	    	}
	        
	         
	        return mtotalMinute;
	    }
	    
//------------------------------------时区设置-获取时区信息--------------------------------------------

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so it always shows the confirm dialog instead of closing the
		// activity directly.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 返回键：返回前一个页面
	 */
	private void goBack() {
		// The first button only closes the dialog. The second returns to the main activity with
		// dev_uid and nick_name but no tzID, so the camera is sent nothing.
		DialogUtils.creatDialog_twoButton(this, getResources().getString(R.string.add_camera_back_dialog_text),
				getResources().getString(R.string.add_camera_back_diaolg_wait), 
				getResources().getString(R.string.add_camera_back_diaolg_exit),
				new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils.stopDialog_twoButton();
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils.stopDialog_twoButton();
				Intent intent = new Intent();
				intent.setClass(AddCameraSetTimeZoneActivity.this, FragmentMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				
				Bundle bundle   =   new Bundle();
	            bundle.putString("dev_uid", mDev_UID);
	            bundle.putString("nick_name", nick_name);
	            intent.putExtras(bundle);
	            startActivity(intent);
				
				finish();
				AnimationUtils.animationRunOut(AddCameraSetTimeZoneActivity.this);
				
			}
		});
	}
}
