/*
 * Reads and writes address rows. Reads return the five most recently used addresses of one type.
 * Saving either refreshes the last-use time of a matching row or inserts the new one.
 */
package cn.melbezo.pinche.model;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class EDJDataBaseHelper {

	private static EDJDataBaseHelper dataBaseHelper = null;
	/**
	 * Lazy singleton with an unsynchronized null check, so it relies on callers using it from one
	 * thread.
	 */
	public static EDJDataBaseHelper getInstance(){
		if (dataBaseHelper == null) {
			dataBaseHelper = new EDJDataBaseHelper();
		}
		return dataBaseHelper;
	}
	
	public List<AddressModel> getAddressModels(int type){
		List<AddressModel> models = new ArrayList<AddressModel>();
		// Returns at most five rows, newest lastUseTime first; a type with no rows gives whatever
		// the query returns for an empty result.
		models = new Select().from(AddressModel.class)
				.where("Type = ?",type)
				.orderBy("LastUseTime DESC")
				.limit(5)
				.execute();
		return models;
	} 
	
	public void saveAddress(AddressModel model){
		// A match needs both the same detail and the same name; a different name with the same
		// detail does not match.
		List<AddressModel> models = new Select()
							.from(AddressModel.class)
							.where("AddressDetail = ?",model.addressDetail)
							.where("AddressName = ?", model.name)
							.execute();
		if (models != null && models.size() > 0) {
			AddressModel temp = models.get(0);
			// Only the first match is touched, and only its timestamp changes; the passed model's
			// other fields are not copied over.
			temp.lastUseTime = System.currentTimeMillis();
			temp.save();
		}else {
			model.save();
		}
	}

}
