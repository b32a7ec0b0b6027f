/*
 * Feeds a sticky-header grid of media items. Each cell shows a thumbnail or placeholder, a type
 * badge, a play overlay, a time label and, in batch-delete mode, a checkbox; each header shows a
 * section date. The caller supplies a flat item list, a map from header index to item count, a
 * list of date keys (one per header) and a zoom mode, selectID. getView, getHeaderView,
 * getNumHeaders and getCountForHeader all read these, so they must agree: the grid splits the flat
 * list into sections by the counts. setData swaps all four together and notifies observers
 * registered through this adapter's own observable.
 */
package com.jh08.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh08.bean.MediasData;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AsyncImageLoaderPro;
import com.jh08.utils.DateUtils;
import com.jh08.utils.MyUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Grid adapter for media items, grouped under date headers by implementing
 * StickyGridHeadersBaseAdapter.
 */
public class GridViewAdapterTest extends BaseAdapter implements StickyGridHeadersBaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private Activity activity;
    /**
     * One loader per adapter, built in the constructor and used only for type 0 items, the ones
     * with a URI to a real image.
     */
    private AsyncImageLoaderPro imageLoader;
    /**
     * Zoom mode: 0 is by day, 1 by month, 2 by year. It drives cell height, text size, substring
     * length, drawable variants and the header date format; any other value skips all
     * mode-specific setup.
     */
    private int selectID =0;
    private ArrayList<MediasData> mediaList =new ArrayList<MediasData>();
    /**
     * Maps a header index to the number of consecutive items in mediaList under that header;
     * getCountForHeader reads it directly.
     */
    private HashMap<Integer, Integer> headers=new HashMap<Integer, Integer>();
    /**
     * One date key string per header, parsed in getHeaderView with the pattern for the current
     * mode ("yyyyMMdd", "yyyyMM" or "yyyy").
     */
    private ArrayList<String> timeList=new ArrayList<String>();

    public GridViewAdapterTest(Context context,Activity activity,ArrayList<MediasData> mediaList,
                               HashMap<Integer, Integer> headers,ArrayList<String> timeList,int selectID) {
        this.activity = activity;
        this.mContext = context;
        this.mediaList = mediaList;
        this.selectID =selectID;
        mInflater = LayoutInflater.from(context);
        this.headers=headers;
        this.timeList=timeList;
        imageLoader=new AsyncImageLoaderPro(context);
    }
    /**
     * Private observable that the three overridden observer methods below route through, so
     * setData and notifyDataSetChanged reach exactly the observers registered via
     * registerDataSetObserver on this adapter.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);        
    }
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }
    /**
     * Stores the given references (not copies) and then notifies, so the grid re-queries counts,
     * headers and views against the new data in one pass.
     */
    public void setData(ArrayList<MediasData> mediaList,
            HashMap<Integer, Integer> headers,ArrayList<String> timeList,int selectID){
        this.mediaList = mediaList;
        this.selectID =selectID;
        this.headers=headers;
        this.timeList=timeList;
        notifyDataSetChanged();        
    }
    public void notifyDataSetInvalidated() {
        mDataSetObservable.notifyInvalidated();        
    }
    /**
     * Reports non-empty regardless of mediaList size.
     */
    public boolean isEmpty() {
        return false;
    }
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return  1;
    }

    @Override
    public int getItemViewType(int position) {
        return  0;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the flat position, so ids shift whenever items are inserted or removed;
        // hasStableIds returning false matches this.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mediaList.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero cells, but getItem, getView and getNumHeaders still call
        // mediaList directly and need a non-null list.
        return mediaList != null ? mediaList.size() : 0; 
    }
    /**
     * Shared field reassigned on every getView call; it only ever holds the holder built for the
     * most recent cell.
     */
    ViewHold viewHold=null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
       if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gv_item, null);
        }
           // The holder is rebuilt and the child views looked up again on every call, including
           // recycled views; the tag is set but never read back in getView.
           viewHold = new ViewHold();
           viewHold.iv = (ImageView) convertView.findViewById(R.id.image);
           viewHold.icon = (ImageView) convertView.findViewById(R.id.icon);
           viewHold.play = (ImageView) convertView.findViewById(R.id.play);
           viewHold.time = (TextView) convertView.findViewById(R.id.detailTime);
           viewHold.delete=(CheckBox)convertView.findViewById(R.id.delete);
           convertView.setTag(viewHold);
        
        // Cell height is derived from the real screen height, so the activity must be attached to
        // a window before the grid lays out.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        ViewGroup.LayoutParams numLayoutParams = viewHold.iv.getLayoutParams();

        // Clears any play overlay left from a recycled cell; the mode blocks below set it again
        // only for videos.
        viewHold.play.setImageDrawable(null);
        //按天显示
        if(selectID==0){
            // Day mode uses a tenth of the screen height; on a 1920 px screen that is 192 px,
            // while month mode gives 96 px and year mode gives 1920/35 = 54 px after integer
            // truncation.
            numLayoutParams.height =(int)(screenHeight/10);
            viewHold.iv.setLayoutParams(numLayoutParams);
            viewHold.time.setVisibility(View.VISIBLE);
            viewHold.time.setText(mediaList.get(position).getTime());
            viewHold.time.setTextSize(12);
            if(mediaList.get(position).getTypeID()==1||mediaList.get(position).isVideo()==1){
                viewHold.play.setImageDrawable(mContext.getResources().getDrawable(R.drawable.play));
            }
        }
        if(selectID==1){
            //按月显示
            numLayoutParams.height =(int)(screenHeight/20);
            viewHold.iv.setLayoutParams(numLayoutParams);
            viewHold.time.setVisibility(View.VISIBLE);
            // Month mode shows only the first six characters of getTime(), and year mode the first
            // four, so getTime() must return at least that many characters or substring throws.
            viewHold.time.setText(mediaList.get(position).getTime().substring(0, 6));
            viewHold.time.setTextSize(6);
            if(mediaList.get(position).getTypeID()==1||mediaList.get(position).isVideo()==1){
                viewHold.play.setImageDrawable(mContext.getResources().getDrawable(R.drawable.play_1));
            }
        }
        if(selectID==2){
            //按年显示
            numLayoutParams.height =(int)(screenHeight/35);
            viewHold.iv.setLayoutParams(numLayoutParams);
            viewHold.time.setVisibility(View.VISIBLE);
            viewHold.time.setText(mediaList.get(position).getTime().substring(0, 4));
            viewHold.time.setTextSize(2);
            if(mediaList.get(position).getTypeID()==1||mediaList.get(position).isVideo()==1){
                viewHold.play.setImageDrawable(mContext.getResources().getDrawable(R.drawable.play_2));
            }
        }
        // The type blocks run in order with no else, so a later matching block overwrites the text
        // and drawables set by an earlier one. For types 1 to 5 the label becomes getTime_HMS()
        // from index 9 onward, replacing the mode text set above.
        if(mediaList.get(position).getTypeID()==4){
        	viewHold.icon.setImageDrawable(null);
        	viewHold.time.setText(mediaList.get(position).getTime_HMS().substring(9));
        	viewHold.time.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHold.iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.def_icon));
        }
        // Types 3 and 5 both get the motion badge here, but type 5 is then caught again by the
        // next block, so a type 5 item finally shows the wattio badge.
        if(mediaList.get(position).getTypeID()==3||mediaList.get(position).getTypeID()==5){
            if(selectID==0){
        	    viewHold.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.motion_type));
            }
            if(selectID==1){
            	viewHold.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.motion_type_2));
            }
            if(selectID==2){
            	viewHold.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.motion_type_3));
           }
        	viewHold.time.setText(mediaList.get(position).getTime_HMS().substring(9));
        	viewHold.time.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHold.iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.def_icon));
        }
        if(mediaList.get(position).getTypeID()==5){
            if(selectID==0){
                viewHold.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wattio_type));
            }
            if(selectID==1){
                viewHold.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wattio_type_2));
            }
            if(selectID==2){
                viewHold.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wattio_type_3));
            }
            viewHold.time.setText(mediaList.get(position).getTime_HMS().substring(9));
            viewHold.time.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHold.iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.def_icon));
        }
        if(mediaList.get(position).getTypeID()==2){
            if(selectID==0){
        	    viewHold.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.voice_type));
            }
            if(selectID==1){
            	viewHold.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.voice_type_2));
            }
            if(selectID==2){
            	viewHold.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.voice_type_3));
            }
        	viewHold.time.setText(mediaList.get(position).getTime_HMS().substring(9));
            viewHold.time.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHold.iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.def_icon));
        }   
        // Type 1 keeps the play overlay chosen by the mode block above and clears the badge;
        // unlike types 2 to 5 it does not set the text color.
        if(mediaList.get(position).getTypeID()==1){
        	viewHold.icon.setImageDrawable(null);
            viewHold.time.setText(mediaList.get(position).getTime_HMS().substring(9));
            viewHold.iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.def_icon));
        }
        
        // Type 0 is the only branch that loads a real image. It shows the default icon first, tags
        // the view with the URL, then replaces the icon at once only if loadImage returns a
        // non-null bitmap.
        if(mediaList.get(position).getTypeID()==0){
            viewHold.icon.setImageDrawable(null);
            viewHold.time.setText("");
            final String imageUrl=mediaList.get(position).getUri();
            viewHold.iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.def_icon));
            viewHold.iv.setTag(imageUrl);
            Bitmap bitmap=imageLoader.loadImage(viewHold.iv, imageUrl);
            if(bitmap!=null)
                viewHold.iv.setImageBitmap(bitmap);
       }
        //编辑状态
        if(mediaList.get(position).isBatchDelete()){
            // The checkbox appears only while the item is in batch-delete mode, and its checked
            // state mirrors the item's selected flag; otherwise it is GONE and takes no space.
            viewHold.delete.setVisibility(View.VISIBLE); 
            if(mediaList.get(position).isSelected())
                viewHold.delete.setChecked(true);
            else
            viewHold.delete.setChecked(false);
        }else
            viewHold.delete.setVisibility(View.GONE);        
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }    
    @Override
    public boolean areAllItemsEnabled() {
      return true; 
    }
    ViewHeadHold viewHeadHold=null;
    
    /**
     * Create a view to be the header view, showing the date of the section
     * formatted by day, month or year depending on selectID.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Unlike getView, header views do reuse their holder: a fresh one is created only for a
        // new view, and a recycled view's tag replaces it.
        viewHeadHold = new ViewHeadHold();

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grideview_head,null);

            viewHeadHold.tv = (TextView) convertView.findViewById(R.id.title);
            viewHeadHold.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(viewHeadHold);
        }else{
            viewHeadHold =(ViewHeadHold) convertView.getTag();
        }
        // A non-Chinese locale gets English month names via SimpleDateFormat; a Chinese locale
        // converts the key to epoch milliseconds and passes it to the mode's DateUtils formatter.
        if(selectID==0){
            if(!MyUtils.isZh(mContext)){
                SimpleDateFormat df = new SimpleDateFormat("MMMM dd yyyy", Locale.ENGLISH);
                try {
                    viewHeadHold.tv.setText(df.format(DateUtils.parseDatetime(timeList.get(position), "yyyyMMdd")).toString());
                } catch (ParseException e) {
                    // On a parse failure the header text is left unchanged, so a recycled header
                    // keeps its previous date.
                    e.printStackTrace();
                }
            } 
            else{
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // If parsing fails, millionSeconds stays 0 and that value is still passed to the
                // formatter and shown.
                long millionSeconds=0;
                
                try {
                    millionSeconds = sdf.parse(timeList.get(position)).getTime();
                } catch (ParseException e) {                
                    e.printStackTrace();
                }
                viewHeadHold.tv.setText(DateUtils.getDateTimeByMillisecond3(millionSeconds));
            }
        }
        if(selectID==1){
            if(!MyUtils.isZh(mContext)){
                SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
                try {
                    viewHeadHold.tv.setText(df.format(DateUtils.parseDatetime(timeList.get(position), "yyyyMM")).toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
             else{
                 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
                 long millionSeconds=0;
                 
                 try {
                     millionSeconds = sdf.parse(timeList.get(position)).getTime();
                 } catch (ParseException e) {                
                     e.printStackTrace();
                 }
                 viewHeadHold.tv.setText(DateUtils.getDateTimeByMillisecond4(millionSeconds));
             }          
        }
        if(selectID==2){
            if(!MyUtils.isZh(mContext)){
                SimpleDateFormat df = new SimpleDateFormat("yyyy", Locale.ENGLISH);
                try {
                    viewHeadHold.tv.setText(df.format(DateUtils.parseDatetime(timeList.get(position), "yyyy")).toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } 
            else{
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                long millionSeconds=0;
                
                try {
                    millionSeconds = sdf.parse(timeList.get(position)).getTime();
                } catch (ParseException e) {                
                    e.printStackTrace();
                }
                viewHeadHold.tv.setText(DateUtils.getDateTimeByMillisecond5(millionSeconds));
            }         
        }
        return convertView;
    }
    @Override
    public int getNumHeaders() {
        // Returns the smaller of the two list sizes; for example, 30 items with 4 date keys give 4
        // headers. Each header index used must also be a key in headers.
        return mediaList.size()>timeList.size()?timeList.size():mediaList.size();
    }
    @Override
    public int getCountForHeader(int header) {
        // Unboxes the stored count directly, so every header index below getNumHeaders must be
        // present in the map. The counts should sum to getCount for the sections to cover the flat
        // list.
        return headers.get(header).intValue();
    }

    /**
     * Holds the cell's children: the time label, the thumbnail (iv), the play overlay, the type
     * badge (icon) and the batch-delete checkbox.
     */
    class ViewHold {
        public TextView time;
        public ImageView iv, play,icon;
        public CheckBox delete;
    }

    /**
     * Holds the header's title text; time is looked up but never set by getHeaderView.
     */
    class ViewHeadHold {
        public TextView tv, time;

    }
}
