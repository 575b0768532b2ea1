/*
 * Carries truck descriptions one level deeper than TruckDesc: Data repeats a status and message
 * and holds the data list of Item records.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;
import java.util.List;

public class TruckDescription implements Serializable {

	private static final long serialVersionUID = 1L;

	public Data data;
	public long time;
	public boolean status;
	public String message;
	public String token;
	public String sign;
	
	public class Data{
		public List<Item> data;
		/**
		 * This inner status is separate from the outer status field, so the two flags can disagree
		 * and each must be checked on its own.
		 */
		public boolean status;
		public String message;
		
		public class Item{
			public String id;
			public String desc;
		}
	}
	
}
