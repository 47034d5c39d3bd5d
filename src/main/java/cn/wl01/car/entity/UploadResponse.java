/*
 * Upload response that parses its data into a SysFile through BaseResponse.getObj.
 */
package cn.wl01.car.entity;

/**
 * 文件上传的应答，data为上传后的文件
 */
public class UploadResponse extends BaseResponse {

	public UploadResponse(String jsonStr) {
		super(jsonStr);
	}

	public SysFile getObj() {
		return getObj(SysFile.class);
	}
}
