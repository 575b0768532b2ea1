/*
 * Wraps paged deal records in three levels. Deal's envelope holds DataA, which repeats its own
 * status and message and holds a Data page. That page's data list carries DealItem entries of
 * create_time, item and total.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;
import java.util.List;

public class Deal implements Serializable {

	private static final long serialVersionUID = 1L;

	public long time;

	public boolean status;

	public String message;

	public String token;

	public String sign;
	
	public DataA data;
	
	public class DataA {
		
		public boolean status;
		
		public String message;
		
		public Data data;
		
		public class Data {
			
			/**
			 * Paging values are strings, so a caller must parse current_page and total_page before
			 * comparing them.
			 */
			public String current_page;
			
			public String total_page;
			
			public String page_size;
			
			public String total;

			public List<DealItem> data;
			
			public class DealItem {
				
				public String create_time;
				
				public String item;
				
				public String total;

			}
		}
		
	}

}
