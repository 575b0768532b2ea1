/*
 * Pairs an id with content text for one refusal reason, both given through the only constructor.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;

public class RefuseReason implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * 	id : 4
	 	content : 车型不符合
	 */
	public String id;
	public String content;
	/**
	 * There is no no-argument constructor, so every instance must be created with both values.
	 */
	public RefuseReason(String id,String content){
		this.id=id;
		this.content=content;
	}
	
}
