/*
 * Binds a list of Organization records to rows that show a logo, a name, member and shop counts,
 * and a button. setData replaces the list and refreshes the view, and getView reuses row views
 * through a tagged ViewHolder. Each row button reports its position and an empty tag to the
 * OnClickitemButtonCallBack given at construction.
 */
package com.alritor.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritor.mobile.R;
import com.alritor.mobile.callback.OnClickitemButtonCallBack;
import com.alritor.mobile.domain.Organization;
import com.alritor.mobile.util.ImageLoaderUtils;
import com.alritor.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 认证机构列表适配器
 * 
 *
 */

public class AuthenticationAdapter extends BaseAdapter  {
	private List<Organization> data = new ArrayList<Organization>();
	/**
	 * Holds only the holder of the row currently being bound; every getView call overwrites it.
	 */
	ViewHolder holder=null;
	private Context context;
	private OnClickitemButtonCallBack onClickitemButtonCallBack;

	public AuthenticationAdapter(Context context, OnClickitemButtonCallBack onClickitemButtonCallBack) {
		this.context=context;
		this.onClickitemButtonCallBack=onClickitemButtonCallBack;
	}

	public void setData(List<Organization> organizations) {
		// A null list is ignored and the previous rows are kept, but the view is still refreshed.
		if (organizations != null) {
			data = organizations;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}
	

	@Override
	public Object getItem(int position) {
		// Always returns null, so rows identify their items only by position.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		
		// A recycled view without a tag is inflated anew, so only views built here are reused.
		if (convertView != null&& convertView.getTag()!=null) {
			holder=(ViewHolder) convertView.getTag();
		} else {
			convertView = Util.getLayoutInflater().inflate(R.layout.authentication_item, null);
			holder=new ViewHolder();
			holder.logo_imageview=(ImageView) convertView.findViewById(R.id.logo_imageview);
			holder.submit_button=(Button) convertView.findViewById(R.id.submit_button);
			holder.name_tv=(TextView) convertView.findViewById(R.id.name_tv);
			holder.totalmember_tv=(TextView) convertView.findViewById(R.id.totalmember_tv);
			holder.totalshop_tv=(TextView) convertView.findViewById(R.id.totalshop_tv);
			convertView.setTag(holder);
		}
		Organization itemdata = data.get(position);
		
		ImageLoaderUtils.getinstance(context).getImage(holder.logo_imageview,itemdata.getLogoName(), null,1);
		// A new listener is set on each bind, so a recycled button reports its current position
		// and not the one it was created for.
		holder.submit_button.setOnClickListener(new MyOnClickListener(position,""));
		holder.name_tv.setText(itemdata.getName());
		// Counts are shown with fixed labels and units; for example, 12 becomes "认证用户: 12人".
		holder.totalmember_tv.setText("认证用户: "+itemdata.getTotalMember()+"人");
		holder.totalshop_tv.setText("特惠商户: "+itemdata.getTotalShop()+"家");

		return convertView;
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int position;
		private String tag;

		public MyOnClickListener(int position,String tag) {
			this.position = position;
			this.tag=tag;
		}
		@Override
		public void onClick(View view) {
			onClickitemButtonCallBack.OnClickitemButtonListener(position,tag);
		}
	}

	private class ViewHolder {
		public ImageView logo_imageview;
		public Button submit_button;
		public TextView name_tv;
		public TextView totalmember_tv;
		public TextView totalshop_tv;
	}

}
