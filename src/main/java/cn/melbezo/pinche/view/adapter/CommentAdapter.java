/*
 * An adapter that turns each DriverCommentItem into a row with avatar, name with a form of
 * address, a five-star grade, text and time. Views are reused through a ViewHolder stored as the
 * row's tag. Every field is set on each getView call, so a recycled row never keeps data from its
 * previous item. Avatars load through the shared ImageLoader with the app's display options.
 */
package cn.melbezo.pinche.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.beans.DriverCommentItem;
import cn.melbezo.pinche.utils.TimeUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 车主详情页的乘客评价列表
 * Reads the list it was given, so the owner changes that list and calls notifyDataSetChanged.
 */
public class CommentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<DriverCommentItem> mComments;

	public CommentAdapter(Context context, List<DriverCommentItem> comments) {
		mInflater = LayoutInflater.from(context);
		mComments = comments;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView still expect a list whenever the count
		// is above zero.
		return mComments != null ? mComments.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_item, parent, false);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.iv_passenger_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_username);
			// The five star views are kept in order, so index i is star number i + 1.
			holder.stars = new ImageView[] { (ImageView) convertView.findViewById(R.id.iv_star1),
					(ImageView) convertView.findViewById(R.id.iv_star2),
					(ImageView) convertView.findViewById(R.id.iv_star3),
					(ImageView) convertView.findViewById(R.id.iv_star4),
					(ImageView) convertView.findViewById(R.id.iv_star5) };
			holder.content = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DriverCommentItem item = mComments.get(position);
		// Sex 2 is a woman; any other value gets 先生.
		String name = item.passengerName != null ? item.passengerName : "";
		// A null passengerName is shown as just the form of address.
		holder.name.setText(name + (item.passengerSex == 2 ? "女士" : "先生"));
		for (int i = 0; i < holder.stars.length; i++) {
			// Stars below the grade are orange: grade 3 lights stars 0 to 2 and greys 3 and 4; a
			// grade of 0 or less greys all five, and 5 or more lights all five.
			holder.stars[i].setImageResource(i < item.grade ? R.drawable.starorange_icon : R.drawable.greystar_icon);
		}
		holder.content.setText(item.content);
		holder.time.setText(TimeUtil.formatTime(item.createdTime));
		// The avatar loads asynchronously into the reused ImageView with the shared
		// EDJApp.options.
		ImageLoader.getInstance().displayImage(item.passengerAvatar, holder.head, EDJApp.options);
		return convertView;
	}

	static class ViewHolder {
		ImageView head;
		TextView name;
		ImageView[] stars;
		TextView content;
		TextView time;
	}
}
