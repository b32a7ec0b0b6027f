/*
 * Shows a camera's alarm events and all-day recordings as per-day lists, with a calendar popup to
 * pick the day and a menu popup to switch between the two kinds. On creation it finds the camera
 * in FragmentMainActivity.CameraList by UID, registers as its IOTC listener and sends an
 * event-list request; every IOTC callback is repackaged as a Message for handler1, which parses
 * the binary event records into the static list. getAllData turns list into MediasData entries
 * with day keys, initData(0) groups them newest day first into mediaList or allDayVideoList, and
 * the fill methods bind one day's slice to one of two ListViews through MyAlarmAdapter. Thumbnails
 * are downloaded by the camera into per-UID folders under DCIM/Thumbnail and matched to rows by an
 * index prefix; tapping a row that has a recording opens PlaybackActivity. Delayed runnables on
 * handler1 serve as timeouts, watchdogs and redraws, and onDestroy removes all of them.
 */
package com.jh08.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh08.bean.Config;
import com.jh08.bean.MediasData;
import com.jh08.bean.MyCamera;
import com.jh08.media.calendar.CalendarCard;
import com.jh08.media.calendar.CalendarViewAdapter;
import com.jh08.media.calendar.CustomDate;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.PlaybackActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.oem_11.activity.TabMainActivity;
import com.jh08.utils.DateUtils;
import com.jh08.utils.MyUtils;
import com.jh08.utils.NetworkUtil;
import com.jh08.utils.SharedPreUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 消息中心界面
 */
public class MessageFragment extends Fragment implements CalendarCard.OnCellClickListener,
        IRegisterIOTCListener {
    /**
     * Message code that handler1 treats as a request to close the loading dialog.
     */
    public static final int CLOSE_DIALOGING = 1000;
    /**
     * Raw event records of the latest reply, sorted ascending by time; static, so every instance
     * shares it, and wrapped synchronized. getAllData reads it, and initData(0) and the timeout
     * paths clear it.
     */
    public static List<EventInfo> list = Collections.synchronizedList(new ArrayList<EventInfo>());
    public String images_path;
    /**
     * Host activity, set in onAttach; supplies the start bundle, the toolbar edit icon and the
     * Context for dialogs, toasts and preferences.
     */
    TabMainActivity mTabMainActivity;
    /**
     * Preferences file jimiLivePro_alarm, written by saveMediaListToSp with Time_HMS keys mapping
     * to picture indexes.
     */
    private SharedPreferences alarmSp;
    /**
     * Camera whose UID equals mDevUID, found in initData(); all requests, thumbnail downloads and
     * listener registration go through it.
     */
    private MyCamera mCamera;
    private String mDevUID;
    /**
     * Passed to playback as dev_uuid; mDevUID is the one used to find the camera.
     */
    private String mDevUUID;
    /**
     * Channel sent in every event-list and snapshot request, and passed to playback.
     */
    private int mCameraChannel;
    /**
     * Viewer account and password from the bundle, passed on to PlaybackActivity.
     */
    private String view_acc, view_pwd;

    private ViewPager mViewPager;

    private ImageButton preImgBtn, nextImgBtn;
    private TextView monthText;
    private CalendarCard[] mShowViews;

    private CalendarViewAdapter<CalendarCard> calendarViewAdapter;
    private PopupWindow calendarPopupWindow;
    /**
     * Last day cell tapped in the calendar; handed to new CalendarCards so the selection survives
     * a rebuild, and used by the pull-to-refresh path to recover the year.
     */
    private CalendarCard.Cell mClickCell;

    private PopupWindow popupWindow;
    private View popupWindowView;
    private ImageView iv_left_arrow_1, iv_left_arrow_2;
    private TextView tv_call_video, tv_alldata_video;
    private Button btn_time, btn_callpolice;

    /**
     * Alarm list with a pull-down refresh header; mPullRefreshListView_2 is the plain list for
     * all-day recordings. The fill methods show at most one of the two, otherwise ll_emptydata.
     */
    private PullToRefreshListView mPullRefreshListView_1;
    private ListView mPullRefreshListView_2;
    /**
     * alarmAdapter feeds the alarm list and alarmAdapter2 the all-day list; both are recreated or
     * have dataList swapped when the day or mode changes.
     */
    private MyAlarmAdapter alarmAdapter, alarmAdapter2;

    private LinearLayout ll_call_video, ll_alldate_video, ll_emptydata;
    /**
     * Pager page currently shown; starts at the same 498 that setViewPager selects, so
     * measureDirection compares the next page against it.
     */
    private int mCurrentIndex = 498;
    private SildeDirection mDirection = SildeDirection.NO_SILDE;
    /**
     * Set once a 2130 reply has been handled or found null, so later replies of the same search
     * are dropped; only a pull-to-refresh (freshid 0) clears it again.
     */
    private boolean isTimeout = false;

    /**
     * True while an event search is outstanding; 2130 replies are parsed only when it is true, and
     * a reply with end flag 1 clears it.
     */
    private Boolean mIsSearchingEvent = false;

    /**
     * MediasData built from list by getAllData; initData(flags) groups it by day, month or year.
     */
    private ArrayList<MediasData> list_alarm = new ArrayList<MediasData>();
    public String mConnStatus = "";
    public String dev_nickname = "";
    /**
     * Offset string from the bundle, passed to DateUtils and STimeDay.getTimeInMillis2 for time
     * conversion and on to playback.
     */
    public String currentOffset = "";
    /**
     * Read from the start bundle; the value 108 selects the millisecond-based time conversion for
     * all-day records in getAllData.
     */
    public int platform = -1;
    /**
     * Channel that the 2134 thumbnail reply started for downloading, or -1 when none; each stop
     * site stops the download and the channel, then resets it to -1.
     */
    private int downloadChannel = -1;
    RandomAccessFile raf = null;
    private boolean isfirst = true;
    /**
     * Scratch lists for initData: list_times holds one key per entry, newList_times the distinct
     * keys newest first, temp_list the reversal buffer.
     */
    private ArrayList<String> list_times = new ArrayList<String>();
    private ArrayList<MediasData> list_days;
    private ArrayList<String> newList_times = new ArrayList<String>();
    private ArrayList<String> temp_list = new ArrayList<String>();
    /**
     * Alarm entries of all days, newest day first; filled by initData(0) while isAllDayVideo is
     * false.
     */
    private ArrayList<MediasData> mediaList = new ArrayList<MediasData>();
    /**
     * All-day recording entries, filled by initData(0) while isAllDayVideo is true.
     */
    private ArrayList<MediasData> allDayVideoList = new ArrayList<MediasData>();
    /**
     * Maps each day, month or year key to its entries during initData.
     */
    private HashMap<String, ArrayList<MediasData>> map_all = new HashMap<String, ArrayList<MediasData>>();
    /**
     * Position of each key in newList_times mapped to the number of entries that share that key.
     */
    private HashMap<Integer, Integer> headCountList = new HashMap<Integer, Integer>();
    /**
     * While above zero, each row tap only decrements it instead of opening playback.
     */
    private int selectID = 0;
    private final int FILL_DATA = 1001;
    private final int FILL_DATA_0 = 1002;
    private Map<String, String> thumbnailUrlMap = new HashMap<String, String>();
    /**
     * True only while handler1 processes a 2152 reply, so getAllData and initData(0) route the
     * data to the all-day structures.
     */
    private boolean isAllDayVideo = false;
    private boolean isFirstRequestAlldate = true;
    /**
     * Preferences file alarmInfo; initData(0) stores every alarm entry's file name in it as both
     * key and value.
     */
    private SharedPreferences sp;

    /**
     * Also decides which thumbnail path MyAlarmAdapter uses and which list the date filter works
     * on.
     */
    private boolean isCallInfo = true; //是否是报警事件
    /**
     * -1 for normal loads, 0 while a pull-to-refresh is pending; the 2130 handler picks its refill
     * path by it and the 8 s watchdog resets it.
     */
    private int freshid = -1;
    /**
     * Set by refreshFillListView; the watchdog posted in onRefresh completes the refresh itself
     * only while this is still false.
     */
    private boolean REFRESH_SUCCESS = false;
    RelativeLayout alarmTitle;
    RelativeLayout timeTitle;
    private RotateAnimation loadingAnimation;

    public int mSelectedChannel;
    public int version;

    /**
     * Posted for 15 s on the first onCreateView; if no 2130 reply removes it first, it empties
     * list and sends -45 so the timeout toast and the empty view appear.
     */
    private Runnable sendIoTimeout = new Runnable() {

        @Override
        public void run() {
            list.clear();
            Message m = handler1.obtainMessage();
            m.what = -45;
            handler1.sendMessage(m);
        }
    };

    private boolean hasFreshed = false; // 是否刷新过数据
    private Map<String, String> fileMap = new HashMap<String, String>();
    /**
     * Set true by requestFullData and cleared when a 2152 reply of at least 12 bytes arrives; its
     * 15 s watchdog reports a timeout only while it is still true.
     */
    private boolean fulldaytimeout = true;
    /**
     * Runs every camera callback on the thread that created the fragment: receiveIOCtrlData puts
     * the reply bytes under "data" with the IOCTRL type as what, while channel and session
     * callbacks send their result codes. Its own delayed runnables for timeouts and redraws share
     * the same queue.
     */
    private Handler handler1 = new Handler() {

        public void handleMessage(Message msg) {
            // Messages from receiveSessionInfo and local sends carry no bytes, so data is null for
            // them.
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("data");
            int sessionChannel = bundle.getInt("sessionChannel");
            int end = 0;
            int cnt = 0;
            switch (msg.what) {
                case CLOSE_DIALOGING:
                    MyUtils.stopLoadingDialog();
                    break;
                case 2130: // 报警事件列表返回
                    // A reply arrived, so the 15 s no-reply timeout is cancelled.
                    handler1.removeCallbacks(sendIoTimeout);
                    // A pull-to-refresh starts a new search, so the flag that blocks repeated
                    // replies is cleared first.
                    if (freshid == 0) {// 下拉刷新
                        isTimeout = false;
                    }
                    // A null payload, or a reply after the search was already handled, only clears
                    // list and closes the dialog; isTimeout stays true.
                    if (data == null || isTimeout) {// 防止多次返回
                        isTimeout = true;
                        list.clear();
                        MyUtils.stopLoadingDialog();
                        break;
                    }

                    // Reply layout: byte 9 is the end flag, byte 10 the record count, and records
                    // start at byte 12, each SAvEvent.getTotalSize() bytes long.
                    if (!isTimeout && data.length >= 12
                            && mIsSearchingEvent == true) {
                        end = data[9];
                        // The count is a signed byte, so values above 127 read as negative and
                        // take the empty branch.
                        cnt = data[10];
                        list.clear();
                        if (cnt > 0) {

                            // Marks the search handled so a second reply is ignored.
                            isTimeout = true;
                            byte[] tmp;
                            int pos = 12;
                            int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
                            // Caps the count by the bytes actually present: with 60 bytes and
                            // 12-byte records, (60 - 12) / 12 = 4, so a claimed count of 10 reads
                            // only 4 records.
                            cnt = Math.min(cnt, (data.length - pos) / size);
                            for (int i = 0; i < cnt; ++i) {
                                tmp = new byte[8];
                                // Each record starts with 8 bytes of STimeDay, followed by the
                                // event type byte, the status byte and a little-endian short
                                // index.
                                System.arraycopy(data, i * size + pos, tmp, 0, 8);
                                AVIOCTRLDEFs.STimeDay time = new AVIOCTRLDEFs.STimeDay(tmp);
                                byte event = (byte) (data[i * size + pos + 8]);
                                byte status = (byte) (data[i * size + pos + 9]);
                                short millis = Packet.byteArrayToShort_Little(data, i * size + pos + 10);
                                // The index becomes the 4-digit text used to match thumbnail
                                // files, e.g. 7 becomes "0007".
                                String index = shortformat(millis);

                                list.add(new EventInfo(event, time, status,
                                        false, index));
                            }


                            // Orders by EventTime millis ascending: 1 when the first is later, -1
                            // when earlier, 0 when equal.
                            Comparator comp = new Comparator() {
                                public int compare(Object object1, Object object2) {
                                    EventInfo p1 = (EventInfo) object1;
                                    EventInfo p2 = (EventInfo) object2;
                                    int result = 0;
                                    if (p1.EventTime.getTimeInMillis() > p2.EventTime
                                            .getTimeInMillis()) {
                                        result = 1;
                                    } else if (p1.EventTime.getTimeInMillis() != p2.EventTime
                                            .getTimeInMillis()) {
                                        if (p1.EventTime.getTimeInMillis() < p2.EventTime
                                                .getTimeInMillis()) {
                                            result = -1;
                                        }
                                    }
                                    return result;
                                }
                            };// 排序逻辑
                            // Ascending order here is what lets initData(0), walking backwards,
                            // put the newest entries of each day first.
                            Collections.sort(list, comp);
                            if (list != null && list.size() > 0) {
                                // Builds list_alarm, then groups it into mediaList; initData(0)
                                // also empties list.
                                getAllData();
                                initData(0);
                                // Initial load: today's rows are drawn one second later.
                                if (freshid == -1) {
                                    handler1.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            fillmListView();
                                        }
                                    }, 1000);

                                } else if (freshid == 0) {// 下拉刷新

                                    freshid = -1;
                                    // btn_time holds MM-dd. Removing the dash and prefixing the
                                    // year of the day picked in the calendar (the current year
                                    // when btn_time shows another day) gives the yyyyMMdd key that
                                    // selectDateFromMediaList compares, so "03-07" becomes year +
                                    // "0307".
                                    String refreshTime = btn_time.getText().toString().trim().replace("-", "");
                                    String year = mClickCell != null && refreshTime.equals(String.format("%02d%02d", mClickCell.date.month, mClickCell.date.day)) ? String.valueOf(mClickCell.date.year) : new SimpleDateFormat("yyyy").format(new Date());
                                    ArrayList<MediasData> arrayList = selectDateFromMediaList(year + refreshTime);
                                    // Shows the refreshed entries of that day and ends the
                                    // pull-to-refresh animation.
                                    refreshFillListView(arrayList);
                                }

                            }

                        } else {
                            // No records: show the empty view and stop waiting for further
                            // replies.
                            list.clear();
                            isTimeout = true;
                            ll_emptydata.setVisibility(View.VISIBLE);
                            MyUtils.stopLoadingDialog();
                        }

                        // End flag 1 marks the last reply of the search.
                        if (end == 1) {
                            mIsSearchingEvent = false;
                            MyUtils.stopLoadingDialog();

                        }
                    }
                    break;

                case 2152: // 全天录像列表返回
                    // Held true for the whole case so getAllData and initData(0) fill
                    // allDayVideoList and hasDataDayList_allDay; reset at the end of the case.
                    isAllDayVideo = true;
                    /**
                     * 获取全天录像文件列表
                     */

                    if (data != null) {
                        if (data.length >= 12) {
                            end = data[9];
                            cnt = data[10];
                            list.clear();
                            if (cnt > 0) {

                                byte[] tmp;
                                int pos = 12;
                                int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
                                // Same cap as for alarm replies: records are read only as far as
                                // the payload reaches.
                                cnt = Math.min(cnt, (data.length - pos) / size);
                                // Any parsable reply stops the 15 s watchdog of requestFullData
                                // from reporting a timeout.
                                fulldaytimeout = false;
                                for (int i = 0; i < cnt; ++i) {
                                    tmp = new byte[8];
                                    System.arraycopy(data, i * size + pos, tmp, 0, 8);
                                    AVIOCTRLDEFs.STimeDay time = new AVIOCTRLDEFs.STimeDay(tmp);
                                    byte event = (byte) (data[i * size + pos + 8]);
                                    byte status = (byte) (data[i * size + pos + 9]);
                                    short millis = Packet.byteArrayToShort_Little(data, i * size + pos + 10);
                                    String index = shortformat(millis);

                                    list.add(new EventInfo(event, time, status,
                                            false, index));

                                }

                                Comparator comp = new Comparator() {
                                    public int compare(Object object1, Object object2) {
                                        EventInfo p1 = (EventInfo) object1;
                                        EventInfo p2 = (EventInfo) object2;
                                        int result = 0;
                                        if (p1.EventTime.getTimeInMillis() > p2.EventTime
                                                .getTimeInMillis()) {
                                            result = 1;
                                        } else if (p1.EventTime.getTimeInMillis() != p2.EventTime
                                                .getTimeInMillis()) {
                                            if (p1.EventTime.getTimeInMillis() < p2.EventTime
                                                    .getTimeInMillis()) {
                                                result = -1;
                                            }
                                        }
                                        return result;
                                    }
                                };// 排序逻辑
                                Collections.sort(list, comp);
                                if (list != null && list.size() > 0) {
                                    // Requests the all-day thumbnails (argument 22), then builds
                                    // and shows today's all-day rows.
                                    getThumbail_allday();
                                    getAllData();
                                    initData(0);
                                    fillallDayListView();
                                }

                            } else {
                                list.clear();
                                fulldaytimeout = false;
                                ll_emptydata.setVisibility(View.VISIBLE);
                                mPullRefreshListView_1.setVisibility(View.GONE);
                                mPullRefreshListView_2.setVisibility(View.GONE);
                                MyUtils.stopLoadingDialog();
                                Toast.makeText(mTabMainActivity, getResources().getString(R.string.txtmesagenodatatoday), Toast.LENGTH_SHORT).show();
                            }

                            // End flag 1 closes the search; the loading dialog is closed by
                            // fillallDayListView or the empty branch.
                            if (end == 1) {
                                mIsSearchingEvent = false;
                            }
                        }
                    } else {
                        // A null payload leaves fulldaytimeout set, so the watchdog in
                        // requestFullData still reports the timeout.
                        isTimeout = true;
                        list.clear();
                    }
                    isAllDayVideo = false;
                    break;
                case 2134: // 抓图返回
                    // Snapshot reply: command and channel are read from the payload; command 16
                    // matches the value getThumbail and getThumbail_allday send.
                    int command_snap = AVIOCTRLDEFs.SMsgAVIoctrlGetSnapPictureResp2.getCommand(data);

                    int chanel = AVIOCTRLDEFs.SMsgAVIoctrlGetSnapPictureResp2.getChanel(data);
                    switch (command_snap) {
                        case 16:  //缩略图
                            // The channel is kept in downloadChannel so later code can stop this
                            // download.
                            downloadChannel = chanel;
                            mCamera.start(downloadChannel, Config.CAMERA_USERNAME, mCamera.getPassword());

                            // Byte 8 of the reply chooses the target folder: 1 sends files to the
                            // alarmpic folder where matchPath looks, anything else to the UID
                            // folder read for all-day rows.
                            if (data[8] == 1) {
                                mCamera.startDownLoadThumbnail(downloadChannel,
                                        Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + "/Thumbnail/" + mCamera.getUID() + "/" + "alarmpic" + "/"
                                );
                            } else {
                                mCamera.startDownLoadThumbnail(downloadChannel,
                                        Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + "/Thumbnail/" + mCamera.getUID() + "/");
                            }

                            break;
                    }
                    break;
                // Shows today's alarm rows and closes the loading dialog.
                case FILL_DATA:
                    fillmListView();
                    MyUtils.stopLoadingDialog();
                    break;
                // Hides the alarm list and reports that there is no alarm information.
                case FILL_DATA_0:

                    mPullRefreshListView_1.setVisibility(View.GONE);
                    ll_emptydata.setVisibility(View.VISIBLE);
                    Toast.makeText(mTabMainActivity, getResources().getString(R.string.media_no_callpolice_info), Toast.LENGTH_SHORT).show();

                    break;
                // Sent by sendIoTimeout when no event reply came within 15 s.
                case -45:                   //timeout
                    ll_emptydata.setVisibility(View.VISIBLE);
                    MyUtils.stopLoadingDialog();
                    Toast.makeText(mTabMainActivity, getResources().getString(R.string.txtTimeOut), Toast.LENGTH_SHORT).show();
                    break;
                case 147:                                //noNetwork
                    Toast.makeText(mTabMainActivity, getResources().getString(R.string.txtNoNetWork), Toast.LENGTH_SHORT).show();
                    break;
                // Sent by the row-tap handlers when the tapped entry has no recording.
                case 148:
                    Toast.makeText(mTabMainActivity, getResources().getString(R.string.txtNoRecord), Toast.LENGTH_SHORT).show();
                    break;
                // Sent by the row-tap handlers when the network type is unknown (0).
                case 145:
                    Toast.makeText(mTabMainActivity, getResources().getString(R.string.txtNetWorkNever), Toast.LENGTH_SHORT).show();
                    break;
                case 146:
                    Toast.makeText(mTabMainActivity, getResources().getString(R.string.txtNetWorkNever), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Keeps the host as TabMainActivity; any other host fails with a ClassCastException carrying
     * the activity's text.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mTabMainActivity = (TabMainActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DeviceController callback interface.");
        }
    }

    private Bundle bundleData;

    /**
     * Reads device and view settings from the host's bundle, opens both preference files, starts
     * the event search and the thumbnail request, and builds the image options used by
     * MyAlarmAdapter. It runs before onCreateView, so the search can already be under way when the
     * views are inflated.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundleData = mTabMainActivity.sendBundleData();
        if (bundleData != null) {
            mDevUID = bundleData.getString("dev_uid");
            mDevUUID = bundleData.getString("dev_uuid");
            mConnStatus = bundleData.getString("conn_status");
            mCameraChannel = bundleData.getInt("camera_channel");
            view_acc = bundleData.getString("view_acc");
            view_pwd = bundleData.getString("view_pwd");
            dev_nickname = bundleData.getString("dev_nickname");
            currentOffset = bundleData.getString("currentOffset");
            platform = bundleData.getInt("platform");
            version = bundleData.getInt("version");
            images_path = bundleData.getString("images_path");
            Log.i("MessageFra", "platform:" + platform);
        }


        sp = mTabMainActivity.getSharedPreferences("alarmInfo", 0);
        alarmSp = mTabMainActivity.getSharedPreferences("jimiLivePro_alarm", 0);

        // Needs mDevUID from the bundle, since initData() compares camera UIDs with it.
        initData();

        getThumbail();


        // Rows whose thumbnail fails or has an empty path show monitor_img; images are cached in
        // memory and on disk.
        option = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.monitor_img)
                .showImageForEmptyUri(R.drawable.monitor_img)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    private DisplayImageOptions option;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = initView(inflater);
        popupWindowView = initPopupWindow();
        initCalendar(hasDataDayList_call);

        if (isfirst) {          //第一次进
            MyUtils.creatLoadingDialog(mTabMainActivity);
            isfirst = false;
            handler1.postDelayed(sendIoTimeout, 15000);
        } else {
            isCallInfo = true;
            fillmListView();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mediaList.size() > 0 && alarmAdapter != null && mPullRefreshListView_1 != null) {
            alarmAdapter.notifyDataSetChanged();
        }

        if (allDayVideoList.size() > 0 && alarmAdapter2 != null && mPullRefreshListView_1 != null) {
            alarmAdapter2.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the camera whose UID equals mDevUID (ignoring case) in
     * FragmentMainActivity.CameraList, skipping null slots, and registers this fragment as its
     * listener so replies reach handler1. It then makes the thumbnail folders and asks for events
     * of type 0 from 0 up to now plus a fixed offset. Called from onCreate and on each
     * pull-to-refresh.
     */
    private void initData() {
        for (MyCamera camera : FragmentMainActivity.CameraList) {
            if (camera == null) continue;
            boolean istrue = mDevUID.equalsIgnoreCase(camera.getUID());
            if (istrue) {
                mCamera = camera;
                Log.i("media", "mCamera:" + mCamera);
                mCamera.registerIOTCListener(this);
                break;
            }
        }

        // The folders must exist before the camera writes thumbnails into them.
        createTargetFolder();
        searchEventList(0L, System.currentTimeMillis() + 50065408L, 0);

    }

    /**
     * Creates DCIM/Thumbnail, then the per-UID folder, then its alarmpic subfolder, in that order
     * because mkdir makes only one level; existing folders are left alone and a SecurityException
     * is swallowed.
     */
    private void createTargetFolder() {
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + Environment.DIRECTORY_DCIM + "/Thumbnail/");
        File cameraFolder = new File(root.getAbsolutePath() + "/" + mCamera.getUID());
        File alarmpic = new File(cameraFolder.getAbsolutePath() + "/" + "alarmpic");
        if (!root.exists()) {
            try {
                root.mkdir();
            } catch (SecurityException e) {
            }
        }
        if (!cameraFolder.exists()) {
            try {
                cameraFolder.mkdir();
            } catch (SecurityException e) {
            }
        }
        if (!alarmpic.exists()) {
            try {
                alarmpic.mkdir();
            } catch (SecurityException e) {
            }
        }
    }

    /**
     * Sends the event-list request as IOCTRL type 2129 on session channel 0, with mCameraChannel
     * and the time range inside the payload, and marks the search as running. Without a camera
     * nothing is sent and mIsSearchingEvent stays as it was.
     */
    private void searchEventList(long start, long end, int eventType) {
        if (mCamera != null) {
            Log.i("media", "sendIOCtrl mCameraChannel:" + mCameraChannel);
            mCamera.sendIOCtrl(
                    0,
                    2129,
                    AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(mCameraChannel, start,
                            end, (byte) eventType, (byte) 0));
            mIsSearchingEvent = true;
        }
    }


    /**
     * Binds the refreshed day's entries to the alarm list, reusing the existing adapter. It stops
     * the pull indicator and sets REFRESH_SUCCESS so the 8 s watchdog in onRefresh leaves it
     * alone; a redraw after 2 s picks up thumbnails stored meanwhile.
     */
    public void refreshFillListView(ArrayList<MediasData> arrayList) {

        if (ll_emptydata.getVisibility() == View.VISIBLE) {
            ll_emptydata.setVisibility(View.GONE);
        }

        if (alarmAdapter == null) {
            alarmAdapter = new MyAlarmAdapter(arrayList);

        } else {
            alarmAdapter.dataList = arrayList;

        }

        mPullRefreshListView_1.setAdapter(alarmAdapter);
        mPullRefreshListView_1.setVisibility(View.VISIBLE);
        mPullRefreshListView_1.onRefreshComplete();
        REFRESH_SUCCESS = true;

        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                alarmAdapter.notifyDataSetChanged();
            }
        }, 2000);

    }

    /**
     * Shows today's alarm entries in the pull-to-refresh list through a new adapter, or the empty
     * view, with a toast when only other days have entries. It closes the loading dialog on every
     * path.
     */
    private void fillmListView() {

        if (mediaList != null && mediaList.size() > 0) {

            ArrayList<MediasData> todayList = getToday(mediaList);
            if (todayList.size() > 0) {
                alarmAdapter = new MyAlarmAdapter(todayList);
                mPullRefreshListView_2.setVisibility(View.GONE);
                mPullRefreshListView_1.setVisibility(View.VISIBLE);
                mPullRefreshListView_1.setAdapter(alarmAdapter);
                if (ll_emptydata.getVisibility() == View.VISIBLE) {
                    ll_emptydata.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(mTabMainActivity, getResources().getString(R.string.txtmesagenodatatoday), Toast.LENGTH_SHORT).show();
                mPullRefreshListView_2.setVisibility(View.GONE);
                mPullRefreshListView_1.setVisibility(View.GONE);
                ll_emptydata.setVisibility(View.VISIBLE);


            }


        } else {

            mPullRefreshListView_2.setVisibility(View.GONE);
            mPullRefreshListView_1.setVisibility(View.GONE);
            ll_emptydata.setVisibility(View.VISIBLE);
        }

        MyUtils.stopLoadingDialog();

        // Redraws after 2 s and 5 s re-run getView, which resolves each thumbnail through
        // matchPath again, so files downloaded after the first draw appear.
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (alarmAdapter != null && mPullRefreshListView_1 != null) {
                    alarmAdapter.notifyDataSetChanged();
                }

            }
        }, 2000);

        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (alarmAdapter != null && mPullRefreshListView_1 != null) {
                    alarmAdapter.notifyDataSetChanged();
                }
            }
        }, 5000);
    }


    /**
     * All-day counterpart of fillmListView: today's recordings go into the plain list through a
     * new alarmAdapter2; no entries at all gives a fetch-failed toast, none for today a no-data
     * toast.
     */
    private void fillallDayListView() {

        if (allDayVideoList != null && allDayVideoList.size() > 0) {
            // Today's key in yyyyMMdd, the same form getAllData stores with setTime.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            String todayDate = format.format(new Date());
            ArrayList<MediasData> todayallDayVideoList = selectDateFromAlldayList(todayDate);
            if (todayallDayVideoList.size() > 0) {
                alarmAdapter2 = new MyAlarmAdapter(todayallDayVideoList);
                mPullRefreshListView_1.setVisibility(View.GONE);
                mPullRefreshListView_2.setVisibility(View.VISIBLE);
                mPullRefreshListView_2.setAdapter(alarmAdapter2);
                if (ll_emptydata.getVisibility() == View.VISIBLE) {
                    ll_emptydata.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(mTabMainActivity, getResources().getString(R.string.txtmesagenodatatoday), Toast.LENGTH_SHORT).show();
                mPullRefreshListView_1.setVisibility(View.GONE);
                mPullRefreshListView_2.setVisibility(View.GONE);
                ll_emptydata.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(mTabMainActivity, getResources().getString(R.string.txtmesagefailgetdata), Toast.LENGTH_SHORT).show();
            ll_emptydata.setVisibility(View.VISIBLE);
            mPullRefreshListView_1.setVisibility(View.GONE);
            mPullRefreshListView_2.setVisibility(View.GONE);
        }
        MyUtils.stopLoadingDialog();
    }


    /**
     * Inflates fragment_message, hides the host's edit icon, sets the date button to today's MM-dd
     * and wires the lists and both title bars. The pull-to-refresh path reads btn_time back, so
     * its text must keep the MM-dd form.
     */
    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_message, null);


        mTabMainActivity.iv_edit.setVisibility(View.GONE);
        alarmTitle = (RelativeLayout) view.findViewById(R.id.alarmTitle);
        timeTitle = (RelativeLayout) view.findViewById(R.id.timeTitle);
        btn_time = (Button) view.findViewById(R.id.btn_time);
        btn_time.setText(new SimpleDateFormat("MM-dd").format(new Date()));
        btn_callpolice = (Button) view.findViewById(R.id.btn_callpolice);
        ll_emptydata = (LinearLayout) view.findViewById(R.id.ll_emptydata);
        mPullRefreshListView_1 = (PullToRefreshListView) view.findViewById(R.id.listView);
        mPullRefreshListView_2 = (ListView) view.findViewById(R.id.listView_allday);
        // Only pull-down refresh is enabled; its header shows pull_flip_icon while loading.
        mPullRefreshListView_1.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        ILoadingLayout startLabels = mPullRefreshListView_1
                .getLoadingLayoutProxy(true, false);
        startLabels.setLoadingDrawable(getResources().getDrawable(R.drawable.pull_flip_icon));

        mPullRefreshListView_1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Marks the refresh so the 2130 handler clears isTimeout and refills the selected
                // day.
                freshid = 0;
                REFRESH_SUCCESS = false;
                // Starts a new event search for the refresh.
                initData();
                // A running thumbnail download is stopped before thumbnails are requested again.
                if (downloadChannel != -1) {
                    mCamera.stopDownLoadThumbnail(downloadChannel);
                    mCamera.stop(downloadChannel);
                    downloadChannel = -1;
                }
                getThumbail();

                /**
                 * 定时反馈是否刷新成功
                 *
                 */
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When no refreshed list arrived within 8 s, the pull indicator is closed
                        // here; freshid returns to -1 either way.
                        if (!REFRESH_SUCCESS) {  //刷新失败
                            REFRESH_SUCCESS = false;
                            mPullRefreshListView_1.onRefreshComplete();
                        }
                        freshid = -1;
                    }
                }, 8000);


            }
        });

        mPullRefreshListView_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's shown time is the key under which the adapter reads the read state, so
                // saving true here changes that row's colours on the next redraw.
                ViewHolder holder = (ViewHolder) view.getTag();
                String tagstr = holder.tv_monitor_time.getText().toString();
                SharedPreUtil.savedBoolean(mTabMainActivity, tagstr, true);
                // LookAlarmInfo and goPlayActivity2 each subtract one from this position before
                // reading the adapter.
                LookAlarmInfo(position);
            }
        });

        mPullRefreshListView_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewHolder holder = (ViewHolder) view.getTag();
                String tagstr = holder.tv_monitor_time.getText().toString();
                SharedPreUtil.savedBoolean(mTabMainActivity, tagstr, true);
                // The all-day list has no header, so position indexes alarmAdapter2 directly.
                LookFulldayInfo(position);
            }
        });


        // The alarm title opens the mode menu; the time title opens the calendar.
        alarmTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow(v);
            }
        });

        timeTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCalendor(v);
            }
        });


        return view;
    }


    /**
     * 获取当天的事件消息
     *
     * @param mediaList
     * @return
     */
    private ArrayList<MediasData> getToday(ArrayList<MediasData> mediaList) {

        // Today's entries are those whose yyyyMMdd key equals today's date in the device's default
        // time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String todayDate = format.format(new Date());
        ArrayList<MediasData> today_meiaList = selectDateFromMediaList(todayDate);

        return today_meiaList;
    }

    /**
     * Shows the entries of selectDate (yyyyMMdd) in the list of the current mode. A matching day
     * makes that list visible and swaps the adapter data; a day without entries hides the list and
     * shows the empty view only when that list was visible. In alarm mode with no data at all it
     * shows a toast; in all-day mode it then does nothing.
     */
    private void fillAdapterByDate(String selectDate) {
        if (isCallInfo) {
            if (mediaList != null && mediaList.size() > 0) {
                ArrayList<MediasData> todayList = selectDateFromMediaList(selectDate);
                if (todayList != null && todayList.size() > 0) {
                    if (mPullRefreshListView_1.getVisibility() != View.VISIBLE) {
                        mPullRefreshListView_2.setVisibility(View.GONE);
                        ll_emptydata.setVisibility(View.GONE);
                        mPullRefreshListView_1.setVisibility(View.VISIBLE);
                    }
                    if (alarmAdapter == null) {
                        alarmAdapter = new MyAlarmAdapter(todayList);
                    } else {
                        // Clearing here is harmless to mediaList because every dataList is a new
                        // filtered list from a selectDate call.
                        alarmAdapter.dataList.clear();
                        alarmAdapter.dataList = todayList;
                    }
                    mPullRefreshListView_1.setAdapter(alarmAdapter);
                } else {

                    if (mPullRefreshListView_1.getVisibility() == View.VISIBLE) {
                        mPullRefreshListView_1.setVisibility(View.GONE);
                        ll_emptydata.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                Toast.makeText(mTabMainActivity, getResources().getString(R.string.txtmesagenodatatoday), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (allDayVideoList != null && allDayVideoList.size() > 0) {
                ArrayList<MediasData> todayList = selectDateFromAlldayList(selectDate);
                if (todayList != null && todayList.size() > 0) {
                    if (mPullRefreshListView_2.getVisibility() != View.VISIBLE) {
                        mPullRefreshListView_1.setVisibility(View.GONE);
                        ll_emptydata.setVisibility(View.GONE);
                        mPullRefreshListView_2.setVisibility(View.VISIBLE);
                    }
                    if (alarmAdapter2 == null) {
                        alarmAdapter2 = new MyAlarmAdapter(todayList);
                    } else {
                        // Same as for the alarm adapter: dataList is always a filtered copy, never
                        // allDayVideoList itself.
                        alarmAdapter2.dataList.clear();
                        alarmAdapter2.dataList = todayList;
                    }
                    mPullRefreshListView_2.setAdapter(alarmAdapter2);
                } else {

                    if (mPullRefreshListView_2.getVisibility() == View.VISIBLE) {
                        mPullRefreshListView_2.setVisibility(View.GONE);
                        ll_emptydata.setVisibility(View.VISIBLE);
                    }
                }
            }

        }

    }

    /**
     * 全天录像列表根据日期查找录像记录
     *
     * @param selectDate
     * @return
     */
    public ArrayList<MediasData> selectDateFromAlldayList(String selectDate) {
        // Keeps the source order, so entries stay newest first as initData(0) arranged them; an
        // unknown date gives an empty list.
        ArrayList<MediasData> arrayList = new ArrayList<MediasData>();
        for (MediasData data : allDayVideoList) {
            String time = data.getTime();
            if (time.equals(selectDate)) {
                arrayList.add(data);
            }
        }
        return arrayList;
    }

    /**
     * 根据日期查找录像记录
     *
     * @param selectDate
     * @return
     */
    public ArrayList<MediasData> selectDateFromMediaList(String selectDate) {
        // Matches on the yyyyMMdd key set by getAllData; the result is a new list, so callers may
        // clear or replace it without touching mediaList.
        ArrayList<MediasData> arrayList = new ArrayList<MediasData>();
        for (MediasData data : mediaList) {
            String time = data.getTime();
            if (time.equals(selectDate)) {
                arrayList.add(data);
            }
        }
        return arrayList;
    }


    /**
     * Opens playback for an all-day row after checks: a pending selectID swallows the tap, empty
     * lists and out-of-range positions return, a row without a recording reports 148, and network
     * type 4 or 0 reports 147 or 145. Type 3 returns without a message; any other type starts
     * playback.
     */
    private void LookFulldayInfo(int position) {

        if (selectID > 0) {
            selectID--;
            return;
        }
        if (allDayVideoList.size() == 0)
            return;
        if (allDayVideoList.size() < position)
            return;
        if (position < 0)
            return;
        // isVideo is 1 only for records whose status was 2, set by getAllData.
        if (alarmAdapter2.dataList.get(position).isVideo() != 1) {
            Message m = handler1.obtainMessage();
            m.what = 148;
            handler1.sendMessage(m);
            return;
        }

        if (NetworkUtil.isConformNetWork(mTabMainActivity) == 4) { // 无网络连接
            Message m = handler1.obtainMessage();
            m.what = 147;
            handler1.sendMessage(m);
            return;
        }
        if (NetworkUtil.isConformNetWork(mTabMainActivity) == 0) { // 未知
            Message m = handler1.obtainMessage();
            m.what = 145;
            handler1.sendMessage(m);
            return;
        }
        // 网络类型为 3 时不进入回放
        if (NetworkUtil.isConformNetWork(mTabMainActivity) != 3) {
            goPlayActivity(position);
        }

    }

    /**
     * 查看事件详情
     */
    private void LookAlarmInfo(int position) {
        if (selectID > 0) {
            selectID--;
            return;
        }
        if (mediaList.size() == 0)
            return;
        if (mediaList.size() < position)
            return;
        if (position < 0)
            return;

        if (alarmAdapter.dataList.get(position - 1).isVideo() != 1) {
            Message m = handler1.obtainMessage();
            m.what = 148;
            handler1.sendMessage(m);
            return;
        }

        if (NetworkUtil.isConformNetWork(mTabMainActivity) == 4) { // 无网络连接
            Message m = handler1.obtainMessage();
            m.what = 147;
            handler1.sendMessage(m);
            return;
        }

        if (NetworkUtil.isConformNetWork(mTabMainActivity) == 0) { // 未知
            Message m = handler1.obtainMessage();
            m.what = 145;
            handler1.sendMessage(m);
            return;
        }

        // 网络类型为 3 时不进入回放
        if (NetworkUtil.isConformNetWork(mTabMainActivity) != 3) {
            goPlayActivity2(position);
        }

    }

    // -------------------------- 日历 ------------------------------
    public void initCalendar(List<String> hasdata) {
        View view = LayoutInflater.from(mTabMainActivity).inflate(R.layout.calendar, null);
        calendarPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_calendar);
        preImgBtn = (ImageButton) view.findViewById(R.id.btnPreMonth);
        nextImgBtn = (ImageButton) view.findViewById(R.id.btnNextMonth);
        monthText = (TextView) view.findViewById(R.id.tvCurrentMonth);

        CalendarCard[] views = new CalendarCard[3];
        for (int i = 0; i < 3; i++) {
            views[i] = new CalendarCard(mTabMainActivity, this, mClickCell, hasdata);
        }
        calendarViewAdapter = new CalendarViewAdapter<CalendarCard>(views);
        setViewPager();
    }

    //显示日历控件
    private void showCalendor(View parent) {
        preImgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        });
        nextImgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });

        calendarPopupWindow.setTouchable(true);
        calendarPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A background drawable lets touches outside and the back key dismiss the popup on older
        // platform releases.
        calendarPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        calendarPopupWindow.showAsDropDown(parent);


    }

    /**
     * Starts on page 498 and keeps mCurrentIndex equal to it, so the first swipe is measured
     * against the right page.
     */
    private void setViewPager() {
        mViewPager.setAdapter(calendarViewAdapter);
        mViewPager.setCurrentItem(498);
        mCurrentIndex = 498;
        mViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        measureDirection(position);
                        updateCalendarView(position);
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });
    }

    /**
     * Compares the new page with the last one: 499 after 498 gives RIGHT, 497 gives LEFT, and the
     * same page keeps the old direction.
     */
    private void measureDirection(int arg0) {
        if (arg0 > mCurrentIndex) {
            mDirection = SildeDirection.RIGHT;

        } else if (arg0 < mCurrentIndex) {
            mDirection = SildeDirection.LEFT;
        }
        mCurrentIndex = arg0;
    }

    /**
     * Only three cards exist, so page p is card p % 3; page 499 maps to card 1, which is told to
     * slide in the measured direction. The direction is then reset so a repeated selection does
     * nothing.
     */
    private void updateCalendarView(int arg0) {
        mShowViews = calendarViewAdapter.getAllItems();

        if (mDirection == SildeDirection.RIGHT) {
            mShowViews[arg0 % mShowViews.length].rightSlide();
        } else if (mDirection == SildeDirection.LEFT) {
            mShowViews[arg0 % mShowViews.length].leftSlide();
        }
        mDirection = SildeDirection.NO_SILDE;
    }


    @Override
    public void clickDate(CustomDate date, CalendarCard.Cell mClickCell) {
        this.mClickCell = mClickCell;
        String dd = null;
        String mm = null;
        int day = date.day;
        if (day < 10) {
            dd = "0" + day;
        } else {
            dd = day + "";
        }
        int month = date.month;
        if (month < 10) {
            mm = "0" + month;
        } else {
            mm = month + "";
        }

        int year = date.year;

        btn_time.setText(mm + "-" + dd);
        calendarPopupWindow.dismiss();

        String selectDate = year + "" + mm + "" + dd;

        fillAdapterByDate(selectDate);


    }

    @Override
    public void changeDate(CustomDate date) {
        if (date.month < 10 && date.month != 0) {
            String month = "0" + date.month;
            monthText.setText(date.year + "-" + month);
        } else {
            monthText.setText(date.year + "-" + date.month);
        }

    }

    // ---------------------弹出框------------------------------------
    private void showPopupWindow(View view) {
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        ll_call_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btn_time.setText(new SimpleDateFormat("MM-dd").format(new Date()));
                // Rebuilt with alarm days so the calendar marks them.
                initCalendar(hasDataDayList_call);
                isCallInfo = true;
                iv_left_arrow_2.setVisibility(View.INVISIBLE);
                iv_left_arrow_1.setVisibility(View.VISIBLE);
                tv_call_video.setTextColor(getResources().getColor(R.color.tv_popup_select));
                tv_alldata_video.setTextColor(getResources().getColor(R.color.tv_popup_normal));

                btn_callpolice.setText(getResources().getString(R.string.btn_callpolice_txt));
                fillmListView();
                popupWindow.dismiss();
            }
        });

        ll_alldate_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (downloadChannel != -1) {
                    mCamera.stopDownLoadThumbnail(downloadChannel);
                    mCamera.stop(downloadChannel);
                    downloadChannel = -1;
                }
                btn_time.setText(new SimpleDateFormat("MM-dd").format(new Date()));
                initCalendar(hasDataDayList_allDay);
                // Set before the request so rows and date filters use the all-day list and its
                // thumbnail paths.
                isCallInfo = false;
                iv_left_arrow_1.setVisibility(View.INVISIBLE);
                iv_left_arrow_2.setVisibility(View.VISIBLE);
                tv_alldata_video.setTextColor(getResources().getColor(R.color.tv_popup_select));
                tv_call_video.setTextColor(getResources().getColor(R.color.tv_popup_normal));
                btn_callpolice.setText(getResources().getString(R.string.btn_allvideo_txt));
                requestFullData();

            }
        });


        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(view);
    }


    /**
     * Sends the all-day list request as IOCTRL type 2151 with event type 22 and a range from 0 up
     * to now plus the fixed offset, then shows the loading dialog and a 15 s watchdog. The 2152
     * reply clears fulldaytimeout; if it has not, the watchdog shows the empty view and a timeout
     * toast. Without a camera nothing is sent and the menu stays open.
     */
    private void requestFullData() {
        mIsSearchingEvent = false;
        fulldaytimeout = true;
        if (mCamera != null) {
            mCamera.sendIOCtrl(
                    0,
                    2151,
                    AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(mCameraChannel, 0L,
                            System.currentTimeMillis() + 50065408L, (byte) 22, (byte) 0));
            mIsSearchingEvent = true;
            popupWindow.dismiss();
            MyUtils.creatLoadingDialog(mTabMainActivity);
            handler1.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Reports a timeout only if no reply cleared fulldaytimeout.
                    if (fulldaytimeout) {

                        ll_emptydata.setVisibility(View.VISIBLE);
                        mPullRefreshListView_1.setVisibility(View.GONE);
                        mPullRefreshListView_2.setVisibility(View.GONE);

                        MyUtils.stopLoadingDialog();
                        list.clear();
                        Toast.makeText(mTabMainActivity, getResources().getString(R.string.txtTimeOut), Toast.LENGTH_SHORT).show();
                    }

                }
            }, 15000);
        }
    }

    /**
     * Distinct yyyyMMdd days with alarm entries and with all-day entries, filled by getAllData and
     * passed to the calendar cards; this class only ever adds to them.
     */
    private List<String> hasDataDayList_call = new ArrayList<String>();
    private List<String> hasDataDayList_allDay = new ArrayList<String>();

    /**
     * Inflates the mode menu once; showPopupWindow attaches click handlers to its rows each time
     * it opens.
     */
    private View initPopupWindow() {
        View view = LayoutInflater.from(mTabMainActivity).inflate(R.layout.alartpopwindow, null);
        ll_call_video = (LinearLayout) view.findViewById(R.id.ll_call_video);
        ll_alldate_video = (LinearLayout) view.findViewById(R.id.ll_alldate_video);
        iv_left_arrow_1 = (ImageView) view.findViewById(R.id.iv_left_arrow_1);
        iv_left_arrow_2 = (ImageView) view.findViewById(R.id.iv_left_arrow_2);
        tv_call_video = (TextView) view.findViewById(R.id.tv_call_video);
        tv_alldata_video = (TextView) view.findViewById(R.id.tv_alldata_video);
        return view;
    }

    /**
     * 匹配与index一致的文件名
     *
     * @return String
     */
    private String matchPath(String index) {

        String alarmpic = "alarmpic";
        String foodPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + Environment.DIRECTORY_DCIM + "/Thumbnail/" + mCamera.getUID() + "/" + alarmpic + "/";

        String newName = "";
        File file = new File(foodPath);
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            for (File f : listFiles) {
                if (f.isFile()) {
                    String tempName = f.getName();
                    if (tempName.contains("_")) {
                        String[] split = tempName.split("_");
                        if (split[0].equals(index)) {
                            newName = tempName;
                            break;
                        }
                    }
                }
            }
        }

        return foodPath + newName;
    }

    /**
     * Starts PlaybackActivity for an all-day row with request code 126. It first stops any
     * thumbnail download channel, then passes the device and view settings, event type 22 for
     * entries with type ID 4, a new random event_uuid and the entry's STimeDay bytes under
     * event_time2.
     */
    private void goPlayActivity(int position) {

        if (downloadChannel != -1) {
            mCamera.stopDownLoadThumbnail(downloadChannel);
            mCamera.stop(downloadChannel);
            downloadChannel = -1;
        }

        Bundle bundle = new Bundle();
        bundle.putString("dev_uuid", mDevUUID);
        bundle.putInt("camera_channel", mCameraChannel);
        bundle.putString("currentOffset", currentOffset);
        if (alarmAdapter2.dataList.get(position).getTypeID() == 4
                || alarmAdapter.dataList.get(position).getTypeID() == 4) { //全天录像
            bundle.putInt("event_type", 22);
        }
        bundle.putString("event_uuid", UUID.randomUUID().toString());
        bundle.putString("view_acc", view_acc);
        bundle.putString("view_pwd", view_pwd);
        bundle.putByteArray("event_time2",
                (alarmAdapter2.dataList.get(position).getEvent_time()).toByteArray());
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(mTabMainActivity, PlaybackActivity.class);
        startActivityForResult(intent, 126);
    }

    /**
     * Alarm-row version of goPlayActivity: the tapped position is shifted down by one for the list
     * header, event_type is 1, and the entry's STimeDay bytes are passed under event_time2.
     */
    private void goPlayActivity2(int position) {
        position -= 1;
        if (downloadChannel != -1) {
            mCamera.stopDownLoadThumbnail(downloadChannel);
            mCamera.stop(downloadChannel);
            downloadChannel = -1;
        }
        Bundle bundle = new Bundle();
        bundle.putString("dev_uuid", mDevUUID);
        bundle.putInt("camera_channel", mCameraChannel);
        bundle.putInt("event_type", 1);
        bundle.putString("currentOffset", currentOffset);
        if (alarmAdapter.dataList.get(position).getTypeID() == 1
                || alarmAdapter.dataList.get(position).getTypeID() == 4) { //报警
            bundle.putInt("event_type", 1);
        }
        bundle.putString("event_uuid", UUID.randomUUID().toString());
        bundle.putString("view_acc", view_acc);
        bundle.putString("view_pwd", view_pwd);
        bundle.putByteArray("event_time2", (alarmAdapter.dataList.get(position).getEvent_time()).toByteArray());
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(mTabMainActivity, PlaybackActivity.class);
        startActivityForResult(intent, 126);
    }


    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel,
                                   int resultCode) {
        Bundle bd = new Bundle();
        bd.putInt("sessionChannel", sessionChannel);
        Message msg = handler1.obtainMessage();
        msg.what = resultCode;

        msg.setData(bd);
        handler1.sendMessage(msg);
    }

    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel,
                                 long bitRate, int frameRate, int onlineNm, int frameCount,
                                 int incompleteFrameCount) {
    }


    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel,
                                  int avIOCtrlMsgType, byte[] data) {

        Bundle bd = new Bundle();
        bd.putInt("sessionChannel", sessionChannel);
        bd.putByteArray("data", data);
        Message msg = new Message();
        msg.what = avIOCtrlMsgType;
        msg.setData(bd);
        handler1.sendMessage(msg);
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        Bundle bd = new Bundle();
        Message msg = handler1.obtainMessage();
        msg.what = resultCode;

        msg.setData(bd);
        handler1.sendMessage(msg);
    }

    /**
     * On a worker thread, deletes the jimiLivePro_alarm file in the app's shared_prefs folder,
     * then writes each alarm entry's Time_HMS as key and picture index as value, committing once
     * per entry.
     */
    private void saveMediaListToSp() {

        new Thread() {
            public void run() {
                File file = new File("/data/data/" + mTabMainActivity.getPackageName().toString() + "/shared_prefs",
                        "jimiLivePro_alarm.xml");
                if (file.exists()) {
                    file.delete();
                }

                SharedPreferences.Editor edit = alarmSp.edit();
                for (MediasData media : mediaList) {
                    edit.putString(media.getTime_HMS() + "", media.getPic_Index()).commit();
                }
            }
        }.start();
    }


    /**
     * Pager swipe direction passed from measureDirection to updateCalendarView; NO_SILDE is the
     * idle state.
     */
    static enum SildeDirection {
        RIGHT, LEFT, NO_SILDE;
    }


    /**
     * Row adapter for both lists; its dataList is always one day's filtered copy, swapped by the
     * outer class.
     */
    class MyAlarmAdapter extends BaseAdapter {
        private ArrayList<MediasData> dataList;

        public MyAlarmAdapter(ArrayList<MediasData> todayList) {
            this.dataList = todayList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mTabMainActivity, R.layout.item_message_monitor_info, null);
                holder.iv_movemonitor = (ImageView) convertView.findViewById(R.id.iv_movemonitor);
                holder.tv_monitor_time = (TextView) convertView.findViewById(R.id.tv_monitor_time);
                holder.tv_monitor_desc = (TextView) convertView.findViewById(R.id.tv_monitor_desc);
                holder.iv_monitor_img = (ImageView) convertView.findViewById(R.id.iv_monitor_img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MediasData mediasData = dataList.get(position);

            // Needs a dash in Time_HMS; the part after the first dash is used.
            String time_hm = mediasData.getTime_HMS().split("-")[1];
            boolean istrue = SharedPreUtil.getBoolean(mTabMainActivity, time_hm, false);
            if (istrue) {
                holder.tv_monitor_time.setTextColor(getResources().getColor(R.color.tv_media_calltime_looked));
                holder.iv_movemonitor.setBackgroundResource(R.drawable.movemonitor_nomal);
            } else {
                holder.tv_monitor_time.setTextColor(getResources().getColor(R.color.tv_media_calltime_nolooked));
                holder.iv_movemonitor.setBackgroundResource(R.drawable.movemonitor_press);
            }
            holder.tv_monitor_time.setText(time_hm);

            if (isCallInfo) {         //报警事件
                String path = matchPath(mediasData.getPic_Index());
                ImageLoader.getInstance().displayImage("file://" + path, holder.iv_monitor_img, option,
                        new AnimateFirstDisplayListener());


            } else {

                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + Environment.DIRECTORY_DCIM + "/Thumbnail/" + mCamera.getUID() + "/" + mediasData.getFileName();
                ImageLoader.getInstance().displayImage("file://" + path, holder.iv_monitor_img, option,
                        new AnimateFirstDisplayListener());
            }


            // Type IDs 3, 2 and 4 each get their own description string; other IDs such as 1 and 5
            // set none here.
            if (mediasData.getTypeID() == 3) {
                holder.tv_monitor_desc.setText(getResources().getString(R.string.checked_movie));
            } else if (mediasData.getTypeID() == 2) {
                holder.tv_monitor_desc.setText(getResources().getString(R.string.checked_sound));
            } else if (mediasData.getTypeID() == 4) {
                holder.tv_monitor_desc.setText(getResources().getString(R.string.checked_alldayvideo));
            }

            return convertView;
        }


    }

    /**
     * Row views cached on each convertView's tag; the click handlers read tv_monitor_time from it.
     */
    class ViewHolder {
        public TextView tv_monitor_time;
        public ImageView iv_movemonitor;
        public TextView tv_monitor_desc;
        public ImageView iv_monitor_img;
    }

    /**
     * Pads to two digits: 7 gives 07, 12 stays 12, and longer numbers such as a four-digit year
     * pass through unchanged.
     */
    public String dateformate(int num) {
        String num_str = "";
        if (num < 10) {
            num_str = "0" + num;
        } else {
            num_str = num + "";
        }
        return num_str;
    }


    /**
     * 将原始数据源处理成可用的数据源
     */
    public void getAllData() {

        list_alarm.clear();

        String time_hms;
        String time;
        String fileTime;
        String year;
        String month;
        String day;
        String hour;
        String minute;
        String second;
        for (int i = 0; i < list.size(); i++) {
            MediasData mediasData = new MediasData();


            if (isAllDayVideo) {
                if (platform == 108) {
                    long timeMillis = list.get(i).EventTime.getTimeInMillis2(currentOffset);
                    time = DateUtils.getDateTimeByMillisecond(String.valueOf(timeMillis), currentOffset);
                    time_hms = DateUtils.getDateTimeByMillisecond_HMS(String.valueOf(timeMillis), currentOffset);
                    fileTime = DateUtils.getDateTimeByMillisecondHMS(String.valueOf(timeMillis), currentOffset);
                } else {
                    year = dateformate(list.get(i).EventTime.year);
                    month = dateformate(list.get(i).EventTime.month);
                    day = dateformate(list.get(i).EventTime.day);

                    hour = dateformate(list.get(i).EventTime.hour);
                    minute = dateformate(list.get(i).EventTime.minute);
                    second = dateformate(list.get(i).EventTime.second);
                    // For month 3, day 7 and 9:05:03 this gives time Y0307, fileTime Y0307090503
                    // and time_hms Y0307-09:05:03, with Y the four-digit year.
                    fileTime = year + month + day + hour + minute + second;
                    time = year + month + day;

                    time_hms = year + month + day + "-" + hour + ":" + minute + ":" + second;
                }

                mediasData.setPic_Index(list.get(i).Index);
                mediasData.setFileName(list.get(i).Index + "_" + fileTime + ".jpg");

            } else {
                long timeMillis = list.get(i).EventTime.getTimeInMillis2(currentOffset);
                time = DateUtils.getDateTimeByMillisecond(String.valueOf(timeMillis), currentOffset);
                time_hms = DateUtils.getDateTimeByMillisecond_HMS(String.valueOf(timeMillis), currentOffset);
                String fileName = DateUtils.getDateTimeByMillisecondHMS(String.valueOf(timeMillis), currentOffset);
                mediasData.setPic_Index(list.get(i).Index);
                mediasData.setFileName(list.get(i).Index + "_" + fileName + ".jpg");
            }

            // Day keys are kept once per mode for the calendar markers.
            if (isAllDayVideo) {
                if (!hasDataDayList_allDay.contains(time)) {
                    hasDataDayList_allDay.add(time);

                }
            } else {
                if (!hasDataDayList_call.contains(time)) {

                    hasDataDayList_call.add(time);

                }
            }
            mediasData.setTime(time);
            mediasData.setTime_HMS(time_hms);
            mediasData.setEvent_time(list.get(i).EventTime);
            mediasData.setEventStatus(list.get(i).EventStatus);

            // Status 2, the EVENT_RECORD value, marks an entry that has a recording.
            if (list.get(i).EventStatus == 2) {
                mediasData.setVideo(1);
            } else {
                mediasData.setVideo(0);
            }

            // These checks run in order and later ones win: event 1 ends as type ID 1, event 3 as
            // 5, event 18 as 2 and event 22 as 4; other events get no type ID here.
            if (list.get(i).EventType == 1 || list.get(i).EventType == 3) {
                mediasData.setTypeID(3);
            }
            if (list.get(i).EventType == 18) {
                mediasData.setTypeID(2);
            }
            if (list.get(i).EventType == 3) {
                mediasData.setTypeID(5);
            }

            if (list.get(i).EventType == 22 || list.get(i).EventType == 22) {
                mediasData.setTypeID(4);
            }

            if (list.get(i).EventType == 1) {
                mediasData.setTypeID(1);
            }
            mediasData.setUri(list.get(i).uri);
            list_alarm.add(mediasData);
        }
    }

    /**
     * Rebuilds the ordered lists from list_alarm. Flag 0 groups by day (yyyyMMdd) into mediaList
     * or allDayVideoList by isAllDayVideo, records file names in sp and empties list; flags 1 and
     * 2 group by month (yyyyMM) and year (yyyy) into mediaList. In each case keys are sorted
     * newest first and headCountList maps each key's position to its entry count. This class calls
     * it only with 0.
     */
    private void initData(int flags) {
        Message msg = new Message();
        int num = 0;

        switch (flags) {

            case 0:
                list_times.clear();
                newList_times.clear();
                map_all.clear();
                temp_list.clear();
                if (isAllDayVideo) {
                    allDayVideoList.clear();
                } else {
                    mediaList.clear();
                }

                headCountList.clear();
                if (list_days != null) {
                    list_days.clear();
                }

                for (int i = 0; i < list_alarm.size(); i++) {
                    list_times.add(list_alarm.get(i).getTime());
                }

                newList_times = MyUtils.removeDuplicateWithOrder(list_times);
                Collections.sort(newList_times);
                // Reverses the ascending sort, so day 0306 followed by 0307 becomes 0307 followed
                // by 0306.
                for (int j = newList_times.size() - 1; j >= 0; j--) {
                    temp_list.add(newList_times.get(j));

                }
                newList_times.clear();
                newList_times.addAll(temp_list);

                for (int i = 0; i < newList_times.size(); i++) {

                    list_days = new ArrayList<MediasData>();
                    // Walking list_alarm backwards puts the newest entries of each day first,
                    // since list was sorted ascending before getAllData.
                    for (int j = list_alarm.size() - 1; j >= 0; j--) {
                        String createTime = list_alarm.get(j).getTime();

                        if (newList_times.get(i).trim().equals(createTime)) {

                            list_days.add(list_alarm.get(j));
                        }
                    }

                    map_all.put(newList_times.get(i), list_days);

                }
                for (int i = 0; i < newList_times.size(); i++) {
                    if (isAllDayVideo) {
                        allDayVideoList.addAll(map_all.get(newList_times.get(i)));
                    } else {
                        mediaList.addAll(map_all.get(newList_times.get(i)));
                    }

                }
                /*
                 * 获取某个时间段拥有的数据个数
                 */
                for (int i = 0; i < newList_times.size(); i++) {

                    // Example: day 0307 with two entries and day 0306 with one give headCountList
                    // {0=2, 1=1}.
                    if (isAllDayVideo) {
                        for (int j = 0; j < allDayVideoList.size(); j++) {

                            if (allDayVideoList.get(j).getTime().equals(newList_times.get(i))) {
                                num++;
                            }
                        }
                    } else {
                        for (int j = 0; j < mediaList.size(); j++) {

                            if (mediaList.get(j).getTime().equals(newList_times.get(i))) {
                                num++;
                            }
                        }
                    }

                    headCountList.put(i, num);
                    num = 0;
                }

                // Each alarm file name is stored in sp as key and value; in all-day mode mediaList
                // keeps its earlier content and is stored again.
                if (mediaList.size() > 0) {
                    for (int i = 0; i < mediaList.size(); i++) {
                        String name = mediaList.get(i).getFileName();
                        sp.edit().putString(name, name).commit();
                    }
                }

                // list is emptied once converted; the next reply fills it again.
                list.clear();
                break;

            case 1:
                list_times.clear();
                newList_times.clear();
                map_all.clear();
                temp_list.clear();
                mediaList.clear();
                headCountList.clear();

                if (list_days != null) {
                    list_days.clear();
                }

                for (int i = 0; i < list_alarm.size(); i++) {
                    list_times.add(list_alarm.get(i).getTime().substring(0, 6));
                }

                newList_times = MyUtils.removeDuplicateWithOrder(list_times);
                Collections.sort(newList_times);
                for (int j = newList_times.size() - 1; j >= 0; j--) {
                    temp_list.add(newList_times.get(j));

                }
                newList_times.clear();
                newList_times.addAll(temp_list);

                for (int i = 0; i < newList_times.size(); i++) {

                    list_days = new ArrayList<MediasData>();
                    // Unlike flag 0, entries here keep list_alarm's ascending order within each
                    // key.
                    for (int j = 0; j < list_alarm.size(); j++) {
                        String createTime = list_alarm.get(j).getTime().substring(0, 6);

                        if (newList_times.get(i).trim().equals(createTime)) {

                            list_days.add(list_alarm.get(j));
                        }
                    }

                    map_all.put(newList_times.get(i), list_days);

                }
                for (int i = 0; i < newList_times.size(); i++) {
                    mediaList.addAll(map_all.get(newList_times.get(i)));
                }
                /*
                 * 获取某个月拥有的数据个数
                 */
                for (int i = 0; i < newList_times.size(); i++) {

                    for (int j = 0; j < mediaList.size(); j++) {

                        if (mediaList.get(j).getTime().substring(0, 6).equals(newList_times.get(i))) {
                            num++;
                        }
                    }
                    headCountList.put(i, num);
                    num = 0;
                }

                break;
            case 2:
                list_times.clear();
                newList_times.clear();
                map_all.clear();
                temp_list.clear();
                mediaList.clear();
                headCountList.clear();

                if (list_days != null) {
                    list_days.clear();
                }

                for (int i = 0; i < list_alarm.size(); i++) {
                    list_times.add(list_alarm.get(i).getTime().substring(0, 4));
                }

                newList_times = MyUtils.removeDuplicateWithOrder(list_times);
                Collections.sort(newList_times);
                for (int j = newList_times.size() - 1; j >= 0; j--) {
                    temp_list.add(newList_times.get(j));

                }
                newList_times.clear();
                newList_times.addAll(temp_list);

                for (int i = 0; i < newList_times.size(); i++) {

                    list_days = new ArrayList<MediasData>();
                    for (int j = 0; j < list_alarm.size(); j++) {
                        String createTime = list_alarm.get(j).getTime().substring(0, 4);

                        if (newList_times.get(i).trim().equals(createTime)) {

                            list_days.add(list_alarm.get(j));
                        }
                    }

                    map_all.put(newList_times.get(i), list_days);

                }
                for (int i = 0; i < newList_times.size(); i++) {
                    mediaList.addAll(map_all.get(newList_times.get(i)));
                }
                /*
                 * 获取某年拥有的数据个数
                 */
                for (int i = 0; i < newList_times.size(); i++) {

                    for (int j = 0; j < mediaList.size(); j++) {

                        if (mediaList.get(j).getTime().substring(0, 4).equals(newList_times.get(i))) {
                            num++;
                        }
                    }
                    headCountList.put(i, num);
                    num = 0;
                }

                break;
        }
    }

    /**
     * Asks the camera, as IOCTRL 2133, for thumbnails with command 16 and argument 1, passing an
     * 80-byte array with every byte set to 0x01. Sent only while the session and channel 0 are
     * connected; the answer arrives as 2134 and starts the download.
     */
    private void getThumbail() {
        byte[] byteCh0 = new byte[80];
        for (int i = 0; i < byteCh0.length; i++) {
            byteCh0[i] = 0x01;
        }
        if (mCamera.isSessionConnected() && mCamera.isChannelConnected(0)) {
            mCamera.sendIOCtrl(mCameraChannel,
                    2133,
                    AVIOCTRLDEFs.SMsgAVIoctrlGetSnapPicture2.parseContent(
                            16, 1, byteCh0));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Same request with argument 22 in place of 1, sent after an all-day list arrives.
     */
    private void getThumbail_allday() {
        byte[] byteCh0 = new byte[80];
        for (int i = 0; i < byteCh0.length; i++) {
            byteCh0[i] = 0x01;
        }

        if (mCamera.isSessionConnected() && mCamera.isChannelConnected(0)) {
            mCamera.sendIOCtrl(mCameraChannel,
                    2133,
                    AVIOCTRLDEFs.SMsgAVIoctrlGetSnapPicture2.parseContent(
                            16, 22, byteCh0));
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (downloadChannel != -1) {
            mCamera.stopDownLoadThumbnail(downloadChannel);
            mCamera.stop(downloadChannel);
            downloadChannel = -1;
        }

        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
        }
        handler1.removeCallbacksAndMessages(null);

        deleteAlbumPhoto();

        super.onDestroy();
    }


    /**
     * Prunes the alarmpic folder only when it holds more than 80 files: a file survives when its
     * name part before the first underscore equals some alarm entry's picture index. Example: of
     * 100 files, the 70 whose prefixes match entries are kept and the other 30 deleted.
     */
    private void deleteAlbumPhoto() {

        String alarmpic = "alarmpic";
        String foodPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + Environment.DIRECTORY_DCIM + "/Thumbnail/" + mCamera.getUID() + "/" + alarmpic + "/";
        File file = new File(foodPath);
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            int length = listFiles.length;

            if (length > 80) {
                for (int i = 0; i < length; i++) {
                    boolean matchOK = false;
                    for (MediasData media : mediaList) {
                        String nameindex = listFiles[i].getName().split("_")[0];
                        String pic_Index = media.getPic_Index();
                        if (nameindex.equals(pic_Index)) {
                            matchOK = true;
                            break;
                        }
                    }

                    if (!matchOK) {
                        listFiles[i].delete();
                    }
                }
            }
        }

    }

    /**
     * 删除已读记录文件并读取各录像的已读状态 未用
     */
    private void deleteReadCord() {
        new Thread() {
            public void run() {
                File file = new File("/data/data/" + mTabMainActivity.getPackageName().toString()
                        + "/shared_prefs", "jimiLivePro_msgFragment_info.xml");
                if (file.exists()) {
                    boolean isDelete = file.delete();
                    if (isDelete) {
                        Toast.makeText(mTabMainActivity, "delete:ok", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mTabMainActivity, "delete:no", Toast.LENGTH_LONG).show();
                    }
                }

                int allDataSize = mediaList.size();
                for (MediasData data : mediaList) {

                    // 根据每一个录像记录的时间到对应sp文件中匹配
                    String timeHms = data.getTime_HMS();
                    String time = timeHms.split("-")[1];

                    boolean booleanValue = SharedPreUtil.getBoolean(mTabMainActivity, time, false);

                }
            }
        }.start();
    }


    /**
     * 索引帧转换为字符串
     *
     * @param index
     * @return String
     */
    private String shortformat(short index) {
        String str = index + "";
        int len = str.length();
        if (len == 1) {
            str = "000" + str;
        } else if (len == 2) {
            str = "00" + str;
        } else if (len == 3) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading; the URI list is
     * static and synchronized, so each URI fades once for the whole process.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }


    /**
     * One parsed event record. The handler uses the five-argument constructor with the STimeDay,
     * the event type byte, the status byte and the 4-digit index; each instance gets its own
     * random UUID.
     */
    public class EventInfo {
        public static final int EVENT_UNREADED = 0; // 未阅读
        public static final int EVENT_READED = 1; // 阅读过了
        /**
         * Equals the status value that getAllData treats as having a recording.
         */
        public static final int EVENT_RECORD = 2;   //录像

        public int EventType;
        public long Time;
        public int EventStatus;
        public AVIOCTRLDEFs.STimeDay EventTime;
        public String Index;
        public boolean IsRead;
        public String uri;
        private UUID m_uuid;

        public String getUUID() {
            return m_uuid.toString();
        }

        public EventInfo(int eventType, long time, int eventStatus) {
            m_uuid = UUID.randomUUID();
            EventType = eventType;
            Time = time;
            EventStatus = eventStatus;
        }

        public EventInfo(int eventType, AVIOCTRLDEFs.STimeDay eventTime, int eventStatus,
                         boolean isRead, String Index) {
            m_uuid = UUID.randomUUID();
            EventType = eventType;
            EventTime = eventTime;
            EventStatus = eventStatus;
            this.IsRead = isRead;
            this.Index = Index;
        }
    }


}
