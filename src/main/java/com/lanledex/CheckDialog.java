/*
 * A single-choice dialog that shows a titled list of KeyValueEntity rows and reports the tapped
 * row through a Handler. The caller builds it with a title, hands over the rows, the preselected
 * index and the Handler through setData, and then shows it. onCreate binds the list to the inner
 * adapter, which draws each entry's value text and a check drawable beside the row whose index
 * equals pos. A tap sends a message to the Handler, dismisses the dialog and moves the check mark
 * to the tapped row.
 */
package com.lanledex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义弹出单选框
 */
public class CheckDialog extends Dialog {

	/**
	 * Receives the selection message; it is only assigned in setData, so setData must run before a
	 * row is tapped.
	 */
	private Handler mHandler;
	private Context mContext;
	private ListView list;
	private LayoutInflater mLayoutInflater;
	private CheckDialogAdapter adapter;
	private String mTilte;
	private TextView tv_title;
	/**
	 * Lets the anonymous click listener dismiss this dialog.
	 */
	private CheckDialog dialog;
	//数据源
	private List<KeyValueEntity> mDataList;
	//drawable,显示在选中item后面
	private Drawable drawableChecked;
	//选中的item
	// -1 matches no row, so no item shows the check mark until a selection is set.
	private int pos = -1;

	public CheckDialog(Context context,String title) {
		super(context, R.style.myDialogTheme);
		this.mContext = context;
		this.mTilte=title;
		init();
	}



	private void init() {
		mLayoutInflater = LayoutInflater.from(mContext);
		drawableChecked =mContext.getResources().getDrawable(R.drawable.checked);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
		// fixed here to the drawable's minimum size.
		drawableChecked.setBounds(0,0,drawableChecked.getMinimumWidth(),drawableChecked.getMinimumHeight());
	}




	/**
	 * Copies the rows into a new ArrayList, so later changes to the caller's list do not alter the
	 * shown rows; before onCreate the adapter is null and only the fields are stored.
	 */
	public void setData(List<KeyValueEntity> list,int pos,Handler mHandler) {
		mDataList = new ArrayList<KeyValueEntity>();
		mDataList.addAll(list);
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		this.pos=pos;
		this.mHandler=mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkdialog);
		dialog=this;
		tv_title=(TextView) findViewById(R.id.checkdialog_title);
		tv_title.setText(mTilte);
		list = (ListView) findViewById(R.id.checkdialog_list);
		adapter=new CheckDialogAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			//点击item
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Message with what 101: tapping the third row gives arg1 2 and obj the third
				// entity, while obj stays null when the index lies outside the data.
				Message msg =mHandler.obtainMessage();
				msg.what = 101;
				msg.arg1=position;
				if(mDataList!=null&&position<mDataList.size()){
					msg.obj=mDataList.get(position);
				}
				msg.sendToTarget();
				dialog.dismiss();
				// Recording the tapped index means reopening the same dialog shows that row
				// checked.
				setPos(position);

			}
		});
	}

	/**
	 * Uses the adapter, so it only works after onCreate has run.
	 */
	public void setPos(int index){
		pos=index;
		adapter.notifyDataSetChanged();
	}

	public int getPos(){
		return pos;
	}

	private class ViewHolder {
		TextView tv_content;
	}

	@SuppressLint("InflateParams")
	public class CheckDialogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With no data the list has zero rows, so getView is never asked for one and its
			// direct get is not reached.
			return mDataList == null ? 0 : mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return (mDataList != null && position < mDataList.size()) ? mDataList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder kept in the view's tag instead of looking the
			// TextView up again.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.checkdialog_list_item, null);
				holder = new ViewHolder();
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.checkdialog_list_item_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			KeyValueEntity msg = mDataList.get(position);
			holder.tv_content.setText(msg.getValue_alis());
			// Both branches set the drawables because a recycled view may still carry the check
			// mark from another row.
			if(position==pos){
				holder.tv_content.setCompoundDrawables(null, null, drawableChecked, null);
			}else{
				holder.tv_content.setCompoundDrawables(null, null, null, null);
			}
			return convertView;
		}

	}

}
