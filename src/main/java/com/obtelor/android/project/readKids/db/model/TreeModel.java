/*
 * Holds one node of a tree as a plain mutable bean: its id and name, its parent's id, its path and
 * level, plus the owner JID, a version string and the tree name. Parent links are plain string
 * ids, not object references, so a single model knows nothing about its children. Any tree has to
 * be rebuilt by matching nodeid to parentnodeid across models. Accessors store and return values
 * with no checks.
 */
package com.obtelor.android.project.readKids.db.model;

public class TreeModel {
	/**
	 * A primitive long, so it reads 0 on the no-arg constructor rather than null as MessageModel's
	 * boxed id would.
	 */
	private long id;
	
	/**
	 * 建树的孩子JID
	 */
	private String bytalkjid;
	
	/**
	 * 父节点标识
	 */
	private String isparent;
	/**
	 * 节点ID
	 */
	private String nodeid;
	/**
	 * 节点名
	 */
	private String nodename;
	
	/**
	 * 节点路径
	 */
	private String nodepath;
	
	/**
	 *父节点id
	 */
	private String parentnodeid;
	
	/**
	 *是否可以建树
	 */
	private String icantalk;
	
	/**
	 *层级
	 */
	private Integer level;
	/**
	 * 所属者JID
	 */
	private String ownerJID;
	
    /**
     * 通信录版本号
     */
    private String version;
    
	/**
	 * 树的名称
	 */
	private String treeName;

	/**
	 * Every reference field stays null, including level, and id is 0.
	 */
	public TreeModel(){
		
	}
	
	/**
	 * Sets only id; all other fields remain null.
	 */
	public TreeModel(long id) {
		this.id = id;
	}
	
	public TreeModel(long id ,String bytalkjid, String isparent, String nodeid,
			String nodename, String nodepath, String parentnodeid,
			String icantalk, Integer level, String ownerJID,  String version, String treeName) {
		super();
		this.id = id;
		this.bytalkjid = bytalkjid;
		this.isparent = isparent;
		this.nodeid = nodeid;
		this.nodename = nodename;
		this.nodepath = nodepath;
		this.parentnodeid = parentnodeid;
		this.icantalk = icantalk;
		this.level = level;
		this.ownerJID = ownerJID;
		this.version = version;
		this.treeName = treeName;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBytalkjid() {
		return bytalkjid;
	}

	public void setBytalkjid(String bytalkjid) {
		this.bytalkjid = bytalkjid;
	}

	/**
	 * isparent is a String, not a boolean, and the class does not define its allowed values.
	 */
	public String getIsparent() {
		return isparent;
	}

	public void setIsparent(String isparent) {
		this.isparent = isparent;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getNodename() {
		return nodename;
	}

	public void setNodename(String nodename) {
		this.nodename = nodename;
	}

	public String getNodepath() {
		return nodepath;
	}

	public void setNodepath(String nodepath) {
		this.nodepath = nodepath;
	}
	
	public String getParentnodeid() {
		return parentnodeid;
	}

	public void setParentnodeid(String parentnodeid) {
		this.parentnodeid = parentnodeid;
	}


	public String getIcantalk() {
		return icantalk;
	}

	public void setIcantalk(String icantalk) {
		this.icantalk = icantalk;
	}

	/**
	 * Returns the boxed level, which is null unless set; unboxing it into an int then throws
	 * NullPointerException.
	 */
	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getOwnerJID() {
		return ownerJID;
	}

	public void setOwnerJID(String ownerJID) {
		this.ownerJID = ownerJID;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	
	public String getTreeName() {
		return treeName;
	}

	public void setTreeName(String treeName) {
		this.treeName = treeName;
	}

	/**
	 * Prints all twelve fields, with null values shown as the text null.
	 */
	@Override
	public String toString() {
		return "TreeModel [id=" + id + ", bytalkjid=" + bytalkjid
				+ ", isparent=" + isparent + ", nodeid=" + nodeid
				+ ", nodename=" + nodename + ", nodepath=" + nodepath
				+ ", parentnodeid=" + parentnodeid + ", icantalk=" + icantalk
				+ ", level=" + level + ", ownerJID=" + ownerJID + ", version="
				+ version + ", treeName=" + treeName + "]";
	}

}
