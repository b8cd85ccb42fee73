/*
 * ActiveAndroid row for one saved address: display name, detail text (unique), city, type,
 * coordinates, city id and last-use time, which the helper sorts and matches on.
 */
package cn.melbezo.pinche.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "AddressDb")
public class AddressModel extends Model{
	@Column(name = "AddressName")
	public String name;
	@Column(name = "AddressDetail", unique = true)
	public String addressDetail;
	@Column(name = "City")
	public String city;
	@Column(name = "Type")
	public int type;
	@Column(name = "Latitude")
	public double lat;
	@Column(name = "Longtitude")
	public double lng;
	@Column(name = "CityId")
	public String cityId;
	@Column(name = "LastUseTime")
	public long lastUseTime;
}
