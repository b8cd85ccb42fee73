/*
 * A plain holder for one entry in the pinyin-sorted list: the display name, the sort letters that
 * SortAdapter and PinyinComparator group and order by, and a car id carried along for the caller.
 */
package cn.melbezo.pinche.view.PinyinSort;

/**
 * 按拼音索引的一项：名称、索引字母（A-Z 或 #）、车型 id
 */
public class SortModel {

	private String name;
	private String sortLetters;
	private String carId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}
}
