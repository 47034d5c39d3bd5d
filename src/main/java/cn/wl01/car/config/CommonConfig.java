package cn.wl01.car.config;

/**
 * 全局配置：屏幕宽高(像素)，第一个BaseActivity创建时取得，0表示还没取
 */
public class CommonConfig {
	public static int WIN_WIDTH = 0;
	public static int WIN_HEIGHT = 0;
}
