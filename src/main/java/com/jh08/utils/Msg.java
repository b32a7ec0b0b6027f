/*
 * Holds only int constants, with no methods or state, in separate value groups: Dropbox upload
 * types 0 to 2, negative error and status codes, positive codes 99 to 191 named as request,
 * intent, tip and status codes, and hexadecimal IOTYPE command codes in request and response
 * pairs. Groups reuse values: OK and AVIOTC_DROPBOX_UPLOADTYPE_ALARM_JPEG are both 1, and UN_BIND
 * and AVIOTC_DROPBOX_UPLOADTYPE_OFF are both 0. A value therefore only has meaning next to the
 * group it is compared with.
 */
package com.jh08.utils;

public class Msg {
	/**
	 * The three upload types run 0, 1, 2, and an int field left at Java's zero default equals OFF.
	 */
	public static final int AVIOTC_DROPBOX_UPLOADTYPE_OFF = 0;
	public static final int AVIOTC_DROPBOX_UPLOADTYPE_ALARM_JPEG =1;
	public static final int AVIOTC_DROPBOX_UPLOADTYPE_ALARM_AVI =2;
	
	//error
	public static final int ERROR_PARAMS = -1;
	/**
	 * The negative group counts down from ERROR_PARAMS at -1 but skips -8 and -11 to -18, while
	 * the handler codes below use -19 to -21. The taken values are -1 to -7, -9, -10 and -19 to
	 * -48, so a new negative code needs to start at -49 to stay unique.
	 */
	public static final int ERROR_OPT_DATA = -2;
	public static final int ERROR_EMAIL_REGISTERED = -3;
	public static final int ERROR_EMAIL_NOT_VALID  = -4;
	public static final int ERROR_UID_BIND = -5;
	public static final int ERROR_UNKNOW = -6;
	public static final int ERROR_SERVER = -7;
	public static final int ERROR_EMAIL_UNREGISTER = -9;
	public static final int ERROR_PASSWD_NOT_RIGHT = -10;
	public static final int ERROR_SET_WIFI_PASSWD_NULL  =-22;
	public static final int ERROR_SET_WIFI_PASSWD_LENGTH_NOT_RIGHT  =-23;
	/**
	 * From here the negative group also holds progress and success states such as
	 * SET_WIFI_CAMERA_RECONNECT_SUCCESS (-25) and BIND_DEVICE_SUCCESS (-31), so a negative value
	 * by itself does not signal failure.
	 */
	public static final int SET_WIFI_START_RECONNECT_THREAD  =-24;
	public static final int SET_WIFI_CAMERA_RECONNECT_SUCCESS  =-25;
	public static final int SET_CAMERA_WIFI_FAIL = -26;
	public static final int GET_CAMERA_WIFI_LIST_TIME_OUT = -27;
	public static final int CONNECT_CAMERA_AP_TIME_OUT = -28;
	public static final int LIVE_VIEW_SPEAK_PER_TIME = -29;
	public static final int STS_SNAPSHOT_SCANED = -30;
	public static final int BIND_DEVICE_SUCCESS = -31;
	public static final int BIND_DEVICE_FAIL = -32;
	public static final int DEBING_DEVICE_SUCCESS = -33;
	public static final int DEBING_DEVICE_FAIL = -34;
	public static final int DEVICE_BINDED = -35;
	public static final int DEVICE_UNBIND = -36;
	public static final int BIND = -37;
	public static final int ERROR_SET_WIFI_PASSWD_NOT_RIGHT  = -38;
	public static final int CAMERA_IS_OFFLINE = -39;
	public static final int CAMERA_IS_CONNECTING = -40;
	public static final int RECONNECT_CAMERA_SUCCES = -41;
	public static final int OPEN_WIFI_SUCCESS = -42;
	public static final int GET_WIFI_LIST_TIME_OUT = -43;
	public static final int SET_CAMERA_WIFI  = -44;
	public static final int TIME_OUT  =-45;
	/**
	 * CAMERA_PASSWORD_ERROR1 is -46 while CAMERA_PASSWORD_ERROR further down is 132, so a
	 * comparison against one name never matches the other.
	 */
	public static final int CAMERA_PASSWORD_ERROR1  =-46;
	public static final int CHEKC_CAMERA_PASS  = -47;
	public static final int CHECK_CAMERA_RECONNECT_TIME  = -48;
	
	
	/**
	 * The positive codes from here to UPDATA_STATE are declared out of numeric order, yet together
	 * they fill every integer from 99 to 191 exactly once. The 169 here fills the gap between
	 * SHARE_TO_OK (168) and SHARE_FROM_DELETE_OK (170), and the next free value in this group is
	 * 192.
	 */
	public static final int CLOSE_RECORDING_FOR_FORMAT  = 169;//关闭定时录像录影，来进行格式化sd卡
	public static final int FORMAT_TFCARD_TIME_OUT  = 191;
	public static final int RESTORE_TIME_OUT  = 189;//恢复出厂设置
	public static final int NETWORK_ERROR  = 188;//网络错误
	public static final int LOW_VESION_TIP  = 187;
	public static final int SHOW_DIALOG  = 186;
	public static final int TFCARD_NOT_SUPPORT   = 185;
	public static final int REQUEST_CODE_FTPUPLOAD_ACCESSIBILITY   = 184;
	public static final int REQUEST_CODE_FTPUPLOAD_SET   = 182;
	public static final int REQUEST_CODE_IMAGEFLIP   = 181;
	/**
	 * MESSAGE_SHOW_DIALOG is 183 and SHOW_DIALOG is 186; despite the similar names they are
	 * different values.
	 */
	public static final int  MESSAGE_SHOW_DIALOG= 183;//显示提示框
	//handler
	public static final int HANDLER_INTENT_ADDCAM_LIST_NOT_NULL_1 = -19;
	public static final int HANDLER_INTENT_ADDCAM_LIST_NOT_NULL = -20;
	
	public static final int  HANDLER_INTENT_DISMISS_DIALOG= -21;
	
	//success
		public static final int OK = 1;
		/**
		 * OK is 1 and UN_BIND is 0 here, while MsgV2.OK is 0, so 0 means UN_BIND in one class and
		 * OK in the other. A result code has to be compared with the constants of the class whose
		 * codes produced it.
		 */
		public static final int UN_BIND = 0;
	public static final int REQUEST_CODE_SIM_SETTING  = 99;
	public static final int INTENT_NIGHTVISION_ACTIVITY  = 100;
	public static final int INTENT_TIMEZONE_ADDENT_ACTIVITY  = 101;
	public static final int INTENT_TIMEZONE_CAMDET_ACTIVITY  = 102;
	
	public static final int CONNECT_WIFI_AP  = 103;
	public static final int SEARCH_CAMERA_UID = 104;
	public static final int GET_CAMERA_WIFI  = 105;
	public static final int CAMERA_EXIST  = 106;
	public static final int REQUEST_CODE_CAMERA_VIEW  = 107;
	public static final int REQUEST_CODE_CAMERA_SETTING  = 108;
	public static final int REQUEST_CODE_CAMERA_MAIN_SETTING  = 109;
	public static final int REQUEST_CODE_CAMERA_SCHEDULE  = 110;
	
	public static final int REQUEST_CODE_ALERT_SCHEDULE  = 111;
	public static final int REQUEST_CODE_CAMERA_DETAILS  = 112;
	public static final int REQUEST_CODE_ALERT_SETTING  = 113;
	public static final int IPCAM_CAN_UPDATA  = 114;
	public static final int IPCAM_NO_UPDATA  = 115;
	public static final int TIP_IPCAM_UPDATA  = 116;
	public static final int IPCAM_START_UPDATA  = 117;
	public static final int SET_CAMERA_RECONNECT_SUCCESS  = 118;
	public static final int SET_CAMERA_RECONNECT_FAIL  = 119;
	public static final int REQUEST_CODE_DROPBOX_SETTINGS  = 120;
	public static final int  INTENT_VIDEOQUALITY_ACTIVITY = 121;
	public static final int  REQUEST_CODE_NOTIFICATION_ACTIVITY = 122;
	public static final int  REQUEST_CODE_RECORDING_ACTIVITY = 123;
	public static final int CAMERA_NO_TFCARD  = 124;
	public static final int REQUEST_CODE_TABMAIN_ACTIVITY  = 125;
	public static final int REQUEST_CODE_EVENT_DETAIL  = 126;
	public static final int TIPS_NO_CONNECT_CAMERA  = 127;
	public static final int TIPS_NO_UID  = 128;
	public static final int TIPS_UID_LENGTH_ERROR  = 129;
	public static final int TIPS_NO_PASSWORD  = 130;
	public static final int START_GET_CAMERA_WIFILIST  = 131;
	public static final int CAMERA_PASSWORD_ERROR  = 132;
	public static final int TIPS_INPUT_WIFI_SSID  = 133;
	public static final int TIPS_INPUT_WIFI_SPASSWORD  = 134;
	public static final int VIEW_DISS_AUTO  = 135;
	public static final int INPUT_PASSWORD  = 136;
	public static final int GET_TIMEOUT  = 137;
	public static final int SHOW_LISTVIEW  = 138;
	public static final int GET_VERSION  = 139;
	public static final int GET_APK  = 140;
	public static final int NO_UPDATE_APK  = 141;
	public static final int DIALOG_DISSMISS_TIMEOUT  = 142;
	public static final int MOBILE_PHONE_CONNECTION_WIFI_FAILED  = 143;//手机连接无线失败
	public static final int WIFI_CONNECT_FAILED  = 144;
	public static final int NETWORK_NEVER  = 145;//没有连接网络
	/**
	 * NO_NETWORK (147) carries the same note as NETWORK_NEVER (145) but is a distinct value, and
	 * NETWORK_OTHER (146) is declared after it although it is lower.
	 */
	public static final int NO_NETWORK  = 147;//没有连接网络
	public static final int NETWORK_OTHER  = 146;//网络
	public static final int NO_RECORD  = 148;//没有录像
	public static final int NO_UPDATE_TIPS  = 149;
	public static final int LOADE_FAILED  = 150;
	public static final int IPCAM_START_UPDATA_TIPS  = 151;
	public static final int IPCAM_UPDATA_TIMEOUT  = 152;
	public static final int REQUEST_CODE_FIRMWARE_UPDATE  = 153;
	public static final int IPCAM_UPDATA_SUCCEED  = 154;
	public static final int RECONNECT_CAMERA_FAILED  = 155;
	public static final int TIPS_SELECT_WIFI_SSID  = 156;//选择wifi名称
	public static final int REGET_EMAIL_VALIDATE  = 157;//重新获取邮箱验证
	public static final int INTENT_CAMERA_DETAILS_ACTIVITY  = 158;
	public static final int NO_NIGHT_VERSION  = 159;
	public static final int TIME_SYNC_SUCCEED  = 160;
	public static final int DROPBOX_UPLOAD_SUCCEED  = 161;//上传到dropbox成功
	public static final int START_FORMAT_TFCARD  = 162;//开始格式化sd卡
	public static final int SHARE_TO_DELETE_OK  = 163;//分享给别人删除成功
	public static final int SHARE_EMAIL_NOT_NULL  = 164;//分享emial不能为空
	public static final int SHARE_EMAIL_INVALID  = 165;//invalid emial
	public static final int DELETE_TIME_OUT_SHARE_TO  = 166;
	public static final int SHARE_FROM_OK  = 167;//分享给我成功
	public static final int SHARE_TO_OK  = 168;//分享给自己成功
	public static final int SHARE_FROM_DELETE_OK  = 170;
	public static final int DELETE_TIME_OUT_SHARE_FROM  = 171;
	public static final int RELTIME_VIDEO_TIP  = 172;
	public static final int SHARE_EMAIL_TO_MYSELF  = 173;
	public static final int FOUND_WIFI  = 174;
	public static final int NO_FOUND_WIFI  = 175;
	public static final int FOUND_CAMERA  = 176;
	public static final int NO_FOUND_CAMERA  = 177;
	public static final int START_TIME  = 178;//开始
	public static final int WRONG_PASSWORD  = 179;//wifi密码错误
	public static final int SET_TIMEOUT  = 180;
	public static final int UPDATA_STATE  = 190;//正在升级
	
	//add_433
		public static final int	IOTYPE_USER_IPCAM_ADD_433_DEVICE_REQ      	  = 0x921;
		/**
		 * The 433 codes pair each request with a response one higher: add is 0x921 and 0x922 (2337
		 * and 2338), delete is 0x923 and 0x924, and list is 0x925 and 0x926. The add response name
		 * begins OTYPE_ rather than IOTYPE_, so a search for IOTYPE_USER_IPCAM_ADD_433 finds only
		 * the request.
		 */
		public static final int	OTYPE_USER_IPCAM_ADD_433_DEVICE_RESP      	  = 0x922;
		
		public static final int	IOTYPE_USER_IPCAM_LIST_433_DEVICE_REQ     	= 0x925;
		public static final int	IOTYPE_USER_IPCAM_LIST_433_DEVICE_RESP     	= 0x926;
		
		public static final int	IOTYPE_USER_IPCAM_DEL_433_DEVICE_REQ      	  = 0x923;
		public static final int	IOTYPE_USER_IPCAM_DEL_433_DEVICE_RESP      	  = 0x924;
		
		
	/**
	 * Throughout the IOTYPE constants, wherever a _REQ and a _RESP share one operation name, the
	 * response is the request plus one. For example, SETVOLUMEALARM is 0x813 (2067) and 0x814
	 * (2068), and the leading zeros in 0x00000813 do not change the value.
	 */
	public static final int	IOTYPE_USER_IPCAM_SETVOLUMEALARM_REQ       = 0x00000813;
    public static final int	IOTYPE_USER_IPCAM_SETVOLUMEALARM_RESP      = 0x00000814;
    public static final int	IOTYPE_USER_IPCAM_GETVOLUMEALARM_REQ       = 0x00000815;
	public static final int	IOTYPE_USER_IPCAM_GETVOLUMEALARM_RESP      = 0x00000816;
   //存放报警记录到FTP Server
    public static final int IOTYPE_USER_IPCAM_SET_FTP_INFO_REQ       = 0x00000907;  
    public static final int IOTYPE_USER_IPCAM_SET_FTP_INFO_RESP      = 0x00000908; 
 //存放报警记录到DropBox Server
    public static final int	IOTYPE_USER_IPCAM_GET_SAVE_DROPBOX_RESP   = 0x00000501; 	
    /**
     * SET_SAVE_DROPBOX_REQ at 0x502 and GET_SAVE_DROPBOX_RESP at 0x501 name different operations,
     * so they are not a request and response pair. The set request with a matching response is the
     * REQ2 and RESP2 pair at 0x951 and 0x952.
     */
    public static final int IOTYPE_USER_IPCAM_SET_SAVE_DROPBOX_REQ    = 0x00000502; 
	public static final int IOTYPE_USER_IPCAM_SET_SAVE_DROPBOX_REQ2 = 0x00000951; 
	public static final int IOTYPE_USER_IPCAM_SET_SAVE_DROPBOX_RESP2 = 0x00000952; 
    public static final int IOTYPE_USER_IPCAM_SET_DROPBOX_UPLOAD_REQ = 0x00000795;
    public static final int IOTYPE_USER_IPCAM_SET_DROPBOX_UPLOAD_RESP = 0x00000796;
	
	 /**
	  * Numerically, the timezone REQ2 codes run GET (0x917 and 0x918) before SET (0x919 and
	  * 0x920), though SET is declared first.
	  */
	 public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ2 = 0x00000919; 
     public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP2 = 0x00000920; 
     public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ2 = 0x00000917; 
     public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP2 = 0x00000918; 
    public static final int	IOTYPE_USER_IPCAM_SET_RECORD_QUALITY_REQ = 0x00000817;
    public static final int	IOTYPE_USER_IPCAM_SET_RECORD_QUALITY_RESP = 0x00000818;
	public static final int	IOTYPE_USER_IPCAM_GET_RECORD_QUALITY_REQ = 0x00000819;
    public static final int	IOTYPE_USER_IPCAM_GET_RECORD_QUALITY_RESP  = 0x00000820;
    public static final int	IOTYPE_USER_IPCAM_GET_SYS_INFO_REQ = 0x00000821;
    public static final int	IOTYPE_USER_IPCAM_GET_SYS_INFO_RESP = 0x00000822;
    public static final int	IOTYPE_USER_IPCAM_SET_ALARM_TIME_INFO_REQ = 0x00000801;
    public static final int	IOTYPE_USER_IPCAM_SET_ALARM_TIME_INFO_RESP = 0x00000802;
    public static final int	IOTYPE_USER_IPCAM_SET_LED_STATUS_REQ = 0x00000809;

 // 写入时间信息
    public static final int	IOTYPE_USER_IPCAM_SET_TIME_REQ = 0x00000785;  
    public static final int	IOTYPE_USER_IPCAM_SET_TIME_RESP = 0x00000786; 

    public static final int	IOTYPE_USER_IPCAM_SET_SYS_PARAMS_REQ = 0x00000843;
    public static final int	IOTYPE_USER_IPCAM_SET_SYS_PARAMS_RESP = 0x00000844;
    public static final int	IOTYPE_USER_IPCAM_GET_SYS_PARAMS_REQ = 0x00000841;
    public static final int	IOTYPE_USER_IPCAM_GET_SYS_PARAMS_RESP = 0x00000842;

    public static final int	IOTYPE_USER_IPCAM_SET_NOTIFY_MODE_REQ = 0x00000849;
    public static final int	IOTYPE_USER_IPCAM_SET_NOTIFY_MODE_RESP = 0x00000850;

    public static final int	IOTYPE_USER_IPCAM_SET_VIDEO_CAPTURE_REQ = 0x00000827;
    public static final int	IOTYPE_USER_IPCAM_SET_VIDEO_CAPTURE_RESP = 0x00000828;

    public static final int	IOTYPE_USER_IPCAM_SET_MIC_ENABLE_REQ = 0x00000861;
    public static final int	IOTYPE_USER_IPCAM_SET_VOLUMT_REQ = 0x00000839;
	// 上传
    public static final int	IOTYPE_USER_IPCAM_MANUAL_UPGRADE_REQ = 0x00000781;
    public static final int	IOTYPE_USER_IPCAM_MANUAL_UPGRADE_RESP = 0x00000782;
	// 重启
    public static final int	IOTYPE_USER_IPCAM_RESTART_CAMERA_REQ = 0x00000787;
    public static final int	IOTYPE_USER_IPCAM_RESTART_CAMERA_RESP = 0x00000788;

    public static final int	IOTYPE_USER_IPCAM_RECEIVER_REPORT_REQ = 0x00000791;

    public static final int IOTYPE_USER_IPCAM_SET_ALARM_ENABLE_REQ = 0x00000831;
    public static final int IOTYPE_USER_IPCAM_SET_ALARM_ENABLE_RESP = 0x00000832;
    public static final int IOTYPE_USER_IPCAM_GET_ALARM_ENABLE_REQ = 0x00000829;
    public static final int IOTYPE_USER_IPCAM_GET_ALARM_ENABLE_RESP = 0x00000830;
	// sd录像
    public static final int IOTYPE_USER_IPCAM_LISTVIDEORECORD_REQ = 0x00000867;
    public static final int IOTYPE_USER_IPCAM_LISTVIDEORECORD_RESP = 0x00000868;
	
	public static final int IOTYPE_USER_IPCAM_SET_NIGHT_VISION_ENABLE_REQ = 0x00000835;
	public static final int IOTYPE_USER_IPCAM_GET_NOTIFY_MODE_RESP = 0x00000848;

	//wps_pbc
	public static final int IOTYPE_USER_IPCAM_SET_WPS_PBC_REQ = 0x00000811;
    public static final int IOTYPE_USER_IPCAM_SET_WPS_PBC_RESP = 0x00000812;
	
	
	public static final int IOTYPE_USER_IPCAM_GET_TIME_REQ = 0x00000857;  
    public static final int IOTYPE_USER_IPCAM_GET_TIME_RESP = 0x00000858;
	
	/**
	 * Together with GET_TIME above and the snapshot pair below, these fill 0x851 to 0x858 in
	 * consecutive request and response pairs.
	 */
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ2 = 0x00000851;
    public static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP2 = 0x00000852;
	public static final int IOTYPE_USER_IPCAM_LISTVIDEOCAPTURE_REQ = 0x00000853;
    public static final int IOTYPE_USER_IPCAM_LISTVIDEOCAPTURE_RESP = 0x00000854;
	
	public static final int IOTYPE_USER_IPCAM_GET_SNAP_PICTURE_REQ2 = 0x00000855;  
    public static final int IOTYPE_USER_IPCAM_GET_SNAP_PICTURE_RESP2 = 0x00000856; 
	
	//时间轴
   public static final int	IOTYPE_USER_IPCAM_GET_TIMELINE_INFO_REQ = 0x00000895; 
   /**
    * The timeline codes take four consecutive values: info request 0x895 and response 0x896, then
    * point request 0x897 and response 0x898.
    */
   public static final int	IOTYPE_USER_IPCAM_GET_TIMELINE_INFO_RESP = 0x00000896; 
   public static final int	IOTYPE_USER_IPCAM_SET_TIMELINE_POINT_REQ = 0x00000897; 
   public static final int	IOTYPE_USER_IPCAM_SET_TIMELINE_POINT_RESP = 0x00000898; 
}
