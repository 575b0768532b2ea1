/*
 * Describes one route as a from/to pair, giving each place both as text and as a separate code
 * string.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;

public class CommonLine implements Serializable {

	private static final long serialVersionUID = 1L;

	public String from;

	public String from_code;

	public String to;

	public String to_code;

}
