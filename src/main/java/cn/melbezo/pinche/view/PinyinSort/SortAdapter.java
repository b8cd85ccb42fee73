/*
 * Backs a list of SortModel items and implements SectionIndexer with character codes as sections,
 * so a letter index can jump to the first item that starts with a letter. getView asks
 * getSectionForPosition and then getPositionForSection whether a row is the first of its section
 * before showing the header. The list is expected to be sorted so that equal first letters sit
 * together; otherwise a section's header shows only on its earliest row.
 */
package cn.melbezo.pinche.view.PinyinSort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.melbezo.pinche.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按拼音字母分组的列表
 * A section is the upper-case first character of an item's sort letters. With showPinYin (the
 * default) the first item of each section carries the letter as a header.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private List<SortModel> list = new ArrayList<SortModel>();
	private Context mContext;
	private boolean showPinYin = true;

	public SortAdapter(Context context) {
		mContext = context;
	}

	public void setList(List<SortModel> list) {
		// A null list is replaced by an empty one, so getCount never meets null.
		this.list = list != null ? list : new ArrayList<SortModel>();
		notifyDataSetChanged();
	}

	public void setShowPinYin(boolean showPinYin) {
		this.showPinYin = showPinYin;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort, parent, false);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		// Example: for letters A, A, B, position 2 has section 'B' (66), whose first position is
		// 2, so it shows the header; position 1 maps back to 0 and hides it.
		if (showPinYin && position == getPositionForSection(getSectionForPosition(position))) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(model.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvTitle.setText(model.getName());
		return convertView;
	}

	/**
	 * @return the section (a character code) of the item at position
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Every item needs non-empty sort letters; the upper-cased first character is returned as
		// its int code, so 'a' gives 65.
		return list.get(position).getSortLetters().toUpperCase().charAt(0);
	}

	/**
	 * @return the first position whose section is section, or -1 when there is none
	 */
	@Override
	public int getPositionForSection(int section) {
		// A linear scan, so each call costs up to the list length, and getView makes one such call
		// per row.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}
}
