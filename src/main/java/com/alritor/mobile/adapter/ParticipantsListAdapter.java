/*
 * Lists Friend entries with a rank marker, a nickname and an avatar. The mode is fixed in the
 * constructor by isFriends: an empty string selects the friends list, which preloads three trophy
 * drawables for the first three rows and shows each friend's wealth. Any other string shows a
 * plain row number on every row. setData replaces the list and refreshes, and getView reuses a
 * holder kept in the view's tag.
 */
package com.alritor.mobile.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.domain.Friend;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 参与者列表适配器
 * @ClassName: ParticipantsListAdapter
 */
public class ParticipantsListAdapter extends BaseAdapter{
   
	/**
	 * Overwritten on every getView call, so it only refers to the row being bound at that moment.
	 */
	ViewHolder holder = null;
	private List<Friend> friends = new ArrayList<Friend>();
    private Context  context;
    /**
     * Must not be null, because the constructor and getView call equals on it.
     */
    private String isFriends;
    /**
     * These three drawables are built only in friends mode and stay null otherwise. They are read
     * only in that mode, so the null values are never used.
     */
    private BitmapDrawable ranking1;
    private BitmapDrawable ranking2;
    private BitmapDrawable ranking3;
   /**
    * 
    * @param context
    * @param isFriends 好友标识  如果是好友列表必须给参数 空字符串  
    */
	public ParticipantsListAdapter(Context context,String isFriends) {
		this.isFriends=isFriends;
		this.context=context;
		if(isFriends.equals("")){
		     ranking1 = new BitmapDrawable(Util.creatBitmap(R.drawable.ranking1, true));
		     ranking2 = new BitmapDrawable(Util.creatBitmap(R.drawable.ranking2, true));
		     ranking3 = new BitmapDrawable(Util.creatBitmap(R.drawable.ranking3, true));
		}
		
	}
    /**
     * 
     * @param friends 不同记录传入List<Friend>填充数据
     */
	public void setData(List<Friend> friends){
		// Keeps the caller's list itself rather than a copy. A null list would make getCount
		// throw.
		this.friends=friends;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return friends.size();
	}

	public Object getItem(int position) {
		// Reads straight from the list, so a position outside 0..size-1 throws
		// IndexOutOfBoundsException.
		return friends.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null || convertView.getTag() == null) {
			convertView = Util.getLayoutInflater().inflate(R.layout.together_friend, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.positionImageView=(ImageView)convertView.findViewById(R.id.positionImageView);
			holder.positionText=(TextView)convertView.findViewById(R.id.positionText);
			holder.sponsorName=(TextView)convertView.findViewById(R.id.sponsorName);
			holder.progressBarText=(TextView)convertView.findViewById(R.id.progressBarText);
			holder.progressBarView=convertView.findViewById(R.id.progressBarView);
			holder.progressBar=(ProgressBar)convertView.findViewById(R.id.progressBar);
			holder.money=(TextView)convertView.findViewById(R.id.money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Outside friends mode every row shows position + 1, so position 0 reads "1".
		if(!isFriends.equals("")){//不是好友列表  自定义显示数字
			holder.positionImageView.setVisibility(View.GONE);
			holder.positionText.setText(position+1+"");
			holder.positionText.setVisibility(View.VISIBLE);
		}else{//好友列表显示position奖杯
		  // Positions 0, 1 and 2 show ranking1, ranking2 and ranking3 with the number hidden. From
		  // position 3 the number shows, so position 3 reads "4". Every branch sets both
		  // visibilities because rows are recycled.
		  if (position == 0) {
			  	holder.positionImageView.setVisibility(View.VISIBLE);
				holder.positionText.setVisibility(View.GONE);
				holder.positionImageView.setBackgroundDrawable(ranking1);
			} else if (position == 1) {
				holder.positionImageView.setVisibility(View.VISIBLE);
                holder.positionText.setVisibility(View.GONE);
                holder.positionImageView.setBackgroundDrawable(ranking2);
			} else if (position == 2) {
				holder.positionImageView.setVisibility(View.VISIBLE);
				holder.positionText.setVisibility(View.GONE);
				holder.positionImageView.setBackgroundDrawable(ranking3);
			} else {
				holder.positionImageView.setVisibility(View.GONE);
				holder.positionText.setText(position+1+"");
				holder.positionText.setVisibility(View.VISIBLE);
			}
		}
		holder.sponsorName.setText(friends.get(position).getNickName());
		// Only friends mode hides progressBarView and fills in the wealth label and value. Because
		// the mode never changes for one adapter, rows in the other mode keep these views as they
		// were inflated.
		if (isFriends.equals("")) {
			holder.progressBarView.setVisibility(View.GONE);
			holder.money.setText("财富值 :");		
			holder.progressBarText.setText(friends.get(position).getWealth());
			holder.progressBarText.setVisibility(View.VISIBLE);
		}
		// The avatar is requested again on each bind, so a recycled row starts loading the new
		// friend's image into the same icon view.
		ImageLoaderUtils.getinstance(context).getImage(holder.icon,  friends.get(position).getHeadUrl(), null, 2);	
		return convertView;
	}
	
	private class ViewHolder{
		  public ImageView icon;
		  public ImageView positionImageView;
		  public TextView positionText;
		  public TextView sponsorName;		
		  public TextView progressBarText;		  
		  public View progressBarView;		  
		  public ProgressBar progressBar;		  
		  public TextView money;

		  public ViewHolder() {}
	}
	
}
