/*
 * Holds the same three fields as CheckInfo.Data (message, is_audit and reason_item) as a
 * standalone Serializable class without the envelope.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;
import java.util.List;

public class CheckInfoVO implements Serializable{

	private static final long serialVersionUID = 1L;
	public String message;
	public int is_audit;
	/**
	 * 审核失败原因
	 */
	public List<String> reason_item;
}
