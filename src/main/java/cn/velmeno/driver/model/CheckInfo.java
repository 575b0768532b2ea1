/*
 * Wraps an audit check result: the envelope fields surround a Data record with a message, an
 * is_audit code and a list of reason strings.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;
import java.util.List;

public class CheckInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public Data data;

	public long time;

	public boolean status;

	public String message;

	public String token;

	public String sign;

	public class Data implements Serializable {

		private static final long serialVersionUID = 1L;

		public String message;

		/**
		 * As a primitive int, is_audit reads 0 when never assigned, so 0 cannot be told apart from
		 * unset.
		 */
		public int is_audit;

		public List<String> reason_item;

	}
}
