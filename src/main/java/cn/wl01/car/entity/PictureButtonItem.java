/*
 * Tracks one picture slot in an upload screen: the type key, the local path, the label text, an
 * upload id and two states. One state is the local upload state (STATE_*) and the other is the
 * review status (PSTATE_*). Marking an upload as failed clears its id.
 */
package cn.wl01.car.entity;

public class PictureButtonItem {

	public static int STATE_NEW = -1;//新建图片
	public static int STATE_NONE = 0;//非上传图片
	public static int STATE_SUCEED = 1;//上传图片成功
	public static int STATE_FAIL = 2;//上传图片失败

	public static int PSTATE_NOT_UP = -2;//未上传
	public static int PSTATE_NOT_PASS = -1;//未通过
	public static int PSTATE_WAIT = 0;//待审核
	public static int PSTATE_PASS = 1;//已通过
	
	private String str_id = "";
	private String last_id = "";
	private String str_guid = "";
	private String str_value = "";
	private String str_tv_text = "";
	private int intState = STATE_NEW;
	private int status = PSTATE_NOT_UP;
	
	/**
	 * Arguments map as type to str_guid, path to str_value and tv_text to str_tv_text. str_id and
	 * last_id stay "" and intState starts at STATE_NEW.
	 */
	public PictureButtonItem(int status, String type, String path, String tv_text)
	{
		this.str_guid = type;
		this.str_value = path;
		this.str_tv_text = tv_text;
		this.status = status;

	}
	
	public String getStr_value() {
		return str_value;
	}
	public void setStr_value(String str_value) {
		this.str_value = str_value;
	}
	
	public String getStr_id() {
		return str_id;
	}
	public void setStr_id(String str_id) {
		this.str_id = str_id;
	}
	
	public String getLast_id() {
		return last_id;
	}
	public void setLast_id(String last_id) {
		this.last_id = last_id;
	}
	
	public String getStr_guid() {
		return str_guid;
	}
	public void setStr_guid(String str_guid) {
		this.str_guid = str_guid;
	}
	
	public String getStr_tv_text() {
		return str_tv_text;
	}
	public void setStr_tv_text(String str_tv_text) {
		this.str_tv_text = str_tv_text;
	}
	
	public int getIntState() {
		return intState;
	}
	public void setIntState(int intState) {
		this.intState = intState;
		// On STATE_FAIL the id is reset to "", so a failed upload leaves no stale id; last_id is
		// left as is.
		if(intState == STATE_FAIL)
			str_id = "";
	}

	public int getStatus() {
		return this.status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
}
