/*
 * Builds the reputeService.getCommentCfg call, which has no parameters, and declares the shapes
 * its reply is read into: two lists of levels, each level an id and a name.
 */
package cn.wl01.car.common.http.request;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价等级配置
 */
public class CommentCfgRequest extends Request {

	@Override
	public String getMethodIdentifier() {
		return "reputeService.getCommentCfg";
	}

	/**
	 * 评价等级：V2S为车辆评货主，S2V为货主评车辆
	 */
	public static class CommentCfgs {
		/**
		 * Both lists start empty, so an object built without either list set reads as empty rather
		 * than null.
		 */
		private List<CommentCfg> V2S = new ArrayList<CommentCfg>();
		private List<CommentCfg> S2V = new ArrayList<CommentCfg>();

		public List<CommentCfg> getV2S() {
			return V2S;
		}

		public List<CommentCfg> getS2V() {
			return S2V;
		}
	}

	/**
	 * 一个评价等级
	 */
	public static class CommentCfg {
		private int id;
		private String name;// 等级名称

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
