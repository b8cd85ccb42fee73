/*
 * Orders SortModel items by their sort letters in plain string order. Items whose letters are
 * exactly "#" tie with each other.
 */
package cn.melbezo.pinche.view.PinyinSort;

import java.util.Comparator;

/**
 * 按索引字母排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = "#".equals(o1.getSortLetters());
		boolean other2 = "#".equals(o2.getSortLetters());
		if (other1 && other2) {
			return 0;
		} else if (other1) {
			return 1;
		} else if (other2) {
			return -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
